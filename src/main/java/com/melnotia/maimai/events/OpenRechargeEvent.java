package com.melnotia.maimai.events;

/**
 * Asks the home page to open the recharge page.
 */
public class OpenRechargeEvent {
}
