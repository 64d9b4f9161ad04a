package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.events.VoiceRoomEvents;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel;
import com.melnotia.maimai.module.chatroom.dialog.BarrageMoreDialog;
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;

/**
 * The room's bottom bar: open the chat input, switch one's own mic on and off while seated, open
 * the gift panel, the room's games (the list the room's game config gives, shown once it has
 * come) and the more menu, and a badge with the number of unread tasks and guide steps.
 */
public class BottomView extends VoiceChatView {

    /** Room states of RoomManagerUtils: 0 without a seat, 1 seated with the mic on, 2 mic off. */
    private static final int STATE_NO_SEAT = 0;
    private static final int STATE_MIC_ON = 1;
    private static final int STATE_MIC_OFF = 2;

    private TextView micView;
    private TextView unreadView;
    private TextView gameView;
    private ArrayList<RoomGameDialog.RoomGame> games = new ArrayList<>();
    /** The game whose icon turns in the games list (RoomGame type; 0 none). */
    private int rotateType;

    public BottomView(Context context) {
        super(context);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_bottom;
    }

    @Override
    public void init() {
        micView = findViewById(R.id.bottom_mic);
        unreadView = findViewById(R.id.bottom_unread);
        findViewById(R.id.bottom_chat).setOnClickListener(v -> {
            VoiceChatViewModel model = getViewModel();
            if (model != null) {
                model.isShowInput().onNext(true);
            }
        });
        findViewById(R.id.bottom_gift).setOnClickListener(v -> EventBusHelper.postMessage(new GameEvents.RoomUserEvent()));
        micView.setOnClickListener(v -> toggleMic());
        gameView = findViewById(R.id.bottom_game);
        gameView.setOnClickListener(v -> RoomGameDialog.Companion.show(fragmentManager(), games, rotateType));
        findViewById(R.id.bottom_more).setOnClickListener(v -> BarrageMoreDialog.Companion.show(fragmentManager()));
    }

    @Override
    public void loadData() {
        VoiceChatViewModel model = getViewModel();
        if (model == null) {
            return;
        }
        addDisposable(model.getRoomGames().subscribe(list -> {
            games = list;
            gameView.setVisibility(list.isEmpty() ? GONE : VISIBLE);
        }));
        addDisposable(model.getShowGame().subscribe(type -> rotateType = type));
    }

    private FragmentManager fragmentManager() {
        Activity activity = AppContext.getActivity(getContext());
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }

    /**
     * Switches the own mic. Off a seat this only tells the user to take one first.
     */
    private void toggleMic() {
        long roomId = RoomManagerUtils.getRoomId();
        int state = RoomManagerUtils.getRoomState(roomId).getState();
        if (state == STATE_NO_SEAT) {
            ToastUtils.showToast(R.string.take_mic_first);
            return;
        }
        if (state == STATE_MIC_ON) {
            RoomManagerUtils.setRoomState(roomId, STATE_MIC_OFF);
            EventBusHelper.postMessage(new ChatRoomEvents.RoomCodeEvent(ChatRoomManager.defaultMode));
        } else {
            RoomManagerUtils.setRoomState(roomId, STATE_MIC_ON);
            EventBusHelper.postMessage(new ChatRoomEvents.RoomCodeEvent(ChatRoomManager.mode));
        }
        EventBusHelper.postMessage(new RoomMessageWrappers.MicClosed());
        EventBusHelper.postMessage(new VoiceRoomEvents.UpdateMicState());
    }

    public void refresh() {
        refreshState();
    }

    /**
     * The mic button shows whether the own mic is on; it is dimmed off a seat.
     */
    public void refreshState() {
        int state = RoomManagerUtils.getCurrentRoomState().getState();
        micView.setSelected(state == STATE_MIC_ON);
        micView.setAlpha(state == STATE_NO_SEAT ? 0.5f : 1f);
    }

    public void onLayoutUpdated() {
        refreshState();
    }

    /**
     * A seat emotion was played; the mic state may have changed with the seat.
     */
    public void onSeatEmotionResult(GameEvents.SingleRandNotifyEvent event) {
        refreshState();
    }

    public void setUnreadMsg(int count) {
        unreadView.setText(String.valueOf(count));
        unreadView.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
