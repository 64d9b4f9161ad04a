// Stand-in for the app's own server (not a library): the endpoints of the net/data
// services: certificate config, app config, app update info and file, push token and receipts,
// session ids, event logs and retention events, the gift catalogue, the user's own config, the
// common config and the icon config.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves fixed or test-set answers from small State features (CertState, UpdateState, ReportState
 * and others), each looked up with state.feature inside the handler. The report endpoints only
 * store what the app sent, in ReportState lists or its token map. The update answer offers
 * UpdateState.version only when isNewer finds it above the sVersion query. isNewer compares
 * dot-separated numbers and counts a missing part as 0, so "2.15.1" is newer than "2.15". A newer
 * version's link points at a zip built on each request, and gift ids run from 1 to
 * GiftState.count.
 */
public final class NetDataEndpoints implements Endpoints {

    /** The certificate (PEM) the cert-config endpoint hands out; tests may replace it. */
    public static final class CertState {
        public volatile String pem = readDefaultPem();

        private static String readDefaultPem() {
            Path p = Paths.get(System.getProperty("backend.cert", "src/main/res/raw/pitalive.pem"));
            try {
                return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.US_ASCII) : "";
            } catch (IOException e) {
                return "";
            }
        }
    }

    /** The newest published app version. */
    public static final class UpdateState {
        public volatile String version;
        public volatile String notice = "";
        public volatile boolean force;

        public void publish(String version, String notice, boolean force) {
            this.version = version;
            this.notice = notice;
            this.force = force;
        }
    }

    /** What the app reported: push tokens, push receipts, event logs, channel errors. */
    public static final class ReportState {
        public final Map<Long, String> fcmTokens = new ConcurrentHashMap<>();
        public final List<JsonObject> pushReceipts = Collections.synchronizedList(new ArrayList<>());
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> channelErrors = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> clientErrors = Collections.synchronizedList(new ArrayList<>());
        public final List<String> sessionIds = Collections.synchronizedList(new ArrayList<>());
        /** The retention events the app is told to log (EventResult: key, value). */
        public final List<JsonObject> retention = Collections.synchronizedList(new ArrayList<>());
    }

    /** The app config (AppConfig: singleChatSwitch, pkGameGolds); empty, the app's defaults apply. */
    public static final class AppConfigState {
        public final JsonObject config = new JsonObject();
    }

    /**
     * The common config (CommonConfig) besides quranContentUrl: leave-mic on and no room excluded,
     * the seat block's mushroom image, no sound set for gifts or coins received.
     */
    public static final class CommonConfigState {
        public final JsonObject config = new JsonObject();

        public CommonConfigState() {
            config.addProperty("leaveMic", 1);
            config.add("leaveMicExclude", new JsonArray());
            config.addProperty("mushroomUrl", "/block/mushroom.png");
            config.addProperty("giftVoice", "");
            config.addProperty("moneyVoice", "");
        }
    }

    /** The gift catalogue: gifts 1..count, all of them offered. */
    public static final class GiftState {
        public volatile int count = 6;
        /** The gift with an effect file (tUrl /gift/<gid>.svga); 0 for none. */
        public volatile long effectGift;

        JsonObject gift(long gid) {
            JsonObject g = new JsonObject();
            g.addProperty("gid", gid);
            g.addProperty("giftName", "Gift " + gid);
            g.addProperty("gUrl", "/gift/" + gid + ".png");
            g.addProperty("bUrl", "/gift/" + gid + "_b.png");
            if (gid == effectGift) {
                g.addProperty("tUrl", "/gift/" + gid + ".svga");
            }
            g.addProperty("money", gid * 10);
            g.addProperty("order", gid);
            g.addProperty("type", 0);
            return g;
        }
    }

    /** Per-user settings (user/config/my). */
    public static final class UserConfigState {
        public final Map<Long, String> audioType = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        routes.get("/config/certConfig", r -> {
            String pem = state.feature(CertState.class).pem;
            JsonObject data = new JsonObject();
            data.addProperty("publicKey", pem);
            data.addProperty("md5", md5Hex(pem));
            // valid from one hour ago
            data.addProperty("updateTime", System.currentTimeMillis() / 1000 - 3600);
            return data;
        });

        routes.get("/support/app/getAppUpInfo", r -> {
            String current = r.query("sVersion");
            UpdateState update = state.feature(UpdateState.class);
            JsonObject data = new JsonObject();
            boolean newer = update.version != null && current != null && isNewer(current, update.version);
            data.addProperty("sVersion", newer ? update.version : current);
            data.addProperty("isNeedNotice", newer);
            data.addProperty("isForce", newer && update.force);
            data.addProperty("sNotice", newer ? update.notice : "");
            data.addProperty("sUrl", newer ? "http://" + r.header("Host") + "/download/app.apk?v=" + update.version : "");
            data.addProperty("showOfficeDownload", newer);
            return data;
        });

        routes.raw("GET", "/download/app.apk", r -> apk());

        routes.post("/api/reportFcmToken", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            state.feature(ReportState.class).fcmTokens.put(user.uid, body.get("fcmToken").getAsString());
            return "ok";
        });

        routes.get("/support/app/getAppCfg", r -> state.feature(AppConfigState.class).config);

        routes.get("/config/event/retention", r -> {
            JsonArray list = new JsonArray();
            synchronized (state.feature(ReportState.class).retention) {
                state.feature(ReportState.class).retention.forEach(list::add);
            }
            return list;
        });

        routes.post("/api/reportSessionId", r -> {
            state.feature(ReportState.class).sessionIds.add(r.jsonObject().get("sessionId").getAsString());
            return "ok";
        });

        routes.post("/support/report/pushMsg/receive", r -> {
            state.feature(ReportState.class).pushReceipts.add(r.jsonObject());
            return "ok";
        });

        routes.post("/config/event/logs", r -> {
            JsonElement body = r.json();
            if (!body.isJsonArray()) {
                throw new Routes.ApiError(400, "a list of events is expected");
            }
            for (JsonElement e : body.getAsJsonArray()) {
                state.feature(ReportState.class).events.add(e.isJsonNull() ? null : e.getAsString());
            }
            return null;
        });

        routes.post("/support/report/channel/error", r -> {
            state.feature(ReportState.class).channelErrors.add(r.jsonObject());
            return "ok";
        });

        routes.post("/support/report/clientError", r -> {
            state.feature(ReportState.class).clientErrors.add(r.jsonObject());
            return "ok";
        });

        routes.get("/config/gift/config/list/v3", r -> {
            GiftState gifts = state.feature(GiftState.class);
            JsonObject data = new JsonObject();
            data.addProperty("prefixHost", "http://" + r.header("Host"));
            data.add("allList", new JsonArray());
            JsonArray nums = new JsonArray();
            int id = 1;
            for (int n : new int[]{1, 10, 66, 99}) {
                JsonObject num = new JsonObject();
                num.addProperty("id", id++);
                num.addProperty("number", n);
                num.addProperty("status", 1);
                nums.add(num);
            }
            data.add("numList", nums);
            JsonArray ids = new JsonArray();
            for (long gid = 1; gid <= gifts.count; gid++) {
                ids.add(gid);
            }
            data.add("giftIds", ids);
            for (String list : new String[]{"aristocracyGiftList", "drawList", "activityGifts", "luckList", "flagGifts", "celebrityGifts"}) {
                data.add(list, new JsonArray());
            }
            return data;
        });

        routes.post("/config/gift/config/details", r -> {
            GiftState gifts = state.feature(GiftState.class);
            Map<String, JsonObject> details = new LinkedHashMap<>();
            JsonObject body = r.jsonObject();
            if (body.has("ids")) {
                for (JsonElement e : body.getAsJsonArray("ids")) {
                    long gid = e.getAsLong();
                    if (gid >= 1 && gid <= gifts.count) {
                        details.put(String.valueOf(gid), gifts.gift(gid));
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("details", details);
            return data;
        });

        routes.get("/user/config/my", r -> {
            State.User user = r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("audioType", state.feature(UserConfigState.class).audioType.getOrDefault(user.uid, "0"));
            return data;
        });

        // The common config. The app puts "v" + its version name in the path (read once, so "v" alone
        // when that was not known yet); the version comes from the setting backend.appVersion.
        Routes.Handler commonConfig = r -> {
            JsonObject data = state.feature(CommonConfigState.class).config.deepCopy();
            data.addProperty("quranContentUrl", "http://" + r.header("Host") + RoomAudioEndpoints.quranContentPath());
            return data;
        };
        routes.post("/config/config/v", commonConfig);
        routes.post("/config/config/v" + System.getProperty("backend.appVersion", "2.15.26"), commonConfig);

        // The chat bubble and its headwear of each aristocracy level (1-5) (IconConfig).
        routes.get("/room/commons/icon/config", r -> {
            JsonObject icons = new JsonObject();
            for (int level = 1; level <= 5; level++) {
                JsonObject icon = new JsonObject();
                icon.addProperty("androidBubbleImg", "/aristocracy/" + level + "/bubble.png");
                icon.addProperty("bubbleHeadwearImg", "/aristocracy/" + level + "/headwear.png");
                icons.add(String.valueOf(level), icon);
            }
            JsonObject data = new JsonObject();
            data.add("aristocracyIcons", icons);
            return data;
        });
    }

    /** A small zip in the shape of an APK (it carries no signature). */
    private static Routes.Raw apk() throws Routes.ApiError {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.melnotia.kitolite\"/>".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[64 * 1024]);
                zip.closeEntry();
            }
            return new Routes.Raw("application/vnd.android.package-archive", bytes.toByteArray());
        } catch (IOException e) {
            throw new Routes.ApiError(500, e.toString());
        }
    }

    static boolean isNewer(String current, String candidate) {
        String[] a = current.split("\\.");
        String[] b = candidate.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
