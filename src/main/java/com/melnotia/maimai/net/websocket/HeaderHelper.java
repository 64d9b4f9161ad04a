/*
 * Writes an 18-byte frame header followed by an optional body into a fresh okio Buffer, and
 * returns that buffer for the caller to send or read.
 */
package com.melnotia.maimai.net.websocket;

import com.melnotia.log.Logger;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

public class HeaderHelper {
    private static final String TAG = "HeaderHelper";
    /**
     * Matches the header written below, one short plus four ints: 2 + 4 × 4 = 18 bytes.
     */
    private static final int HEADER_LENGTH = 18;

    public static BufferedSink bufferedSink(int messageId, int command, byte[] bodyBytes) {
        BufferedSink outputBuffer = new Buffer();
        boolean noBody = bodyBytes == null;
        try {
            outputBuffer.writeShort(1);
            outputBuffer.writeInt(HEADER_LENGTH);
            // A null body is written as length 0, and no body bytes follow.
            outputBuffer.writeInt(noBody ? 0 : bodyBytes.length);
            outputBuffer.writeInt(messageId); //ack
            outputBuffer.writeInt(command);
            if (!noBody) {
                outputBuffer.write(bodyBytes);
            }
        } catch (IOException e) {
            Logger.tag(TAG).debug(e, "Error while buffered");
        }
        return outputBuffer;
    }
}
