package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * The room's chat was reset after a reconnect: only system messages are kept. Carries no fields the
 * app reads.
 */
public class ClearChatRoomNotify implements Serializable {
}
