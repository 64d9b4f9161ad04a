// Stand-in for Google Play services auth: only the members this app calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * The default here asks for nothing, with id and profile false, whereas the Play services
     * default already requests the user ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false, false);

    final String serverClientId;
    final boolean id;
    final boolean profile;
    final boolean email;

    private GoogleSignInOptions(String serverClientId, boolean id, boolean profile, boolean email) {
        this.serverClientId = serverClientId;
        this.id = id;
        this.profile = profile;
        this.email = email;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean id;
        private boolean profile;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.id = options.id;
            this.profile = options.profile;
            this.email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            this.id = true;
            return this;
        }

        public Builder requestProfile() {
            this.profile = true;
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, id, profile, email);
        }
    }
}
