/*
 * Turns deep links and in-app jump URLs into navigation. handleUri accepts a URI whose scheme
 * matches SCHEME_PREFIX, reads its cmd query parameter, and either routes through AppRouter or
 * posts a PlaneMessage.Request on the event bus. Room jumps go through sendPlaneWithBundle, which
 * records the URL and its time in the public pending fields and clears them after
 * PLANE_TIMEOUT_MS. Requests that need a session pass through ensureReady, which opens the login
 * page instead when no user is logged in.
 */
package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.core.PlaneMessage;
import com.melnotia.maimai.UrlConfig.UrlStrings;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.browser.AppRouter;

import java.util.TreeMap;

public class PlaneUrlUtil {

    /**
     * 飞机命令对应的路由规范
     */
    public static String schemeUrl = UrlStrings.h5JumpRoomUrl;
    /**
     * Compared against a URI scheme in isPlaneUrl.
     */
    public static final String SCHEME_PREFIX = "pitakito://";
    public static final String CMD_ENTER_ROOM = "enter_room";
    public static final String CMD_ENTER_WALLET = "enter_wallet";
    public static final String CMD_OPEN_IMTAB = "open_imtab";
    public static final String CMD_OPEN_PERSONAL_PAGE = "open_personal_page";
    public static final String CMD_OPEN_USEREDIT_PAGE = "open_useredit_page";
    public static final String CMD_OPEN_VOICE_PAGE = "open_voice_page";
    public static final String CMD_OPEN_POPULAR_ROOM = "open_popular_room";
    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms.
     */
    public static final long PLANE_TIMEOUT_MS = 5 * 60 * 1000;

    private static final String TAG = PlaneUrlUtil.class.getSimpleName();

    /**
     * 等待发送的飞机命令
     */
    public static String pendingPlaneUrl;
    /**
     * 飞机命令发射时间
     */
    public static long pendingPlaneTime;

    /**
     * Appends the id directly to schemeUrl, e.g. room 42 gives schemeUrl followed by 42.
     */
    public static String buildRoomUrl(long roomId) {
        return schemeUrl + roomId;
    }

    public static String normalizeScheme(String url) {
        // Empty or null input gives an empty string, never null.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Only the scheme of schemeUrl is used; a url that already contains that text anywhere is
        // returned unchanged.
        String currentSchemeUrl = Uri.parse(schemeUrl).getScheme();

        if (!url.contains(currentSchemeUrl)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                url = uri.toString().replace(scheme, currentSchemeUrl);
            }
        }

