// Stand-in for the app's own server (not a library): the room audio endpoints:
// the background-music library (hot list, search, the user's own list, upload), a room's music
// state and which seats may play music, karaoke (song
// catalogue, the room's song queue, lyrics, song upload) and Quran recitation (room state, play /
// pause / resume, article search), plus the audio files they hand out. A user's room is the room
// its IM connection subscribed to; without one the user has a room of its own (id -uid).
package com.melnotia.backend.endpoints;

import com.google.gson.Gson;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class RoomAudioEndpoints implements Endpoints {

    /** Room pushes the app registers (SingManager, QuranManager). */
    public static final long NOTIFY_SING = 120026L;
    public static final long NOTIFY_QURAN_STATE = 120032L;

    /** Seconds of every generated audio file. */
    static final int AUDIO_SECONDS = 10;

    // ---- background music

    public static final class MusicState {
        final AtomicLong nextSongId = new AtomicLong(1);
        final AtomicLong nextMySongId = new AtomicLong(1);
        /** The shared library: the hot list and everything uploaded. */
        public final List<JsonObject> library = new ArrayList<>();
        /** Each user's own list (copies of library songs with mySongId). */
        public final Map<Long, List<JsonObject>> mine = new ConcurrentHashMap<>();
        /** Room id -> the room's music state (RoomInfo.musicState: 1 open, 0 closed); a room not in it is open. */
        public final Map<Long, Integer> roomMusic = new ConcurrentHashMap<>();
    }

    /** The room's music state as the room info sends it. */
    public static int musicState(State state, long roomId) {
        return state.feature(MusicState.class).roomMusic.getOrDefault(roomId, 1);
    }

    // ---- karaoke

    public static final class Track {
        long trackId;
        JsonObject song;
        State.User user;
        /** 1 waiting for the singer, 2 singing, 3 paused. */
        int state = 1;
        /** Seconds left when last paused or queued. */
        float remaining;
        long startedAtMs;
    }

    public static final class Jukebox {
        final List<Track> tracks = new ArrayList<>();
        Track singer;
        long lastUpdateTime;
    }

    public static final class SingState {
        final AtomicLong nextSongId = new AtomicLong(1);
        final AtomicLong nextTrackId = new AtomicLong(1);
        public final List<JsonObject> countries = new ArrayList<>();
        public final List<JsonObject> songs = new ArrayList<>();
        public final Map<Long, Jukebox> rooms = new ConcurrentHashMap<>();
        public final List<JsonObject> uploads = new ArrayList<>();
    }

    // ---- Quran

    public static final class QuranState {
        /** The articles (chapters) with their sections, as the content zip carries them. */
        public final JsonArray articles = new JsonArray();
        /** The section each room recites (QuranSection JSON), by room. */
        public final Map<Long, JsonObject> playing = new ConcurrentHashMap<>();
    }

    private final Gson gson = new Gson();
    private Routes routes;

    @Override
    public void register(Routes routes, State state, ImServer im) {
        this.routes = routes;
        seedMusic(state.feature(MusicState.class));
        seedSing(state.feature(SingState.class));
        seedQuran(state.feature(QuranState.class));
        registerMusic(routes, state, im);
        registerSing(routes, state, im);
        registerQuran(routes, state, im);
    }

    static long roomOf(ImServer im, State.User user) {
        for (ImServer.Client c : im.clientsOf(user.uid)) {
            if (c.roomId != 0) {
                return c.roomId;
            }
        }
        return -user.uid;
    }

    static String host(Routes.Request r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    static int intQuery(Routes.Request r, String name, int def) {
        try {
            return Integer.parseInt(r.query(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        // pages count from 1 (0 is taken as 1); a size of 0 or less means all
        if (size <= 0) {
            return new ArrayList<>(all);
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Serves a generated audio file (a short silent WAV) at path and returns its MD5. */
    String serveAudio(String path) {
        byte[] bytes = silentWav(AUDIO_SECONDS);
        routes.raw("GET", path, r -> new Routes.Raw("audio/wav", bytes));
        return md5(bytes);
    }

    static byte[] silentWav(int seconds) {
        int rate = 8000;
        int dataSize = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataSize);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, dataSize);
        for (int i = 0; i < dataSize; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format(Locale.ROOT, "%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================= background music =================

    private void seedMusic(MusicState music) {
        synchronized (music) {
            if (!music.library.isEmpty()) {
                return;
            }
            String[][] songs = {{"Morning Breeze", "Lina"}, {"Desert Road", "Omar"}, {"City Lights", "Maya"},
                    {"Old Friends", "Karim"}, {"Blue Night", "Sara"}};
            for (String[] s : songs) {
                music.library.add(newMusic(music, s[0], s[1], 1, 0, ""));
            }
        }
    }

    private JsonObject newMusic(MusicState music, String name, String author, int source, long uploadUid, String uploader) {
        long id = music.nextSongId.getAndIncrement();
        String path = "/music/" + id + ".mp3";
        JsonObject m = new JsonObject();
        m.addProperty("songId", id);
        m.addProperty("songName", name);
        m.addProperty("songAuth", author);
        // the host is added per request (see withHost)
        m.addProperty("songPath", path);
        m.addProperty("songSize", silentWav(AUDIO_SECONDS).length);
        m.addProperty("songTime", AUDIO_SECONDS);
        m.addProperty("songSource", source);
        m.addProperty("uploadUid", uploadUid);
        m.addProperty("uploadUserName", uploader);
        m.addProperty("coverPath", "");
        m.addProperty("md5", serveAudio(path));
        m.addProperty("isAdd", 0);
        m.addProperty("downloadProgress", 0);
        return m;
    }

    private static JsonObject withHost(Routes.Request r, JsonObject m) {
        JsonObject copy = m.deepCopy();
        String path = copy.get("songPath").getAsString();
        if (path.startsWith("/")) {
            copy.addProperty("songPath", host(r) + path);
        }
        return copy;
    }

    private static boolean inMine(List<JsonObject> mine, long songId) {
        for (JsonObject m : mine) {
            if (m.get("songId").getAsLong() == songId) {
                return true;
            }
        }
        return false;
    }

    private JsonArray musicList(Routes.Request r, List<JsonObject> songs, List<JsonObject> mine) {
        JsonArray out = new JsonArray();
        for (JsonObject m : songs) {
            JsonObject c = withHost(r, m);
            c.addProperty("isAdd", inMine(mine, m.get("songId").getAsLong()) ? 1 : 0);
            out.add(c);
        }
        return out;
    }

    private void registerMusic(Routes routes, State state, ImServer im) {
        MusicState music = state.feature(MusicState.class);
        // the owner or an admin lets a seat play music (eMusic 1) or not (0); the room hears the seat
        routes.post("/room/seat/music/update", r -> RoomCoreEndpoints.updateSeat(state,
                state.feature(RoomCoreEndpoints.RoomCoreState.class), im, r,
                (room, seat, body) -> room.seatMusic[seat] = body.get("eMusic").getAsInt()));
        routes.get("/user/music/list/hot/", r -> {
            State.User user = r.requireUser();
            List<JsonObject> mine = music.mine.computeIfAbsent(user.uid, k -> new ArrayList<>());
            synchronized (music) {
                return musicList(r, page(music.library, intQuery(r, "page", 1), intQuery(r, "size", 20)), mine);
            }
        });
        routes.get("/user/music/search/", r -> {
            State.User user = r.requireUser();
            String keyword = r.query("keyword") == null ? "" : r.query("keyword").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            synchronized (music) {
                for (JsonObject m : music.library) {
                    String text = (m.get("songName").getAsString() + " " + m.get("songAuth").getAsString()).toLowerCase(Locale.ROOT);
                    if (!keyword.isEmpty() && text.contains(keyword)) {
                        found.add(m);
                    }
                }
            }
            List<JsonObject> mine = music.mine.computeIfAbsent(user.uid, k -> new ArrayList<>());
            return musicList(r, page(found, intQuery(r, "page", 1), intQuery(r, "size", 20)), mine);
        });
        routes.get("/user/music/list/my/", r -> {
            State.User user = r.requireUser();
            List<JsonObject> mine = music.mine.computeIfAbsent(user.uid, k -> new ArrayList<>());
            synchronized (music) {
                JsonArray out = new JsonArray();
                for (JsonObject m : page(mine, intQuery(r, "page", 1), intQuery(r, "size", 20))) {
                    out.add(withHost(r, m));
                }
                return out;
            }
        });
        routes.post("/user/music/list/addMy/", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            long songId = body.has("songId") ? body.get("songId").getAsLong() : 0;
            List<JsonObject> mine = music.mine.computeIfAbsent(user.uid, k -> new ArrayList<>());
            synchronized (music) {
                if (inMine(mine, songId)) {
                    throw new Routes.ApiError(400, "music_exist");
                }
                for (JsonObject m : music.library) {
                    if (m.get("songId").getAsLong() == songId) {
                        JsonObject copy = m.deepCopy();
                        copy.addProperty("mySongId", music.nextMySongId.getAndIncrement());
                        copy.addProperty("isAdd", 1);
                        mine.add(copy);
                        return "ok";
                    }
                }
            }
            throw new Routes.ApiError(404, "no such song");
        });
        routes.post("/user/music/list/delMy/", r -> {
            State.User user = r.requireUser();
            JsonElement ids = r.jsonObject().get("ids");
            List<JsonObject> mine = music.mine.computeIfAbsent(user.uid, k -> new ArrayList<>());
            int removed = 0;
            synchronized (music) {
                if (ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        for (Iterator<JsonObject> it = mine.iterator(); it.hasNext(); ) {
                            if (it.next().get("mySongId").getAsLong() == id.getAsLong()) {
                                it.remove();
                                removed++;
                            }
                        }
                    }
                }
            }
            if (removed == 0) {
                throw new Routes.ApiError(404, "no such song in the list");
            }
            return "ok";
        });
        routes.post("/user/music/upload/", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            String name = body.has("songName") && !body.get("songName").isJsonNull() ? body.get("songName").getAsString() : "";
            if (name.trim().isEmpty()) {
                throw new Routes.ApiError(400, "songName is empty");
            }
            String author = body.has("songAuth") && !body.get("songAuth").isJsonNull() ? body.get("songAuth").getAsString() : "";
            synchronized (music) {
                JsonObject m = newMusic(music, name, author, 2, user.uid, user.nick);
                music.library.add(m);
                JsonObject copy = m.deepCopy();
                copy.addProperty("mySongId", music.nextMySongId.getAndIncrement());
                copy.addProperty("isAdd", 1);
                music.mine.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(copy);
            }
            return "ok";
        });
    }

    // ================= karaoke =================

    private void seedSing(SingState sing) {
        synchronized (sing) {
            if (!sing.countries.isEmpty()) {
                return;
            }
            String[][] countries = {{"EG", "Egypt"}, {"SA", "Saudi Arabia"}, {"US", "English"}};
            for (String[] c : countries) {
                JsonObject o = new JsonObject();
                o.addProperty("countryCode", c[0]);
                o.addProperty("name", c[1]);
                sing.countries.add(o);
            }
            String[][] songs = {{"Ya Habibi", "Amr", "EG"}, {"Nile Song", "Hana", "EG"}, {"Sand and Sea", "Fahd", "SA"},
                    {"Starlight", "Anna", "US"}, {"Home Again", "Tom", "US"}};
            for (String[] s : songs) {
                sing.songs.add(newSong(sing, s[0], s[1], s[2], true));
            }
        }
    }

    private JsonObject newSong(SingState sing, String name, String author, String country, boolean withOrigin) {
        long id = sing.nextSongId.getAndIncrement();
        JsonObject s = new JsonObject();
        s.addProperty("songId", id);
        s.addProperty("songName", name);
        s.addProperty("songAuthor", author);
        s.addProperty("countryCode", country);
        s.addProperty("songUrl", "/sing/" + id + "_mix.mp3");
        serveAudio("/sing/" + id + "_mix.mp3");
        if (withOrigin) {
            s.addProperty("originSongUrl", "/sing/" + id + "_origin.mp3");
            serveAudio("/sing/" + id + "_origin.mp3");
        }
        s.addProperty("songSize", silentWav(AUDIO_SECONDS).length);
        s.addProperty("songDuration", AUDIO_SECONDS);
        s.addProperty("hasLyric", true);
        s.addProperty("lyrics", name + "\n" + author + "\nla la la");
        return s;
    }

    private static JsonObject songOut(Routes.Request r, JsonObject song) {
        JsonObject s = song.deepCopy();
        s.remove("lyrics");
        for (String key : new String[]{"songUrl", "originSongUrl"}) {
            if (s.has(key) && s.get(key).getAsString().startsWith("/")) {
                s.addProperty(key, host(r) + s.get(key).getAsString());
            }
        }
        return s;
    }

    private static JsonObject userOut(State.User user) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", user.uid);
        u.addProperty("nickname", user.nick);
        u.addProperty("avatar", user.avatar);
        return u;
    }

    private static float remaining(Track t) {
        if (t.state != 2) {
            return t.remaining;
        }
        float left = t.remaining - (System.currentTimeMillis() - t.startedAtMs) / 1000f;
        return Math.max(0, left);
    }

    private JsonObject trackOut(Routes.Request r, Track t, boolean singer) {
        JsonObject o = new JsonObject();
        o.addProperty("trackId", t.trackId);
        o.add("song", songOut(r, t.song));
        o.add("user", userOut(t.user));
        if (singer) {
            o.addProperty("state", t.state);
            o.addProperty("remaining", remaining(t));
        }
        return o;
    }

    private JsonObject jukeboxOut(Routes.Request r, long roomId, Jukebox box) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", roomId);
        o.addProperty("lastUpdateTime", box.lastUpdateTime);
        o.addProperty("intervalSeconds", 5);
        if (box.singer != null) {
            o.add("singerTrack", trackOut(r, box.singer, true));
        }
        JsonArray tracks = new JsonArray();
        for (Track t : box.tracks) {
            tracks.add(trackOut(r, t, false));
        }
        o.add("tracks", tracks);
        return o;
    }

    /** Answers with the room's queue after a change and pushes it to the room. */
    private JsonObject changed(Routes.Request r, ImServer im, long roomId, Jukebox box) {
        box.lastUpdateTime = Math.max(System.currentTimeMillis(), box.lastUpdateTime + 1);
        JsonObject out = jukeboxOut(r, roomId, box);
        JsonObject notify = new JsonObject();
        notify.add("jukebox", out);
        im.notifyRoom(roomId, NOTIFY_SING, notify);
        return out;
    }

    private static Track find(Jukebox box, long trackId) throws Routes.ApiError {
        if (box.singer != null && box.singer.trackId == trackId) {
            return box.singer;
        }
        for (Track t : box.tracks) {
            if (t.trackId == trackId) {
                return t;
            }
        }
        throw new Routes.ApiError(404, "no such track");
    }

    /** The next queued track goes on stage (waiting for its singer to start). */
    private static void nextSinger(Jukebox box) {
        box.singer = box.tracks.isEmpty() ? null : box.tracks.remove(0);
        if (box.singer != null) {
            box.singer.state = 1;
            box.singer.remaining = box.singer.song.get("songDuration").getAsInt();
        }
    }

    private static long trackIdOf(Routes.Request r) {
        JsonObject body = r.jsonObject();
        return body.has("trackId") ? body.get("trackId").getAsLong() : 0;
    }

    private void registerSing(Routes routes, State state, ImServer im) {
        SingState sing = state.feature(SingState.class);
        // the room's owner switches it to another type (the room settings' theme); the room hears it
        routes.get("/room/ktvsong/getList", r -> {
            r.requireUser();
            String country = r.query("countryCode");
            List<JsonObject> list = new ArrayList<>();
            synchronized (sing) {
                for (JsonObject s : sing.songs) {
                    if (country == null || country.isEmpty() || country.equals(s.get("countryCode").getAsString())) {
                        list.add(s);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("countryList", gson.toJsonTree(sing.countries));
                JsonArray songs = new JsonArray();
                for (JsonObject s : page(list, intQuery(r, "page", 1), intQuery(r, "pageSize", 20))) {
                    songs.add(songOut(r, s));
                }
                data.add("songList", songs);
                return data;
            }
        });
        routes.get("/room/ktvsong/search", r -> {
            r.requireUser();
            String word = r.query("word") == null ? "" : r.query("word").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            synchronized (sing) {
                for (JsonObject s : sing.songs) {
                    String text = (s.get("songName").getAsString() + " " + s.get("songAuthor").getAsString()).toLowerCase(Locale.ROOT);
                    if (!word.isEmpty() && text.contains(word)) {
                        found.add(s);
                    }
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject s : page(found, intQuery(r, "page", 1), intQuery(r, "pageSize", 20))) {
                out.add(songOut(r, s));
            }
            return out;
        });
        routes.get("/room/singing/info", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(im, user);
            Jukebox box = sing.rooms.computeIfAbsent(roomId, k -> new Jukebox());
            synchronized (box) {
                return jukeboxOut(r, roomId, box);
            }
        });
        routes.post("/room/singing/song", r -> {
            State.User user = r.requireUser();
            long songId = r.jsonObject().has("songId") ? r.jsonObject().get("songId").getAsLong() : 0;
            JsonObject song = null;
            synchronized (sing) {
                for (JsonObject s : sing.songs) {
                    if (s.get("songId").getAsLong() == songId) {
                        song = s;
                    }
                }
            }
            if (song == null) {
                throw new Routes.ApiError(404, "no such song");
            }
            long roomId = roomOf(im, user);
            Jukebox box = sing.rooms.computeIfAbsent(roomId, k -> new Jukebox());
            synchronized (box) {
                Track t = new Track();
                t.trackId = sing.nextTrackId.getAndIncrement();
                t.song = song;
                t.user = user;
                t.remaining = song.get("songDuration").getAsInt();
                box.tracks.add(t);
                if (box.singer == null) {
                    nextSinger(box);
                }
                return changed(r, im, roomId, box);
            }
        });
        routes.post("/room/singing/start", r -> singerChange(r, sing, im, 2));
        routes.post("/room/singing/play", r -> singerChange(r, sing, im, 2));
        routes.post("/room/singing/suspend", r -> singerChange(r, sing, im, 3));
        routes.post("/room/singing/cut", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(im, user);
            Jukebox box = sing.rooms.computeIfAbsent(roomId, k -> new Jukebox());
            synchronized (box) {
                Track t = find(box, trackIdOf(r));
                if (t != box.singer) {
                    throw new Routes.ApiError(400, "track is not on stage");
                }
                nextSinger(box);
                return changed(r, im, roomId, box);
            }
        });
        routes.post("/room/singing/delete", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(im, user);
            Jukebox box = sing.rooms.computeIfAbsent(roomId, k -> new Jukebox());
            synchronized (box) {
                Track t = find(box, trackIdOf(r));
                if (t == box.singer) {
                    nextSinger(box);
                } else {
                    box.tracks.remove(t);
                }
                return changed(r, im, roomId, box);
            }
        });
        routes.post("/room/singing/top", r -> {
            State.User user = r.requireUser();
            long roomId = roomOf(im, user);
            Jukebox box = sing.rooms.computeIfAbsent(roomId, k -> new Jukebox());
            synchronized (box) {
                Track t = find(box, trackIdOf(r));
                if (t == box.singer) {
                    throw new Routes.ApiError(400, "track is on stage");
                }
                box.tracks.remove(t);
                box.tracks.add(0, t);
                return changed(r, im, roomId, box);
            }
        });
        routes.get("/room/singing/lyrics", r -> {
            r.requireUser();
            long songId = intQuery(r, "songId", 0);
            synchronized (sing) {
                for (JsonObject s : sing.songs) {
                    if (s.get("songId").getAsLong() == songId) {
                        JsonObject o = new JsonObject();
                        o.addProperty("songId", songId);
                        o.addProperty("lyrics", s.get("lyrics").getAsString());
                        return o;
                    }
                }
            }
            throw new Routes.ApiError(404, "no such song");
        });
        routes.get("/user/upload/music/getConfig", r -> {
            r.requireUser();
            JsonObject o = new JsonObject();
            o.addProperty("canUpload", true);
            o.addProperty("message", "");
            synchronized (sing) {
                o.add("countryList", gson.toJsonTree(sing.countries));
            }
            return o;
        });
        routes.post("/user/upload/music/upload", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            String name = body.has("songName") && !body.get("songName").isJsonNull() ? body.get("songName").getAsString().trim() : "";
            String author = body.has("songAuthor") && !body.get("songAuthor").isJsonNull() ? body.get("songAuthor").getAsString().trim() : "";
            if (name.isEmpty() || author.isEmpty()) {
                throw new Routes.ApiError(400, "song name and author are needed");
            }
            String country = body.has("countryCode") && !body.get("countryCode").isJsonNull() ? body.get("countryCode").getAsString() : "";
            synchronized (sing) {
                JsonObject song = newSong(sing, name, author, country, false);
                song.addProperty("uploadUid", user.uid);
                song.add("uploadedFrom", body.get("songUrl"));
                sing.songs.add(song);
                sing.uploads.add(song);
            }
            return "ok";
        });
    }

    /** start / play (2) or suspend (3) of the track on stage, by its singer. */
    private Object singerChange(Routes.Request r, SingState sing, ImServer im, int newState) throws Routes.ApiError {
        State.User user = r.requireUser();
        long roomId = roomOf(im, user);
        Jukebox box = sing.rooms.computeIfAbsent(roomId, k -> new Jukebox());
        synchronized (box) {
            Track t = find(box, trackIdOf(r));
            if (t != box.singer) {
                throw new Routes.ApiError(400, "track is not on stage");
            }
            if (t.user.uid != user.uid) {
                throw new Routes.ApiError(403, "only the singer can do this");
            }
            if (newState == 3 && t.state == 2) {
                t.remaining = remaining(t);
            }
            if (newState == 2 && t.state != 2) {
                t.startedAtMs = System.currentTimeMillis();
            }
            t.state = newState;
            return changed(r, im, roomId, box);
        }
    }

    // ================= Quran =================

    private void seedQuran(QuranState quran) {
        synchronized (quran) {
            if (quran.articles.size() > 0) {
                return;
            }
            String[] names = {"The Opening", "The Cow", "The Family"};
            for (int a = 1; a <= names.length; a++) {
                JsonObject article = new JsonObject();
                String seq = String.format(Locale.ROOT, "%03d", a);
                article.addProperty("articleSeq", seq);
                article.addProperty("articleName", names[a - 1]);
                JsonArray sections = new JsonArray();
                for (int s = 1; s <= 3; s++) {
                    JsonObject section = new JsonObject();
                    String sectionSeq = seq + String.format(Locale.ROOT, "%03d", s);
                    section.addProperty("sectionSeq", sectionSeq);
                    section.addProperty("content", names[a - 1] + " " + s);
                    sections.add(section);
                    serveAudio("/quran/" + sectionSeq + ".mp3");
                }
                article.add("sections", sections);
                quran.articles.add(article);
            }
            byte[] zip = contentZip(quran.articles);
            routes.raw("GET", "/quran/content.zip", r -> new Routes.Raw("application/zip", zip));
        }
    }

    private static byte[] contentZip(JsonArray articles) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("quran.json"));
                zip.write(articles.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject findArticle(QuranState quran, String articleSeq) {
        for (JsonElement e : quran.articles) {
            if (e.getAsJsonObject().get("articleSeq").getAsString().equals(articleSeq)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject quranInfo(Routes.Request r, QuranState quran, long roomId) {
        JsonObject info = new JsonObject();
        info.addProperty("roomId", roomId);
        info.addProperty("prefixHost", host(r) + "/quran/");
        JsonObject playing = quran.playing.get(roomId);
        if (playing != null) {
            info.add("playingSection", playing);
        }
        return info;
    }

    /** play / suspend / resume: the room's section and state, pushed to the room. */
    private Object quranChange(Routes.Request r, QuranState quran, ImServer im, int playStatus) throws Routes.ApiError {
        State.User user = r.requireUser();
        JsonObject body = r.jsonObject();
        String sectionSeq = body.has("sectionSeq") && !body.get("sectionSeq").isJsonNull() ? body.get("sectionSeq").getAsString() : "";
        if (sectionSeq.length() < 6) {
            throw new Routes.ApiError(400, "no section");
        }
        JsonObject article;
        synchronized (quran) {
            article = findArticle(quran, sectionSeq.substring(0, 3));
        }
        if (article == null) {
            throw new Routes.ApiError(404, "no such section");
        }
        long roomId = roomOf(im, user);
        JsonObject section = new JsonObject();
        section.addProperty("sectionSeq", sectionSeq);
        section.add("content", body.get("content"));
        section.addProperty("articleName", article.get("articleName").getAsString());
        section.addProperty("playStatus", playStatus);
        section.addProperty("duration", body.has("duration") ? body.get("duration").getAsInt() : 0);
        section.addProperty("countdown", body.has("countdown") ? body.get("countdown").getAsInt() : 0);
        quran.playing.put(roomId, section);
        JsonObject notify = new JsonObject();
        notify.addProperty("roomId", roomId);
        notify.add("section", section);
        im.notifyRoom(roomId, NOTIFY_QURAN_STATE, notify);
        return section;
    }

    private void registerQuran(Routes routes, State state, ImServer im) {
        QuranState quran = state.feature(QuranState.class);
        routes.get("/room/quran/status", r -> quranInfo(r, quran, roomOf(im, r.requireUser())));
        routes.post("/room/quran/play", r -> quranChange(r, quran, im, 1));
        routes.post("/room/quran/suspend", r -> quranChange(r, quran, im, 2));
        routes.post("/room/quran/resume", r -> quranChange(r, quran, im, 1));
        routes.post("/room/quran/article/search", r -> {
            r.requireUser();
            JsonObject body = r.jsonObject();
            String key = body.has("key") && !body.get("key").isJsonNull() ? body.get("key").getAsString().trim().toLowerCase(Locale.ROOT) : "";
            JsonArray out = new JsonArray();
            synchronized (quran) {
                for (JsonElement e : quran.articles) {
                    JsonObject a = e.getAsJsonObject();
                    String text = (a.get("articleSeq").getAsString() + " " + a.get("articleName").getAsString()).toLowerCase(Locale.ROOT);
                    if (!key.isEmpty() && text.contains(key)) {
                        out.add(a);
                    }
                }
            }
            return out;
        });
    }

    /** The address of the Quran content zip (what the common config's quranContentUrl should be). */
    public static String quranContentPath() {
        return "/quran/content.zip";
    }
}
