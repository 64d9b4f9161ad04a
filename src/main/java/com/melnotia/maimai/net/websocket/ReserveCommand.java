package com.melnotia.maimai.net.websocket;

/**
 * The frame commands of the IM socket (the header's command field).
 */
public enum ReserveCommand {
    PING(1),
    PONG(2),
    SUBSCRIBE(3),
    SUBSCRIBE_ACK(4),
    UNSUBSCRIBE(5),
    NOTIFY(6),
    NOTIFY_ACK(7),
    POLLING(8),
    POLLING_ACK(9),
    FORCE_LOGOUT(10),
    CHAT_NOTIFY(11),
    CHAT_NOTIFY_ACK(12);

    private final int command;

    ReserveCommand(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
