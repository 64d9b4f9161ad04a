/*
 * Parses one received binary frame held in a ByteBuffer. The header fields are read in wire order
 * into a Header, then the body bytes are copied into a Body, which decodes them as UTF-8 only when
 * string() is called. The constructor consumes the buffer from its current position and leaves it
 * just past the body.
 */
package com.melnotia.maimai.net.websocket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A received frame: the 18-byte header, then the body (JSON text).
 */
public class WebSocketResponse {
    public final Header header;
    public final Body body;

    /**
     * Reads 2 + 4×4 = 18 header bytes in the buffer's byte order, which is big-endian unless
     * changed. If fewer than 18 bytes remain, this throws BufferUnderflowException.
     */
    public WebSocketResponse(ByteBuffer buffer) {
        short version = buffer.getShort();
        int headerLength = buffer.getInt();
        int bodySize = buffer.getInt();
        int messageId = buffer.getInt();
        int command = buffer.getInt();
        header = new Header(version, headerLength, bodySize, messageId, command);
        // the body starts after the header length the frame declares
        buffer.position(Math.max(buffer.position(), Math.min(headerLength, buffer.limit())));
        // headerLength is used as an absolute index and is capped at the limit, and the position
        // never moves backwards. For example, headerLength 24 skips 6 extra bytes, while 10 stays
        // at 18. The body length is bodySize clamped to 0..remaining, so bodySize 500 with 120
        // bytes left reads 120, and a negative size reads nothing.
        byte[] bytes = new byte[Math.min(Math.max(bodySize, 0), buffer.remaining())];
        buffer.get(bytes);
        body = new Body(bytes);
    }

    @Override
    public String toString() {
        return "WebSocketResponse{header=" + header + ", body=" + body.string() + '}';
    }

    public static class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Returns the internal array itself, so a caller's changes also show up in string().
         */
        public byte[] bytes() {
            return bytes;
        }

        public String string() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
