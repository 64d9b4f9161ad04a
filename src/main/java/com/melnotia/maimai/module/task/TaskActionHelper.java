/*
 * Handles the daily sign-in prompt and turns a tapped task into an app action. observeSignTask
 * requests the sign-in list only when NewDayTracker reports a new day, then hands a successful
 * result to showSignTaskDialog, which shows SignTaskDialog unless the current day is already
 * signed. handleTaskAction looks two fragment levels above the calling fragment for a
 * RoomMoreDialog. When one is found, most actions dismiss it and act in place; otherwise they
 * enter AppState.currentRoom and carry a numeric action code, either in AppState.pendingRoomAction
 * or in a Bundle under "ActionType". Types without a case fall back to the task's uri.
 */
package com.melnotia.maimai.module.task;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.kito.share.ShareHelper;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.baijia.BJFragment;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.CarComponentUtils;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.browser.DiceComponentUtils;
import com.melnotia.maimai.browser.LuckyNumberComponentUtils;
import com.melnotia.maimai.browser.SingComponentUtils;
import com.melnotia.maimai.browser.VegetableComponentUtils;
import com.melnotia.maimai.common.app.CommonEvents;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.events.SendMessageTaskEvent;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.dialog.RoomMoreDialog;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.utils.NewDayTracker;
import com.melnotia.maimai.utils.PlaneUrlUtil;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

public class TaskActionHelper {
    public static void observeSignTask(BaseActivity activity) {
        // Returns before any request unless NewDayTracker.isNewDayForSign() is true.
        if (!NewDayTracker.isNewDayForSign()) return;
        // The subscription is registered with the activity through addObserver, and the network
        // result is delivered to the observer below.
        activity.addObserver(MaiMaiAgent.getTaskSignList().subscribeWith(new HttpResponseObserver<HttpResponse<TaskDaily>>() {
            @Override
            public void onSuccess(HttpResponse<TaskDaily> response) {
                // The dialog is shown only when the response reports success; an unsuccessful
                // response does nothing.
                if (response.success) {
                    TaskActionHelper.showSignTaskDialog(activity,response.data);
                }
            }
            // Request failures are dropped, with no message and no retry.
            @Override
            public void onFailure(BaseException e) {
            }
        }));
    }

