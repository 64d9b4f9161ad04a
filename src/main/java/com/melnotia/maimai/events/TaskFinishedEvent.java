package com.melnotia.maimai.events;

/**
 * Declares no members; sent when a task's reward has been claimed.
 */
public class TaskFinishedEvent {
}
