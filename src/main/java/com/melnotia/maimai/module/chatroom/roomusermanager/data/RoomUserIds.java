/*
 * Small holder classes for user ids, paging positions and pairs of longs, all with public fields
 * and a constructor that only assigns them, so none of them checks or changes its input. The pair
 * classes share one shape (two longs, first and second) but are separate types, so a value of one
 * cannot be passed where another is expected. Callers read and write the fields directly.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.data;

import java.util.List;

public class RoomUserIds {
    public static class UidHolder {
        public long uid;
        public UidHolder(long uid) {
            this.uid = uid;
        }
    }

    /**
     * The box keeps the list reference it was given, so later changes to that list by the caller
     * show through uids, and a null list is stored as null.
     */
    public static class UidListBox {
        public List<Long> uids;
        public UidListBox(List<Long> uids) {
            this.uids = uids;
        }
    }

    public static class UidBox {
        public long uid;
        public UidBox(long uid) {
            this.uid = uid;
        }
    }

    public static class PagePosition {
        public long id;
        public int count;
        public int page;
        /**
         * The parameters run id, page, count while the fields are declared id, count, page, so
         * callers must pass page before count.
         */
        public PagePosition(long id, int page, int count) {
            this.id = id;
            this.page = page;
            this.count = count;
        }
    }

    /**
     * Every pair class from here down has the same two long fields; first and second carry
     * whatever meaning the caller gives them.
     */
    public static class StampPair {
        public long first;
        public long second;
        public StampPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class CursorPair {
        public long first;
        public long second;
        public CursorPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class TokenPair {
        public long first;
        public long second;
        public TokenPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class ReqPair {
        public long first;
        public long second;
        public ReqPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class SeqPair {
        public long first;
        public long second;
        public SeqPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class KeyPair {
        public long first;
        public long second;
        public KeyPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class RangePair {
        public long first;
        public long second;
        public RangePair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class IdPair {
        public long first;
        public long second;
        public IdPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }
}
