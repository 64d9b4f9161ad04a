/*
 * DialogFragment base that ties event-bus registration to the view lifetime, binding in
 * onViewCreated and unbinding in onDestroyView, and gathers RxJava subscriptions into one
 * CompositeDisposable that onDestroy disposes. It also owns a lazily built loading dialog, which
 * onDestroy dismisses, and a one-shot dismiss listener. Showing itself and swapping child
 * fragments use commitAllowingStateLoss, so they are tolerated after the host has saved its state.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.ui.widget.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;

public class BaseDialogFragment extends DialogFragment implements EventBinder {
    /**
     * dialog的父Activity
     */
    public FragmentActivity mActivity;
    /**
     * Built on the first showProgress call and kept until dismissProgress clears it, so later
     * calls reuse it without applying their own settings.
     */
    LoadingDialog mProgressDialog;
    /**
     * Created lazily and recreated once disposed; see addObserver.
     */
    private CompositeDisposable mCompositeDisposable;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Subclasses return true to have bind() register them with the event bus; the default
     * registers nothing.
     */
    public boolean bindMessages() {

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
    }


    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // A null manager makes this a no-op instead of a crash.
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // A null manager means the fragment is not added, so super is only reached while it is
        // attached.
        if (getFragmentManager() == null) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbind();
    }

    public <T extends View> T findViewById(int id) {
        // Valid only between onCreateView and onDestroyView; outside that window getView() is null
        // and this throws.
        return getView().findViewById(id);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the fragment, and disposing ends
        // every subscription added through addObserver.
        dismissProgress();
        disposeComposite();
    }

    public void addObserver(Disposable observer) {
        // Adding to an already disposed CompositeDisposable would dispose the new item at once, so
        // a fresh one is made first.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(observer);
    }

    public void disposeComposite() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    public CompositeDisposable getDisposeComposite() {
        // Same lazy rule as addObserver, for callers that need the composite itself.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        return mCompositeDisposable;
    }


    /**
     * 显示等待进度条
     */
    public void showProgress() {
        showProgress("");
    }

    /**
     * 显示等待进度条
     *
     * @param msg 显示信息
     */
    public void showProgress(String msg) {
        showProgress(msg, false);
    }

    /**
     * 显示等待进度条
     *
     * @param msg                    显示信息
     * @param canCancelOutTouchOutSi 点击外侧是否取消等待框
     */
    public void showProgress(String msg, boolean canCancelOutTouchOutSi) {
        // Default dim of 0.5f, half-dark background behind the loading box.
        showProgress(msg, canCancelOutTouchOutSi, 0.5f);
    }

    /**
     * 显示等待进度条
     *
     * @param msg                    显示信息
     * @param canCancelOutTouchOutSi 点击外侧是否取消等待框
     * @param dimAmount               等待框背景深浅度
     */
    public void showProgress(String msg, boolean canCancelOutTouchOutSi, float dimAmount) {
        try {
            // Message, outside-touch and dim settings apply only when the dialog is first built
            // here.
            if (mProgressDialog == null) {
                mProgressDialog = new LoadingDialog(getContext());
                mProgressDialog.setCanceledOnTouchOutside(canCancelOutTouchOutSi);
                mProgressDialog.setDimAmount(dimAmount);
                if (!TextUtils.isEmpty(msg))
                    mProgressDialog.setMessage(msg);
            }

            // The dialog is still built but not shown when the activity is missing or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            mProgressDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing is only printed, so callers never see an
            // exception.
            e.printStackTrace();
        }
    }

    /**
     * 取消等待进度条
     */
    public void dismissProgress() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next showProgress build a new dialog with its own
            // settings.
            mProgressDialog = null;
        }
    }

    @Override
    public void sendMessage(Object message) {
        EventBusHelper.postMessage(message);
    }


    @Subscribe
    public void boringEvent(BaseFragment.EmptyEvent emptyEvent) {
    }


    @Override
    public void bind() {
        if (bindMessages()) {
            EventBusHelper.registerMessageReceiver(this);
        }
    }

    @Override
    public void unbind() {
        // Called whether or not bindMessages() returned true.
        EventBusHelper.unregisterMessageReceiver(this);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mOnDismissListener != null){
            mOnDismissListener.onDismiss(dialog);
            // The listener fires at most once; it is dropped after the first dismiss.
            mOnDismissListener = null;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    protected Fragment setFragment(Class<? extends Fragment> clazz, int layoutId, String tag) {
        return setFragment(clazz, layoutId, tag, null);
    }

    /**
     * Returns null when layoutId is 0, the tag is empty, the child manager is unusable or the
     * class cannot be built. With tag "list", an existing "list" fragment is removed and then
     * placed again by the replace below; otherwise a new instance of clazz fills layoutId.
     */
    protected Fragment setFragment(Class<? extends Fragment> clazz, int layoutId, String tag, Bundle args) {
        Fragment fragment = null;
        if (layoutId == 0 || TextUtils.isEmpty(tag)) {
            return fragment;
        }
        // Committing on a destroyed manager fails, and once state is saved the fragment is not
        // placed, so both cases return null early.
        if (getChildFragmentManager() == null || getChildFragmentManager().isDestroyed() || getChildFragmentManager().isStateSaved()) {
            return fragment;
        }
        Fragment frag = getChildFragmentManager().findFragmentByTag(tag);
        if (frag != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(frag);
            // This removal and the replace below are two separate transactions on the same
            // instance.
            ft.commitAllowingStateLoss();

        } else {
            try {
                // Needs a public no-argument constructor; a failure leaves frag null and the
                // method returns null.
                frag = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
        // Checked again right before the second transaction.
        if (frag == null || getChildFragmentManager().isDestroyed() || getChildFragmentManager().isStateSaved()) {
            return fragment;
        }
        if (args != null) {
            // Arguments are set only when given, so a reused fragment keeps its previous ones when
            // args is null.
            frag.setArguments(args);
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(layoutId, frag, tag);
        ft.commitAllowingStateLoss();
        fragment = frag;

        return fragment;
    }
}
