// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * One item of an item list, under the shrunk name the app uses: its text and the id the app gave it.
 */
public class u2bb_2 {
    private final String text;
    private final int id;

    public u2bb_2(String text, int id) {
        this.text = text;
        this.id = id;
    }

    /** An item that carries only its text; its id is 0. */
    public static u2bb_2 ʻ(String text) {
        return new u2bb_2(text, 0);
    }

    /** The id given at construction. */
    public int ʻ() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
