package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

/**
 * A playing card dealt in baijia: its suit (color) and rank (number, 1 to 13). Its picture is the
 * drawable named bj&lt;color&gt;&lt;number&gt;.
 */
public class BaijiaCard implements Serializable {
    public int color;
    public int number;
}
