/*
 * Notification carrying a list of integer icon values; it does not implement Serializable.
 */
package com.melnotia.maimai.net.model.jce;

import java.util.List;

public class InteractNotify {
    public List<Integer> iconList;
}
