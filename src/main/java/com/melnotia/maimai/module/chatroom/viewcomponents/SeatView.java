package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.chatroom.widge.ChatGuestSeatView;
import com.melnotia.maimai.module.chatroom.widge.ChatHostSeatView;
import com.melnotia.maimai.module.expression.ExpressionItem;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

/**
 * The room's seats: the owner's seat (index -1) and the eight guest seats (0-7). Each seat widget
 * draws itself from the room info; this view routes room-wide updates to the right seat.
 */
public class SeatView extends VoiceChatView {

    private static final int[] GUEST_SEAT_IDS = {R.id.seat_0, R.id.seat_1, R.id.seat_2, R.id.seat_3,
            R.id.seat_4, R.id.seat_5, R.id.seat_6, R.id.seat_7};

    private ChatHostSeatView hostSeat;
    private final ChatGuestSeatView[] guestSeats = new ChatGuestSeatView[GUEST_SEAT_IDS.length];

    public SeatView(Context context) {
        super(context);
    }

    public SeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_seatview;
    }

    @Override
    public void init() {
        hostSeat = findViewById(R.id.seat_host);
        for (int i = 0; i < GUEST_SEAT_IDS.length; i++) {
            guestSeats[i] = findViewById(GUEST_SEAT_IDS[i]);
        }
    }

    /**
     * The seat widget of an index: -1 is the owner's seat, 0-7 the guests'; null otherwise.
     */
    private ChatGuestSeatView seatAt(int index) {
        if (index == ChatGuestSeatView.SEAT_INDEX_MINE) {
            return hostSeat;
        }
        if (index >= 0 && index < guestSeats.length) {
            return guestSeats[index];
        }
        return null;
    }

    /**
     * The seat whose occupant has this uid, or null.
     */
    private ChatGuestSeatView seatOf(long uid) {
        if (hostSeat != null && hostSeat.getCurrentSeatUserId() == uid) {
            return hostSeat;
        }
        for (ChatGuestSeatView seat : guestSeats) {
            if (seat != null && seat.getCurrentSeatUserId() == uid) {
                return seat;
            }
        }
        return null;
    }

    public void setHostSeatInfo(RoomInfo info) {
        if (info != null && hostSeat != null) {
            hostSeat.setRoomInfo(info);
        }
    }

    public void setSeatInfo(RoomInfo info) {
        if (info == null) {
            return;
        }
        for (ChatGuestSeatView seat : guestSeats) {
            if (seat != null) {
                seat.setRoomInfo(info);
            }
        }
    }

    /**
     * Redraws every seat from the room info.
     */
    public void updateUser(RoomInfo info) {
        setHostSeatInfo(info);
        setSeatInfo(info);
    }

    /**
     * Redraws the seat of this user (the owner's seat when isOwner) from the cached room.
     */
    public void updateUser(long uid, boolean isOwner) {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (info == null) {
            return;
        }
        ChatGuestSeatView seat = isOwner ? hostSeat : seatOf(uid);
        if (seat != null) {
            seat.setRoomInfo(info);
        }
    }

    public void setMicState(int index) {
        ChatGuestSeatView seat = seatAt(index);
        if (seat != null) {
            seat.refreshMicState();
        }
    }

    /**
     * A music file finished loading: the seats redraw, so the music seat shows it.
     */
    public void onMixFileLoaded(String file) {
        if (hostSeat != null) {
            hostSeat.refreshSeat();
        }
        for (ChatGuestSeatView seat : guestSeats) {
            if (seat != null) {
                seat.refreshSeat();
            }
        }
    }

    public void playMagicEffect(long uid, String url) {
        ChatGuestSeatView seat = seatOf(uid);
        if (seat != null) {
            seat.loadSvga(url);
        }
    }

    public void showEmotion(int index, ExpressionItem expression) {
        ChatGuestSeatView seat = seatAt(index);
        if (seat != null) {
            seat.playExpression(expression);
        }
    }

    public void showRandomEmotion(int index, ExpressionItem expression, int randNum) {
        ChatGuestSeatView seat = seatAt(index);
        if (seat != null && expression != null) {
            seat.playExpressionFrame(expression, randNum);
        }
    }

    /**
     * The relation to the owner changed: the owner's seat redraws.
     */
    public void updateHostRelation(long uid, boolean enabled) {
        if (hostSeat != null) {
            hostSeat.refreshSeat();
        }
    }

    /**
     * The relation to a seated user changed: that user's seat redraws.
     */
    public void updateSeatRelation(long uid, boolean enabled) {
        ChatGuestSeatView seat = seatOf(uid);
        if (seat != null) {
            seat.refreshSeat();
        }
    }
}
