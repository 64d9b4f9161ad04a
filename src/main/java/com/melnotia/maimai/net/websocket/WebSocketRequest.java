/*
 * Builds a binary websocket frame through chained setters. The header holds messageId and command,
 * and body holds the payload. build writes the same 18-byte header layout as HeaderHelper,
 * followed by the body. By default the body is the bytes of an empty JSON object.
 */
package com.melnotia.maimai.net.websocket;

import android.text.TextUtils;

import com.melnotia.log.Logger;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;

import org.json.JSONObject;

public class WebSocketRequest {
    String TAG = "WebSocketRequest";
    private static final int HEADER_LENGTH = 18;
    private static final int HEADER_VERSION = 1;
    Header header;
    byte[] body;

    public WebSocketRequest() {
        this.header = new Header((short) HEADER_VERSION, HEADER_LENGTH, 0, 0, 0);
        this.body = new JSONObject().toString().getBytes();
    }

    public WebSocketRequest setCommand(int command) {
        this.header.command = command;
        return this;
    }

    public WebSocketRequest setMessageId(int messageId) {
        this.header.messageId = messageId;
        return this;
    }

    public int getCommand() {
        return this.header.command;
    }

    /**
     * A null or empty message is replaced by an empty JSON object, so this overload never leaves
     * the body zero-length.
     */
    public WebSocketRequest setBody(String message) {
        if (TextUtils.isEmpty(message)) {
            message = new JSONObject().toString();
        }

        this.header.bodySize = message.getBytes().length;
        this.body = message.getBytes();
        return this;
    }

    public WebSocketRequest setBody(BufferedSink sink) {
        byte[] body = new byte[0];
        if (sink != null) {
            // Reading drains the sink's buffer, so the same sink cannot supply its bytes twice. A
            // null sink leaves an empty body.
            body = sink.buffer().readByteArray();
        }

        this.header.bodySize = body.length;
        this.body = body;
        return this;
    }

    public ByteString build() {
        BufferedSink outputBuffer = new Buffer();
        try {
            outputBuffer.writeShort(1);
            outputBuffer.writeInt(HEADER_LENGTH);
            // The written length comes from body.length, not from header.bodySize.
            outputBuffer.writeInt(body.length);
            outputBuffer.writeInt(header.messageId); //ack
            outputBuffer.writeInt(header.command);
            outputBuffer.write(body);
        } catch (IOException e) {
            Logger.tag(TAG).debug(e, "Error while buffered");
        }

        // Drains the local buffer into an immutable ByteString, so each call builds a new frame.
        return outputBuffer.buffer().readByteString();
    }

    @Override
    public String toString() {
        return "WebSocketRequest{"
               + "header=" + header
               + ", body=" + new String(body)
               + '}';
    }
}
