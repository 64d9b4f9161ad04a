package com.melnotia.maimai.net.websocket;

/**
 * The 18-byte frame header, in wire order: version (short), header length, body size, message id,
 * command (ints, big-endian).
 */
public class Header {
    public short version;
    public int headerLength;
    public int bodySize;
    public int messageId;
    public int command;

    public Header(short version, int headerLength, int bodySize, int messageId, int command) {
        this.version = version;
        this.headerLength = headerLength;
        this.bodySize = bodySize;
        this.messageId = messageId;
        this.command = command;
    }

    @Override
    public String toString() {
        return "Header{version=" + version + ", headerLength=" + headerLength + ", bodySize=" + bodySize
                + ", messageId=" + messageId + ", command=" + command + '}';
    }
}
