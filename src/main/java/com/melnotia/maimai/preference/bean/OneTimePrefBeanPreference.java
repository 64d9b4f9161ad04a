/*
 * Singleton OneTimePrefBean subclass whose seven boolean getters and setters read and write
 * ConfigStorage in the "OneTimePreference" group, each under a key equal to its property name. A
 * static block registers the subclass with PreferenceRegistry for OneTimePrefBean when the class
 * is loaded. saveClass copies another bean's flags into storage through these overrides. Each
 * getter falls back to the superclass getter's value when nothing is stored.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.preference.PreferenceSaver;
import com.melnotia.maimai.preference.PreferenceRegistry;

public final class OneTimePrefBeanPreference extends OneTimePrefBean implements PreferenceSaver {

    static {
        // Runs before the sPreference declaration below, which has no initializer, so the instance
        // created by get() here survives class initialization.
        PreferenceRegistry.register(OneTimePrefBean.class, OneTimePrefBeanPreference.get());
    }

    private static OneTimePrefBeanPreference sPreference;

    private OneTimePrefBeanPreference() {}

    public static OneTimePrefBeanPreference get() {
        if (sPreference == null) {
            // The second null check inside the lock keeps concurrent first callers from creating
            // two instances.
            synchronized ((OneTimePrefBeanPreference.class)) {
                if (sPreference == null) {
                    sPreference = new OneTimePrefBeanPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T clazz) {
        // Objects of any other type are ignored.
        if (!(clazz instanceof OneTimePrefBean)) {
            return;
        }
        OneTimePrefBean bean = (OneTimePrefBean) clazz;
        // Each flag is read through the bean's getters and written through this class's setters,
        // so each line stores one ConfigStorage key. If the bean is this instance itself, the
        // reads come from storage.
        setClickMobile(bean.isClickMobile());
        setClickFacebook(bean.isClickFacebook());
        setLogin(bean.isLogin());
        setClickSnapchat(bean.isClickSnapchat());
        setShowLoginPage(bean.isShowLoginPage());
        setShowProfilePage(bean.isShowProfilePage());
        setClickGoogle(bean.isClickGoogle());
    }

    @Override
    public void setShowLoginPage(boolean showLoginPage) {
        // Writes only to storage; the superclass state is left untouched.
        ConfigStorage.put("OneTimePreference", "showLoginPage", showLoginPage);
    }

    @Override
    public boolean isShowLoginPage() {
        // The cast assumes the stored value is a boolean; the superclass getter supplies the value
        // used when none is stored.
        return (boolean) ConfigStorage.get("OneTimePreference", "showLoginPage", super.isShowLoginPage());
    }

    @Override
    public void setClickSnapchat(boolean clickSnapchat) {
        // Same pattern as above: one key per flag, named after the property.
        ConfigStorage.put("OneTimePreference", "clickSnapchat", clickSnapchat);
    }

    @Override
    public boolean isClickSnapchat() {
        return (boolean) ConfigStorage.get("OneTimePreference", "clickSnapchat", super.isClickSnapchat());
    }

    @Override
    public void setClickGoogle(boolean clickGoogle) {
        ConfigStorage.put("OneTimePreference", "clickGoogle", clickGoogle);
    }

    @Override
    public boolean isClickGoogle() {
        // Returns the stored flag, or the superclass default when the key is absent.
        return (boolean) ConfigStorage.get("OneTimePreference", "clickGoogle", super.isClickGoogle());
    }

    @Override
    public void setClickMobile(boolean clickMobile) {
        ConfigStorage.put("OneTimePreference", "clickMobile", clickMobile);
    }

    @Override
    public boolean isClickMobile() {
        return (boolean) ConfigStorage.get("OneTimePreference", "clickMobile", super.isClickMobile());
    }

    @Override
    public void setShowProfilePage(boolean showProfilePage) {
        ConfigStorage.put("OneTimePreference", "showProfilePage", showProfilePage);
    }

    @Override
    public boolean isShowProfilePage() {
        return (boolean) ConfigStorage.get("OneTimePreference", "showProfilePage", super.isShowProfilePage());
    }

    @Override
    public void setClickFacebook(boolean clickFacebook) {
        ConfigStorage.put("OneTimePreference", "clickFacebook", clickFacebook);
    }

    @Override
    public boolean isClickFacebook() {
        return (boolean) ConfigStorage.get("OneTimePreference", "clickFacebook", super.isClickFacebook());
    }

    @Override
    public void setLogin(boolean login) {
        // Stores the login flag under the key "login".
        ConfigStorage.put("OneTimePreference", "login", login);
    }

    @Override
    public boolean isLogin() {
        // The cast to boolean relies on only booleans being stored under this key.
        return (boolean) ConfigStorage.get("OneTimePreference", "login", super.isLogin());
    }
}
