package com.melnotia.maimai.events;

/**
 * Asks the host task panel to load its prize list again.
 */
public class PrizeListRefreshEvent {
}
