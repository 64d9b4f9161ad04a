/*
 * Defines small payload types used as chat events, each a plain carrier with no behaviour. The
 * three text holders share one shape, and the three id events share a long id through a common
 * base. The notice holder wraps a MessageNotice, and the marker carries no data at all.
 */
package com.melnotia.maimai.module.chat;

import com.melnotia.maimai.net.model.jce.MessageNotice;

public class MessageEvents {
    /**
     * TextHolderA, B and C have the same content, and only their class differs, so a receiver
     * tells them apart by type alone.
     */
    public static class TextHolderA {
        private String text;

        public TextHolderA(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
    public static class TextHolderB {
        private String text;

        public TextHolderB(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
    public static class TextHolderC {
        private String text;

        public TextHolderC(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
    /**
     * Package-private and abstract, so outside code only sees the concrete subclasses. Its id
     * field is public and can be changed after construction.
     */
    abstract static class IdHolder {
        public long id;

        IdHolder(long id) {
            this.id = id;
        }
    }

    public static class IdEventA extends IdHolder {
        public IdEventA(long id) {
            super(id);
        }

    }
    public static class IdEventB extends IdHolder {
        public IdEventB(long id) {
            super(id);
        }
    }
    public static class IdEventC extends IdHolder {
        public IdEventC(long id) {
            super(id);
        }
    }
    /**
     * The object ChatRoomManager.onMessage passes on, holding the notice after its nickname may
     * have been rewritten.
     */
    public static class MessageNoticeHolder {
        private MessageNotice notice;

        public MessageNoticeHolder(MessageNotice notice) {
            this.notice = notice;
        }

        public MessageNotice getNotice() {
            return notice;
        }
    }
    /**
     * Carries no fields, so only its type means anything to a receiver.
     */
    public static class MessageEventMarker {

    }
}
