/*
 * Runs the user's own profile tab. It binds the header, counters and menu rows from the layout,
 * points each row at a screen or web page, and keeps them in step with cached and fetched user
 * data. Profile data arrives by two paths: the cached profile in AppState, read after the bottom
 * bar reports its layout done, and EventBus events that re-run updateUserInfo with the newest
 * profile. Friend, follow and fan counts come from a cache first, then from a network reply that
 * also refreshes that cache. Red dots are recomputed on every resume, and a rating dialog may open
 * after layout and be closed, with a reward request, on resume.
 */
package com.melnotia.maimai.module.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.browser.RegimentComponentUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.events.CommonConfigUpdatedEvent;
import com.melnotia.maimai.module.friendship.CoupleActivity;
import com.melnotia.maimai.module.friendship.FriendShipActivity;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.main.TabUnreadManager;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.module.user.hostskill.HostSkillActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.AppTheme;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.MineItemView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.PageUrlUtil;
import com.melnotia.maimai.utils.RoleFlags;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout-done callback from BottomNavBarView is what first fills the page from cache and
 * starts the relation request.
 */
public class MineFragment extends BaseFragment implements BottomNavBarView.OnLayoutDoneListener {
    private static final String TAG = "MineFragment";
    /**
     * Passed when the badge page is opened and matched in onActivityResult to tell that page's
     * return apart from others.
     */
    private static final int BADGE_REQUEST_CODE = 11110;
    /**
     * 3 * 60 * 1000 = 180000 ms, the minimum gap between profile re-requests sent by
     * refreshUserInfo.
     */
    private final static long REFRESH_INTERVAL_MS = 3 * 60 * 1000;

    private View mineLayout;
    private ImageView avatarView;
    private TextView nameText;
    private TextView idText;
    private View walletView;
    private View aristocracyView;
    private View levelView;
    private View headWearView;
    private MineItemView settingItem;

    private TextView friendCountText;
    private TextView focusCountText;
    private TextView fanCountText;
    private TextView newFansText;

    private View friendRow;
    private View focusRow;
    private View fanRow;
    private UserLevelView userLevelView;
    private MineItemView inviteItem;
    private MineItemView exchangeItem;
    private MineItemView streamerCenterItem;
    private MineItemView familyItem;
    private MineItemView coupleItem;
    private MineItemView resellerItem;
    private MineItemView tarotItem;
    private View badgeView;
    private MineItemView talentItem;
    /**
     * Static, so the three-minute throttle is shared by every instance of this fragment in the
     * process. Starting at 0 means the first refresh always sends a request, since the current
     * time minus 0 exceeds 180000.
     */
    private static long lastRefreshTime = 0;

