/*
 * Shows and stores the user's notification settings: a master push switch that reveals a group of
 * child switches, voice and vibrate switches kept only in local preferences, and an open-room
 * switch whose change is sent to the server before it is stored. onCreate fills voice, vibrate and
 * open-room from preferences and attaches the listeners. onResume then reconciles push and
 * open-room with the system notification permission each time the screen comes back. The switches
 * and preferences are shared between the listeners and onResume, and every preference read here
 * defaults to true when its key has never been written.
 */
package com.melnotia.maimai.module.setnotify;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class SetNotifyActivity extends BaseActivity {

    private static final String TAG = "SetNotifyActivity";

    /**
     * Its state is set from the push preference only in onResume, which the lifecycle runs after
     * onCreate, never in onCreate itself.
     */
    private SettingItemView pushSwitch;
    private SettingItemView voiceSwitch;
    private SettingItemView vibrateSwitch;
    private SettingItemView openRoomSwitch;
    /**
     * Holds the switches that are shown only while push is on; both onResume and the push listener
     * toggle it between VISIBLE and GONE.
     */
    private LinearLayout childLayout;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        pushSwitch = (SettingItemView) findViewById(R.id.notify_item);
        childLayout = (LinearLayout) findViewById(R.id.notify_child);
        voiceSwitch = (SettingItemView) findViewById(R.id.notify_voice);
        vibrateSwitch = (SettingItemView) findViewById(R.id.notify_vibrate);
        openRoomSwitch = (SettingItemView) findViewById(R.id.notify_open_room);

        // A key that was never written reads as true, so a fresh install shows voice and vibrate
        // on.
        if (isVoiceEnabled()) {
            voiceSwitch.setSwitchFast(true);
        } else {
            voiceSwitch.setSwitchFast(false);
        }
        if  (isVibrateEnabled()) {
            vibrateSwitch.setSwitchFast(true);
        } else {
            vibrateSwitch.setSwitchFast(false);
        }

        // onResume sets this again and also forces it off when system notifications are disabled.
        openRoomSwitch.setSwitchFast(isOpenRoomEnabled());

        setListeners();

    }

    private void setListeners() {
        pushSwitch.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the system permission off, neither the preference nor the child layout
                // changes here; onResume rewrites both when the user returns to this screen.
                if (NotificationManagerCompat.from(context).areNotificationsEnabled())
                {
                    // The checked state is read after the click, so the value stored is the
                    // switch's new position.
                    if (pushSwitch.getSwitchButton().isChecked()) {
                        PreferenceUtils.put(context,"receive_push",true);
                        childLayout.setVisibility(View.VISIBLE);
                    } else {
                        PreferenceUtils.put(context,"receive_push",false);
                        childLayout.setVisibility(View.GONE);
                    }
                }
                else{
                    ClipboardUtils.openSilverPage(SetNotifyActivity.this);
                }
            }
        });

        voiceSwitch.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceSwitch.getSwitchButton().isChecked()) {
                    // Voice and vibrate have no server side: the checked state goes straight to
                    // its preference key.
                    PreferenceUtils.put(Utils.getApp(),AppConstants.voiceKey,true);
                } else {
                    PreferenceUtils.put(Utils.getApp(),AppConstants.voiceKey,false);
                }
            }
        });

        vibrateSwitch.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrateSwitch.getSwitchButton().isChecked()) {
                    PreferenceUtils.put(Utils.getApp(),AppConstants.vibrateKey,true);
                } else {
                    PreferenceUtils.put(Utils.getApp(),AppConstants.vibrateKey,false);
                }
            }
        });

        openRoomSwitch.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Without the system permission, no request is made and the stored flag keeps its
            // value.
            if(!NotificationManagerCompat.from(context).areNotificationsEnabled())
            {
                ClipboardUtils.openSilverPage(SetNotifyActivity.this);
                return;
            }
            // Reads the stored flag, not the switch. The request carries the state after the
            // toggle: stored true sends 0, and on success the flag becomes false and the switch
            // goes off.
            final boolean openRoom = isOpenRoomEnabled();
            final int value = openRoom ? 0 : 1;
            addObserver(MaiMaiAgent.updateFollowJoinConfig(value).subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {

                @Override
                public void onSuccess(HttpResponse<String> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(BaseException exception) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, exception.getmErrCode()));
                    Logger.tag(TAG).info("updateConfig open room error" + exception.getMessage());
                    // The stored flag still holds the value from before the request, so resetting
                    // the switch from it undoes any visual toggle.
                    if (openRoomSwitch != null) {
                        openRoomSwitch.setSwitchFast(isOpenRoomEnabled());
                    }
                }

                public void handleResponse(HttpResponse<String> response) {
                    // openRoom was captured before the request, so this branch stores its inverse:
                    // a captured true stores false, and a captured false stores true.
                    if (openRoom) {
                        ToastUtils.showToast(R.string.succeed);
                        PreferenceUtils.put(Utils.getApp(),AppConstants.openRoomKey,false);
                        openRoomSwitch.setSwitchFast(false);
                    } else {
                        ToastUtils.showToast(R.string.succeed);
                        PreferenceUtils.put(Utils.getApp(),AppConstants.openRoomKey,true);
                        if (openRoomSwitch != null) {
                            openRoomSwitch.setSwitchFast(true);
                        }
                    }

                    Logger.tag(TAG).info("updateConfig open room success " + openRoom);
                }

            }));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push counts as on only when the system permission and the stored flag are both true, and
        // otherwise the flag is rewritten to false. Example: a resume with the permission off
        // writes false, so after the user later allows notifications the switch still shows off
        // until it is tapped again.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled() && isPushEnabled()) {
            PreferenceUtils.put(Utils.getApp(),"receive_push",true);
            pushSwitch.setSwitchFast(true);
            childLayout.setVisibility(View.VISIBLE);
        } else {
            pushSwitch.setSwitchFast(false);
            childLayout.setVisibility(View.GONE);
            PreferenceUtils.put(Utils.getApp(),"receive_push",false);
        }

        // The same rule applies to open room, and the open-room listener later reads this
        // reconciled flag to choose the value it sends.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled() && isOpenRoomEnabled()) {
            PreferenceUtils.put(Utils.getApp(),AppConstants.openRoomKey,true);
            openRoomSwitch.setSwitchFast(true);
        } else {
            openRoomSwitch.setSwitchFast(false);
            PreferenceUtils.put(Utils.getApp(),AppConstants.openRoomKey,false);
        }
    }

    /**
     * Defaults to true when unset; the other three getters use the same default.
     */
    private boolean isVoiceEnabled() {
        return PreferenceUtils.get(Utils.getApp(),AppConstants.voiceKey, true);
    }

    private boolean isVibrateEnabled() {
        return PreferenceUtils.get(Utils.getApp(),AppConstants.vibrateKey, true);
    }

    private boolean isPushEnabled() {
        return PreferenceUtils.get(Utils.getApp(),"receive_push", true);
    }

    private boolean isOpenRoomEnabled() {
        return PreferenceUtils.get(Utils.getApp(),AppConstants.openRoomKey, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify;
    }
}
