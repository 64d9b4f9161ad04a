// Stand-in for the Facebook SDK (login): only the members this app calls.
package com.facebook;

/** The token a Facebook sign-in grants. */
public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