    /**
     * 签到
     * @param bean
     */
    public static void showSignTaskDialog(BaseActivity activity,TaskDaily bean) {
        // Any Throwable from reading the bean or showing the dialog is printed and swallowed, so
        // callers never see an exception.
        try {
            // The new-day check is repeated because this public method can be called directly, not
            // only from observeSignTask.
            if(!NewDayTracker.isNewDayForSign()) {
                return;
            }
            if (!isTodaySigned(bean)) {
                SignTaskDialog dialog = SignTaskDialog.newInstance(bean);
                dialog.showAllowingStateLoss(
                        activity.getSupportFragmentManager(), "SignTaskDialog");
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static boolean isTodaySigned(TaskDaily bean) {
        try {
            // currentOrder is 1-based: a currentOrder of 3 reads signList.get(2). Only a
            // userStatus of 1 counts as signed.
            if (bean.signList.get(bean.currentOrder - 1).userStatus == 1) {
                return true;
            }
        } catch (Throwable throwable) {
        }
        // A null bean, a null list, or an out-of-range currentOrder (0 gives index -1) throws, and
        // the caught exception lands here, so the dialog is then shown.
        return false;
    }

    /**
     * Does nothing without a current room. The type is stored in AppState.pendingRoomAction before
     * entering the room.
     */
    public static void openRoomWithType(BaseActivity activity, int actionType) {
        if (AppState.currentRoom != null) {
            // handleTaskAction uses codes 0 to 9 here. FOLLOW_PERSON and TAKE_MIC both send 0.
            AppState.pendingRoomAction = actionType;
            ChatRoomLauncher.enterRoom(activity, AppState.currentRoom.roomId);
        }
    }

    /**
     * Dispatches one task action. data is read only in the default branch, so it may be null for
     * the listed types but not for the others.
     */
    public static void handleTaskAction(BaseActivity activity, Fragment fragment, TaskActionType type, TaskItem data) {
        // A null activity or fragment returns with no action.
        if (activity == null || fragment == null) return;

        // fragment must have a parent fragment, because the second call is made on the first
        // result. A null grandparent fails every instanceof check below, so control takes the
        // branches that enter a room.
        Fragment roomMoreDialog = fragment.getParentFragment().getParentFragment();
        switch (type) {
            case COMPLETE_INFORMATION:
                // Opens the user's profile editor, whether or not a room dialog is open.
                Navigator.openUserInfo((FragmentActivity) activity, 0, null);
                break;
            case FOLLOW_PERSON:
            case TAKE_MIC:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 0);
                }
                break;
            case PUBLISH_VOICE:
                // Posts an ActivityEvent with code 2; whoever receives the event decides what to
                // do.
                EventBusHelper.postMessage(new CommonEvents.ActivityEvent(activity,null,2));
                break;
            case SHARED_ROOM:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    // The share uses the dialog's host activity and the shared AppState.roomInfo.
                    ShareHelper.instance.shareRoom(roomMoreDialog.getActivity(), AppState.roomInfo);

                } else {
                    openRoomWithType(activity, 1);
                }
                break;
            case SEND_GIFT:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    // The event is posted before the dialog is dismissed.
                    EventBusHelper.postMessage(new GameEvents.RoomUserEvent());
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity,  2);
                }
                break;
            case PLAY_ROULETTE:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ComponentLauncher.openRoulette();
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 3);
                }
                break;
            case PLAY_LOTTERY:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ComponentLauncher.toggleLottery(activity, 1);
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 4);
                }
                break;
            case PLAY_PK:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ComponentLauncher.openPkSquare(activity, 0);
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 5);
                }
                break;
            case PLAY_TAROT:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ComponentLauncher.toggleTarot();
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 6);
                }
                break;
            case SEND_MESSAGE:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    EventBusHelper.postMessage(new SendMessageTaskEvent());
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 7);
                }
                break;
            case RECEIVED_GIFT:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 8);
                }
                break;
            case CLOSE_VIEW:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                } else {
                    openRoomWithType(activity, 9);
                }
                break;
            // From here, the out-of-room paths use openRoomWithAction, which passes the code in a
            // Bundle instead of AppState.pendingRoomAction. The codes overlap with
            // openRoomWithType: 9 is used by both CLOSE_VIEW and PLAY_VEGETABLE, and 7 by both
            // SEND_MESSAGE and PLAY_DICE. The two channels must therefore stay separate.
            case PLAY_VEGETABLE:  // 菜市场
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    VegetableComponentUtils.Companion.openVegetable();
                } else {
                    openRoomWithAction((FragmentActivity)activity,  9);
                }
                break;
            case PLAY_DICE:  //骰子
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    DiceComponentUtils.Companion.openDice();
                } else {
                    openRoomWithAction( (FragmentActivity)activity, 7);
                }
                break;
            case PLAY_CAR: // 车王
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    CarComponentUtils.Companion.openCar();
                } else {
                    openRoomWithAction( (FragmentActivity)activity, 10);
                }
                break;
            case SING_SONG: //唱歌
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                }
                // The sing search opens only inside a RoomMoreDialog whose room eType is 20. Any
                // other case shows a toast and does not enter a room, even when no dialog is
                // present.
                if (roomMoreDialog instanceof RoomMoreDialog && RoomManagerUtils.getRoomInfo().eType == 20) {
                    SingComponentUtils.Companion.openSingSearch();
                } else {
                    ToastUtils.showToast(R.string.go_sing_room_first);
                }
                break;
            case B_J:
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    BJFragment.newInstance().showAllowingStateLoss(activity.getSupportFragmentManager(), "BJFragment");
                } else {
                    openRoomWithAction((FragmentActivity) activity,  14);
                }
                break;
            case L_NUM: //幸运数字
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    LuckyNumberComponentUtils.Companion.openLuckyNumber();
                } else {
                    openRoomWithAction( activity,  12);
                }
                break;
            case  PARTY: //联谊派对
                if (roomMoreDialog instanceof RoomMoreDialog) {
                    ((RoomMoreDialog) roomMoreDialog).dismissAllowingStateLoss();
                    // Both branches open home page tab 1; the dialog branch also dismisses the
                    // dialog first.
                    Navigator.openHomePage(activity,1);
                } else {
                    Navigator.openHomePage(activity,1);
                }
                break;
            default:
                // A null or empty uri does nothing.
                if (!TextUtils.isEmpty(data.uri)) {
                    Uri uri = Uri.parse(data.uri);
                    // Plane URLs are handled inside the app. Any other uri is appended to h5Url
                    // and opened in a web view, so it is expected to be a relative path.
                    if (PlaneUrlUtil.isPlaneUrl(uri)) {
                        PlaneUrlUtil.handleUri(activity, uri);
                    } else {
                        Navigator.openWebViewWithView(activity, "", UrlConfig.UrlStrings.h5Url + data.uri, null);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing without a current room or with a null activity. Otherwise it enters the room
     * with the code in the "ActionType" argument.
     */
    private static void openRoomWithAction(FragmentActivity activity, int actionType) {
        if (AppState.currentRoom != null && activity != null) {
            Bundle args = new Bundle();
            args.putInt("ActionType",actionType);
            ChatRoomLauncher.enterRoom(activity, AppState.currentRoom.roomId,args);
        }
    }
}
