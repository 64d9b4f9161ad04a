package com.melnotia.maimai.module.setting;

/**
 * What the settings presenter reports to its screen.
 */
public interface SettingsView {

    /**
     * The user's match-push setting, as the server has it.
     */
    void onMatchPushChanged(int style);
}
