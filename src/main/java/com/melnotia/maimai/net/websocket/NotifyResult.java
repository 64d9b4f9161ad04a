package com.melnotia.maimai.net.websocket;

/**
 * Body of a NOTIFY / CHAT_NOTIFY frame: the notify uri and its payload, a JSON text that is parsed
 * into the class registered for the uri.
 */
public class NotifyResult {
    public long uri;
    public String command;

    @Override
    public String toString() {
        return "NotifyResult{uri=" + uri + ", command=" + command + '}';
    }
}
