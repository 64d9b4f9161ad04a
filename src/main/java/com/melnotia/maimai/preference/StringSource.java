/*
 * Supplies a single string value on demand through getValue.
 */
package com.melnotia.maimai.preference;

public interface StringSource {
    String getValue();
}
