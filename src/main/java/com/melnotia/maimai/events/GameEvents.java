/*
 * Groups game-room event types as static nested classes, each a plain holder of public fields that
 * constructors fill from their arguments. None has behaviour beyond assignment, so a sender builds
 * an instance and a receiver reads the fields directly. MultiGiftEvent and MultiGiftAltEvent hold
 * the same MultiGiftNotify field, so only their type tells them apart, and the three empty classes
 * carry nothing but their type.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.jce.EGameType;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.GiftDrawNotify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.util.List;

public class GameEvents {

    public static class RoomUserEvent {
        public RoomUserInfo user;
        public long sequence;

        /**
         * Leaves user null and sequence 0, so callers assign the public fields afterwards if they
         * need them.
         */
        public RoomUserEvent() { }

        /**
         * Sets only user, and sequence stays 0 unless it is assigned later.
         */
        public RoomUserEvent(RoomUserInfo user) {
            this.user = user;
        }
    }

    public static class SingleRandNotifyEvent {
        public GameSingleRandNotify notify;

        public SingleRandNotifyEvent(GameSingleRandNotify notify) {
            this.notify = notify;
        }
    }

    public static class GameTypeEvent {

        public long roomId;
        public EGameType gameType;
        public int count;

        public GameTypeEvent(long roomId, EGameType gameType, int count) {
            this.roomId = roomId;
            this.gameType = gameType;
            this.count = count;
        }

    }

    public static class MultiGiftEvent {
        public MultiGiftNotify notify;

        public MultiGiftEvent(MultiGiftNotify notify) {
            this.notify = notify;
        }
    }

    public static class HorseEvent {

        public RoomUserInfo user;
        public HorseInfo horse;

        public HorseEvent(RoomUserInfo user, HorseInfo horse) {
            this.user = user;
            this.horse = horse;
        }

    }

    public static class GiftDrawEvent {

        public GiftDrawNotify notify;

        public GiftDrawEvent(GiftDrawNotify notify) {
            this.notify = notify;
        }
    }

    public static class MultiGiftAltEvent {

        public MultiGiftNotify notify;

        public MultiGiftAltEvent(MultiGiftNotify notify) {
            this.notify = notify;
        }
    }

    public static class EmptyGameEventA {
    }

    public static class EmptyGameEventB {
    }

    public static class GameCodeEvent {
        public long code;
        public String text;

        public GameCodeEvent(long code, String text) {
            this.code = code;
            this.text = text;
        }

    }

    public static class EmptyGameEventC {
    }

    public static class RoomStateEvent {

        /**
         * No constructor sets name, so it stays null until a caller assigns it.
         */
        public String name;
        public long roomId;
        public int level;
        public long timestamp;
        public List<Long> ids;
        public boolean flag;

        /**
         * Delegates with flag false, so (5, 2, ids, t) gives the same fields as (5, 2, ids, t,
         * false).
         */
        public RoomStateEvent(long roomId, int level, List<Long> ids, long timestamp) {
            this(roomId, level, ids, timestamp, false);
        }

        public RoomStateEvent(long roomId, int level, List<Long> ids, long timestamp, boolean flag) {
            this.roomId = roomId;
            this.level = level;
            this.timestamp = timestamp;
            // Stores the caller's list reference, so later changes to that list show through this
            // event.
            this.ids = ids;
            this.flag = flag;
        }

    }

}
