package com.melnotia.maimai.ui.widget.floatWindow;

import com.melnotia.maimai.net.model.SeatLightWave;

/**
 * The app moving between foreground and background, for the room float window.
 */
public class FloatWindowEvents {

    /**
     * An activity of the app was started.
     */
    public static class AppForeground {
    }

    /**
     * No activity of the app is started any more while the user is in a room: the room's cover,
     * name, number of users, number and owner.
     */
    public static class AppBackground {
        public String avatar;
        public String name;
        public int userNum;
        public long roomNo;
        public long roomUid;
        public SeatLightWave seatLightWave;

        public AppBackground(String avatar, String name, int userNum, long roomNo, long roomUid, SeatLightWave seatLightWave) {
            this.avatar = avatar;
            this.name = name;
            this.userNum = userNum;
            this.roomNo = roomNo;
            this.roomUid = roomUid;
            this.seatLightWave = seatLightWave;
        }
    }
}
