/*
 * Notification with exactly the fields and behaviour of GameInfo, extended unchanged.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameInfo2Notify extends GameInfo {
}
