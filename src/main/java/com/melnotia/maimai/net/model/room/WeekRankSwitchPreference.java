/*
 * Persistent singleton view of the week-rank switch, whose show flag and url are written to and
 * read from ConfigStorage under the group "WeekRankSwitch". When nothing is stored, the superclass
 * getters supply the value. Loading the class registers the single instance in PreferenceRegistry
 * for WeekRankSwitch, and saveClass copies a plain WeekRankSwitch into storage through the
 * overridden setters.
 */
package com.melnotia.maimai.net.model.room;

import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.preference.PreferenceSaver;
import com.melnotia.maimai.preference.PreferenceRegistry;

public final class WeekRankSwitchPreference
        extends WeekRankSwitch
        implements PreferenceSaver {
    private static WeekRankSwitchPreference sPreference;

    static {
        PreferenceRegistry.register(WeekRankSwitch.class, get());
    }

    private WeekRankSwitchPreference() {

    }

    public static WeekRankSwitchPreference get() {
        if (sPreference == null) {
            // Double-checked locking makes concurrent first calls create only one instance. The
            // static block calls this during class initialization.
            synchronized (WeekRankSwitchPreference.class) {
                if (sPreference == null) {
                    sPreference = new WeekRankSwitchPreference();
                }
            }
        }

        return sPreference;
    }

    @Override
    public <T> void saveClass(T obj) {
        // Null and objects of any other type are ignored, since instanceof is false for them.
        if (!(obj instanceof WeekRankSwitch)) {
            return;
        }

        WeekRankSwitch src = (WeekRankSwitch) obj;
        setShow(src.isShow());
        setUrl(src.getUrl());
    }

    @Override
    public void setShow(boolean show) {
        ConfigStorage.put("WeekRankSwitch",
                          "show",
                          show);
    }

    @Override
    public boolean isShow() {
        return (Boolean) ConfigStorage.get("WeekRankSwitch",
                                           "show",
                                           super.isShow());
    }

    @Override
    public void setUrl(String url) {
        ConfigStorage.put("WeekRankSwitch",
                          "url",
                          url);
    }

    @Override
    public String getUrl() {
        return (String) ConfigStorage.get("WeekRankSwitch",
                                          "url",
                                          super.getUrl());
    }
}
