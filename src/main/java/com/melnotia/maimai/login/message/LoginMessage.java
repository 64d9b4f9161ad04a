/*
 * Plain mutable message holding an int code and an optional payload; the one-argument constructor
 * leaves obj null.
 */
package com.melnotia.maimai.login.message;

public class LoginMessage {

    public static final int DEFAULT_WHAT = 1;
    public int what;
    public Object obj;

    public LoginMessage(int what) {
        this.what = what;
    }

    public LoginMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
