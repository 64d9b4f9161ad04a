/*
 * Pairs a SeatLightWave value with the uid of the user it belongs to.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.SeatLightWave;
import java.io.Serializable;

public class UpdateSeatLightWaveNotify implements Serializable {
    public SeatLightWave seatLightWave;
    public long uid;
}
