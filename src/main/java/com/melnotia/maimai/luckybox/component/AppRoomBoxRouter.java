/*
 * Sends synchronous CC calls to the component named AppComponent to show or hide the room box and
 * to rotate the room icon, discarding each result.
 */
package com.melnotia.maimai.luckybox.component;

import com.billy.cc.core.component.CC;

/**
 *
 * 房间框
 */
public class AppRoomBoxRouter {

    public static void setRoomBoxVisible(boolean visible) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppRoomBox")
                .addParam("AppRoomBox", visible)
                .build()
                .call();
    }

    public static void rotateRoomIcon(){
        // The parameter key repeats the action name, and the value is always 1.
        CC.obtainBuilder("AppComponent")
                .setActionName("AppRoomIconRotate")
                .addParam("AppRoomIconRotate", 1)
                .build()
                .call();
    }
}
