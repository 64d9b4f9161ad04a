/*
 * Holds a single shared integer default, set to 1.
 */
package com.melnotia.maimai;

public interface Defaults {

    int DEFAULT_VALUE = 1;
}
