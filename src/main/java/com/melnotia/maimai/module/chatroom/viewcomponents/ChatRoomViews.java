/*
 * Holds one public reference per chat room view layer, from seats and gifts to the video view, so
 * callers can reach each layer through a single object.
 */
package com.melnotia.maimai.module.chatroom.viewcomponents;

public class ChatRoomViews{
    public SeatView seat;
    public BottomView bottom;
    public GiftView gift;
    public InputView input;
    public MessageView message;
    public HeaderView header;
    public OverlapView overlap;
    public TopView top;
    public SingView sing;
    /**
     * 视频播放-展示VIEW
     */
    public KitoYoutobeVideoView video;
}
