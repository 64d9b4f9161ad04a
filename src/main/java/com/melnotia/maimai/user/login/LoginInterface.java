package com.melnotia.maimai.user.login;

import com.melnotia.maimai.net.model.jce.UserInfo;

/**
 * The events of the login session and of the signed-in user's profile, posted on the event bus:
 * login and logout, the user info query, and profile, nickname and avatar updates with their
 * outcomes.
 */
public interface LoginInterface {

    enum EResult {
        SUCCESS,
        NET_ERR
    }

    /**
     * Someone is logged in (a fresh login, or a saved session at start). type is the login type,
     * newUser whether the account was just made.
     */
    class LoginEvent {
        public int type;
        public boolean newUser;

        public LoginEvent(int type) {
            this(type, false);
        }

        public LoginEvent(int type, boolean newUser) {
            this.type = type;
            this.newUser = newUser;
        }

        @Override
        public String toString() {
            return "LoginEvent{type=" + type + ", newUser=" + newUser + '}';
        }
    }

    /**
     * The session has ended. forced when the server ended it (kicked out or banned); keepInRoom
     * when the room the user is in should stay open.
     */
    class LogoutEvent {
        public boolean forced;
        public boolean success = true;
        public boolean keepInRoom;
    }

    /**
     * Sent when the new-user profile screen closes.
     */
    class LoginStateMessage {
    }

    /**
     * The answer to a user info query: the result and, on SUCCESS, the user's info.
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
     * Asks to change one field of the user's profile; value is a String (nickname, city,
     * signature) or an Integer (gender, birthday).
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
     * Asks to upload the image at url and make it the user's avatar.
     */
    class AvatarUpdateEvent {
        public String url;

        public AvatarUpdateEvent(String url) {
            this.url = url;
        }
    }

    /**
     * The user's avatar was changed; AppState.userInfo has the new one.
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
