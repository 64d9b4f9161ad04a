package com.melnotia.maimai.preference.bean;

/**
 * Flags that mark a first time (first login page shown, first login, first click on each login
 * button), so a "first" analytics event fires once per install. Read and written through
 * PreferenceRegistry, whose OneTimePrefBeanPreference keeps them in storage.
 */
public class OneTimePrefBean {

    private boolean showLoginPage;
    private boolean showProfilePage;
    private boolean login;
    private boolean clickMobile;
    private boolean clickFacebook;
    private boolean clickGoogle;
    private boolean clickSnapchat;

    public boolean isShowLoginPage() {
        return showLoginPage;
    }

    public void setShowLoginPage(boolean showLoginPage) {
        this.showLoginPage = showLoginPage;
    }

    public boolean isShowProfilePage() {
        return showProfilePage;
    }

    public void setShowProfilePage(boolean showProfilePage) {
        this.showProfilePage = showProfilePage;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isClickMobile() {
        return clickMobile;
    }

    public void setClickMobile(boolean clickMobile) {
        this.clickMobile = clickMobile;
    }

    public boolean isClickFacebook() {
        return clickFacebook;
    }

    public void setClickFacebook(boolean clickFacebook) {
        this.clickFacebook = clickFacebook;
    }

    public boolean isClickGoogle() {
        return clickGoogle;
    }

    public void setClickGoogle(boolean clickGoogle) {
        this.clickGoogle = clickGoogle;
    }

    public boolean isClickSnapchat() {
        return clickSnapchat;
    }

    public void setClickSnapchat(boolean clickSnapchat) {
        this.clickSnapchat = clickSnapchat;
    }
}
