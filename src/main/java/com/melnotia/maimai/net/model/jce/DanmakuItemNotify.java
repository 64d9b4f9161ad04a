/*
 * Reuses DanmakuItem unchanged as a notification type, adding no fields.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.DanmakuItem;

import java.io.Serializable;

public class DanmakuItemNotify extends DanmakuItem implements Serializable {
}
