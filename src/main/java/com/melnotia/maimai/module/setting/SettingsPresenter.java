package com.melnotia.maimai.module.setting;

import android.content.Context;

import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.UserConfig;

/**
 * Loads the user's settings from the server for the settings screen.
 */
public class SettingsPresenter {

    private final SettingsView view;

    /**
     * context is the screen the settings belong to; the replies go to view.
     */
    public SettingsPresenter(Context context, SettingsView view) {
        this.view = view;
    }

    /**
     * Asks for the user config; a reply with data is passed to the view.
     */
    public void fetchConfig() {
        MaiMaiAgent.getUserConfig().subscribe(new HttpResponseObserver<HttpResponse<UserConfig>>() {
            @Override
            public void onSuccess(HttpResponse<UserConfig> response) {
                if (response != null && response.data != null) {
                    view.onMatchPushChanged(response.data.matchPush);
                }
            }
        });
    }
}
