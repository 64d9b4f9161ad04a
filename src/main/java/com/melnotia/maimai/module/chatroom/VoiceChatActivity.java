/*
 * A voice chat room screen that pages vertically through rooms. An endless pager reports each
 * settled page to onRoomPageSelected, which takes the next or previous room id fetched earlier,
 * moves the single shared chat fragment into that page, and asks the server for the new
 * neighbours. The side drawers host lazily created fragments for the room's users and its
 * sub-rooms. Room callbacks from RoomInfoManager are passed on to the chat fragment, and photo
 * uploads are routed by request code. The stopped flag, set in onStop and onSaveInstanceState,
 * blocks back handling, key events, drawer loading and room switching.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ImageUploadedEvent;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.events.ChatInputVisibilityEvent;
import com.melnotia.maimai.events.GameVisibilityEvent;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.launch.rewards.NewUserRewardManager;
import com.melnotia.maimai.module.notify.RoomNotifier;
import com.melnotia.maimai.module.opencall.BaseChatActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.room.RandomPair;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.VerticalViewPager;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 语音聊天房间的activity，页面结构使用drawerLayout，viewPager实现，
 */
public class VoiceChatActivity extends BaseChatActivity implements VoiceChatCallback, CancelAdapt {

    public static final String TAG = "ChatRoomFastActivity";

    /**
     * Intent extra key that clearActionExtra removes from the current intent.
     */
    public static final String ACTION_TYPE_KEY = "ActionType";

    private DrawerLayout drawerLayout;

    private VoiceChatLeftDrawerFragment leftDrawerFragment;

    private VoiceChatRightDrawerFragment rightDrawerFragment;

    private VerticalViewPager viewPager;

    private View currentView;

    /**
     * All three start equal to the intent's room id in initFromIntent; next and pre are replaced
     * only by a neighbour response, so until one arrives a swipe reopens the same room.
     */
    private long currentRoomId, nextRoomId, preRoomId;

    private VoiceChatViewModel viewModel;

    private ChatRoomPagerAdapter pagerAdapter;

    private Handler mainHandler;

    private VoiceChatFragment chatFragment = VoiceChatFragment.newInstance();

    private FrameLayout overlapLayout;

    /**
     * Pager position where the chat fragment was last placed; -1 until the first page is handled,
     * which makes onRoomPageSelected keep the intent's room id and skip leaving a room.
     */
    private int currentPosition = -1;

    /**
     * Latest selected pager position, written by onPageSelected and read when the pager goes idle
     * and by loadNeighborRooms for the pages at plus and minus one.
     */
    private int pagerPosition = -1;

    /**
     * Sent with each neighbour request; set to true after a failed or empty response and back to
     * false after a response that carries data.
     */
    private boolean refreshCache = false;

    /**
     * Server-side list positions that pair with the room ids above; currentRoomPos is sent back in
     * the neighbour request.
     */
    private int currentRoomPos = -1, nextRoomPos = -1, preRoomPos = -1;

