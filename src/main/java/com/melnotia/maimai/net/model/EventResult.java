/*
 * Serializable key/value pair of strings. toString quotes both, so a null prints as 'null'.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class EventResult implements Serializable {

    public String key;

    public String value;

    @Override
    public String toString() {
        return "EventResult{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
