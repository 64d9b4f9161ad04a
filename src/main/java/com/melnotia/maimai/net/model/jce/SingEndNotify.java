/*
 * Carries a title and content text along with the short-form user it concerns.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SingEndNotify implements Serializable {
    public String content;
    public String title;
    public SimpleUserInfo user;
}
