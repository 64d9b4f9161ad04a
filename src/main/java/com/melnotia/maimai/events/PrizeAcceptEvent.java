package com.melnotia.maimai.events;

/**
 * Asks the host task panel to accept the prize it offers.
 */
public class PrizeAcceptEvent {
}
