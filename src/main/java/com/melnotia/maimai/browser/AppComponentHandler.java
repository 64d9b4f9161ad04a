/*
 * Receives CC component calls addressed to "AppComponent" and dispatches them by action name to
 * navigation, dialogs, event-bus posts, network fetches and a room-page check. onCall reads
 * optional params from the CC object. Most branches require the caller's context to be an
 * Activity, FragmentActivity or BaseActivity before acting, and every branch replies through
 * CC.sendCCResult with the call id. Two branches start network requests whose outcome arrives
 * later through HttpResponseObserver callbacks, after success has already been replied. AppRouter
 * in the same package is the matching caller, so its action strings and param keys must stay
 * identical to the constants here.
 */
package com.melnotia.maimai.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.UserModule;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.UrlConfig.UrlStrings;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.RoomIconRotateEvent;
import com.melnotia.maimai.events.RoomBoxEvent;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.dialog.RoomUserInfoDialog;
import com.melnotia.maimai.module.faq.FAQChatActivity;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.task.SignTaskDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;

/**
 * <p>
 * Class Name:AppComponentHandler
 * Description: app 提供通用组件服务
 */

public class AppComponentHandler implements IComponent {


    /**
     * Action names are compared with the exact strings callers pass to setActionName, e.g.
     * AppRouter.openWeb sends "AppOpenWeb"; renaming one side alone sends the call to the default
     * branch.
     */
    private static final String ACTION_APP_OPEN_WEB = "AppOpenWeb";
    private static final String ACTION_APP_GO_RECHARGE = "AppGoRecharge";
    private static final String ACTION_APP_GO_PERSONAL_PAGE = "AppGoPersonalPage";
    private static final String ACTION_APP_GO_USER_EDIT = "AppGoUserEdit";
    /**
     * Its naming style differs from its neighbours, but only the exact string matters to callers.
     */
    private static final String ACTION_APP_GO_TASK = "ANAME_App_GoTask";
    private static final String ACTION_APP_OPEN_ROOM_USER_DIALOG = "AppOpenRoomUserDialog";
    private static final String ACTION_APP_GO_FAQ = "AppGoFAQ";
    //打开房间
    private static final String ACTION_APP_GO_ROOM = "AppGoRoom";
    //打开房间带ludo游戏
    private static final String ACTION_APP_GO_ROOM_WITH_LUDO = "AppGoRoomWithLudo";
    //是否在房间页面
    private static final String ACTION_APP_IS_ROOM_ACTIVITY = "AppIsRoomActivity";
    private static final String ACTION_APP_NEW_USER = "AppNewUser";
    private static final String ACTION_APP_ROOM_BOX = "AppRoomBox";
    /**
     * Param keys for the two event actions reuse their action names, and the handler reads them
     * with typed defaults.
     */
    private static final String PARAM_APP_ROOM_BOX = "AppRoomBox";
    private static final String ACTION_APP_ROOM_ICON_ROTATE = "AppRoomIconRotate";
    private static final String PARAM_APP_ROOM_ICON_ROTATE = "AppRoomIconRotate";
    private static final String ACTION_APP_LOGOUT = "AppLogout";
    private static final String ACTION_APP_GO_HOME_PAGE = "AppGoHomePage";
    private static final String ACTION_APP_OPEN_SERVICE_PAGE = "AppOpenServicePage";
    private static final String ACTION_APP_OPEN_PRIVACY_PAGE = "AppOpenPrivacyPage";
    private static final String ACTION_APP_OPEN_PRIVACY_EURO_PAGE = "AppOpenPrivacyEuroPage";

