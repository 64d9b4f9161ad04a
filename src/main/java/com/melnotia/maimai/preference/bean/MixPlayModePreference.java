/*
 * Singleton MixPlayMode subclass that sends the mode getter and setter to ConfigStorage under
 * "AppConfig"/"mixPlayMode". A static block registers the subclass for MixPlayMode when the class
 * loads, which PreferenceRegistry.get triggers by name.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.preference.PreferenceSaver;
import com.melnotia.maimai.preference.PreferenceRegistry;

public final class MixPlayModePreference extends MixPlayMode implements PreferenceSaver {

    static {
        // Runs before the sPreference declaration below; that declaration has no initializer, so
        // the instance created here is kept.
        PreferenceRegistry.register(MixPlayMode.class, MixPlayModePreference.get());
    }

    private static MixPlayModePreference sPreference;

    private MixPlayModePreference() {}

    public static MixPlayModePreference get() {
        if (sPreference == null) {
            // Checks again inside the lock so concurrent first callers create only one instance.
            synchronized ((MixPlayModePreference.class)) {
                if (sPreference == null) {
                    sPreference = new MixPlayModePreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T clazz) {
        if (!(clazz instanceof MixPlayMode)) {
            return;
        }
        MixPlayMode playMode = (MixPlayMode) clazz;
        // Goes through the overridden setter, so the bean's mode is written to storage.
        setMixPlayMode(playMode.getMixPlayMode());
    }

    @Override
    void setMixPlayMode(int mixPlayMode) {
        ConfigStorage.put("AppConfig", "mixPlayMode", mixPlayMode);
    }

    @Override
    int getMixPlayMode() {
        // The fallback is the inherited field, which stays at MODE_LIST because the overridden
        // setter never writes it.
        return (int) ConfigStorage.get("AppConfig", "mixPlayMode", super.getMixPlayMode());
    }
}
