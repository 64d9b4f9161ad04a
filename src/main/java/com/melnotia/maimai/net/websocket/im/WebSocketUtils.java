/*
 * Static helpers that build the JSON bodies of outgoing instant-messaging commands (chat
 * acknowledgement, room subscribe/unsubscribe, notify acknowledgement, polling) and send them
 * through the shared WebSocketManager. None of them check the boolean from send, so a request made
 * before any login() is dropped without notice.
 */
package com.melnotia.maimai.net.websocket.im;

import com.melnotia.log.Logger;
import com.melnotia.maimai.net.websocket.NotifyResult;
import com.melnotia.maimai.net.websocket.ReserveCommand;
import com.melnotia.maimai.net.websocket.WebSocketRequest;
import com.melnotia.maimai.net.websocket.WebSocketResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketUtils {
    /**
     * Acknowledges a chat notification; the group id goes into the "position" field, not a "gid"
     * field.
     */
    public static void chatAck(long mid, String gid) {
        Logger.tag("MM-IM").info("[chatAck] mid=%s gid=%s", mid, gid);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", mid);
            jsonObject.put("position", gid);
        } catch (JSONException e) {
        }
        WebSocketRequest request = new WebSocketRequest()
                .setCommand(ReserveCommand.CHAT_NOTIFY_ACK.getCommand())
                .setBody(jsonObject.toString());
        WebSocketManager.getImManager().send(request);
    }

    /**
     * Same as the long overload, but mid is written as a JSON string instead of a number.
     */
    public static void chatAck(String mid, String gid) {
        Logger.tag("MM-IM").info("[chatAck] mid=%s gid=%s", mid, gid);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", mid);
            jsonObject.put("position", gid);
        } catch (JSONException e) {
        }
        WebSocketRequest request = new WebSocketRequest()
                .setCommand(ReserveCommand.CHAT_NOTIFY_ACK.getCommand())
                .setBody(jsonObject.toString());
        WebSocketManager.getImManager().send(request);
    }

    /**
     * Body holds roomId, password and seat; WebSocketManager passes -1 as seat when the user is
     * not in a reportable seat.
     */
    public static void subscribe(long roomId, String password, int seat) {
        Logger.tag("MM-IM").info("[subscribe] roomId=%s password=%s", roomId, "***");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
            jsonObject.put("password", password);
            jsonObject.put("seat", seat);
        } catch (JSONException e) {
        }
        WebSocketRequest request = new WebSocketRequest()
                .setCommand(ReserveCommand.SUBSCRIBE.getCommand())
                .setBody(jsonObject.toString());
        WebSocketManager.getImManager().send(request);
    }

    /**
     * Sends the command with no body and no room id.
     */
    public static void unsubscribe() {
        Logger.tag("MM-IM").info("[unsubscribe]");
        WebSocketRequest request = new WebSocketRequest()
                .setCommand(ReserveCommand.UNSUBSCRIBE.getCommand());
        WebSocketManager.getImManager().send(request);
    }

    /**
     * Reuses the incoming message's id as the request id so the reply can be matched, and echoes
     * its command as "r_cmd". "r_uri" is added only when a NotifyResult is given. Any error is
     * logged and not rethrown.
     */
    public static void ack(WebSocketResponse msg, NotifyResult notifyResult) {
        try {
            JSONObject json = new JSONObject();
            json.put("r_cmd", msg.header.command);
            if (notifyResult != null) {
                json.put("r_uri", notifyResult.uri);
            }
            json.put("timestamp", System.currentTimeMillis());
            WebSocketRequest request = new WebSocketRequest()
                    .setCommand(ReserveCommand.NOTIFY_ACK.getCommand())
                    .setMessageId(msg.header.messageId)
                    .setBody(json.toString());
            WebSocketManager.getImManager().send(request);
        } catch (Throwable t) {
            Logger.debug(t, "Error while buffered");
        }
    }

    /**
     * The caller supplies the message id, and uris is sent as the body unchanged, with no JSON
     * wrapping.
     */
    public static void polling(String uris, int messageId) {
        WebSocketRequest request = new WebSocketRequest().setMessageId(messageId)
                .setCommand(ReserveCommand.POLLING.getCommand())
                .setBody(uris);
        WebSocketManager.getImManager().send(request);
    }
}