    /**
     * True between onStop or onSaveInstanceState and the next onStart or onResume.
     */
    private boolean stopped = false;
    /**
     * Each flag is set by its own event; if any of them is true, paging between rooms is disabled.
     */
    private boolean gameVisible = false, barrageVisible = false, seatVisible = false;
    /**
     * Whether the last page change went to a higher position; it picks the next or the previous
     * room and the sign of the request step.
     */
    private boolean movingForward = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_chat;
    }

    @Override
    public boolean useImmersionMode() {
        // The status bar settings are applied here, and the method returns false.
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setDarkMode(this, false);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation from saved state the activity finishes at once, but the rest of
        // onCreate still runs.
        if (savedInstanceState != null) {
            finish();
        }
        initFromIntent(getIntent());
        findViews();
        setupDrawerListener();
        initViewPager();
        initReserved();
        initTakePhoto();
        subscribeViewModel();
    }

    @Subscribe
    public void onGameVisibilityEvent(GameVisibilityEvent event) {
        gameVisible = event.enabled;
        updateScrollEnabled();
    }

    @Subscribe
    public void onBarrageVisibilityEvent(ChatInputVisibilityEvent event) {
        barrageVisible = event.enabled;
        updateScrollEnabled();
    }

    @Subscribe
    public void onSeatVisibilityEvent(MySeatChangedEvent event) {
        seatVisible = event.enabled;
        updateScrollEnabled();
    }

    private void updateScrollEnabled() {
        // Paging stays on only while all three flags are false; for example, a visible game with
        // the input and seat hidden gives setCanScroll(false).
        if (gameVisible || barrageVisible || seatVisible) {
            updateWakeLock(false);
        } else {
            updateWakeLock(true);
        }
    }

    public void updateWakeLock(boolean enabled) {
        // Only toggles whether the vertical pager can scroll.
        viewPager.setCanScroll(enabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The joining id and pending action are reset, callbacks are detached, and all queued
        // handler tasks are dropped, including the five-minute neighbour refresh.
        AppState.joiningRoomId = 0L;
        RoomInfoManager.getInstance().detach(this);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        AppState.pendingRoomAction = 0;
    }

    @Override
    public void finish() {
        AppState.inRoomPage = false;
        // The room is left here only when owner info is missing or its uid is 0; in every case
        // inRoomPage is cleared first.
        if (AppState.roomInfo.tOwnerInfo == null || AppState.roomInfo.tOwnerInfo.lUid == 0L) {
            AppState.inRoomPage = false;
            ChatRoomLauncher.leaveRoom(currentRoomId);
        }
        super.finish();
    }

    @Override
    protected void onBackButtonClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while stopped. Otherwise an open left drawer closes first, then an open
        // right drawer, then each BaseFragment in turn may consume the press, and the first one
        // that returns true ends the handling.
        if (stopped) {
            return;
        }
        if (isLeftDrawerOpen()) {
            closeLeftDrawer();
        } else if (isRightDrawerOpen()) {
            closeRightDrawer();
        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        if (((BaseFragment) fragment).onBackPressed()) {
                            return;
                        }
                    }
                }
            }
            super.onBackPressed();
        }
    }

    public void lockDrawer(int lockMode, int edgeGravity) {
        drawerLayout.setDrawerLockMode(lockMode, edgeGravity);
    }

    private boolean isLeftDrawerOpen() {
        if (drawerLayout == null) {
            return false;
        }
        // The drawer view is looked up by id on every call.
        return drawerLayout.isDrawerOpen(findViewById(R.id.voice_chat_content_left_drawer));
    }

    private boolean isRightDrawerOpen() {
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(findViewById(R.id.voice_chat_content_right_drawer));
    }

    public void openLeftDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void openRightDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    public void closeLeftDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void closeRightDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears room notifications and shows the floating reward over the overlap layout; onPause
        // hides it again.
        RoomNotifier.cleanRoomNotify();
        stopped = false;
        NewUserRewardManager.getInstance().showFloating(overlapLayout, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NewUserRewardManager.getInstance().hideFloating(overlapLayout, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows every key event while stopped.
        if (stopped) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void subscribeViewModel() {
        // Registers for the room callbacks below; onDestroy detaches.
        RoomInfoManager.getInstance().attach((VoiceChatCallback) this);
        if (viewModel != null) {
            // Each value from the view model's finish-room stream runs onSeatsRefreshed, which
            // resets the joining room id.
            viewModel.getFinishRoom().subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    onSeatsRefreshed();
                }
            });
        }
    }

    private void initTakePhoto() {
        setResultListener(new TakePhotoActivity.PhotoResultListener() {
            @Override
            public void onPhotoTaken(int requestCode, String path) {
                // The progress shown here is dismissed in onUploadFailed or onUploadSuccess.
                showProgress();
            }

            @Override
            public void onTakeFailed(int requestCode) {

            }

            @Override
            public void onUploadFailed(int requestCode, String path) {
                dismissProgress();
                ToastUtils.showToast(R.string.failed);
                // The chat input is refreshed on failure as well as after a message is sent.
                chatFragment.refreshInput();
            }

            @Override
            public void onUploadSuccess(int requestCode, String path, String url) {
                // 1002 publishes a chat image URL, 1008 publishes a room profile URL, and 1003
                // sends the URL straight as a room message. ImageUploadedEvent is posted for every code.
                if (requestCode == 1002) {
                    if (viewModel != null) {
                        // Request 1002 feeds the URL to the room background subject, when a view
                        // model exists.
                        viewModel.getUpdateRoomBG().onNext(url);
                    }
                } else if (requestCode == 1008) {
                    if (viewModel != null) {
                        viewModel.getUpdateRoomCover().onNext(url);
                    }
                } else if (requestCode == 1003) {
                    // The uploaded URL is sent as a room message with type 1.
                    ChatRoomManager.getInstance().sendRoomMessage(url, 1);
                    chatFragment.refreshInput();
                }
                EventBusHelper.postMessage(new ImageUploadedEvent(url));
                dismissProgress();
            }
        });

    }

    public void pickFromGallery() {
        // A new image file is created and its parent directories are made when absent. The crop
        // uses request 1003, so the uploaded URL is sent as a room message in onUploadSuccess.
        File imgFile = TakePhotoHelper.newImageFile();
        if (!imgFile.getParentFile().exists()) {
            imgFile.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(imgFile);
        TakePhotoHelper.configCompress(getTakePhoto(1003));
        getTakePhoto(1003).onPickFromGalleryWithCrop(uri, TakePhotoHelper.buildCropOptions(1003));
    }

    public void pickFromCamera() {
        // Same as pickFromGallery, but the image comes from the camera; the result also arrives
        // under request 1003.
        File imgFile = TakePhotoHelper.newImageFile();
        if (!imgFile.getParentFile().exists()) {
            imgFile.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(imgFile);
        TakePhotoHelper.configCompress(getTakePhoto(1003));
        getTakePhoto(1003).onPickFromCaptureWithCrop(uri, TakePhotoHelper.buildCropOptions(1003));
    }

    /** Lets the user take or pick the room cover; the upload (request 1008) goes to the cover subject. */
    public void pickCover() {
        showTakePhotoDialog(1008);
    }

    /** Leaves the room shown here and closes the screen. */
    public void leaveRoomAndFinish() {
        // Leaves the room, resets the joining id, then finishes.
        leaveCurrentRoom();
        finish();
    }

    private void initViewPager() {
        // The adapter reports Integer.MAX_VALUE pages, and an offscreen limit of 1 keeps one page
        // on each side, which loadNeighborRooms fills with background images.
        pagerAdapter = new ChatRoomPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        // The pager starts at 2^30, near the middle of its range, so both directions have about a
        // billion pages.
        pagerPosition = 1073741824;
        viewPager.setCurrentItem(pagerPosition);
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the position; room switching waits for the idle state.
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles, the posted task fetches the adapter's view for the
                // latest position. That view may be null if the page isn't instantiated, and
                // switchToRoom then returns early.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = pagerAdapter.getViewAt(pagerPosition);
                            onRoomPageSelected(view, pagerPosition);
                        }
                    });
                }
            }
        };
        // A synthetic idle event, queued on the pager, makes the first page load the intent's room
        // while currentPosition is still -1.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }
        });
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A missing extra gives 0. A different id re-reads the intent and moves the chat fragment
        // into the current page for that room; the same id only reloads the room info.
        final long roomId = intent.getLongExtra("roomId", 0);
        if (roomId != currentRoomId) {
            initFromIntent(intent);
            switchToRoom(currentRoomId, pagerPosition, currentView, false);
        } else {
            chatFragment.loadRoomInfo();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Marking the activity stopped here makes later room switches and drawer loads return
        // early. An IllegalStateException from the superclass is caught and printed.
        stopped = true;
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initFromIntent(Intent intent) {
        // ViewModelProviders returns the same view model instance for this activity each time.
        viewModel = ViewModelProviders.of(this).get(VoiceChatViewModel.class);
        if (intent != null) {
            currentRoomId = intent.getLongExtra("roomId", 0);
        }
        // Both neighbours start as the current room; for example, roomId 42 gives pre = next = 42
        // until a neighbour response arrives.
        preRoomId = currentRoomId;
        nextRoomId = preRoomId;
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        stopped = false;
        AppState.inRoomPage = true;

        // Asks for the floating window to close while the room page is open.
        sendMessage(new FloatMessages.FloatCloseMessage());
    }

    private void findViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.voice_chat_drawer);

        viewPager = (VerticalViewPager) findViewById(R.id.vertical_viewpager);
        overlapLayout = (FrameLayout) findViewById(R.id.overlap);
    }

    private void setupDrawerListener() {
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Each drawer fragment is created on first open and given the current room id on
                // every open. It is added the first time; on later opens it is shown and its list
                // is reloaded explicitly.
                if (stopped) {
                    return;
                }
                Logger.debug("==onDrawerOpened==");
                if (drawerView.getId() == R.id.voice_chat_content_left_drawer) {
                    if (leftDrawerFragment == null) {
                        leftDrawerFragment = VoiceChatLeftDrawerFragment.newInstance();
                    }

                    leftDrawerFragment.setRoomId(currentRoomId);

                    if (getSupportFragmentManager().getFragments().contains(leftDrawerFragment)) {
                        getSupportFragmentManager().beginTransaction().show(leftDrawerFragment).commitAllowingStateLoss();
                        leftDrawerFragment.loadRoomUsers();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.voice_chat_content_left_drawer, leftDrawerFragment).commitAllowingStateLoss();
                    }
                } else {
                    if (rightDrawerFragment == null) {
                        rightDrawerFragment = VoiceChatRightDrawerFragment.newInstance();
                    }
                    rightDrawerFragment.setCurrentRoomId(currentRoomId);

                    if (getSupportFragmentManager().getFragments().contains(rightDrawerFragment)) {
                        getSupportFragmentManager().beginTransaction().show(rightDrawerFragment).commitAllowingStateLoss();
                        rightDrawerFragment.loadSubRoomList();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.voice_chat_content_right_drawer, rightDrawerFragment).commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.debug("==onDrawerClosed==");

            }
        });
    }

    public void updateBackground(String imgUrl) {
        // The map is keyed by AppState.currentRoomId, which switchToRoom sets to the room id. An
        // empty URL is still stored.
        AppState.roomBgs.get().put(AppState.currentRoomId, imgUrl);
        // The background loads only for a non-empty URL and when a page view is current.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (currentView != null) {
                ImageView imgBg = currentView.findViewById(R.id.chat_room_bg);
                GlideUtils.loadImage(this, imgBg, imgUrl);
            }
        }
    }

    public void onRoomPageSelected(View view, int position) {
        // Example: from 1073741824 to 1073741825 gives movingForward true and takes nextRoomId; a
        // swipe back takes preRoomId. On the first call the intent's id is kept and no room is
        // left.
        if (position != currentPosition) {
            if (currentPosition != -1) {
                LiveRoomManager.getInstance().leaveRoom();
            }
            movingForward = position > currentPosition;
            if (currentPosition != -1) {
                if (movingForward) {
                    currentRoomId = nextRoomId;
                    currentRoomPos = nextRoomPos;
                } else {
                    currentRoomId = preRoomId;
                    currentRoomPos = preRoomPos;
                }
            }
            currentView = view;
            AppState.currentRoomId = currentRoomId;
            // Applies the cached background for the room, if there is one, before the chat
            // fragment is moved.
            updateBackground(AppState.roomBgs.get().get(currentRoomId));
            // Runs before currentPosition is updated, so on the first call loadNeighborRooms sees
            // -1 and requests with step 1.
            loadNeighborRooms();
            switchToRoom(currentRoomId, position, view, true);
            currentPosition = position;
        }
    }

    private void clearActionExtra() {
        if (getIntent() != null && getIntent().hasExtra(ACTION_TYPE_KEY)) {
            getIntent().removeExtra(ACTION_TYPE_KEY);
        }
    }

    /**
     * 切换房间：把聊天fragment放到当前页面，并每5分钟刷新前后房间数据
     */
    private void switchToRoom(long roomId, int position, View view, boolean updateChatRoom) {
        // Nothing happens without a page view, while stopped, or once the fragment manager is
        // destroyed or has saved state.
        if (view == null) {
            return;
        }
        if (stopped) {
            return;
        }

        if (getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed() || getSupportFragmentManager().isStateSaved()) {
            return; // activity has save instance state
        }

        // Both AppState fields receive the room id. updateBackground keys AppState.roomBgs by
        // currentRoomId, while onDestroy and onSeatsRefreshed reset joiningRoomId to 0.
        currentRoomId = roomId;
        AppState.currentRoomId = roomId;
        AppState.joiningRoomId = currentRoomId;

        // The shared chat fragment is first removed from its old page and the back stack is
        // cleared. Then it is placed into the new page's container, whose id equals its pager
        // position as set in instantiateItem.
        chatFragment.setRoomId(currentRoomId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(chatFragment);
        transaction.commitAllowingStateLoss();

        if (getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed() || getSupportFragmentManager().isStateSaved()) {
            return; // activity has save instance state
        }

        // Pops every back stack entry, including the first, at once.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Logger.tag(TAG).debug("==updateRoom==, currentRoomId=%s, position=%s, currentView=%s id=%s", currentRoomId, position, view, view.getId());
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(view.getId(), chatFragment);

        transaction.commitAllowingStateLoss();

        // Cancelling queued tasks keeps a single refresh chain. The runnable reposts itself, so
        // neighbours reload every 300000 ms (5 × 60 × 1000) while this room stays shown.
        mainHandler.removeCallbacksAndMessages(null);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadNeighborRooms();

                mainHandler.postDelayed(this, 5 * 60 * 1000);
            }
        };
        mainHandler.postDelayed(runnable, 5 * 60 * 1000);
    }

    /**
     * 预加载前一个和后一个房间数据
     */
    private void loadNeighborRooms() {
        // Step is 1 on the first load or after a forward move, and -1 after a backward move.
        boolean forward = currentPosition == -1 || movingForward;
        int step = forward ? 1 : -1;
        Logger.tag(TAG).debug("==loadNextAndPreData==, requset currentRoomId=%s, currentPos=%s, step=%s, refreshCache=%s", currentRoomId, currentRoomPos, step, refreshCache);

        addObserver(MaiMaiAgent.getRoomNextAndPre(currentRoomId, currentRoomPos, step, refreshCache).subscribeWith(new HttpResponseObserver<HttpResponse<RandomPair>>() {
            @Override
            public void onSuccess(HttpResponse<RandomPair> response) {
                Logger.tag(TAG).debug("==loadNextAndPreData==, response=%s", response);

                if (response.data != null) {
                    // The next room's id and position are stored even when preloading the image
                    // fails. getViewAt gives null for a page that isn't instantiated, and the
                    // resulting exception is only logged.
                    if (response.data.next != null) {
                        nextRoomId = response.data.next.roomId;
                        nextRoomPos = response.data.next.pos;
                        try {
                            ImageView imgView = pagerAdapter.getViewAt(pagerPosition + 1).findViewById(R.id.chat_room_bg);
                            GlideUtils.loadImage(getContext(), imgView, response.data.next.bgUrl);
                        } catch (Throwable e) {
                            Log.w("preload next image", e);
                        }
                    }

                    if (response.data.pre != null) {
                        // The same applies to the previous room and the page at pagerPosition - 1.
                        preRoomId = response.data.pre.roomId;
                        preRoomPos = response.data.pre.pos;
                        try {
                            ImageView imgView = pagerAdapter.getViewAt(pagerPosition - 1).findViewById(R.id.chat_room_bg);
                            GlideUtils.loadImage(getContext(), imgView, response.data.pre.bgUrl);
                        } catch (Throwable e) {
                            Log.w("preload pre image", e);
                        }
                    }
                    refreshCache = false;
                } else {
                    // A response without data, like a failure, makes the next request ask for a
                    // cache refresh.
                    refreshCache = true;
                }
            }

            @Override
            public void onFailure(BaseException e) {
                refreshCache = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    @Override
    public void onSeatsRefreshed() {
        super.onSeatsRefreshed();
        // Clears the joining room id that switchToRoom set.
        AppState.joiningRoomId = 0L;
    }

    public void leaveCurrentRoom() {
        // Leaves through ChatRoomLauncher, then clears the joining id via onSeatsRefreshed.
        ChatRoomLauncher.leaveRoom(currentRoomId);
        onSeatsRefreshed();
    }

    @Override
    public void onVoiceStateChanged(int micCode) {
        // Each callback below passes its event on to the shared chat fragment.
        chatFragment.onSeatChanged(micCode);
    }

    @Override
    public void onRoomLeft() {
        chatFragment.onSeatsUpdated();
    }

    @Override
    public void onRoomEntered() {
        chatFragment.onRoomUpdated();
    }

    @Override
    public void onSeatUsersUpdated(final List<RoomUserInfo> users) {
        chatFragment.onUsersEntered(users);

    }

    @Override
    public void onMicStateChanged() {
        chatFragment.onOnlineNumChanged();
    }

    @Override
    public void onUserKicked(long roomId) {
        // A kick leaves the live room and loads the given room into the same page.
        LiveRoomManager.getInstance().leaveRoom();
        switchToRoom(roomId, pagerPosition, currentView, true);
    }

    @Override
    public void onSubRoomUpdated(TSubRsp result) {
        chatFragment.loadRoomInfo();
    }


    private void initReserved() {
    }

    /**
     * Pages are keyed by pager position, and the map holds only the instantiated ones.
     */
    private class ChatRoomPagerAdapter extends PagerAdapter {
        private Map<Integer, View> views = new HashMap<>();

        @Override
        public int getCount() {
            // Reports an effectively endless page count for the centred start position.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added by hand; the page id is set to its
            // position, which switchToRoom uses as the fragment container.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_voice_chat_item, null);
            view.setId(position);
            container.addView(view);
            views.put(position, view);
            return view;
        }

        public View getViewAt(int position) {
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the page from the map makes getViewAt return null for it afterwards.
            View view = views.remove(position);
            container.removeView(view);
        }
    }
}
