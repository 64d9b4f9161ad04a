/*
 * Plain nested holder classes that carry chat-room results and states as event objects, with
 * public mutable fields and no logic beyond one toString. Most pair a server response with a
 * Throwable or BaseException for the failure case, while others carry only a lock flag, a code,
 * seat info with a time, or nothing at all. The drawer fragment subscribes to CreateRoomEvent and
 * GetSubRoomListEvent and treats a null response as failure, so whoever builds these events
 * decides success by whether it fills the response.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;

public class ChatRoomEvents {
    /**
     * RoomJoinEvent and RoomLeaveEvent carry no data; the event type alone is the signal.
     */
    public static class RoomJoinEvent {}

    public static class RoomLeaveEvent {}

    /** 控制event */
    public static class RoomLockEvent {
        /** 锁状态 */
        public boolean locked;
    }

    public static class CreateRoomEvent {
        /**
         * There is no error field, so a failed creation can only be signalled by a null response,
         * which handleCreateRoom in the drawer fragment turns into a failure toast.
         */
        public CreateRoomEvent(CreateRoomRsp rsp) {
            response = rsp;
        }

        public CreateRoomRsp response;
    }

    public static class GetSubRoomListEvent {
        public GetSubRoomListRsp response;
        public Throwable error;

        /**
         * Either argument may be null; onGetSubRoomListEvent checks only response, so a null
         * response counts as failure whatever error holds.
         */
        public GetSubRoomListEvent(GetSubRoomListRsp response, Throwable error) {
            this.response = response;
            this.error = error;
        }
    }

    public static class SwitchSubRoomEvent {
        public SwitchSubRoomRsp response;
        public Throwable error;

        public SwitchSubRoomEvent(SwitchSubRoomRsp response, Throwable error) {
            this.response = response;
            this.error = error;
        }
    }

    public static class GetRoomInfoEvent {
        /**
         * Unlike its siblings, error here is typed BaseException rather than Throwable.
         */
        public GetRoomInfoEvent(GetRoomInfoRsp rsp, BaseException error) {
            response = rsp;
            this.error = error;
        }

        public GetRoomInfoRsp response;

        public BaseException error;

        @Override
        public String toString() {
            // Both fields are printed even when absent, e.g. "getRoomInfo{rsp=null, error=...}"
            // for a failed call.
            return "getRoomInfo{" +
                    "rsp=" + response +
                    ", error=" + error +
                    '}';
        }
    }

    public static class GetRoomUsersEvent {
        public GetRoomUsersEvent(GetRoomUsersRsp rsp, Throwable error) {
            response = rsp;
            this.error = error;
        }

        public GetRoomUsersRsp response;

        public Throwable error;
    }

    public static class EditRoomDescEvent {
        public EditRoomDescRsp response;
        public Throwable error;
        public int code;

        /**
         * code is stored as given, separate from any code inside the response.
         */
        public EditRoomDescEvent(EditRoomDescRsp rsp, Throwable error, int code) {
            response = rsp;
            this.error = error;
            this.code = code;
        }
    }

    /**
     * Carries no data; the type alone is the signal.
     */
    public static class EmptyRoomEvent {
        public EmptyRoomEvent() {
        }


    }

    public static class EditPhotoListEvent {
        public EditPhotoListEvent(EditPhotoListRsp rsp, Throwable error) {
            response = rsp;
            this.error = error;
        }

        public EditPhotoListRsp response;

        public Throwable error;
    }

    public static class SwitchRoomLockEvent {

        public SwitchRoomLockRsp response;
        public Throwable error;

        public SwitchRoomLockEvent(SwitchRoomLockRsp response, Throwable error) {

            this.response = response;
            this.error = error;
        }
    }

    public static class RoomEventStub {}

    /** Posted before the mix player is opened from the room. */
    public static class PlayMixEvent {}

    public static class RoomCodeEvent {
        public int code;

        public RoomCodeEvent(int code) {
            this.code = code;
        }
    }

    public static class RoomSeatEvent {
        /** 麦位状态 */
        public RoomSeatInfo info;

        public long time;

        /**
         * The time is stored as given alongside the seat info; nothing here checks or converts it.
         */
        public RoomSeatEvent(RoomSeatInfo info, long time) {
            this.info = info;
            this.time = time;
        }
    }


    /** 通用的用于传递状态Flag的Event*/
    public static class RoomFlagState {
        public RoomFlagState(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * The one-argument constructor leaves mode at its default of 0.
         */
        public RoomFlagState(boolean enabled, int mode){
            this.enabled = enabled;
            this.mode = mode;
        }
        public boolean enabled;
        public int mode;
    }
}