    /**
     * Each case sends exactly one result for the call id and then returns; only the room-activity
     * check returns true, the others return false.
     */
    @Override
    public boolean onCall(CC cc) {
        // Context is whatever the caller set; when it is not an Activity, navigation branches skip
        // their action but still report success.
        Context context = cc.getContext();

        String actionName = cc.getActionName();
        switch (actionName) {
            case ACTION_APP_OPEN_WEB:
                String title = (String) cc.getParamItem("title");
                String url = (String) cc.getParamItem("url");
                // AppRouter.openWeb puts no view, so the view is null on that path.
                View view = (View) cc.getParamItem("view");
                if(context instanceof Activity) Navigator.openWebViewWithView((Activity) context, title, url, view);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_LOGOUT:
                UserModule.getInstance().logout2(false);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_OPEN_SERVICE_PAGE:
                if (context instanceof Activity) Navigator.openWebViewWithFlag((Activity) context, "", UrlStrings.serviceUrl, false);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_OPEN_PRIVACY_PAGE:
                if (context instanceof Activity) {
                    // Reuses the local url declared in the web-open case, because all cases of the
                    // switch share one scope.
                    url = UrlStrings.privacyUrl;
                    Navigator.openWebViewWithFlag((Activity) context, "", url, false);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_OPEN_PRIVACY_EURO_PAGE:
                if (context instanceof Activity) {
                    url = UrlStrings.europePrivacyUrl;
                    Navigator.openWebViewWithFlag((Activity) context, "", url, false);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_GO_HOME_PAGE:
                if (context instanceof Activity) Navigator.openHomePage((Activity) context, 0);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_NEW_USER:
                // Fetches a voice list with fixed arguments; the request is asynchronous, so the
                // success result below is sent before any response arrives.
                MaiMaiAgent.getVoices(1, 20, 0, true, 0, 0)
                        .subscribe(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object o) {
                                handleVoiceList((HttpResponse<List<UserVoice>>) o);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                e.printStackTrace();
                            }

                            private void handleVoiceList(HttpResponse<List<UserVoice>> response) {
                                // A null response or null data ends the handler with nothing
                                // cached.
                                if (response == null || response.data == null) return;
                                if (response.data.size() > 0) {
                                    // Caching runs on a background thread; only non-empty lists
                                    // reach this point, so an empty reply never overwrites the
                                    // cached list.
                                    ThreadUtils2.runOnBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            CacheUtil.saveList(response.data, "Key_Voice_List");
                                        }
                                    });
                                    // preload the first three voices
                                    for (int i = 0; i < response.data.size(); i++) {
                                        // Exits after index 2: with 20 voices only entries 0, 1
                                        // and 2 are examined, and a null or blank entry among them
                                        // still uses up one of the three slots.
                                        if (i >= 3) return;
                                        UserVoice info = response.data.get(i);
                                        if (info == null || TextUtils.isEmpty(info.voice)) continue;
                                        // The voice string goes to the waveview u2bd call chain,
                                        // which is given the application context rather than the
                                        // calling context.
                                        com.shuyu.waveview.u2bd.ʻ().ʻ(AppContext.getContext()).ʽ(info.voice);
                                    }
                                }
                            }
                        });
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_GO_RECHARGE:
                if (context instanceof Activity) Navigator.openRecharge((Activity) context, null);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_GO_PERSONAL_PAGE:
                // uid is cast to Long, so the caller must put a Long, which
                // AppRouter.openPersonalPage does by autoboxing; the context is passed on without
                // an Activity check.
                Navigator.openUserZone(context, (Long) cc.getParamItem("uid"));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_ROOM_BOX:
                // Defaults to false when the caller omits the flag; the event is posted whatever
                // the context is.
                boolean enabled = cc.getParamItem(PARAM_APP_ROOM_BOX, false);
                EventBusHelper.postMessage(new RoomBoxEvent(enabled));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_ROOM_ICON_ROTATE:
                // A missing countdown defaults to 0.
                int countDown = cc.getParamItem(PARAM_APP_ROOM_ICON_ROTATE, 0);
                EventBusHelper.postMessage(new RoomIconRotateEvent(countDown));
                CC.sendCCResult(cc.getCallId(), CCResult.success());

                return false;
            case ACTION_APP_GO_USER_EDIT:
                if (context instanceof Activity) Navigator.openUserInfo((FragmentActivity) context, 0, null);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            // sign in
            case ACTION_APP_GO_TASK:
                // BaseActivity is required because the dialog is later shown on its support
                // fragment manager; other contexts skip the request entirely but still get
                // success.
                if (context instanceof BaseActivity) {
                    MaiMaiAgent.getTaskSignList().subscribe(new HttpResponseObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            handleTaskResponse((HttpResponse<TaskDaily>) o);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                            e.printStackTrace();
                            // Only a non-empty error message is toasted; the stack trace is
                            // printed either way.
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                ToastUtils.showToast(e.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        private void handleTaskResponse(HttpResponse<TaskDaily> response) {
                            // An unsuccessful response shows no dialog and is otherwise ignored.
                            if (!response.success) return;
                            // Uses the context captured when the call arrived, after the network
                            // round trip has finished.
                            SignTaskDialog.newInstance(response.data)
                                    .showAllowingStateLoss(((BaseActivity) context).getSupportFragmentManager(), "SignTaskDialog");
                        }

                    });
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_OPEN_ROOM_USER_DIALOG:
                if(context instanceof FragmentActivity) {
                    // The uid is read with the action name as its key, matching
                    // AppRouter.openRoomUserDialog; it is 0L when absent.
                    long uid = cc.getParamItem(ACTION_APP_OPEN_ROOM_USER_DIALOG, 0L);
                    RoomUserInfoDialog.Companion.show((FragmentActivity) context, uid);

                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_GO_FAQ:
                if (context instanceof FragmentActivity) {
                    // The text is read with the action name as its key; AppRouter.openFaq fills it
                    // from its uid argument.
                    FAQChatActivity.startWithText(context, (String) cc.getParamItem(ACTION_APP_GO_FAQ));
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_GO_ROOM:
                if (context instanceof FragmentActivity) {
                    // Follows the same convention of using the action name as the key; 0L when
                    // absent.
                    long uid = cc.getParamItem(ACTION_APP_GO_ROOM, 0L);
                    ChatRoomLauncher.enterRoom((FragmentActivity) context, uid);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_GO_ROOM_WITH_LUDO:
                if (context instanceof FragmentActivity) {

                    final Bundle bundle = new Bundle();
                    // The only difference from plain room entry is this bundle, which carries
                    // ActionType 15 to ChatRoomLauncher.
                    bundle.putInt("ActionType", 15);

                    long uid = cc.getParamItem(ACTION_APP_GO_ROOM_WITH_LUDO, 0L);
                    ChatRoomLauncher.enterRoom((FragmentActivity) context, uid, bundle);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case ACTION_APP_IS_ROOM_ACTIVITY:
                // True only when the caller's context is a VoiceChatActivity or a subclass of it;
                // any other context, including none, yields false.
                boolean result = context instanceof VoiceChatActivity;
                CCResult ccResult = CCResult.success();
                // Stored under the action name, which AppRouter.isRoomActivity reads back with a
                // default of false.
                ccResult.addData(ACTION_APP_IS_ROOM_ACTIVITY, result);
                CC.sendCCResult(cc.getCallId(), ccResult);

                return true;//需要会调
            default:
                // Unknown actions get an unsupported-action error instead of success.
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                return false;
        }
    }

    /**
     * This name routes calls here, and every CC.obtainBuilder("AppComponent") in AppRouter depends
     * on it.
     */
    @Override
    public String getName() {
        return "AppComponent";
    }
}
