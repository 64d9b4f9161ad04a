/*
 * Takes a JSON string from the page, copies its three aristocracy fields into the shared user
 * info, stores it back and posts an update event so listeners pick up the changed user.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler;
import com.melnotia.maimai.user.login.LoginInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateAristocracyHandler extends BaseWebViewHandler {
    @Override
    public void handler(String data, final CallBackFunction function) {
        // Null or empty data is ignored.
        if(!TextUtils.isEmpty(data)){
            // A missing key or wrong type throws JSONException before anything is written, so a
            // bad message leaves the user info unchanged and posts no event.
            try {
                JSONObject object=new JSONObject(data);
                int aristocracyLevel=object.getInt("aristocracyLevel");
                String aristocracyIcon=object.getString("aristocracyIcon");
                String aristocracyName=object.getString("aristocracyName");
                UserInfo userInfo = AppState.userInfo.get();
                userInfo.aristocracyLevel=aristocracyLevel;
                userInfo.aristocracyIcon=aristocracyIcon;
                userInfo.aristocracyName=aristocracyName;
                // Stored back before the event is posted, so listeners that read AppState see the
                // new values.
                AppState.userInfo.set(userInfo);
                EventBusHelper.postMessage(new LoginInterface.UpdateUserinfoSuccessEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String handleName() {
        return "updateAristocracy";
    }
}
