// Stand-in for Snap Login Kit: only the members this app calls
// (response.data.me.externalId / displayName).
package com.snapchat.kit.sdk.login.models;

public class UserDataResponse {

    public static class Me {
        private final String externalId;
        private final String displayName;

        public Me(String externalId, String displayName) {
            this.externalId = externalId;
            this.displayName = displayName;
        }

        public String getExternalId() {
            return externalId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static class Data {
        private final Me me;

        public Data(Me me) {
            this.me = me;
        }

        public Me getMe() {
            return me;
        }
    }

    private final Data data;

    public UserDataResponse(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }
}
