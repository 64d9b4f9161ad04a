/*
 * Builds Intents for the app's screens and launches them from the caller's Activity or Context,
 * putting the extras under fixed string keys that the target screens read. Most open methods end
 * in startActivityWithTransitionFlag. It uses a shared-element transition when it gets a view with
 * a transition name and an Activity context. Otherwise it starts the screen plainly and plays a
 * slide or splash animation. Web pages go through openWebViewFull, which builds a PTWebViewConfig
 * and launches either for a result or plainly, depending on the request code. The class keeps no
 * state, and every method is static.
 */
package com.melnotia.maimai.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.rank.room.ChatRoomRankActivity;
import com.melnotia.maimai.module.chatroom.roomusermanager.UserManagerActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.mix.MixAudioActivity;
import com.melnotia.maimai.module.mix.SearchAudioActivity;
import com.melnotia.maimai.module.setnotify.SetNotifyActivity;
import com.melnotia.maimai.module.setting.AboutActivity;
import com.melnotia.maimai.module.setting.BlackListActivity;
import com.melnotia.maimai.module.setting.DeleteAccountActivity;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.module.user.PhotoListActivity;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.module.userinfo.UserInfoActivity;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.wallet.RechargeActivity;

import java.util.ArrayList;
import java.util.List;

public class Navigator {
    public static final String START_TAG = "StartActivity";


    /**
     * 打开首页的指定tab
     *
     * @param activity
     */
    public static void openHomePage(Activity activity, int tab) {
        // Passes no link, no bundle and no jump flag, so the home page gets only the tab. The
        // caller is an Activity, so startHomePage also finishes it.
        startHomePage(activity, tab, null, false, null);
    }

