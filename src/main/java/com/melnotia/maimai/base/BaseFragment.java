/*
 * Base fragment that inflates the layout from getLayoutId, wires optional shared title and
 * back-button views, and holds back the first data load in lazyData until the view exists and the
 * fragment has been reported visible. Visibility arrives through setUserVisibleHint or
 * onHiddenChanged, which both feed onVisible and onInvisible, while onViewCreated marks the
 * fragment prepared, so lazyLoad fires from whichever of the two comes last. It also owns a
 * CompositeDisposable, a single loading dialog, a state helper driven by switchUI, child-fragment
 * swapping by tag and a one-shot back-press listener. Its lifecycle callbacks log the milliseconds
 * since construction, and its event handlers rely on MessageableFragment registering it in
 * onCreate.
 */
package com.melnotia.maimai.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.events.NetworkStatusEvent;
import com.melnotia.maimai.events.NetworkChangeEvent;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.state.ViewStateHelper;
import com.melnotia.maimai.ui.widget.LoadingDialog;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;

import tv.master.common.R;

/**
 * 基类Fragment
 */

public abstract class BaseFragment extends MessageableFragment {
    /**
     * Bundle key under which onSaveInstanceState stores isHidden(), so onCreate can reapply the
     * hidden or shown state after restoration.
     */
    private static final String SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN = "SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN";
    //通用titleView
    private TextView mTitleTV;
    private View mBackBtn;
    /**
     * The title is kept even before the view exists; initCommViews copies it into the title view,
     * so a setmTitle call made before onViewCreated is still shown.
     */
    private SpannableString mTitle = new SpannableString("");
    private LoadingDialog mProgressDialog;

    protected Context mContext;
    protected View rootView;
    private String TAG = getClass().getSimpleName();
    /**
     * Captured when the instance is constructed; each lifecycle log prints the milliseconds since
     * then, e.g. onResume 350 ms after construction logs "Name.onResume() 350".
     */
    private long mStartTime = SystemClock.elapsedRealtime();
    private CompositeDisposable compositeDisposable;

    /**
     * Lazy-load flags: isFirstLoad blocks repeat loads, isPrepared is set once the view is
     * created, forceLoad permits one extra load, and isFragmentVisible holds the result of the
     * last visibility callback.
     */
    private boolean isFirstLoad = true;
    private boolean isPrepared;
    private boolean forceLoad = false;
    private boolean mIsFragmentCreate;
    private boolean isFragmentVisible;

    /**
     * Recreates the container when it is missing or already disposed, so subscriptions added after
     * onDestroy or disposeComposite go into a fresh container instead of a dead one that would
     * dispose them at once.
     */
    public void addObserver(Disposable d) {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(d);
    }

