// Stand-in for the app's own server (not a library): the endpoints of login and
// account: SMS codes, SMS login, phone and password accounts, third-party sign-in, the new-user
// profile, the user login after a session is made, the user's own info and its edits.
// SMS codes are not sent anywhere: the stand-in's outbox keeps the last code per number and
// writes it to standard output ("sms to +966 5551234: 123456"), where the user of the start
// command reads it; tests read LoginState.lastCode.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps all login data in one LoginState taken from State, keyed by "callingCode phone" strings,
 * and builds its JSON answers from State.User plus the per-uid Account. checkCode removes a code
 * once it matches, so each code works once. /api/smsVerify turns a good code into a session id,
 * and phonePasswordRegister or resetPassword remove that id when they use it, so the calls go
 * sendSms2, smsVerify, then one of those two. Passwords are kept as the hex SHA-256 of
 * "uid:password". A login to a known account calls state.newSession, while a first login creates
 * the user instead.
 */
public final class LoginEndpoints implements Endpoints {

    /** Error codes of the login answers. */
    static final int ERR_BAD_REQUEST = 400;
    static final int ERR_WRONG_CODE = 10002;
    static final int ERR_WRONG_PASSWORD = 10005;
    static final int ERR_PHONE_TAKEN = 10006;
    /** A banned account: the message says why, data.iTime how many seconds the ban lasts. */
    static final int ERR_BANNED = 59;
    static final int ERR_SESSION = 10007;

    /** The account data that State.User does not hold, per uid. */
    public static final class Account {
        public volatile String phone;
        public volatile int gender;
        public volatile int birthday;
        public volatile String sign = "";
        public volatile String country = "";
        public volatile String city = "";
        volatile String passwordHash;
        volatile boolean profileSet;
        /** Why the account is banned (answered to its logins with code 59), or null. */
        public volatile String banText;
        /** How many seconds the ban still lasts. */
        public volatile long banSeconds;
        /**
         * Marks the app reads from the user info: an official host (host skills), a 1v1 host, may
         * publish voice cards, the aristocracy level. A test sets them; the start gives each new
         * account those of -Dbackend.userMarks (e.g. "officialHost,singleChatHost,canPublishVoice,aristocracyLevel=5").
         */
        public volatile boolean officialHost = mark("officialHost") != null;
        public volatile boolean singleChatHost = mark("singleChatHost") != null;
        public volatile boolean canPublishVoice = mark("canPublishVoice") != null;
        public volatile int aristocracyLevel = parse(mark("aristocracyLevel"));

        /** The value of a mark in -Dbackend.userMarks ("true" when it has none), or null. */
        private static String mark(String name) {
            for (String mark : System.getProperty("backend.userMarks", "").split(",")) {
                String[] pair = mark.trim().split("=", 2);
                if (pair[0].equals(name)) {
                    return pair.length > 1 ? pair[1] : "true";
                }
            }
            return null;
        }
    }

    public static final class LoginState {
        final SecureRandom random = new SecureRandom();
        /** "callingCode phone" -> the last code sent to it. */
        final Map<String, String> codes = new ConcurrentHashMap<>();
        /** "callingCode phone" -> uid of the account with that number. */
        final Map<String, Long> phones = new ConcurrentHashMap<>();
        /** "loginType:id" -> uid of the account a third-party sign-in made. */
        final Map<String, Long> openIds = new ConcurrentHashMap<>();
        /** verification session id -> the number whose code was verified. */
        final Map<String, String> verified = new ConcurrentHashMap<>();
        public final Map<Long, Account> accounts = new ConcurrentHashMap<>();

        /** The last SMS code sent to the number, or null. */
        public String lastCode(int callingCode, String phone) {
            return codes.get(key(callingCode, phone));
        }

        public Account account(long uid) {
            return accounts.computeIfAbsent(uid, u -> new Account());
        }
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        LoginState login = state.feature(LoginState.class);