    /**
     * Copies the optional bundle in first, so any "tab" or "jumpFirstRoom" keys it holds are
     * overwritten by the explicit arguments below. The "url" extra is added only for a non-empty
     * link.
     */
    public static void startHomePage(Context context, int tab, String link, boolean showJumpDialog, Bundle bundle) {
        Intent intent = new Intent(context, HomePageActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("tab", tab);
        intent.putExtra("jumpFirstRoom", showJumpDialog);
        if (!TextUtils.isEmpty(link)) {
            intent.putExtra("url", link);
        }
        // With CLEAR_TOP plus SINGLE_TOP, an existing HomePageActivity in the task has the
        // activities above it cleared and receives this intent, instead of a second instance being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //如果不是通过Activity启动，手动增加FLAG_ACTIVITY_NEW_TASK。
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            // Android refuses to start an activity from a non-Activity context unless this flag is
            // set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only an Activity caller can get the splash animation and be finished, which leaves the
        // home page in its place on the back stack.
        if (isActivity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
            activity.finish();
        }
    }

    public static void openWebViewWithView(Activity activity, String title, String url, View triggerView) {
        // Always shows the loading progress and passes no request code, so the page opens through
        // a plain launch.
        openWebViewWithFlag(activity, title, url, true);
    }

    public static void openWebViewWithFlag(Activity activity, String title, String url, boolean flag) {
        // A request code of 0 makes openWebViewFull launch without waiting for a result, through
        // startActivityWithTransition with no view, which means a slide-in from the right.
        openWebViewFull(activity, null, title, url, flag, 0);
    }

    /**
     * 用内部Activity打开H5，结果通过onActivityResult的requestCode返回
     *
     * @param activity
     * @param title
     * @param url
     * @param requestCodeMsg
     */
    public static void openWebViewForResult(Activity activity, String title, String url, int requestCodeMsg) {
        openWebViewFull(activity, null, title, url, true, requestCodeMsg);
    }

    public static void openWebViewFromFragment(Activity activity, Fragment fragment, String title, String url,
                                               int requestCodeMsg) {
        openWebViewFull(activity, fragment, title, url, true, requestCodeMsg);
    }

    public static void openWebViewFull(Activity activity, Fragment fragment, String title, String url, boolean showProgress
            , int requestCodeMsg) {
        // A destroyed activity or a null or empty url launches nothing and reports no error.
        if (activity == null || activity.isDestroyed() || TextUtils.isEmpty(url)) {
            return;
        }

        PTWebViewConfig config = new PTWebViewConfig(url);
        config.title = title;
        config.showProgress = showProgress;
        Intent intent = PTWebViewActivity.newIntent(activity, config);
        // 0 means "no result wanted". Any other code, for example 5, goes to
        // startActivityForResult, and the result comes back to the fragment if one was given,
        // otherwise to the activity.
        if (requestCodeMsg != 0) {
            startActivityForResult(activity, fragment, intent, requestCodeMsg);
        } else {
            startActivityWithTransition(activity, intent, null);
        }
    }

    /**
     * 打开用户等级
     *
     * @param activity
     * @param userId
     */
    public static void openUserLevel(Activity activity, long userId) {
        // The id is added as a query parameter, for example levelUrl + "?userid=42".
        openWebViewWithView(activity, "", UrlConfig.UrlStrings.levelUrl + "?userid=" + userId, null);
        // The event is tracked after the launch call, even when openWebViewFull returned early
        // without opening anything.
        FirstTimeTracker.trackFirstEvent("Show_Level");
    }

    /**
     * 打开用户相关的H5页面
     *
     * @param activity
     * @param userId
     */
    public static void openUserPage(Activity activity, long userId) {
        // The user id is appended directly to userFamilyUrl, with no separator added here.
        openWebViewWithView(activity, "", UrlConfig.UrlStrings.userFamilyUrl + userId, null);
    }


    /**
     * Extras from the bundle are copied first, so the "roomId" and "from" put below take
     * precedence. "from" is activityName() for a BaseActivity and the simple class name otherwise.
     * Passing false selects the splash animation instead of the slide.
     */
    public static void openVoiceChat(Activity activity, long id, Bundle bundle) {
        Intent intent = new Intent(activity, VoiceChatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (activity instanceof BaseActivity) {
            intent.putExtra("from", ((BaseActivity) activity).activityName());
            intent.putExtra("roomId", id);
            startActivityWithTransitionFlag(activity, intent, null, false);
        } else {
            intent.putExtra("from", activity.getClass().getSimpleName());
            intent.putExtra("roomId", id);
            startActivityWithTransitionFlag(activity, intent, null, false);
        }
    }

    /**
     * The type goes under "userinfo_type". The view, if it has a transition name, becomes the
     * shared element of the transition.
     */
    public static void openUserInfo(FragmentActivity activity, int type, View view) {
        Intent intent = new Intent(activity, UserInfoActivity.class);

        intent.putExtra("userinfo_type", type);
        startActivityWithTransition(activity, intent, view);
    }


    public static void startActivityWithTransition(Context context, Intent intent, View view) {
        startActivityWithTransitionFlag(context, intent, view, true);
    }

    /*
        添加转场动画
     */
    public static void startActivityWithTransitionFlag(Context context, Intent intent,
                                                       View view, boolean slideAnim) {
        // The shared-element path needs all three conditions. The transition name pairs this view
        // with a view of the same name in the started screen.
        if (view != null && !TextUtils.isEmpty(ViewCompat.getTransitionName(view)) && context instanceof Activity) {
            Pair<View, String> sharedElement = new Pair<View, String>(view, ViewCompat.getTransitionName(view));
            ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedElement).toBundle());
        } else {
            // The fallback path. slideAnim true slides in from the right for any context; false
            // plays the splash animation, but only when the context is an Activity.
            context.startActivity(intent);
            if (slideAnim) {
                ActivityUtils.slideInFromRight(context);
            } else if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
            }
        }
    }

    /**
     * Launches for a result from the activity itself, by passing no fragment.
     */
    private static void startActivityForResultNoFragment(Activity activity, Intent intent, int requestCode) {
        startActivityForResult(activity, null, intent, requestCode);
    }

    private static void startActivityForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            // Launching from the fragment delivers the result to the fragment's onActivityResult
            // rather than the activity's.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        // The slide animation is applied on the activity in both branches.
        ActivityUtils.slideInFromRight(activity);
    }


    public static void openNotifySettings(Activity activity, View imageView) {
        Intent intent = new Intent(activity, SetNotifyActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    public static void openAbout(Activity activity, View imageView) {
        Intent intent = new Intent(activity, AboutActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    public static void openSilverPage(Activity activity) {
        // Fills the format with the literal "0". The page title comes from the R.string.Silver
        // resource.
        String url = String.format(UrlConfig.UrlStrings.storeSilverUrlFormat, "0");
        openWebViewWithView(activity, ResourceUtils.getString(R.string.Silver), url, null);
    }

    public static void openSettings(Activity activity, View imageView) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    public static void openBlackList(Activity activity, View imageView) {
        Intent intent = new Intent(activity, BlackListActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    public static void openDeleteAccount(Activity activity, View imageView) {
        Intent intent = new Intent(activity, DeleteAccountActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    public static void openImageView(Activity activity, String imageUrl, long uid) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra("imgUrl", imageUrl);
        intent.putExtra("fromUid", uid);
        startActivityWithTransition(activity, intent, null);
    }

    public static void openPhotoList(Activity activity, List<UsrPhoto> photos, int position) {
        ArrayList<String> photoUrls = new ArrayList<>();
        // photos must be non-null. The URLs are copied in order, so position indexes the same list
        // the viewer receives.
        for (UsrPhoto photo : photos) {
            photoUrls.add(photo.sUrl);
        }
        // With no photos, nothing is launched.
        if (photoUrls.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, PhotoListActivity.class);
        // The extra keys are spelled as the receiving screen expects them, so they must not be
        // corrected here alone.
        intent.putStringArrayListExtra("maimai_phone_list", photoUrls);
        intent.putExtra("maimai_phone_posiotion", position);
        startActivityWithTransition(activity, intent, null);
    }

    public static void openUserInfoDefault(Activity activity, View imageView) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    /*
        充值页面
     */
    public static void openRecharge(Activity activity, View imageView) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        startActivityWithTransition(activity, intent, imageView);
    }

    /**
     * Takes any Context. With a null view, the screen opens with a plain start and a slide-in.
     */
    public static void openUserZone(Context context, long userId) {
        Intent intent = new Intent(context, UserZoneActivity.class);
        intent.putExtra("USER_ZONE_UID", userId);
        startActivityWithTransition(context, intent, null);
    }


    public static void openUserManager(Activity activity, long roomId, int type) {
        Intent intent = new Intent(activity, UserManagerActivity.class);
        // The room id and the room type are read by UserManagerActivity under these two keys.
        intent.putExtra("UserManager_RoomId", roomId);
        intent.putExtra("UserManager_RoomType", type);
        startActivityWithTransition(activity, intent, null);

    }

    public static void openMixAudio(Activity activity, View view, String coverUrl) {
        Intent intent = new Intent(activity, MixAudioActivity.class);
        // MixAudioActivity and SearchAudioActivity read the cover URL under the same key,
        // "AUDIO_COVER_URL".
        intent.putExtra("AUDIO_COVER_URL", coverUrl);
        startActivityWithTransition(activity, intent, view);
    }

    public static void openSearchAudio(Activity activity, View view, String coverUrl) {
        Intent intent = new Intent(activity, SearchAudioActivity.class);
        intent.putExtra("AUDIO_COVER_URL", coverUrl);
        startActivityWithTransition(activity, intent, view);
    }

    public static void openChatRoomRank(Context context, View view, String title, long roomId) {
        // The view may supply a shared-element transition. With a null view, the screen opens with
        // a plain start and a slide-in.
        Intent intent = new Intent(context, ChatRoomRankActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("roomId", roomId);
        startActivityWithTransition(context, intent, view);

    }
}