    /**
     * Non-null only while a rating dialog created here is open. Each dialog's dismiss listener
     * clears it, and onResume checks it before acting.
     */
    ScoreDialogFragment scoreDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClickListeners();
    }

    private void initViews(View rootView) {
        mineLayout = rootView.findViewById(R.id.mine_ly);
        avatarView = rootView.findViewById(R.id.avatar);
        nameText = rootView.findViewById(R.id.mine_name_tv);
        idText = rootView.findViewById(R.id.mine_id_tv);
        walletView = rootView.findViewById(R.id.mine_wallet);
        GlideUtils.loadView(mContext, walletView, GlideUtils.getDrawableUri(R.drawable.recharge));
        aristocracyView = rootView.findViewById(R.id.mine_aristocracy);
        levelView = rootView.findViewById(R.id.mine_level);
        headWearView = rootView.findViewById(R.id.mine_head_wear);
        settingItem = rootView.findViewById(R.id.mine_setting);
        friendCountText = rootView.findViewById(R.id.mine_friend_tv);
        focusCountText = rootView.findViewById(R.id.mine_focus_tv);
        fanCountText = rootView.findViewById(R.id.mine_fan_tv);
        newFansText = rootView.findViewById(R.id.new_fans_tv);
        friendRow = rootView.findViewById(R.id.mine_friend_ly);
        focusRow = rootView.findViewById(R.id.mine_focus_ly);
        fanRow = rootView.findViewById(R.id.mine_fan_ry);
        userLevelView = rootView.findViewById(R.id.mine_user_level);
        familyItem = rootView.findViewById(R.id.mine_my_family);
        inviteItem = rootView.findViewById(R.id.mine_invite_reward);
        exchangeItem = rootView.findViewById(R.id.mine_exchange_reward);
        streamerCenterItem = rootView.findViewById(R.id.mine_streamercenter);
        tarotItem = rootView.findViewById(R.id.mine_tarot);
        coupleItem = rootView.findViewById(R.id.mine_couple);
        resellerItem = rootView.findViewById(R.id.mine_reseller);
        badgeView = rootView.findViewById(R.id.mine_badge);
        talentItem = rootView.findViewById(R.id.mine_talent);

        // This lookup goes through the fragment's own findViewById rather than rootView. In
        // right-to-left layouts the arrow is turned 180 degrees so that it points the opposite
        // way.
        View rightArrowView = findViewById(R.id.comm_item_rightArrow);
        if (RtlUtil.isRtlLayout()) {
            rightArrowView.setRotation(180);
        }
        // The theme is applied once here and again whenever a config-updated event arrives.
        refreshTheme();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppThemeEvent(CommonConfigUpdatedEvent event) {
        refreshTheme();
    }

    /**
     * Uses the configured top background when a theme exists and its URL is non-empty. Otherwise
     * it falls back to the bundled bg_mine_top drawable, so a theme whose background is cleared
     * restores the default on the next event.
     */
    private void refreshTheme() {
        AppTheme theme = AppTheme.get();
        if (theme != null && !TextUtils.isEmpty(theme.topBackground)) {
            GlideUtils.loadView(mContext, findViewById(R.id.view_mine_top), theme.topBackground);
        } else {
            GlideUtils.loadView(mContext, findViewById(R.id.view_mine_top), GlideUtils.getDrawableUri(R.drawable.bg_mine_top));
        }
    }


    private void bindClickListeners() {
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserZoneActivity.class);
                intent.putExtra("USER_ZONE_UID", UserSession.getUid());
                Navigator.startActivityWithTransition(getActivity(), intent, null);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps reuse the header's listener, so both open the current user's zone
                // page.
                mineLayout.performClick();
            }
        });

        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openRecharge(getActivity(), null);
            }
        });

        aristocracyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.getUrl(), null);
                FirstTimeTracker.trackFirstEvent("Show_Aristocary");
            }
        });

        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSettings(getActivity(), null);
            }
        });

        friendRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three count rows open the same screen and differ only in the index passed: 0
                // for the friend row, 1 for the focus row, 2 for the fan row.
                FriendShipActivity.start(getActivity(), 0);
            }
        });
        focusRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendShipActivity.start(getActivity(), 1);
            }
        });
        fanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendShipActivity.start(getActivity(), 2);
            }
        });

        userLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUserLevel(getActivity(), UserSession.getUid());
            }
        });

        headWearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.maimaiStoreUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.store), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Store");
            }
        });
        familyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.userFamilyUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.my_family), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Family");
            }
        });
        // Invite visibility is decided once, when listeners are bound. A later change to
        // singleChatSwitch is not reflected here until the view is rebuilt, though
        // refreshItemStates checks the switch again before touching the red dot.
        if (AppState.appConfigCache.singleChatSwitch == 1) {
            inviteItem.setVisibility(View.VISIBLE);
        } else {
            inviteItem.setVisibility(View.GONE);
        }
        inviteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.inviteRewardUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.invitaion_friends), url, null);
                // Storing this flag is what lets refreshItemStates hide the invite red dot on the
                // next resume.
                RoleFlags.setRoleFlag("personal", "invite", true);
                FirstTimeTracker.trackFirstEvent("Show_Invitation");
            }
        });
        exchangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.exchangeRewardUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.exchange), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Exchange");
            }
        });
        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUserLevel(getActivity(), UserSession.getUid());
            }
        });
        streamerCenterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.hostUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.streamer_center), url, null);
                FirstTimeTracker.trackFirstEvent("Show_HostCenter");
            }
        });
        resellerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.certificateUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.Reseller), url, null);
            }
        });
        coupleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoupleActivity.Companion.navCp(getActivity(), UserSession.getUid());
            }
        });
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is the medal base, a slash, then the uid; for uid 12345 it ends in
                // "/12345". The page is opened for a result so that onActivityResult can react
                // when it closes.
                String url = UrlConfig.UrlStrings.medalUrl + "/" + UserSession.getUid();
                Navigator.openWebViewFromFragment(getActivity(), MineFragment.this, ResourceUtils.getString(R.string.Badge), url, BADGE_REQUEST_CODE);
            }
        });
        findViewById(R.id.mine_appheal_hall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.punishUrl;
                Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.setting_order), url, null);
            }
        });
        findViewById(R.id.mine_head_regiment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                RegimentComponentUtils.Companion.openMyRegiment(mContext);
            }
        });

        talentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one takes the uid from the cached profile's lUid
                // field rather than from UserSession.
                HostSkillActivity.Companion.startActivity(mContext,AppState.userInfo.get().lUid);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BADGE_REQUEST_CODE) {
            sendMessage(new LoginInterface.LoginEvent(0));
        }
    }


    /**
     * Draws the header from the cached profile at once, then asks for a fresh profile at most once
     * per three minutes; the reply comes back through onQueryUserInfo. Relation counts load on
     * every call, regardless of the throttle.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = AppState.userInfo.get();
        updateUserInfo(userInfo);

        long now = System.currentTimeMillis();
        // Suppose the last request was at t=1,000,000 ms. A call at 1,150,000 is 150,000 ms later
        // and is skipped. A call at 1,200,001 is 200,001 ms later and sends a request.
        if (now - lastRefreshTime > REFRESH_INTERVAL_MS) {
            lastRefreshTime = now;
            sendMessage(new LoginInterface.LoginEvent(0));
        }
        loadRelationInfo();
    }


    /**
     * Called with cached or freshly received profiles. It first toggles the optional rows, then
     * fills the header only for a logged-in user whose profile carries a non-zero iMMId.
     */
    private void updateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (resellerItem != null) {
                if (userInfo.distributor == true) {
                    resellerItem.setVisibility(View.VISIBLE);
                } else {
                    resellerItem.setVisibility(View.GONE);
                }
            }
            if (exchangeItem != null) {
                if (userInfo.showExchange == true) {
                    exchangeItem.setVisibility(View.VISIBLE);
                } else {
                    exchangeItem.setVisibility(View.GONE);
                }
            }
            if (talentItem != null) {
                talentItem.setVisibility(userInfo.officialHost == true? View.VISIBLE : View.GONE);
            }
        }else{
            if (resellerItem != null) {
                resellerItem.setVisibility(View.GONE);
            }
            if (exchangeItem != null) {
                exchangeItem.setVisibility(View.GONE);
            }
        }
        // When no user is logged in, the header is left as it is.
        if (UserSession.isLoggedIn()) {
            if (userInfo != null && userInfo.iMMId != 0) {
                String nickName = userInfo.sNick;
                String avatar = userInfo.sAvatar;

                GlideUtils.loadCenterCropImage(getActivity(), avatarView, avatar, R.drawable.ic_mine_avatar);
                nameText.setText(nickName);
                // The id label is the localized prefix text followed by the numeric iMMId,
                // appended as a string.
                idText.setText(ResourceUtils.getString(R.string.kito_id));
                idText.append("" + userInfo.iMMId);

                userLevelView.setIcon(userInfo.displayTitles);
            } else {
                // Cached profile is missing or incomplete: request it again
                sendMessage(new LoginInterface.LoginEvent(0));
            }
        }
    }


    /**
     * Shows the rating dialog on either of two triggers, unless the user has opted out through
     * scoreNoMore.
     */
    private void showScoreDialogIfNeeded() {
        if (false == AppState.scoreNoMore.get().booleanValue()) {
            // When the launch counter is exactly 3, the dialog shows once and the counter is
            // parked at Integer.MAX_VALUE, so this branch cannot match again.
            if (AppState.scoreLauncherTime.get().intValue() == 3) {
                AppState.scoreLauncherTime.set(Integer.MAX_VALUE);
                scoreDialog = ScoreDialogFragment.Companion.newInstance();
                scoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        scoreDialog = null;
                    }
                });
                scoreDialog.showAllowingStateLoss(getChildFragmentManager(), "ScoreDialogFragment");
            } else {
                // Otherwise the dialog shows again only when today's day-of-year is exactly seven
                // after the stored one. For example, with 100 stored and today 107, it shows and
                // 107 is stored, so the next showing is on day 114.
                int i = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                if (i - AppState.scoreDay.get().intValue() == 7) {
                    AppState.scoreDay.set(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                    scoreDialog = ScoreDialogFragment.Companion.newInstance();
                    scoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            scoreDialog = null;
                        }
                    });
                    scoreDialog.showAllowingStateLoss(getChildFragmentManager(), "ScoreDialogFragment");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserInfo(LoginInterface.UserInfoResultEvent event) {
        // Failed, empty or null results are dropped without touching the page.
        if (event == null || event.result != LoginInterface.EResult.SUCCESS || event.userInfo == null) {
            return;
        }
        // A profile with iMMId 0 is logged but not drawn. updateUserInfo would treat it as
        // incomplete and send another LoginEvent.
        if (event.userInfo.iMMId != 0) {
            updateUserInfo(event.userInfo);
        }
        Logger.tag(TAG).info(event.userInfo.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserinfoSuccess(LoginInterface.UpdateUserinfoSuccessEvent event) {
        if (event == null) {
            return;
        }
        // The event carries no profile, so the cached one is re-read.
        UserInfo info = AppState.userInfo.get();
        updateUserInfo(info);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickSuccess(LoginInterface.NicknameUpdatedEvent event) {
        if (event == null) {
            return;
        }
        UserInfo info = AppState.userInfo.get();
        updateUserInfo(info);
    }

    /**
     * No threadMode is given, so EventBus delivers this on the posting thread. The avatarView
     * check skips the update when the views are not yet bound.
     */
    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdatedEvent event) {
        if (event == null || avatarView == null) {
            return;
        }
        UserInfo info = AppState.userInfo.get();
        updateUserInfo(info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LogoutSuccessEvent(LoginInterface.LogoutEvent event) {
        // Returns on a null event or one whose success flag is true. Only a logout event with
        // success false opens the login screen.
        if (event == null || event.success) {
            return;
        }
        ComponentLauncher.goToLogin((Context) getActivity());
    }

    /**
     * Called by the bottom bar once its layout finishes.
     */
    @Override
    public void onLayoutDone() {
        //判断有无数据缓存，有则刷新UI
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshUserInfo();
                showScoreDialogIfNeeded();
            }
        });
    }

    /**
     * Shows the cached counts at once, then always requests fresh statistics for the logged-in
     * uid.
     */
    private void loadRelationInfo() {
        GetRelaInfoRsp infoCache = AppState.friendInfo.get();
        if (infoCache != null) {
            // A failure while drawing the cached counts is printed and does not stop the network
            // request below.
            try {
                updateRelationCounts(infoCache);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        addObserver(MaiMaiAgent.userRelationStatistic(UserSession.getUid()).subscribeWith(new HttpResponseObserver<HttpResponse<GetRelaInfoRsp>>() {
            @Override
            public void onSuccess(HttpResponse<GetRelaInfoRsp> httpResponse) {
                // Replies with success false leave both the page and the cache unchanged.
                if (httpResponse.success) {
                    updateRelationCounts(httpResponse.data);
                    if (httpResponse.data.iNewFanNum > 0) {
                        // The label is "+" followed by formatGroupedNumber's rendering of the
                        // new-fan count. A count of zero or less hides the label instead.
                        newFansText.setText("+" + TextFormatUtils.formatGroupedNumber(httpResponse.data.iNewFanNum));
                        newFansText.setVisibility(View.VISIBLE);
                    } else {
                        newFansText.setVisibility(View.GONE);
                    }
                    // Stored so that the next call can show these counts before its own request
                    // returns.
                    AppState.friendInfo.set(httpResponse.data);
                    if (httpResponse.data.familyRed) {
                        familyItem.showRedDot();
                    } else {
                        familyItem.hideRedDot();
                    }
                }
            }

            @Override
            public void onFailure(BaseException e) {
                // Failures only print the stack trace; the cached counts stay on screen.
                e.printStackTrace();
            }
        }));
    }

    /**
     * Sets only the three totals. The new-fan label and the family red dot are handled by the
     * network path alone.
     */
    private void updateRelationCounts(GetRelaInfoRsp info) {
        friendCountText.setText(TextFormatUtils.formatGroupedNumber(info.iFriendNum));
        focusCountText.setText(TextFormatUtils.formatGroupedNumber(info.iAttentionNum));
        fanCountText.setText(TextFormatUtils.formatGroupedNumber(info.iFansNum));
    }

    @Override
    public void onResume() {
        // Each resume recomputes the red dots, asks a new TabUnreadManager to fetch this tab's
        // unread state, and checks for a pending rating follow-up.
        super.onResume();
        refreshItemStates();
        new TabUnreadManager().fetchMeTabUnread();
        // Runs when the rating dialog is still visible and its companion flag reports that the
        // user went to rate. The flag is cleared first so that a second resume does not repeat
        // this. The dialog then closes and the grade reward request runs; only its success shows a
        // toast, and a failure is silent.
        if (scoreDialog != null && scoreDialog.isVisible() && ScoreDialogFragment.Companion.isGotoScore()) {
            ScoreDialogFragment.Companion.setGotoScore(false);
            scoreDialog.dismissAllowingStateLoss();
            addObserver(MaiMaiAgent.gradeReward().subscribeWith(new HttpResponseObserver<HttpResponse<Object>>() {
                @Override
                public void onSuccess(HttpResponse<Object> httpResponse) {
                    ToastUtils.showToast(R.string.score_message);
                }

                @Override
                public void onFailure(BaseException e) {

                }
            }));
        }
    }

    /**
     * Each dot reflects a stored flag. The invite and couple dots show until their RoleFlags entry
     * is true, and the settings dot shows while UpdateManager reports an update. The null checks
     * cover calls made before initViews has run.
     */
    private void refreshItemStates() {
        // The invite dot is touched only while the single-chat switch is 1, matching the
        // visibility rule in bindClickListeners.
        if (AppState.appConfigCache.singleChatSwitch == 1 && inviteItem != null) {
            if (RoleFlags.getRoleFlag("personal", "invite")) {
                inviteItem.hideRedDot();
            } else {
                inviteItem.showRedDot();
            }
        }
        if (coupleItem != null) {
            if (RoleFlags.getRoleFlag("personal", "couple")) {
                coupleItem.hideRedDot();
            } else {
                coupleItem.showRedDot();
            }
        }
        if (settingItem != null) {
            if (UpdateManager.getInstance().hasUpdate()) {
                settingItem.showRedDot();
            } else {
                settingItem.hideRedDot();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine2;
    }

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setImmersion(getActivity(), true);
        return super.useImmersionMode();
    }
}
