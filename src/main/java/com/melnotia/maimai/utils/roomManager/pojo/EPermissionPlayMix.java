package com.melnotia.maimai.utils.roomManager.pojo;

/**
 * Whether the signed-in user may play background music in the room, and why not.
 */
public enum EPermissionPlayMix {
    /** may play */
    EPermission_Play_Mix_CanPlay,
    /** needs to be on a seat first */
    EPermission_Play_Mix_No_NoSeat,
    /** the seat is not a music seat */
    EPermission_Play_Mix_No_SeatMusic,
    /** not in a room */
    EPermission_PlayMix_No_Other
}
