package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel;
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify;
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the chat room's component views. Each one inflates its own layout into itself, sets up
 * its children in init() once the layout tag is inflated, and loads its data in loadData() each
 * time it is attached. Subscriptions added with addDisposable end when it is detached.
 */
public abstract class VoiceChatView extends RelativeLayout {

    private CompositeDisposable disposables;
    private VoiceChatViewModel viewModel;

    public VoiceChatView(Context context) {
        super(context);
        inflateContent();
    }

    public VoiceChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent();
    }

    public VoiceChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent();
    }

    private void inflateContent() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
    }

    protected abstract int getLayoutId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Finds and sets up the children of the inflated layout.
     */
    public void init() {
    }

    /**
     * Loads or subscribes to the data the view shows.
     */
    public void loadData() {
    }

    public void addDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * The room screen's view model, shared by every component of the same activity. Null when the
     * view is not hosted by a FragmentActivity.
     */
    public VoiceChatViewModel getViewModel() {
        if (viewModel == null) {
            Activity activity = AppContext.getActivity(getContext());
            if (activity instanceof FragmentActivity) {
                viewModel = ViewModelProviders.of((FragmentActivity) activity).get(VoiceChatViewModel.class);
            }
        }
        return viewModel;
    }

    public void setMarginTop(int marginTop) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = marginTop;
            setLayoutParams(params);
        }
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    public void onHostStart() {
    }

    public void onHostStop() {
    }

    public void onHostDestroy() {
    }

    /**
     * Lucky-gift notices of the room; views that show them override these.
     */
    public void on(LuckyGift10Notify notify) {
    }

    public void on(LuckyGift20Notify notify) {
    }
}
