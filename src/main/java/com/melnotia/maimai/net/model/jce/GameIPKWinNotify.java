/*
 * Win notification reusing every GameWinNotify field; toString output is labelled GameWinNotify.
 */
package com.melnotia.maimai.net.model.jce;

public class GameIPKWinNotify extends GameWinNotify {
    public String toString() {
        return super.toString();
    }
}
