/*
 * Six integer type constants numbered 1 through 6, with no behavior attached.
 */
package com.melnotia.maimai;

public class ItemType {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
}
