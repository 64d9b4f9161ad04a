/*
 * Base activity that wraps the context in a localized configuration, inflates the layout a
 * subclass names and wires a shared header with a back button and title. It also offers loading
 * dialogs, fragment helpers, a four-state content switch and an RxJava disposal bag. In onCreate
 * it builds an inner EventSubscriber and registers it with EventBusHelper when bindMessager
 * allows; onDestroy dismisses dialogs, disposes subscriptions and unregisters it. The subscriber
 * handles floating-window, finish-page, kick and seat-change events, and reads isResumed so toasts
 * and dialogs appear only while the page is in front. When a room manager changes the current
 * user's seat, a dialog opens whose buttons update RoomManagerUtils state and send a
 * ChatRoomEvents.RoomCodeEvent; leaving the seat sends a request whose result goes through
 * OffRoomSeatRspListener.
 */
package com.melnotia.maimai.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.SilentUpdateEvent;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.OffRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.state.ViewStateHelper;
import com.melnotia.maimai.ui.widget.LoadingDialog;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WeakHandler;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.log.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.master.common.R;

/**
 * Subclasses must supply getLayoutId. bindMessager, useImmersionMode and isSwipeBackEnable default
 * to true and can be overridden to change event registration, status-bar setup and the finish
 * animation.
 */
public abstract class BaseActivity extends MessageableActivity {

    /**
     * The header views are looked up in onAttachedToWindow, so they stay null until then, and also
     * for layouts without the shared header ids.
     */
    private View headerBackButtonView;
    private TextView headerTitleView;
    /**
     * Starts true and is cleared after the first setStatusBar call, so later content changes don't
     * repeat the setup.
     */
    private boolean hasSetStatus = true;
    /**
     * The title is kept here so a setHeaderTitle call made before the header view exists is
     * applied once initCommViews finds the view.
     */
    private SpannableString headerTitleContent = new SpannableString("");
    /**
     * At most one loading dialog exists: showProgress creates it only while this is null, and
     * dismissProgress nulls it so the next call can create a new one.
     */
    private LoadingDialog progressDialog;
    private BaseDialog notifyDialog;
    /**
     * True between onResume and onPause; onBackButtonClick and onDestroy also clear it. Event
     * handlers use it to skip UI work when the page is not in front.
     */
    private boolean isResumed = false;

    /**
     * Defaults to the runtime subclass's simple name, so a subclass LoginActivity yields
     * "LoginActivity"; setActivityName replaces it.
     */
    String activityName;
    protected ViewStateHelper viewHelper;
    /**
     * Created lazily by addObserver or getDisposeComposite and recreated if already disposed, so
     * adding after disposal starts a fresh bag.
     */
    private CompositeDisposable compositeDisposable;

    public BaseActivity() {
        this.activityName = getClass().getSimpleName();
    }

    public String activityName() {
        return activityName;
    }

    public void setActivityName(String name) {
        activityName = name;
    }

    @Override
    protected void attachBaseContext(Context context) {
        Context newContext = LocaleUtils.applyLocale(context);
        final Configuration cfgFromResources = newContext.getResources().getConfiguration();

        ContextThemeWrapper wrapper = new ContextThemeWrapper(newContext, R.style.Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(Configuration resConfig) {
                if (resConfig != null) {
                    // keep the configuration of the localized context
                    resConfig.setTo(cfgFromResources);
                }
                super.applyOverrideConfiguration(resConfig);
            }
        };
        super.attachBaseContext(wrapper);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            // keep the uiMode that was requested
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView runs right after super.onCreate, so subclasses can look up views in their
        // own onCreate once this returns.
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // The subscriber is always created but registered only when bindMessager returns true.
        // onDestroy checks the same flag before unregistering, so an override should return the
        // same value each time.
        eventBusSubscriber = new EventSubscriber();
        if (bindMessager()) {
            EventBusHelper.registerMessageReceiver(eventBusSubscriber);
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed before super.onDestroy, and any exception from dismissing is
        // swallowed so the rest of the teardown still runs.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (notifyDialog != null) {
                notifyDialog.dismiss();
            }
        } catch (Throwable e) {
        }