        routes.post("/api/sendSms2", r -> {
            JsonObject body = r.jsonObject();
            String phone = text(body, "phone");
            int callingCode = number(body, "callingCode");
            if (phone.isEmpty()) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "Please enter a phone number");
            }
            String code = String.format("%06d", login.random.nextInt(1_000_000));
            login.codes.put(key(callingCode, phone), code);
            System.out.println("sms to +" + callingCode + " " + phone + ": " + code);
            JsonObject data = new JsonObject();
            data.addProperty("needCaptcha", false);
            data.addProperty("sessionId", UUID.randomUUID().toString());
            return data;
        });

        routes.post("/api/smsLogin2", r -> {
            JsonObject body = r.jsonObject();
            String phone = text(body, "phone");
            int callingCode = number(body, "callingCode");
            checkCode(login, callingCode, phone, text(body, "code"));
            Long uid = login.phones.get(key(callingCode, phone));
            boolean newUser = uid == null;
            State.User user = newUser ? newPhoneUser(state, login, callingCode, phone) : state.user(uid);
            if (!newUser) {
                state.newSession(user);
            }
            return loginResult(user, newUser);
        });

        routes.post("/api/openIdOauthLogin", r -> {
            JsonObject body = r.jsonObject();
            int type = number(body, "loginType");
            String id = type == 14 ? text(body, "openId") : text(body, "accessToken");
            if (id.isEmpty() || (type == 14 && text(body, "token").isEmpty())) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "The sign-in was not authorized");
            }
            Long uid = login.openIds.get(type + ":" + id);
            boolean newUser = uid == null;
            State.User user;
            if (newUser) {
                String nick = text(body, "nick");
                user = state.createUser(nick.isEmpty() ? "User" : nick);
                login.openIds.put(type + ":" + id, user.uid);
            } else {
                user = state.user(uid);
                state.newSession(user);
            }
            return loginResult(user, newUser);
        });

        routes.get("/api/logout", r -> {
            State.User user = r.requireUser();
            state.newSession(user);
            return "ok";
        });

        routes.get("/api/phoneRegistered", r -> {
            String phone = r.query("phone") == null ? "" : r.query("phone");
            if (phone.isEmpty()) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "Please enter a phone number");
            }
            // 2: known number (reset its password), -1: new number (register)
            return login.phones.containsKey(key(parse(r.query("callingCode")), phone)) ? 2 : -1;
        });

        routes.get("/api/smsVerify", r -> {
            int callingCode = parse(r.query("callingCode"));
            String phone = r.query("phone") == null ? "" : r.query("phone");
            checkCode(login, callingCode, phone, r.query("code"));
            String sessionId = UUID.randomUUID().toString();
            login.verified.put(sessionId, key(callingCode, phone));
            return sessionId;
        });

        routes.post("/api/phonePasswordRegister", r -> {
            JsonObject body = r.jsonObject();
            String number = verifiedNumber(login, text(body, "sessionId"));
            if (login.phones.containsKey(number)) {
                throw new Routes.ApiError(ERR_PHONE_TAKEN, "This number already has an account");
            }
            String password = password(body);
            int space = number.indexOf(' ');
            State.User user = newPhoneUser(state, login, Integer.parseInt(number.substring(0, space)), number.substring(space + 1));
            login.account(user.uid).passwordHash = hash(user.uid, password);
            return token(user);
        });

        routes.post("/api/resetPassword", r -> {
            JsonObject body = r.jsonObject();
            String number = verifiedNumber(login, text(body, "sessionId"));
            Long uid = login.phones.get(number);
            if (uid == null) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "No account has this number");
            }
            State.User user = state.user(uid);
            login.account(uid).passwordHash = hash(uid, password(body));
            state.newSession(user);
            return token(user);
        });

        routes.post("/api/phonePasswordLogin", r -> {
            JsonObject body = r.jsonObject();
            Long uid = login.phones.get(key(number(body, "callingCode"), text(body, "phone")));
            String password = text(body, "password");
            Account account = uid == null ? null : login.accounts.get(uid);
            if (account == null || account.passwordHash == null || !account.passwordHash.equals(hash(uid, password))) {
                throw new Routes.ApiError(ERR_WRONG_PASSWORD, "Wrong phone number or password");
            }
            State.User user = state.user(uid);
            state.newSession(user);
            return token(user);
        });

        routes.post("/user/info/registerUser", r -> {
            State.User user = r.requireUser();
            JsonObject info = r.jsonObject().has("userInfo") && r.jsonObject().get("userInfo").isJsonObject()
                    ? r.jsonObject().getAsJsonObject("userInfo") : new JsonObject();
            String nick = text(info, "sNick").trim();
            if (nick.isEmpty()) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "Please enter a nickname");
            }
            Account account = login.account(user.uid);
            user.nick = nick;
            user.avatar = text(info, "sAvatar");
            account.gender = number(info, "iGender");
            // the first completed profile earns the welcome reward
            boolean reward = !account.profileSet;
            account.profileSet = true;
            JsonObject data = new JsonObject();
            data.addProperty("hasReward", reward);
            return data;
        });

        routes.post("/user/login", r -> {
            State.User user = r.requireUser();
            Account banned = login.account(user.uid);
            if (banned.banText != null) {
                Routes.ApiError ban = new Routes.ApiError(ERR_BANNED, banned.banText);
                JsonObject until = new JsonObject();
                until.addProperty("iTime", banned.banSeconds);
                ban.data = until;
                throw ban;
            }
            JsonObject id = new JsonObject();
            id.addProperty("lUid", user.uid);
            JsonObject data = new JsonObject();
            data.addProperty("bMMNew", !login.account(user.uid).profileSet);
            data.addProperty("eCode", 0);
            data.addProperty("lRoomId", 0);
            data.add("tId", id);
            data.add("tUserInfo", userInfo(user, login.account(user.uid)));
            return data;
        });

        routes.get("/user/info", r -> {
            r.requireUser();
            State.User user = state.user(parseLong(r.query("uid")));
            if (user == null) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "No such user");
            }
            JsonObject data = new JsonObject();
            data.add("tInfo", userInfo(user, login.account(user.uid)));
            return data;
        });

        routes.post("/user/info/update", r -> {
            State.User user = r.requireUser();
            JsonObject info = r.jsonObject();
            Account account = login.account(user.uid);
            account.gender = number(info, "iGender");
            account.birthday = number(info, "iBirthday");
            account.sign = text(info, "sSign");
            account.country = text(info, "sCountry");
            account.city = text(info, "sCity");
            JsonObject data = new JsonObject();
            data.add("tInfo", userInfo(user, account));
            return data;
        });

        routes.post("/user/nickname/update", r -> {
            State.User user = r.requireUser();
            String nick = text(r.jsonObject(), "nick").trim();
            if (nick.isEmpty() || nick.length() > 16) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "A nickname has 1 to 16 characters");
            }
            user.nick = nick;
            return new JsonObject();
        });

        routes.post("/user/avatar/update", r -> {
            State.User user = r.requireUser();
            String url = text(r.jsonObject(), "avatar");
            if (url.isEmpty()) {
                throw new Routes.ApiError(ERR_BAD_REQUEST, "No picture was given");
            }
            user.avatar = url;
            JsonObject data = new JsonObject();
            data.add("tInfo", userInfo(user, login.account(user.uid)));
            return data;
        });
    }

    /** The user as the app's UserInfo. */
    public static JsonObject userInfo(State.User user, Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("lUid", user.uid);
        info.addProperty("iMMId", user.mmId);
        info.addProperty("sNick", user.nick);
        info.addProperty("sAvatar", user.avatar);
        info.addProperty("iGender", account.gender);
        info.addProperty("iBirthday", account.birthday);
        info.addProperty("sSign", account.sign);
        info.addProperty("sCountry", account.country);
        info.addProperty("sCity", account.city);
        info.addProperty("officialHost", account.officialHost);
        info.addProperty("singleChatHost", account.singleChatHost);
        info.addProperty("canPublishVoice", account.canPublishVoice);
        info.addProperty("aristocracyLevel", account.aristocracyLevel);
        return info;
    }

    private static State.User newPhoneUser(State state, LoginState login, int callingCode, String phone) {
        State.User user = state.createUser("User");
        login.phones.put(key(callingCode, phone), user.uid);
        login.account(user.uid).phone = phone;
        return user;
    }

    private static void checkCode(LoginState login, int callingCode, String phone, String code) throws Routes.ApiError {
        if (code == null || code.isEmpty()) {
            throw new Routes.ApiError(ERR_WRONG_CODE, "Please enter the code");
        }
        String sent = login.codes.get(key(callingCode, phone));
        if (sent == null || !sent.equals(code)) {
            throw new Routes.ApiError(ERR_WRONG_CODE, "The code is wrong");
        }
        // a code works once
        login.codes.remove(key(callingCode, phone));
    }

    private static String verifiedNumber(LoginState login, String sessionId) throws Routes.ApiError {
        String number = sessionId.isEmpty() ? null : login.verified.remove(sessionId);
        if (number == null) {
            throw new Routes.ApiError(ERR_SESSION, "Please verify the phone number again");
        }
        return number;
    }

    private static String password(JsonObject body) throws Routes.ApiError {
        String password = text(body, "password");
        if (password.length() < 8 || password.length() > 16) {
            throw new Routes.ApiError(ERR_BAD_REQUEST, "A password has 8 to 16 characters");
        }
        return password;
    }

    private static JsonObject loginResult(State.User user, boolean newUser) {
        JsonObject data = new JsonObject();
        data.add("token", token(user));
        data.addProperty("newUser", newUser);
        return data;
    }

    private static JsonObject token(State.User user) {
        JsonObject token = new JsonObject();
        token.addProperty("uid", user.uid);
        token.addProperty("token", user.token);
        return token;
    }

    static String key(int callingCode, String phone) {
        return callingCode + " " + phone;
    }

    private static String hash(long uid, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
