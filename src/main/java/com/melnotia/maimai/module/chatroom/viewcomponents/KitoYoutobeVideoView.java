package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.chatroom.youtobevideo.YoutubeVideoController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * The video room's stage: the YouTube player (made the first time it is asked for), the custom
 * player controls over it, and the default, choose and finish panels the video controller shows.
 * The controller drives the stage while the room is a video room.
 */
public class KitoYoutobeVideoView extends VoiceChatView {

    /** Room type of a video room. */
    private static final int ROOM_TYPE_VIDEO = 22;

    private FrameLayout playerContainer;
    private YouTubePlayerView playerView;
    private View customPlayerUi;
    private View defaultView;
    private View chooseContainer;
    private View finishContainer;
    private View initButton;
    private BaseFragment fragment;
    private boolean playing;
    private final YoutubeVideoController controller = new YoutubeVideoController();

    public KitoYoutobeVideoView(Context context) {
        super(context);
    }

    public KitoYoutobeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KitoYoutobeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_videoview;
    }

    @Override
    public void init() {
        playerContainer = findViewById(R.id.video_player);
        customPlayerUi = findViewById(R.id.video_custom_ui);
        defaultView = findViewById(R.id.video_default);
        chooseContainer = findViewById(R.id.video_choose);
        finishContainer = findViewById(R.id.video_finish);
        initButton = findViewById(R.id.init_but);
    }

    /**
     * Remembers the room fragment that hosts the stage.
     */
    public void setup(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows the stage with its default panel until a video is chosen, and starts the controller
     * (once; it stays until the room closes).
     */
    public void startPlayer() {
        if (playing) {
            return;
        }
        playing = fragment != null;
        showDefaultView();
        if (playing) {
            controller.init(fragment.getActivity(), fragment, this);
        }
    }

    public YouTubePlayerView getYoutobeVideoView() {
        if (playerView == null) {
            playerView = new YouTubePlayerView(getContext());
            playerContainer.addView(playerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return playerView;
    }

    public View getCustomPlayerUi() {
        return customPlayerUi;
    }

    public View getChooseContainer() {
        return chooseContainer;
    }

    public View getFinishContainer() {
        return finishContainer;
    }

    public View getInitButton() {
        return initButton;
    }

    public void showDefaultView() {
        defaultView.setVisibility(VISIBLE);
    }

    public void hideDefaultView() {
        defaultView.setVisibility(GONE);
    }

    /**
     * The room stopped being a video room: the stage closes and its player is released.
     */
    public void closeRoom() {
        playing = false;
        // the controller releases the player
        controller.release();
        if (playerView != null) {
            playerContainer.removeView(playerView);
            playerView = null;
        }
        chooseContainer.setVisibility(GONE);
        finishContainer.setVisibility(GONE);
        showDefaultView();
    }

    public void onRoomTypeChanged(int roomType) {
        if (roomType != ROOM_TYPE_VIDEO && playing) {
            closeRoom();
        }
    }

    /**
     * Back closes an open choose panel first; otherwise it is not handled here.
     */
    public boolean handleBackPressed() {
        if (controller.onBackPressed()) {
            return true;
        }
        if (chooseContainer.getVisibility() == VISIBLE) {
            chooseContainer.setVisibility(GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onHostDestroy() {
        controller.release();
        playerView = null;
    }
}