        return url;
    }

    public static void sendPlane(Context context, String url) {
        sendPlaneWithBundle(context, url, null);
    }

    public static void sendPlaneWithBundle(Context context, String url, Bundle bundle) {

        Logger.tag(TAG).debug("sendPlaneWithRoomId--" + url);

        // Urls that do not start with schemeUrl are dropped without touching the pending fields.
        if (!TextUtils.isEmpty(url) && url.startsWith(schemeUrl)) {
            // The pending fields are set before the login check, so they are kept even when
            // ensureReady opens the login page instead of posting.
            pendingPlaneUrl = url;
            final long planeTime = System.currentTimeMillis();
            pendingPlaneTime = planeTime;
            if (ensureReady(context)) {
                PlaneMessage.Request reques = new PlaneMessage.Request(context, url, 0);
                reques.bundle = bundle;
                EventBusHelper.postMessage(reques);
            }

            // Pending state is cleared after PLANE_TIMEOUT_MS whether or not the request was
            // posted, unless a newer command has replaced it.
            ThreadUtils2.runOnBackgroundDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the timer of the latest command clears the fields: sending A at t=1000
                    // and B at t=2000 means A's timer sees 2000 and leaves B pending.
                    if (pendingPlaneTime == planeTime) {
                        pendingPlaneUrl = "";
                        pendingPlaneTime = 0;
                    }
                }
            }, PLANE_TIMEOUT_MS);
        }
    }

    public static void openTab(Context context, int tab) {
        if (ensureReady(context)) {
            // A null url with a tab index is posted; handleUri passes 2 for the IM tab command.
            PlaneMessage.Request request = new PlaneMessage.Request(context, null, tab);
            EventBusHelper.postMessage(request);
        }
    }


    private static boolean ensureReady(Context context) {
        if (UserSession.isLoggedIn()) {
            return true;
        }

        // A null context falls back to the application context for opening the login page.
        context = context == null ? AppContext.getContext() : context;

        AppRouter.openLogin(context);

        return false;
    }

    public static boolean isPlaneUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        Logger.tag(TAG).info("checkPlaneUrl:" + uri.toString());
        if (uri.getScheme() == null) {
            return false;
        }
        return SCHEME_PREFIX.startsWith(uri.getScheme());
    }

    /**
     * The same for a url string; a context that is not an activity handles it in the top
     * activity.
     */
    public static boolean handleUri(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A non-activity context is replaced by the top activity; if there is none, the overload
        // below returns false.
        Activity activity = context instanceof Activity ? (Activity) context
                : com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        return handleUri(activity, Uri.parse(url));
    }

    public static boolean handleUri(Activity activity, Uri uri) {
        Logger.tag(TAG).info("====handleUri====");
        if (activity == null || uri == null) {
            return false;
        }
        // Other schemes return false, while every plane URI returns true at the end, even when its
        // command opened nothing, e.g. a non-numeric roomId.
        if (!isPlaneUrl(uri)) {
            return false;
        }

        String cmd = uri.getQueryParameter("cmd");
        String from = uri.getQueryParameter("from");

        Logger.tag(TAG).info("handleUri : cmd: " + cmd + ";from=" + from);

        if (!TextUtils.isEmpty(cmd)) {
            switch (cmd) {
                case CMD_ENTER_ROOM:
                    String result = "";
                    String roomId = uri.getQueryParameter("roomId");
                    if (!TextUtils.isEmpty(roomId)) {
                        try {
                            // A numeric roomId takes precedence over params; a non-numeric one
                            // leaves result empty, which sendPlane ignores.
                            result = buildRoomUrl(Long.valueOf(roomId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without roomId, the target is the url entry of the parsed params value.
                        String params = uri.getQueryParameter("params");
                        TreeMap<String, String> paramsMap = UrlUtils.parseParams(params);
                        if (paramsMap != null && paramsMap.size() > 0) {
                            result = paramsMap.get("url");
                        }
                    }
                    sendPlane(activity, result);
                    break;
                case CMD_OPEN_VOICE_PAGE:
                    // The jump page flag is set before the default request is posted.
                    com.melnotia.maimai.AppState.jumpPage = 1;
                    openDefaultPage(activity);
                    break;
                case CMD_OPEN_PERSONAL_PAGE:
                    String uid = uri.getQueryParameter("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        try {
                            AppRouter.openPersonalPage(activity, Long.valueOf(uid));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A missing uid opens the default page, while a non-numeric uid opens
                        // nothing.
                        openDefaultPage(activity);
                    }
                    break;
                case CMD_OPEN_USEREDIT_PAGE:
                    // User edit and recharge open directly, without the ensureReady login check
                    // used by the other commands.
                    AppRouter.openUserEdit(activity);
                    break;
                case CMD_OPEN_POPULAR_ROOM:
                    // The extra true argument distinguishes this request from the default one,
                    // which has the same null url and tab 0.
                    PlaneMessage.Request request = new PlaneMessage.Request(activity, null, 0, true);
                    EventBusHelper.postMessage(request);
                    break;
                case CMD_OPEN_IMTAB:
                    openTab(activity, 2);
                    break;
                case CMD_ENTER_WALLET:
                    AppRouter.openRecharge(activity);
                    break;
                default:
                    // Unknown commands, like a missing one, fall back to the default page.
                    openDefaultPage(activity);
            }
        } else {
            openDefaultPage(activity);
        }

        return true;
    }

    private static void openDefaultPage(Activity activity) {
        if (ensureReady(activity)) {
            PlaneMessage.Request request = new PlaneMessage.Request(activity, null, 0);
            EventBusHelper.postMessage(request);
        }
    }
}
