/*
 * A notify with a single uid field.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Room list element: id, name, user count and lock flag.
 */
public class RegimentEnterNotify implements Serializable {
    public long uid;
}