    public void disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Uses the same lazy recreation as addObserver, so callers always receive a container that is
     * not disposed.
     */
    public CompositeDisposable getDisposeComposite() {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Removes this fragment from the manager that holds it; committing with state loss lets the
     * removal go through even after state has been saved. Nothing happens when the fragment has no
     * manager.
     */
    public void dismiss() {
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (transaction != null) {
                transaction.remove(this);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself; onInitView runs right after, before onViewCreated.
        rootView = inflater.inflate(getLayoutId(), container, false);
        onInitView();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected void onInitView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onCreate() " + (SystemClock.elapsedRealtime() - mStartTime));
        // On restoration the saved hidden flag is reapplied with a hide or show transaction,
        // issued before super.onCreate.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commitAllowingStateLoss();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onViewCreated() " + (SystemClock.elapsedRealtime() - mStartTime));
        super.onViewCreated(view, savedInstanceState);
        initCommViews(view);
        initListener();
        // isPrepared is set only after the common views and listeners exist, so lazyData can rely
        // on them; the lazyLoad call here covers the case where visibility was reported before the
        // view was created.
        isPrepared = true;
        lazyLoad();
        // Runs only when a subclass returns true from useImmersionMode: the status bar is colored
        // white with light icons, and the comm_title_ll view is passed to StatusBarUtils.
        if (useImmersionMode()) {
            StatusBarUtils.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.white), view.findViewById(R.id.comm_title_ll));
            StatusBarUtils.setLightStatusBar(getActivity(), true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the fragment rather than using the argument; true routes to
        // onVisible, which may trigger the lazy load.
        if (this.getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsFragmentCreate = true;
    }

    /**
     * Worked case: a pager calls setUserVisibleHint(true) before the view exists, so lazyLoad
     * returns early; onViewCreated then sets isPrepared and its own lazyLoad calls lazyData once.
     * After that, later visibility changes load nothing unless setForceLoad(true) was called.
     */
    protected void onVisible() {
        isFragmentVisible = true;
        lazyLoad();
    }

    protected void onInvisible() {
        isFragmentVisible = false;
    }

    /**
     * Grants exactly one more lazyData call on the next check that finds the fragment visible and
     * prepared; lazyLoad clears the flag when it fires.
     */
    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public boolean isPrepared() {
        return this.isPrepared;
    }

    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    public boolean isFragmentCreated() {
        return mIsFragmentCreate;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    private void lazyLoad() {
        // All three conditions must hold: view created, last reported visible, and either the
        // first load or a forced one. Both flags are cleared before lazyData runs, so a nested
        // call from inside lazyData cannot load twice.
        if (this.isPrepared() && this.isFragmentVisible() && (forceLoad || this.isFirstLoad())) {
            forceLoad = false;
            this.isFirstLoad = false;
            lazyData();
        }
    }

    /**
     * Hook for subclasses to fetch their data; it runs once for the first load and once more per
     * setForceLoad(true) request.
     */
    protected void lazyData() {
    }

    @Override
    public void onResume() {
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onResume() " + (SystemClock.elapsedRealtime() - mStartTime));
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onPause() " + (SystemClock.elapsedRealtime() - mStartTime));
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onDestroyView() " + (SystemClock.elapsedRealtime() - mStartTime));
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onDestroy() " + (SystemClock.elapsedRealtime() - mStartTime));
        // Cancels every subscription added through addObserver, drops the back-press listener and
        // closes the loading dialog, so none of them outlive the fragment.
        disposeComposite();
        pressedListener = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.tag(TAG).info(getClass().getSimpleName() + ".onConfigurationChanged() " + (SystemClock.elapsedRealtime() - mStartTime));
    }

    /**
     * 设置通用titleView
     */
    private void initCommViews(View view) {
        // Both the title and the back button are optional ids; when the layout lacks them the
        // fields stay null, and setmTitle and initListener then skip the view update.
        mTitleTV = view.findViewById(R.id.comm_fg_title);
        if (mTitleTV != null) {
            mTitleTV.setText(mTitle);
        }
        mBackBtn = view.findViewById(R.id.comm_fg_back_btn);
    }

    /**
     * 设置title
     */
    public void setmTitle(String title) {
        // Stored as well as displayed, so initCommViews can apply the title if the view is created
        // later.
        mTitle = new SpannableString(title);
        if (mTitleTV != null) {
            mTitleTV.setText(title);
        }
    }

    /**
     * 设置title
     */
    public void setmTitle(SpannableString title) {
        mTitle = title;
        if (mTitleTV != null) {
            mTitleTV.setText(title);
        }
    }

    /**
     * 初始化通用事件监听
     */
    private void initListener() {
        if (mBackBtn != null) {
            // The click is routed through onBackButtonClick so subclasses can override the back
            // behaviour; the default asks the activity to handle back.
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackButtonClick(v);
                }
            });
        }

    }

    protected void onBackButtonClick(View v) {
        getActivity().onBackPressed();
    }

    public void finish() {
        getActivity().onBackPressed();
    }

    /**
     * 检查网络连接，如果没有连接则提示用户
     */
    protected boolean checkoutNetWork() {
        // Uses NetUtils.isNetworkAvailable, while onNetWorkChange uses isNetworkConnected; returns
        // false after showing the toast.
        if (!NetUtils.isNetworkAvailable()) {
            showNoNetworkToast();
            return false;
        } else {
            return true;
        }
    }

    protected void showNoNetworkToast() {
        ToastUtils.showToast(R.string.something_is_wrong_please_contact);
        Logger.debugAll("==something_is_wrong_please_contact showNoNetworkToast==");
    }

    public void showPregress() {
        showPregress("");
    }

    public void showPregress(String msg) {
        // A progress of -1 means no progress value is set on the dialog, because only values of
        // zero or more are applied.
        showPregress(msg, -1, false);
    }

    public void showPregress(final String msg, final float progress) {
        showPregress(msg, progress, false);
    }

    public void showPregress(final String msg, final float progress, final boolean cancel) {
        // Posted to the UI thread so it can be called from any thread. The dialog is built once
        // and reused: message, progress and the cancel flag apply only when it is created, so a
        // second call with a new message keeps the first one until dismissPregress clears the
        // dialog. It is shown only while the fragment is visible and resumed and its activity is
        // not finishing; exceptions are logged rather than thrown.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(getContext());
                        if (progress >= 0) {
                            mProgressDialog.setProgress(progress);
                        }
                        mProgressDialog.setCanceledOnTouchOutside(cancel);
                        if (!TextUtils.isEmpty(msg)) {
                            mProgressDialog.setMessage(msg);
                        }

                    }
                    if (isVisible() && isResumed() && !getActivity().isFinishing()) {
                        mProgressDialog.show();
                    }
                } catch (Exception e) {
                    Logger.tag(TAG).error(e);
                }
            }
        });

    }

    public void dismissPregress() {
        // Also runs on the UI thread, and nulls the dialog so the next showPregress builds a new
        // one with fresh settings.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    protected ViewStateHelper viewHelper;

    /**
     * Must be called before switchUI; until then viewHelper is null and switchUI does nothing.
     */
    public void getTargetView(View target) {
        viewHelper = new ViewStateHelper(target);
    }

    /**
     * 根据状态切换不同的ui
     */
    public void switchUI(int type) {
        switchUI(type, "", "", null);
    }

    /**
     * 根据状态切换不同的ui
     */
    public void switchUI(int type, View.OnClickListener listener) {
        switchUI(type, "", "", listener);
    }

    /**
     * 根据状态切换不同的ui
     */
    public void switchUI(int type, String error, String empty, View.OnClickListener listener) {
        // Each call resets the helper first, then shows one state: 0 content, 1 loading, 2 the
        // error text, 3 the empty text. An empty error or empty string falls back to the retry or
        // nothing_is_here resource; any other type leaves the helper just reset.
        if (viewHelper == null) {
            return;
        }
        viewHelper.reset();
        switch (type) {
            case 0:
                viewHelper.showContent();
                break;
            case 1:
                viewHelper.showLoading();
                break;
            case 2:
                String err = error;
                if (TextUtils.isEmpty(err)) {
                    err = ResourceUtils.getString(R.string.retry);
                }
                viewHelper.showMessage(err, listener);
                break;
            case 3:
                String emp = empty;
                if (TextUtils.isEmpty(emp)) {
                    emp = ResourceUtils.getString(R.string.nothing_is_here);
                }
                viewHelper.showMessage(emp, listener);
                break;
        }
    }


    /**
     * 网络改变事件
     */
    @Subscribe
    public void onNetWorkChange(NetworkChangeEvent e) {
        // Both network event types collapse into the same check, so subclasses override
        // onNetWorkConnect or onNetWorkDisConnect rather than these handlers.
        onNetWorkChange();
    }

    /**
     * 网络改变事件
     */
    @Subscribe
    public void onNetWorkChange(NetworkStatusEvent e) {
        onNetWorkChange();
    }

    public void onNetWorkChange() {
        // Picks the hook from the connection state at delivery time, not from the event's
        // contents.
        if (NetUtils.isNetworkConnected()) {
            onNetWorkConnect();
        } else {
            onNetWorkDisConnect();
        }
    }

    public void onNetWorkConnect() {
        Logger.tag(TAG).info("onNetWorkConnect");
    }

    public void onNetWorkDisConnect() {
        Logger.tag(TAG).info("onNetWorkDisConnect");
    }

    protected Fragment setFragment(Class<? extends Fragment> clazz, int resID, String tag) {
        return setFragment(clazz, resID, tag, null);
    }

    protected Fragment setFragment(Class<? extends Fragment> clazz, int resID, String tag, Bundle args) {
        // Returns null without touching the manager when no container id or tag is given, or when
        // the child manager is destroyed or has already saved its state.
        if (resID == 0 || TextUtils.isEmpty(tag) || getChildFragmentManager() == null
                || getChildFragmentManager().isDestroyed() || getChildFragmentManager().isStateSaved()) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        // A fragment already holding the tag is removed and then added again below with replace,
        // reusing the same instance; otherwise a new one is made through its public no-argument
        // constructor, and a reflection failure yields null.
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (java.lang.InstantiationException e1) {
                e1.printStackTrace();
            }
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        // The manager state is checked again because a removal may have just been committed; args
        // are set only when non-null, so an existing instance keeps its previous arguments.
        if (fragment != null && !getChildFragmentManager().isDestroyed() && !getChildFragmentManager().isStateSaved()) {
            if (args != null) {
                fragment.setArguments(args);
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(resID, fragment, tag);
            transaction.commitAllowingStateLoss();
            return fragment;
        } else {
            return null;
        }
    }

    public void removeFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            removeFragment(fragment);
        }
    }

    /**
     * Commits with state loss, so it also runs after state has been saved.
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    @SuppressWarnings("deprecation")
    @NonNull
    public final <V extends View> V findViewById(@IdRes int id) {
        // Searches the inflated rootView, so it works only after onCreateView; the result is cast
        // unchecked to the caller's expected view type.
        return (V) rootView.findViewById(id);
    }

    public boolean useImmersionMode() {
        return false;
    }

    public static class EmptyEvent {
    }

    @Subscribe
    public void boringEvent(EmptyEvent event) {
    }

    /**
     * 返回点击事件
     */
    public boolean onBackPressed() {
        // The listener is one-shot: it is cleared once its answer is returned, so a second back
        // press returns false unless a listener is set again. Returns false when none is set.
        if (pressedListener != null) {
            boolean is = pressedListener.onBackPressed();
            pressedListener = null;
            return is;
        }
        return false;
    }


    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    private OnBackPressedListener pressedListener;

    public void setOnBackPressedListener(OnBackPressedListener pressedListener) {
        this.pressedListener = pressedListener;
    }
}
