package com.melnotia.maimai.user.login;

import com.melnotia.maimai.net.model.jce.UserInfo;

/**
 * Events of the login state and of the logged-in user's profile, sent over the event bus.
 */
public interface LoginInterface {

    enum EResult {
        SUCCESS,
        NET_ERR
    }

    /**
     * A session was made or restored (type: the login type, 0 when the user info only needs to be
     * fetched again). The user info is then queried.
     */
    class LoginEvent {
        public int type;
        public boolean isNewUser;

        public LoginEvent(int type) {
            this.type = type;
        }

        public LoginEvent(int type, boolean isNewUser) {
            this.type = type;
            this.isNewUser = isNewUser;
        }

        @Override
        public String toString() {
            return "LoginEvent{type=" + type + ", isNewUser=" + isNewUser + "}";
        }
    }

    /**
     * The session ended. forced: the server ended it (another device, a ban); keepInRoom: a room
     * the user is in stays open.
     */
    class LogoutEvent {
        public boolean forced;
        public boolean keepInRoom;
    }

    /**
     * Sent when the new-user profile screen closes.
     */
    class LoginStateMessage {
    }

    /**
     * Answer of a user info query: SUCCESS with the user, or NET_ERR.
     */
    class UserInfoResultEvent {
        public EResult result;
        public UserInfo userInfo;

        public UserInfoResultEvent() {
        }

        public UserInfoResultEvent(EResult result, UserInfo userInfo) {
            this.result = result;
            this.userInfo = userInfo;
        }
    }

    /**
     * Asks for one profile field to change: a String for NickName, City and Sign, an Integer for
     * Gender and Birthday.
     */
    class UpdateUserinfoEvent {
        public enum UpdateUserType {
            NickName,
            City,
            Sign,
            Gender,
            Birthday
        }

        public UpdateUserType type;
        public Object value;

        public UpdateUserinfoEvent(UpdateUserType type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    class UpdateUserinfoSuccessEvent {
    }

    class UpdateUserinfoFailEvent {
        public int code;
        public String msg;

        public UpdateUserinfoFailEvent(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    class NicknameUpdatedEvent {
    }

    class NicknameUpdateFailedEvent {
        public int code;
        public String msg;

        public NicknameUpdateFailedEvent(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Asks for the picture at url to be uploaded as the avatar.
     */
    class AvatarUpdateEvent {
        public String url;
    }

    /**
     * The avatar changed; AppState.userInfo holds the new one.
     */
    class AvatarUpdatedEvent {
    }

    class AvatarUploadFailedEvent {
        public int code;
        public String msg;

        public AvatarUploadFailedEvent(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
