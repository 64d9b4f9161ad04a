// Stand-in for the app's own server (not a library): the endpoints of gifts and
// wallet: the coin balance, the recharge products, store orders, diamonds-to-coins exchange,
// the wallet records, income, the gift backpack, the equipment store and its config, sending
// gifts and equipment, seat expressions. This server can't
// ask a store whether a purchase was paid, so every store order is answered CODE_FAIL and
// credits nothing; nor can it pay anybody out, so income can't be withdrawn.
package com.melnotia.backend.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WalletEndpoints implements Endpoints {

    /** The IM uri of a gift sent in a room (the app reads it as MultiGiftNotify). */
    public static final long URI_MULTI_GIFT = 120015L;

    /** Coins short for a gift: the app shows its own "not enough coins" message. */
    public static final int CODE_INSUFFICIENT = 302;

    /** The IM uri of a seat expression (the app reads it as GameSingleRandNotify). */
    public static final long URI_SINGLE_RAND = 1200L;

    /** An expression from someone on no seat: the app shows its "no one on the seat" message. */
    public static final int CODE_NOT_SEATED = 119;

    /** Diamonds, records, the products on sale and what was sent. */
    public static final class WalletState {
        /** Diamonds per user: what a receiver gets for a gift, exchanged for coins. */
        public final Map<Long, Long> diamonds = new ConcurrentHashMap<>();
        /** Wallet records per user, oldest first. */
        public final Map<Long, List<JsonObject>> records = new ConcurrentHashMap<>();
        /** Store products: id, name, store SKU and price in US cents. */
        public final List<JsonObject> products = new CopyOnWriteArrayList<>();
        /** Exchanges: exchangeProductId, from (diamonds), to (coins). */
        public final List<JsonObject> exchanges = new CopyOnWriteArrayList<>();
        /** Store orders received (none is ever confirmed). */
        public final List<JsonObject> orders = new CopyOnWriteArrayList<>();
        /** The equipment store: per type (1 headwear .. 5 seat light wave) two items. */
        public final List<JsonObject> equips = new CopyOnWriteArrayList<>();
        public volatile float equipDiscount = 1f;
        /** Gifts and equipment sent (the request bodies, with the sender). */
        public final List<JsonObject> sent = new CopyOnWriteArrayList<>();
        /** Per user, the item of each type (type -> equipId) the user was sent last. */
        public final Map<Long, Map<Integer, Long>> worn = new ConcurrentHashMap<>();

        public WalletState() {
            addProduct(1, "100 coins", "coins_100", 99);
            addProduct(2, "500 coins", "coins_500", 499);
            addProduct(3, "1000 coins", "coins_1000", 999);
            addExchange(1, 10, 10);
            addExchange(2, 100, 100);
            addExchange(3, 1000, 1000);
            String[] names = {"Headwear", "Ride", "Profile card", "Chat bubble", "Seat light"};
            for (int type = 1; type <= 5; type++) {
                for (int n = 1; n <= 2; n++) {
                    addEquip(type, type * 100L + n, names[type - 1] + " " + n, 100L * n, 7);
                }
            }
        }

        public void addEquip(int type, long equipId, String name, long money, int days) {
            JsonObject e = new JsonObject();
            e.addProperty("equipId", equipId);
            e.addProperty("equipType", type);
            e.addProperty("name", name);
            e.addProperty("img", "/equip/" + equipId + ".png");
            e.addProperty("effectUrl", "");
            e.addProperty("money", money);
            e.addProperty("validUnit", 1);
            e.addProperty("unit", "");
            e.addProperty("validDay", days);
            equips.add(e);
        }

        public JsonObject equip(int type, long equipId) {
            for (JsonObject e : equips) {
                if (e.get("equipType").getAsInt() == type && e.get("equipId").getAsLong() == equipId) {
                    return e;
                }
            }
            return null;
        }

        public void addProduct(long productId, String name, String storeProductId, long cents) {
            JsonObject p = new JsonObject();
            p.addProperty("productId", productId);
            p.addProperty("productName", name);
            p.addProperty("storeProductId", storeProductId);
            p.addProperty("cost", cents);
            products.add(p);
        }

        public void addExchange(long id, long fromDiamonds, long toCoins) {
            JsonObject e = new JsonObject();
            e.addProperty("exchangeProductId", id);
            e.addProperty("from", fromDiamonds);
            e.addProperty("to", toCoins);
            exchanges.add(e);
        }

        public long diamondsOf(long uid) {
            return diamonds.getOrDefault(uid, 0L);
        }

        public JsonObject record(long uid, String type, String title, long amount) {
            JsonObject row = new JsonObject();
            row.addProperty("type", type);
            row.addProperty("title", title);
            row.addProperty("amount", amount);
            row.addProperty("createTime", System.currentTimeMillis());
            records.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(row);
            return row;
        }

        /** Diamonds uid earned from gifts since the time (ms). */
        public long giftIncomeSince(long uid, long sinceMillis, long untilMillis) {
            long sum = 0;
            for (JsonObject row : records.getOrDefault(uid, new ArrayList<>())) {
                long t = row.get("createTime").getAsLong();
                if ("income".equals(row.get("type").getAsString()) && t >= sinceMillis && t < untilMillis) {
                    sum += row.get("amount").getAsLong();
                }
            }
            return sum;
        }
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        routes.get("/wallet/wallet/acquire", r -> {
            State.User user = r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("amount", user.coins);
            return data;
        });

        routes.get("/wallet/recharge/propertyInfo/v2", r -> {
            State.User user = r.requireUser();
            WalletState wallet = state.feature(WalletState.class);
            JsonObject data = new JsonObject();
            data.addProperty("avatar", user.avatar);
            data.addProperty("nickname", user.nick);
            data.addProperty("mmId", user.mmId);
            data.addProperty("mcoin", user.coins);
            JsonArray products = new JsonArray();
            wallet.products.forEach(products::add);
            data.add("rechargeProducts", products);
            data.add("extraUrls", new JsonArray());
            return data;
        });

        // The purchase would have to be confirmed with the store; that can't be done here.
        routes.post("/wallet/pay/order/v2", r -> {
            r.requireUser();
            state.feature(WalletState.class).orders.add(r.jsonObject());
            return payResult("CODE_FAIL", "app-" + UUID.randomUUID());
        });

        routes.post("/wallet/pay/acquire", r -> {
            r.requireUser();
            JsonElement id = r.jsonObject().get("appOrderId");
            return payResult("CODE_FAIL", id == null || id.isJsonNull() ? "" : id.getAsString());
        });

        routes.get("/wallet/exchange/exchangeInfo", r -> {
            State.User user = r.requireUser();
            WalletState wallet = state.feature(WalletState.class);
            JsonObject data = new JsonObject();
            data.addProperty("mcoin", user.coins);
            data.addProperty("amethyst", wallet.diamondsOf(user.uid));
            JsonArray list = new JsonArray();
            wallet.exchanges.forEach(list::add);
            data.add("exchangeProducts", list);
            return data;
        });

        routes.post("/wallet/exchange/exchange", r -> {
            State.User user = r.requireUser();
            WalletState wallet = state.feature(WalletState.class);
            JsonElement data = r.jsonObject().get("data");
            JsonObject exchange = null;
            for (JsonObject e : wallet.exchanges) {
                if (data != null && !data.isJsonNull() && e.get("exchangeProductId").getAsString().equals(data.getAsString())) {
                    exchange = e;
                }
            }
            if (exchange == null) {
                throw new Routes.ApiError(400, "unknown exchange");
            }
            long from = exchange.get("from").getAsLong();
            long to = exchange.get("to").getAsLong();
            synchronized (wallet) {
                long have = wallet.diamondsOf(user.uid);
                if (have < from) {
                    throw new Routes.ApiError(400, "not enough diamonds");
                }
                wallet.diamonds.put(user.uid, have - from);
                user.coins += to;
            }
            wallet.record(user.uid, "exchange", "exchange " + from + " diamonds", to);
            return "ok";
        });

        routes.get("/wallet/wallet/detail", r -> {
            State.User user = r.requireUser();
            String type = r.query("type");
            int page = intQuery(r, "page", 1);
            int pageSize = intQuery(r, "pageSize", 20);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : state.feature(WalletState.class).records.getOrDefault(user.uid, new ArrayList<>())) {
                if (type == null || "all".equals(type) || type.equals(row.get("type").getAsString())) {
                    rows.add(0, row);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * pageSize; i >= 0 && i < rows.size() && i < page * pageSize; i++) {
                list.add(rows.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("walletDetailList", list);
            return data;
        });

        // Costs the sender gift price x count for each receiver; each receiver gets that value
        // in diamonds. The room is told through the IM socket.
        routes.post("/room/member/gift", r -> {
            State.User sender = r.requireUser();
            JsonObject body = r.jsonObject();
            long giftId = body.get("iGiftId").getAsLong();
            int num = body.get("iGiftNum").getAsInt();
            JsonArray tids = body.has("vTids") && body.get("vTids").isJsonArray() ? body.getAsJsonArray("vTids") : new JsonArray();
            NetDataEndpoints.GiftState gifts = state.feature(NetDataEndpoints.GiftState.class);
            if (giftId < 1 || giftId > gifts.count || num < 1 || tids.size() == 0) {
                throw new Routes.ApiError(400, "no such gift or receiver");
            }
            long each = gifts.gift(giftId).get("money").getAsLong() * num;
            long total = each * tids.size();
            WalletState wallet = state.feature(WalletState.class);
            synchronized (wallet) {
                if (sender.coins < total) {
                    throw new Routes.ApiError(CODE_INSUFFICIENT, "not enough coins");
                }
                sender.coins -= total;
            }
            wallet.record(sender.uid, "gift", "gift " + giftId + " x" + num, -total);
            long roomId = body.has("lRoomId") ? body.get("lRoomId").getAsLong() : 0;
            JsonArray accepters = new JsonArray();
            for (JsonElement tid : tids) {
                long uid = tid.getAsLong();
                wallet.diamonds.merge(uid, each, Long::sum);
                wallet.record(uid, "income", "gift " + giftId + " x" + num, each)
                        .addProperty("fromMmId", sender.mmId);
                // the gift's worth raises the receiver's like value in the room (its seat shows it)
                JsonObject accepter = userInfo(state.user(uid), uid);
                accepter.addProperty("likeValue", RoomPanelsEndpoints.liked(state, roomId, uid, each));
                accepters.add(accepter);
            }
            body.addProperty("senderUid", sender.uid);
            wallet.sent.add(body);

            JsonObject notify = new JsonObject();
            notify.add("tSender", userInfo(sender, sender.uid));
            notify.add("tAccepter", accepters);
            notify.addProperty("iGiftId", giftId);
            notify.addProperty("iGiftNum", num);
            notify.addProperty("iAmount", total);
            notify.addProperty("sendGiftType", 1);
            notify.addProperty("multiType", body.has("multiType") ? body.get("multiType").getAsInt() : 0);
            notify.addProperty("roomId", roomId);
            im.notifyRoom(roomId, URI_MULTI_GIFT, notify);
            PkDrawsEndpoints.giftSent(state, im, roomId, giftId, num, each, tids);
            RoomActivitiesEndpoints.giftSent(state, im, roomId, total);

            JsonObject data = new JsonObject();
            data.addProperty("amount", sender.coins);
            return data;
        });

        routes.get("/wallet/income/my", r -> {
            State.User user = r.requireUser();
            WalletState wallet = state.feature(WalletState.class);
            long today = startOfDay(0);
            JsonObject data = new JsonObject();
            data.addProperty("mCoinBalance", user.coins);
            data.addProperty("amethystBalance", wallet.diamondsOf(user.uid));
            data.addProperty("yesterdayGiftBrokerage", wallet.giftIncomeSince(user.uid, startOfDay(-1), today));
            data.addProperty("yesterdayRoomBrokerage", 0);
            data.addProperty("canDraw", false);
            data.addProperty("open", false);
            data.addProperty("tip", "");
            data.addProperty("url", "");
            return data;
        });

        routes.get("/wallet/income/week", r -> {
            State.User user = r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("giftBrokerage", state.feature(WalletState.class)
                    .giftIncomeSince(user.uid, startOfDay(-6), Long.MAX_VALUE));
            data.addProperty("roomBrokerage", 0);
            return data;
        });

        // Who sent the user gifts on one day (date yyyyMMdd), summed per sender, largest first.
        routes.post("/wallet/income/gift", r -> {
            State.User user = r.requireUser();
            JsonObject body = r.jsonObject();
            String date = body.has("date") && !body.get("date").isJsonNull() ? body.get("date").getAsString() : "";
            Map<Long, Long> perSender = new java.util.LinkedHashMap<>();
            for (JsonObject row : state.feature(WalletState.class).records.getOrDefault(user.uid, new ArrayList<>())) {
                if ("income".equals(row.get("type").getAsString()) && row.has("fromMmId")
                        && day(row.get("createTime").getAsLong()).equals(date)) {
                    perSender.merge(row.get("fromMmId").getAsLong(), row.get("amount").getAsLong(), Long::sum);
                }
            }
            List<Map.Entry<Long, Long>> sorted = new ArrayList<>(perSender.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            int page = body.has("page") ? body.get("page").getAsInt() : 1;
            int pageSize = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * pageSize; i >= 0 && i < sorted.size() && i < page * pageSize; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("mmid", sorted.get(i).getKey());
                item.addProperty("amount", sorted.get(i).getValue());
                list.add(item);
            }
            return list;
        });

        // Rooms and chats earn nothing on this server.
        routes.post("/wallet/income/room", r -> {
            r.requireUser();
            return new JsonArray();
        });
        routes.get("/wallet/income/chat", r -> {
            r.requireUser();
            return new JsonArray();
        });

        routes.get("/wallet/host/payoneer", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("needShow", false);
            data.addProperty("status", 0);
            data.addProperty("email", "");
            data.addProperty("regUrl", "");
            return data;
        });

        routes.get("/wallet/silver/info", r -> {
            State.User user = r.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("avatar", user.avatar);
            data.addProperty("nick", user.nick);
            data.addProperty("mmid", user.mmId);
            data.addProperty("balance", 0);
            data.add("useSilver", text("Use silver", "Silver buys items in the store."));
            data.add("getSilver", text("Get silver", "Silver is earned by doing tasks."));
            return data;
        });

        // Nobody owns backpack gifts on this server.
        routes.get("/wallet/giftBackpack/my", r -> {
            r.requireUser();
            JsonObject data = new JsonObject();
            data.add("rows", new JsonArray());
            return data;
        });

        routes.get("/room/present/panel/open", r -> null);
        routes.get("/room/present/panel/close", r -> null);

        // No lucky-dip gift is on offer.
        routes.get("/wallet/config/luckyDipGift/config/validList", r -> {
            JsonObject data = new JsonObject();
            data.add("list", new JsonArray());
            return data;
        });

        routes.get("/config/store/list", r -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            state.feature(WalletState.class).equips.forEach(list::add);
            data.add("showList", list);
            return data;
        });

        // What the app looks up by goods id (StoreConfig): the store's chat bubbles, rides and seat light waves.
        routes.get("/config/store/config/list", r -> {
            JsonArray bubbles = new JsonArray();
            JsonArray horses = new JsonArray();
            JsonArray waves = new JsonArray();
            for (JsonObject e : state.feature(WalletState.class).equips) {
                JsonObject item = new JsonObject();
                int type = e.get("equipType").getAsInt();
                if (type == 2) {
                    item.add("id", e.get("equipId"));
                    item.add("horseId", e.get("equipId"));
                    item.add("name", e.get("name"));
                    item.addProperty("effectUrl", RoomAudioEndpoints.host(r) + "/equip/" + e.get("equipId") + ".svga");
                    horses.add(item);
                } else if (type == 4) {
                    item.add("goodsId", e.get("equipId"));
                    item.add("fiveAndroid", e.get("img"));
                    bubbles.add(item);
                } else if (type == 5) {
                    item.add("goodsId", e.get("equipId"));
                    item.add("value", e.get("effectUrl"));
                    waves.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("chatBubbleList", bubbles);
            data.add("horseList", horses);
            data.add("lightWaveList", waves);
            return data;
        });

        // a ride's entrance: a three-second SVGA movie with nothing drawn
        byte[] rideEffect = svgaMovie(20, 60);
        routes.rawPrefix("GET", "/equip/", r -> {
            if (!r.path.endsWith(".svga")) {
                throw new Routes.ApiError(404, "no such file");
            }
            return new Routes.Raw("application/octet-stream", rideEffect);
        });

        routes.get("/room/equip/list", r -> {
            WalletState wallet = state.feature(WalletState.class);
            JsonObject data = new JsonObject();
            data.addProperty("discount", wallet.equipDiscount);
            JsonArray tabs = new JsonArray();
            for (int type = 1; type <= 5; type++) {
                tabs.add(type);
            }
            data.add("tabList", tabs);
            JsonArray nums = new JsonArray();
            nums.add(1);
            nums.add(3);
            nums.add(7);
            data.add("numList", nums);
            // every item of the store is offered, listed per type (1 headwear .. 5 seat light wave)
            JsonObject show = new JsonObject();
            String[] keys = {"headList", "horseList", "profileList", "chatBubbleList", "seatLightWaveList"};
            for (int type = 1; type <= 5; type++) {
                JsonArray ids = new JsonArray();
                for (JsonObject e : wallet.equips) {
                    if (e.get("equipType").getAsInt() == type) {
                        ids.add(e.get("equipId"));
                    }
                }
                show.add(keys[type - 1], ids);
            }
            data.add("showConfig", show);
            return data;
        });

        // Costs the sender the item's (discounted) price x count for each receiver; each receiver
        // wears it from then on.
        routes.post("/room/member/equip/v2", r -> {
            State.User sender = r.requireUser();
            JsonObject body = r.jsonObject();
            WalletState wallet = state.feature(WalletState.class);
            JsonArray tids = body.has("vTids") && body.get("vTids").isJsonArray() ? body.getAsJsonArray("vTids") : new JsonArray();
            JsonObject equip = body.has("iEquipType") && body.has("iEquipId")
                    ? wallet.equip(body.get("iEquipType").getAsInt(), body.get("iEquipId").getAsLong()) : null;
            int num = body.has("iEquipNum") ? body.get("iEquipNum").getAsInt() : 0;
            if (equip == null || num < 1 || tids.size() == 0) {
                throw new Routes.ApiError(400, "no such item or receiver");
            }
            long total = (long) (equip.get("money").getAsLong() * wallet.equipDiscount) * num * tids.size();
            synchronized (wallet) {
                if (sender.coins < total) {
                    throw new Routes.ApiError(CODE_INSUFFICIENT, "not enough coins");
                }
                sender.coins -= total;
            }
            wallet.record(sender.uid, "equip", equip.get("name").getAsString() + " x" + num, -total);
            for (JsonElement tid : tids) {
                wallet.worn.computeIfAbsent(tid.getAsLong(), k -> new ConcurrentHashMap<>())
                        .put(equip.get("equipType").getAsInt(), equip.get("equipId").getAsLong());
            }
            body.addProperty("senderUid", sender.uid);
            wallet.sent.add(body);
            return null;
        });

        // A seat expression: the room sees it on the sender's seat. The games among them (dice,
        // mora, truth, sequence) get their random outcome here. Only the owner or a seated user sends one.
        routes.post("/room/games/singleRand", r -> {
            State.User sender = r.requireUser();
            JsonObject body = r.jsonObject();
            long roomId = body.get("lRoomId").getAsLong();
            RoomCoreEndpoints.RoomCore room = state.feature(RoomCoreEndpoints.RoomCoreState.class).rooms.get(roomId);
            if (room == null) {
                throw new Routes.ApiError(404, "room not found");
            }
            int seat = RoomCoreEndpoints.seatOf(room, sender.uid);
            if (room.ownerUid != sender.uid && seat < 0) {
                throw new Routes.ApiError(CODE_NOT_SEATED, "not on a seat");
            }
            int emojiId = body.get("iEmojiId").getAsInt();
            JsonObject notify = new JsonObject();
            notify.addProperty("eType", body.has("eType") ? body.get("eType").getAsInt() : 0);
            notify.addProperty("iEmojiId", emojiId);
            notify.addProperty("iRandNum", randomOutcome(emojiId));
            notify.add("tOPerator", userInfo(sender, sender.uid));
            im.notifyRoom(roomId, URI_SINGLE_RAND, notify);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("eCode", 0);
            return rsp;
        });
    }

    /** The outcome of a game expression: dice 1-6, mora 0-2, truth 0-1, sequence 0-7; other expressions have none. */
    static int randomOutcome(int emojiId) {
        java.util.concurrent.ThreadLocalRandom random = java.util.concurrent.ThreadLocalRandom.current();
        switch (emojiId) {
            case 1:
                return 1 + random.nextInt(6);
            case 4:
                return random.nextInt(3);
            case 3:
                return random.nextInt(2);
            case 2:
                return random.nextInt(8);
            default:
                return 0;
        }
    }

    /** The room user (RoomUserInfo) with the ride, chat bubble and seat light wave its user wears. */
    static JsonObject withEquipment(State state, JsonObject roomUser) {
        Map<Integer, Long> worn = state.feature(WalletState.class).worn.get(roomUser.get("lUid").getAsLong());
        if (worn != null && worn.containsKey(2)) {
            JsonObject horse = new JsonObject();
            horse.addProperty("id", worn.get(2));
            roomUser.add("horse", horse);
        }
        if (worn != null && worn.containsKey(4)) {
            roomUser.addProperty("chatBubbleId", worn.get(4));
        }
        if (worn != null && worn.containsKey(5)) {
            JsonObject wave = new JsonObject();
            wave.addProperty("type", 3); // a store item: value is its goods id
            wave.addProperty("value", String.valueOf(worn.get(5)));
            roomUser.add("seatLightWave", wave);
        }
        return roomUser;
    }

    /** An SVGA file (a zlib-compressed MovieEntity) of only its frame rate and frame count (each below 128). */
    public static byte[] svgaMovie(int fps, int frames) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream zip = new java.util.zip.DeflaterOutputStream(out)) {
            zip.write(new byte[]{0x12, 4, 0x18, (byte) fps, 0x20, (byte) frames});
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject text(String title, String content) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("content", content);
        return t;
    }

    /** Local midnight, days from today (-1: yesterday). */
    private static long startOfDay(int days) {
        return java.time.LocalDate.now().plusDays(days).atStartOfDay(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    private static String day(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static JsonObject payResult(String statusCode, String appOrderId) {
        JsonObject data = new JsonObject();
        data.addProperty("statusCode", statusCode);
        data.addProperty("appOrderId", appOrderId);
        return data;
    }

    private static JsonObject userInfo(State.User user, long uid) {
        JsonObject info = new JsonObject();
        info.addProperty("lUid", uid);
        info.addProperty("sNickName", user == null ? "" : user.nick);
        info.addProperty("sAvatar", user == null ? "" : user.avatar);
        return info;
    }

    private static int intQuery(Routes.Request r, String name, int fallback) {
        try {
            String v = r.query(name);
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
