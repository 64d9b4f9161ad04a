package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/**
 * Answer of a send-SMS request. When the server wants an image captcha first, needCaptcha is set
 * and sessionId names the captcha to load.
 */
public class SendSmsCodeBean implements Serializable {

    private boolean needCaptcha;
    private String sessionId;

    public boolean isNeedCaptcha() {
        return needCaptcha;
    }

    public String getSessionId() {
        return sessionId;
    }
}
