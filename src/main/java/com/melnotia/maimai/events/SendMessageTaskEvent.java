package com.melnotia.maimai.events;

/**
 * Declares no members; only its type carries meaning (posted by the send-message task from a
 * room's task list).
 */
public class SendMessageTaskEvent {
}
