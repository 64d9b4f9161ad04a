/*
 * Integer room mode constants: default 0, first 1, second 2.
 */
package com.melnotia.maimai.module.chatroom.pojo;

public interface RoomModes {
    int MODE_DEFAULT = 0, MODE_FIRST = 1, MODE_SECOND = 2;

}
