/*
 * A notify holding a single svgaUrl string.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class MushRoomPlayNotify implements Serializable {
    public String svgaUrl;
}
