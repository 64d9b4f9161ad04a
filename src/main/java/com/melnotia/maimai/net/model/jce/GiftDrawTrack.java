/*
 * Serializable drawn gift path: a ratio plus a list of Android PointF points.
 */
package com.melnotia.maimai.net.model.jce;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.List;

public class GiftDrawTrack implements Serializable {
    public float ratio;
    public List<PointF> trackList;
}
