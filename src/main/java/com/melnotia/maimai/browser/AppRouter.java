/*
 * Wraps calls to the "AppComponent" handler, plus one to the login component, as static methods
 * that build a CC request, set its context, action name and params, and run it synchronously with
 * call(). Action strings and param keys must match AppComponentHandler's constants exactly,
 * including its convention of using the action name as the param key. Only isRoomActivity reads
 * data back from the result; the other methods ignore it.
 */
package com.melnotia.maimai.browser;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;

import java.util.HashMap;
import java.util.Map;

public class AppRouter {
    /**
     * Sends the same request as ComponentLauncher.goToLogin.
     */
    public static void openLogin(Context context) {
        CC.obtainBuilder("LoginComponent")
                .setActionName("LoginGoLogin")
                .setContext(context)
                .build()
                .call();
    }

    public static void openRecharge(Context context) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoRecharge")
                .build()
                .call();
    }

    /**
     * The long uid is boxed to Long, which the handler casts back.
     */
    public static void openPersonalPage(Context context, long uid) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoPersonalPage")
                .addParam("uid", uid)
                .build()
                .call();
    }



    public static void openUserEdit(Context context) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoUserEdit")
                .build()
                .call();
    }

    public static void openRoomUserDialog(FragmentActivity context, long uid) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppOpenRoomUserDialog")
                .addParam("AppOpenRoomUserDialog", uid)
                .build()
                .call();
    }

    /**
     * The uid string becomes the text param that the handler passes to
     * FAQChatActivity.startWithText.
     */
    public static void openFaq(FragmentActivity context, String uid) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoFAQ")
                .addParam("AppGoFAQ", uid)
                .build()
                .call();
    }

    /**
     * No view param is added, so the handler opens the page with a null view.
     */
    public static void openWeb(Context context, String title, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("title", title);
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppOpenWeb")
                .setParams(params)
                .build()
                .call();
    }

    public static void openRoom(FragmentActivity context, long uid) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoRoom")
                .addParam("AppGoRoom", uid)
                .build()
                .call();
    }


    public static void openRoomWithLudo(FragmentActivity context, long uid) {
        CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppGoRoomWithLudo")
                .addParam("AppGoRoomWithLudo", uid)
                .build()
                .call();
    }


    /**
     * Returns false when the result carries no such item, for example when the call fails.
     */
    public static boolean isRoomActivity(Context  context) {
        return CC.obtainBuilder("AppComponent")
                .setContext(context)
                .setActionName("AppIsRoomActivity")
                .build()
                .call()
                .getDataItem("AppIsRoomActivity", false);
    }
}