        super.onDestroy();
        // Disposes every subscription added through addObserver or getDisposeComposite, so their
        // results are no longer delivered to this page.
        disposeComposite();
        isResumed = false;
        if (bindMessager()) {
            EventBusHelper.unregisterMessageReceiver(eventBusSubscriber);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The header views are bound here rather than in onCreate; by this point the content view
        // set in onCreate is present.
        initCommViews();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged fires on each setContentView. The flag makes the status-bar setup
        // happen once, and only when useImmersionMode is true.
        if (useImmersionMode() && hasSetStatus) {
            setStatusBar();
            hasSetStatus = false;
        }
    }

    public void setStatusBar() {
        // The color is applied before transparency. findViewById returns null when the layout has
        // no comm_title_ll view, and that null is passed on as is.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), findViewById(R.id.comm_title_ll));
        StatusBarUtils.setStatusBarTransparent(this, true);
    }


    /**
     * The handler is created lazily, only when a subclass calls this; messages it receives reach
     * handlerMessage.
     */
    protected void initHandler() {
        if (noLeakHandler == null) {
            noLeakHandler = new ActivityMessageHandler(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // QuitRoomFloatWindow gets these pause and resume calls for each activity, the same calls
        // the float show and close events make.
        QuitRoomFloatWindow.get().onPause(this);
    }

    public boolean isActivityResume() {
        return isResumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        QuitRoomFloatWindow.get().onResume(this);
        GiftManager.refreshIfStale();
    }

    /**
     * Binds the back button and title view and applies the stored title, so a title set earlier
     * appears now.
     */
    private void initCommViews() {
        headerBackButtonView = findViewById(R.id.comm_live_back_btn);
        headerTitleView = (TextView) findViewById(R.id.comm_live_title);
        if (null != headerTitleView) {
            headerTitleView.setText(headerTitleContent);
        }
        initListener();
    }

    /**
     * Each overload stores the title before touching the view, so a call made before the view is
     * bound is not lost.
     */
    public void setHeaderTitle(SpannableString content) {
        headerTitleContent = content;
        if (headerTitleView != null) {
            headerTitleView.setText(headerTitleContent);
        }
    }

    protected void setHeaderTitle(String content) {
        headerTitleContent = new SpannableString(content);
        if (headerTitleView != null) {
            headerTitleView.setText(content);
        }
    }

    protected void setHeaderTitle(int resId) {
        headerTitleContent = new SpannableString(getString(resId));
        if (headerTitleView != null) {
            headerTitleView.setText(headerTitleContent);
        }
    }


    /**
     * Back button clicks go to onBackButtonClick, which subclasses can override to change what the
     * header back button does.
     */
    private void initListener() {
        if (null != headerBackButtonView) {
            headerBackButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackButtonClick(v);
                }
            });
        }
    }

    public void showProgress() {
        // The work is posted to the UI thread, so callers may use any thread. The null check makes
        // repeated calls do nothing while a dialog exists, and no dialog is created once the
        // activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog == null && !isFinishing()) {
                        progressDialog = new LoadingDialog(getContext());
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    public void showProgress(final String message) {
        showProgress(message, false);
    }

    /**
     * cancelable only controls cancel-on-touch-outside; the one-argument overload passes false, so
     * an outside tap leaves the dialog up.
     */
    public void showProgress(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog == null && !isFinishing()) {
                        progressDialog = new LoadingDialog(getContext());
                        progressDialog.setCanceledOnTouchOutside(cancelable);
                        progressDialog.setMessage(message);
                        progressDialog.show();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismissal is skipped when the activity is finishing or destroyed;
                    // progressDialog then keeps its reference, and onDestroy dismisses it.
                    if (progressDialog != null && !isActivityDestroyed()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With zero or one back-stack entry the activity finishes instead of popping. For example,
        // with one added fragment back closes the page, and with two it pops the top fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish(isSwipeBackEnable());
        } else {
            super.onBackPressed();
        }
    }

    protected void onBackButtonClick(View v) {
        isResumed = false;
        // isSwipeBackEnable defaults to true, so by default this path uses finish(true) with the
        // slide animation.
        finish(isSwipeBackEnable());
    }

    /**
     * force true calls finish and applies the slide animation, using the mirrored variant for RTL
     * layouts. force false uses finishAfterTransition on Lollipop and later, and a plain finish
     * without custom animation before that.
     */
    public void finish(boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !force) {
            finishAfterTransition();
        } else {
            finish();
            if (force) {
                overridePendingTransition(R.anim.finish_slide_in_right, RtlUtil.isRtlLayout() ? R.anim.finish_slide_out_left_rtl : R.anim.finish_slide_out_left);
            }
        }
    }

    public boolean isSwipeBackEnable() {
        return true;
    }


    // ****************************************************
    //    Page navigation
    // ****************************************************


    protected void addFragment(Fragment topFrg, Fragment targetFrg) {
        // The fragment is added on top in fl_container without replacing anything, tagged with its
        // class name and pushed on the back stack under that name, so back pops it with the pop
        // animations. commitAllowingStateLoss lets the commit go through even after state is
        // saved.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.h_fragment_enter, R.anim.h_fragment_exit, R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit)
                .add(R.id.fl_container, targetFrg, targetFrg.getClass().getSimpleName())
                .addToBackStack(targetFrg.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    protected void addFragment(Fragment topFrg, Fragment targetFrg, String tag) {
        // The tag is the given one, but the back-stack entry is still named after the class.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.h_fragment_enter, R.anim.h_fragment_exit, R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit)
                .add(R.id.fl_container, targetFrg, tag)
                .addToBackStack(targetFrg.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    protected void loadFragment(Fragment targetFrg) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, targetFrg, targetFrg.getClass().getSimpleName())
                .addToBackStack(targetFrg.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    protected void loadFragment(Fragment targetFrg, String tag) {
        // Unlike the other helpers, this one does not add to the back stack, so back does not
        // remove the fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, targetFrg, tag).commitAllowingStateLoss();
    }


    public Fragment getFragmentWithId(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public Fragment getFragmentWithTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }


    protected Fragment setFragment(Class<? extends Fragment> clazz, int containerId, String tag) {
        return setFragment(clazz, containerId, tag, null);
    }

    protected Fragment setFragment(Class<? extends Fragment> clazz, int containerId, String tag, Bundle b) {
        // Returns null without changing anything when the container id is 0, the tag is empty, or
        // the fragment manager is missing, destroyed or has saved state.
        if (containerId == 0 || TextUtils.isEmpty(tag) || getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed() || getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        // A fragment already holding the tag is removed and the same instance is then put back
        // with replace, so it is shown again with any new arguments rather than being recreated.
        Fragment f = getFragmentWithTag(tag);
        if (f == null) {
            try {
                // A new fragment comes from the no-argument constructor; if reflection fails, f
                // stays null and the method returns null.
                f = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
            ts.remove(f);
            ts.commitAllowingStateLoss();
        }
        if (f != null && !getSupportFragmentManager().isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
            if (b != null) {
                f.setArguments(b);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace drops whatever else is in the container, and the fragment is not put on the
            // back stack.
            transaction.replace(containerId, f, tag);
            transaction.commitAllowingStateLoss();
            return f;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys send RoomFlagState(true) only when the stored current_volume is 0 (100 if
        // unset). The key is passed to super in every case.
        if (
                (PreferenceUtils.getInt(Utils.getApp(), "current_volume", 100) == 0)
                        &&
                        (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            sendMessage(new ChatRoomEvents.RoomFlagState(true));
        }
        return super.onKeyDown(keyCode, event);
    }

    protected FragmentActivity getBaseActivity() {
        return this;
    }

    /**
     * Must be called with the root view before switchUI has any effect, since switchUI returns
     * early while viewHelper is null.
     */
    public void getTargetView(View rootView) {
        viewHelper = new ViewStateHelper(rootView);
    }

    protected boolean bindMessager() {
        return true;
    }

    public void switchUI(int state) {
        switchUI(state, "", "", null);
    }


    public void switchUI(int state, View.OnClickListener rl) {
        switchUI(state, "", "", rl);
    }


    /**
     * State 0 shows content, 1 loading, 2 a retry message and 3 an empty message, with empty texts
     * falling back to the retry or nothing_is_here strings. For example, switchUI(3, listener)
     * shows nothing_is_here with that listener. Other values only call reset.
     */
    public void switchUI(int state, String retryMsg, String opMsg, View.OnClickListener rl) {
        if (viewHelper == null) {
            return;
        }
        viewHelper.reset();
        switch (state) {
            case 0:
                viewHelper.showContent();
                break;
            case 1:
                viewHelper.showLoading();
                break;
            case 2:
                if (TextUtils.isEmpty(retryMsg)) {
                    retryMsg = ResourceUtils.getString(R.string.retry);
                }
                viewHelper.showMessage(retryMsg, rl);
                break;
            case 3:
                if (TextUtils.isEmpty(opMsg)) {
                    opMsg = ResourceUtils.getString(R.string.nothing_is_here);
                }
                viewHelper.showMessage(opMsg, rl);
                break;
            default:
                break;
        }
    }


    /**
     * A finishing activity counts as destroyed. isDestroyed is checked only from API 17 on, so on
     * older versions an activity that is not finishing is reported alive.
     */
    public boolean isActivityDestroyed() {
        if (isFinishing()) {
            return true;
        }
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    public void addObserver(Disposable d) {
        // A null or disposed bag is replaced before adding, so subscriptions added after
        // disposeComposite still go into a live bag.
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

    public CompositeDisposable getDisposeComposite() {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /**
     * Gives activities a Fragment-style getArguments: the launching intent's extras, or null when
     * there is no intent or it has no extras.
     */
    public Bundle getArguments() {
        if (getIntent() == null) {
            return null;
        }
        return getIntent().getExtras();
    }

    protected Context getContext() {
        return this;
    }


    public <T extends View> T getView(int id) {
        return super.findViewById(id);
    }

    /**
     * Each BaseActivity whose subscriber is registered finishes when this event is posted.
     */
    public static class FinishPageEvent {
    }

    private EventSubscriber eventBusSubscriber;
    /**
     * Holds the activity weakly, so a seat request that completes after the activity is gone does
     * not act on it.
     */
    private OffRoomSeatRspListener offRoomSeatRspListener = new OffRoomSeatRspListener(this);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSilentNotify(SilentNotify notify) {
        // Only a notice for the current user is applied: the silent time and text are written into
        // AppState.userInfo, which is then set again with the same object, and a SilentUpdateEvent
        // is sent. A toast appears only while the page is resumed and the user is silenced, using
        // the notice text or a default string.
        if (notify.uid == UserSession.getUid()) {
            AppState.userInfo.get().silentTime = notify.silentAt;
            AppState.userInfo.get().silentContent = notify.silentContent;
            AppState.userInfo.set(AppState.userInfo.get());
            sendMessage(new SilentUpdateEvent());
            if (AppState.userInfo.get().isSilent() && isResumed) {
                if (!TextUtils.isEmpty(notify.silentContent)) {
                    ToastUtils.showToast(notify.silentContent);
                } else {
                    ToastUtils.showToast(R.string.because_rules_you_are_silented_cannot_use_somthing);
                }
            }
        }
    }

    /**
     * Handles the leave-seat result. Any non-null result while the activity is alive sets the
     * current room's state to 0. A success code also sends a RoomSeatEvent for the login user, and
     * code 120 removes the room state and shows the user-left toast.
     */
    private static class OffRoomSeatRspListener implements ResultCallback<OffRoomSeatRsp> {

        private WeakReference<BaseActivity> activityRef;

        public OffRoomSeatRspListener(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onSuccess2(OffRoomSeatRsp result, boolean fromCache) {
            if (result == null) {
                return;
            }
            if (activityRef != null && activityRef.get() != null) {
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
                if (HttpResponse.isOk(result.eCode)) {
                    activityRef.get().sendMessage(new ChatRoomEvents.RoomSeatEvent(null, WupHelper.getLoginUserId().lUid));
                } else if (result.eCode == 120) {
                    RoomManagerUtils.removeRoomState(AppState.currentRoomId);
                    ToastUtils.showToast(R.string.this_user_leave_room);
                }
            }
        }

        @Override
        public void onFailure2(Throwable error) {
            // Failures are only logged; no UI change follows.
            if (error != null) {
                Logger.tag("OffRoomSeatRspListener").error(error);
            }
        }
    }

    /**
     * Registered with EventBusHelper in onCreate and unregistered in onDestroy. As an inner class
     * it reaches the activity's fields and methods directly.
     */
    public class EventSubscriber {
        //接收到关闭浮窗消息，关闭房间浮窗
        @Subscribe
        public void onHideFloatEvent(FloatMessages.FloatCloseMessage floatCloseMessage) {
            if (floatCloseMessage == null) {
                return;
            }
            // Reuses the pause and resume calls the lifecycle makes, so a close event acts on the
            // float window as a pause would.
            QuitRoomFloatWindow.get().onPause(getBaseActivity());
        }

        //接收到显示浮窗消息，显示房间浮窗
        @Subscribe
        public void onShowFloatEvent(FloatMessages.FloatShowMessage floatShowMessage) {
            if (floatShowMessage == null) {
                return;
            }
            QuitRoomFloatWindow.get().onResume(getBaseActivity());
        }

        @Subscribe
        public void onFinishCurPageEvent(FinishPageEvent finishPageEvent) {
            finish();
        }

        //收到被踢出房间消息，清除当前房间信息，隐藏浮窗
        @Subscribe
        public void onKickRoomUsrNotify(KickRoomUsrNotify notify) {
            if (notify == null) {
                return;
            }
            try {
                // An exception from this check is printed, and handling continues as if the page
                // were in front.
                if (isActivityDestroyed() || !isActivityResume()) { //activity销毁了或者不可见时不处理
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a kick of the current user resets currentRoomId and matchRoomId to 0, pauses
            // the float window and shows the toast.
            if (notify.tInfo != null && notify.tInfo.lUid == UserSession.getUid()) { //被踢出房间的是自己

                AppState.currentRoomId = 0L;
                AppState.matchRoomId = 0L;
                QuitRoomFloatWindow.get().onPause(getBaseActivity());
                ToastUtils.showToast(R.string.room_kicked_out_of_room);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void roomSeatUserNotify(final RoomSeatUserNotify notify) {
            // The subclass hook runs for every notice, before any of the filters below. Handling
            // then stops unless the user is in a room, the page is resumed, the notice is about
            // the current user and the operator uid is above 0.
            onRoomSeatUserNotify(notify);
            if (RoomManagerUtils.getRoomId() <= 0L) { //不在房间中
                return;
            }

            if (isActivityDestroyed() || !isActivityResume()) { //activity销毁了或者不可见时不弹对话框
                return;
            }

            if (notify.tInfo == null) {
                return;
            }

            if (notify.tInfo.lUid != UserSession.getUid()) { //不是自己
                return;
            }

            if (notify.tOPerator == null) {
                return;
            }

            if (notify.tOPerator.lUid <= 0L) { //操作者是系统
                return;
            }

            // A move from seat 0 or higher to -1 means removal, and a move from -1 to 0 or higher
            // means invitation; other changes, such as seat to seat, show nothing. For example,
            // old 3 and new -1 shows the removal dialog.
            if (notify.iNewSeatId == -1 && notify.iOldSeatId > -1) { //被房管踢下麦

                // An earlier dialog is dismissed first, so only one seat dialog is on screen and
                // notifyDialog refers to the newest one for onDestroy.
                if (notifyDialog != null) {
                    notifyDialog.dismissAllowingStateLoss();
                }

                notifyDialog = PTPowerDialog.Companion.builder(getBaseActivity())
                        .content(R.string.you_have_been_removed_seat)
                        .sure(R.string.ok)
                        .show();
                // The room state is set to 0 and noneMode is sent immediately, without waiting for
                // the user to press OK.
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
                sendMessage(new ChatRoomEvents.RoomCodeEvent(ChatRoomManager.noneMode));
            } else if (notify.iOldSeatId == -1 && notify.iNewSeatId > -1) { //房管抱上麦
                if (notifyDialog != null) {
                    notifyDialog.dismissAllowingStateLoss();
                }
                // The invitation dialog can't be dismissed by back or outside taps, so the user
                // must pick leave or chat.
                notifyDialog = PTPowerDialog.Companion.builder(getBaseActivity())
                        .content(R.string.you_have_been_invited_take_the_seat)
                        .cancelable(false)
                        .cancelTouchOutside(false)
                        .cancel(R.string.leave_the_seat, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Leaving sends a seat update for the current user with zero
                                // values. The disposable goes into the bag so onDestroy disposes
                                // it, the response is logged and passed to offRoomSeatRspListener,
                                // and noneMode is sent without waiting for the response.
                                addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), 0L, 0).subscribeWith(new HttpResponseObserver() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        handleResponse((HttpResponse) data);
                                    }

                                    @Override
                                    public void onFailure(BaseException e) {
                                        offRoomSeatRspListener.onFailure2(e);
                                    }

                                    public void handleResponse(HttpResponse<OnRoomSeatRsp> response) {
                                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update off %s", response);
                                        if (response.success) {
                                            // Successful responses are turned into an
                                            // OffRoomSeatRsp so both request paths share one
                                            // handler. An unsuccessful response reaches onFailure2
                                            // with an exception carrying its code, which is logged.
                                            OffRoomSeatRsp o = new OffRoomSeatRsp();
                                            o.eCode = response.code;
                                            offRoomSeatRspListener.onSuccess2(o, false);
                                        } else {
                                            offRoomSeatRspListener.onFailure2(new Exception("/room/seat/member/update off failed, code " + response.code));
                                        }
                                    }
                                }));


                                sendMessage(new ChatRoomEvents.RoomCodeEvent(ChatRoomManager.noneMode));
                            }
                        }).sure(R.string.chat, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The mic is opened only when the seat's mic state is not 1 and
                                // micEnabled is set. Otherwise the user joins with the default
                                // mode.
                                if (RoomManagerUtils.getSeatMicState(notify.iNewSeatId) != 1 && AppState.micEnabled) { //开麦，开启麦克风
                                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                                    sendMessage(new ChatRoomEvents.RoomCodeEvent(ChatRoomManager.mode));
                                } else { //关麦不开麦克风
                                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                                    sendMessage(new ChatRoomEvents.RoomCodeEvent(ChatRoomManager.defaultMode));
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Empty hook called on the main thread for every RoomSeatUserNotify, before the filters, so
     * subclasses also see notices the dialogs ignore.
     */
    protected void onRoomSeatUserNotify(final RoomSeatUserNotify notify) {

    }

    /**
     * Receives messages from noLeakHandler once initHandler has created it; it does nothing by
     * default.
     */
    protected void handlerMessage(Message message) {
    }

    protected abstract int getLayoutId();

    /**
     * Placeholder subscriber method, intentionally empty.
     */
    @Subscribe
    public void boringEvent(BaseFragment.EmptyEvent event) {
    }

    public boolean useImmersionMode() {
        return true;
    }

    /**
     * Fetches the activity with getReference for each message and drops the message when that
     * returns null.
     */
    public static class ActivityMessageHandler extends WeakHandler {
        public ActivityMessageHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = (BaseActivity) getReference();
            if (activity != null) {
                activity.handlerMessage(msg);
            }
        }
    }

    /**
     * Null until initHandler is called.
     */
    protected ActivityMessageHandler noLeakHandler;
}
