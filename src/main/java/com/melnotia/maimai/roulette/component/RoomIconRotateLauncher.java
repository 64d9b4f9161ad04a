/*
 * Sends a synchronous CC call to the AppComponent action AppRoomIconRotate, passing 4 under that
 * same key.
 */
package com.melnotia.maimai.roulette.component;

import com.billy.cc.core.component.CC;

public class RoomIconRotateLauncher {

    public static void launchRoomIconRotate() {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppRoomIconRotate")
                .addParam("AppRoomIconRotate", 4)
                .build().call();
    }
}
