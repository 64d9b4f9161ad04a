/*
 * A garage page that holds a list of cars and a total count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class ZoneGarage implements Serializable {
    public List<ZoneGarageCar> list;
    public int total;
}
