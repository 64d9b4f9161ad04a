/*
 * Shows the profile page of the uid passed in the intent, with extra owner controls when that uid
 * is the logged-in user. Every onResume fetches the profile card through MaiMaiAgent into
 * userCard, and bindUserCard then fills each section from that one shared field: photos, avatar
 * and partner badge, header, counts, room, relations, wealth, charm, regiment, gifts, and the
 * garage and skill fragments. Owner actions (photo upload, crop or delete) and visitor actions
 * (follow, block) call the server and then call loadUserCard again, so the screen always redraws
 * from a fresh card rather than patching views. The static startChat helper opens or creates a
 * chat session and is usable from other screens.
 */
package com.melnotia.maimai.module.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.browser.RegimentComponentUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.module.friendship.CoupleActivity;
import com.melnotia.maimai.module.friendship.FriendShipActivity;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.LastChatMessage;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.FansGroupProfile;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.GiftInfo;
import com.melnotia.maimai.net.model.jce.UserRelationship;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.ui.DialogFactory;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.FansGroupMedalView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.UserSexAge;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ImageUploadUtils;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import io.agora.openacall.OpenCallManager;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.devio.takephoto.model.TException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends TakePhotoActivity, whose superclass chain supplies getTakePhoto and setResultListener;
 * the avatar and photo menus below depend on both.
 */
public class UserZoneActivity extends TakePhotoActivity {
    /**
     * Request code for the owner's badge web page. onActivityResult matches on it to post a
     * LoginEvent when that page closes.
     */
    private static final int REQUEST_CODE_BADGE = 11110;
    /**
     * Intent extra key for the profile uid as a long. Both onCreate and onNewIntent read it with a
     * default of 0 when it is missing.
     */
    public static final String EXTRA_USER_ZONE_UID = "USER_ZONE_UID";
    private RecyclerView giftListView;
    private FrameLayout skillFragmentContainer;
    private FansMedalAdapter fansMedalAdapter;
    private RecyclerView regimentListView;
    private View regimentLayout;
    private TextView nickText;
    private ImageButton backButton;
    private ImageButton rightButton;
    private ImageView avatarView;
    private TextView idText;
    private View add_pic_iv;
    private ImageView countryFlag;
    private UserLevelView levelView;
    private TextView signText;
    private UserSexAge sexAgeView;
    private View bottomView;
    private View chatView;
    private View followView;
    private View userRoomView;
    private View roomCoverLayout;
    private ImageView roomCoverView;
    private View.OnClickListener roomCoverClickListener;
    private ImageView kindHeaderImage;
    private ImageView kindHeaderShowImage;
    private View cpContainer;
    private ImageView cpImage,cpBartonImage;
    private View relaContainer;
    private TextView notShipView;
    private RecyclerView shipListView;
    private ImageView bgImage;
    private View blurAlphaView;
    private View kindView;
    private View cpBartonContainer;
    private ImageView wealthIcon;
    private ImageView charmIcon;
    private TextView wealthLevelText;
    private TextView charmLevelText;
    private TextView badgeCountText;
    private RecyclerView badgeListView;
    private TextView relationText;
    private FansGroupMedalView fansGroupMedalView;

    /**
     * Uid of the profile being shown. It starts from the intent extra, saved state overrides it,
     * and onNewIntent can replace it. Every isSelf check compares it with the session uid.
     */
    private long zoneUid;

    private RecyclerView photoListView;
    private TextView friendCountText;
    private TextView followingText;
    private TextView followersText;

    private BadgeAdapter badgeAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * Position of the photo the owner last tapped. It stays -1 until the first tap. showPhotoMenu
     * only opens after a tap has set it, and uses it to pick the photo its actions apply to.
     */
    int selectedPhotoIndex = -1;
    ShipAdapter shipAdapter;
    GiftAdapter giftAdapter;
    /**
     * Avatar URL stored by bindAvatarAndCp. The avatar click handlers return early while it is
     * empty, so an image viewer never opens without a source.
     */
    private String avatarUrl;

    /**
     * Launch helper for other screens. A null context is ignored. Otherwise the uid goes under
     * EXTRA_USER_ZONE_UID and the start runs through Navigator rather than a plain startActivity.
     */
    public static void start(Context context, long uid) {
        if (context == null) return;
        Intent intent = new Intent(context, UserZoneActivity.class);
        intent.putExtra(EXTRA_USER_ZONE_UID, uid);
        Navigator.startActivityWithTransition(context, intent, null);
    }

    /**
     * Last successfully loaded card, null until the first response arrives. Click handlers check
     * it for null before use. Relation changes write its eRela in place, so menus opened before
     * the reload finishes already see the new value.
     */
    private GetUsrCardRsp userCard;

    /**
     * Recomputed on every call instead of cached, so it follows zoneUid after onNewIntent and
     * after a restore from saved state.
     */
    private boolean isSelf() {
        return zoneUid == UserSession.getUid();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0. Only a different uid causes work, so reopening the same profile
        // keeps the current screen. No request is made here: the activity resumes after receiving
        // a new intent, and onResume then loads the card for the new uid.
        long newZoneUid = intent.getLongExtra(EXTRA_USER_ZONE_UID, 0);
        if (newZoneUid != zoneUid) {
            zoneUid = newZoneUid;
            // The right button and the report icon depend on isSelf, so they are switched right
            // away. Everything else waits for the new card to bind.
            bindRightButton();
            showProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.adjustTitleBar(this, 0, findViewById(R.id.zone_title_ll));
        // The intent value is read first and the saved one replaces it. A recreated activity
        // therefore shows the uid it last displayed, including one reached through onNewIntent,
        // not the uid it was first started with.
        zoneUid = getIntent().getLongExtra(EXTRA_USER_ZONE_UID, 0);
        if (savedInstanceState != null) {
            zoneUid = savedInstanceState.getLong("mCurrentUid");
        }
        // Views and adapters must exist before the first bind. onResume runs right after onCreate
        // and starts the load, and the bind methods use these fields without null checks.
        findViews();
        showProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key that onCreate reads back.
        outState.putLong("mCurrentUid", zoneUid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card is refetched on every resume, not only on create. Changes made in screens
        // opened from here, such as profile edits, badge pages and the couple page, therefore
        // appear when the user returns.
        loadUserCard();
    }

    private void loadUserCard() {
        // Requests the card for zoneUid on behalf of the logged-in uid. Both failure paths, a
        // transport error and an unsuccessful response, call switchUI(3) and hide the loading
        // indicator and leave userCard unchanged. Only a successful response replaces userCard and
        // rebinds.
        addObserver(MaiMaiAgent.userProfile(WupHelper.getLoginUserId().lUid, zoneUid)
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        UserZoneActivity.this.switchUI(3);
                        hideLoading();
                    }

                    public void handleResponse(HttpResponse<GetUsrCardRsp> response) {
                        if (response.success) {
                            GetUsrCardRsp card = response.data;
                            hideLoading();
                            // The field is assigned before binding because every bind step reads
                            // userCard directly instead of taking a parameter.
                            userCard = card;
                            bindUserCard();
                        } else {
                            UserZoneActivity.this.switchUI(3);
                            hideLoading();
                        }
                    }
                }));
    }

    private void bindUserCard() {
        // A card without tInfo is ignored completely, and whatever the previous bind drew stays on
        // screen. Below this guard, tInfo can be treated as non-null.
        if (userCard == null || userCard.tInfo == null) return;

        // Order matters here. bindPhotos may change the skill container's top margin and sets the
        // photo section's visibility, and the margin check further down reads that visibility
        // together with the skill container's, which is set after these calls.
        bindPhotos();
        bindAvatarAndCp();
        bindProfileHeader();
        bindCounts();
        bindRoom();
        bindAgeAndGender();
        onDataInit();
        onLayoutInit();
        bindFollowButton();
        bindRelation();
        bindWealthAndCharm();
        bindRegiment();
        bindGifts();
        // A fresh garage fragment replaces the old one on every load, so each resume rebuilds it
        // for the current uid. commitAllowingStateLoss lets a response that arrives after
        // onSaveInstanceState still commit instead of throwing IllegalStateException.
        UserZoneGarageFragment frag = new UserZoneGarageFragment();
        frag.setArguments(UserZoneGarageFragment.Companion.getBundle(zoneUid));
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.layout_garage_fragment, frag);
        trans.commitAllowingStateLoss();
        // The skill section exists only for official hosts. It is rebuilt the same way as the
        // garage, and other users get the container set to GONE.
        if (userCard.officialHost) {
            skillFragmentContainer.setVisibility(View.VISIBLE);
            UserSkillFragment uh = new UserSkillFragment();
            uh.setArguments(UserSkillFragment.Companion.getBundle(zoneUid));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(skillFragmentContainer.getId(), uh);
            transaction.commitAllowingStateLoss();
        } else {
            skillFragmentContainer.setVisibility(View.GONE);
        }
        // When both the photo strip and the skill section are GONE, the relationship block gets a
        // 20dp top margin so it does not sit directly under the header.
        if (findViewById(R.id.photos_container).getVisibility() == View.GONE && skillFragmentContainer.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) relaContainer.getLayoutParams();
            lp.topMargin = ResourceUtils.dp(20.0F);
            relaContainer.setLayoutParams(lp);
        }
        // Closes the progress shown by onCreate, onNewIntent or a photo upload. The loading
        // indicator was already hidden before binding began.
        dismissProgress();
        // Both avatar views open the same image viewer with avatarUrl. The last argument is
        // zoneUid on the owner's own profile and the constant 1L for everyone else.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(avatarUrl)) return;
                Navigator.openImageView(UserZoneActivity.this, avatarUrl, isSelf() ? zoneUid : 1L);
            }
        });
        kindHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(avatarUrl)) return;
                Navigator.openImageView(UserZoneActivity.this, avatarUrl, isSelf() ? zoneUid : 1L);
            }
        });
        // The wealth and charm tiles respond only for the owner, and both open the level page for
        // the session uid.
        findViewById(R.id.layout_userzone_wealth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf()) {
                    Navigator.openUserLevel(UserZoneActivity.this, UserSession.getUid());
                }
            }
        });
        findViewById(R.id.layout_userzone_charm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf()) {
                    Navigator.openUserLevel(UserZoneActivity.this, UserSession.getUid());
                }
            }
        });
    }

    private void bindProfileHeader() {
        nickText.setText(userCard.tInfo.sNick);
        // The nickname colour comes from the aristocracy level and showNickColor, with white
        // passed as the final colour argument.
        TextFormatUtils.setLevelTextColor(nickText, userCard.tInfo.aristocracyLevel, userCard.tInfo.showNickColor, ResourceUtils.getColor(R.color.white));
        // The displayed ID is lMMId formatted into the id_s string, not the numeric uid used for
        // requests.
        idText.setText(getString(R.string.id_s, "" + userCard.lMMId));
        if (userCard != null && userCard.tInfo != null) {
            // A non-zero resource id from the country lookup shows a bundled drawable. A zero id
            // falls back to the server's countryIcon URL, and when that is empty too the flag is
            // hidden.
            int res = com.sahooz.library.u2bb_2.ʻ(this, com.sahooz.library.u2bb_2.ʻ(this, userCard.tInfo.sCountry));
            if (res != 0) {
                countryFlag.setVisibility(View.VISIBLE);
                countryFlag.setImageResource(res);
            } else if (TextUtils.isEmpty(userCard.countryIcon)) {
                countryFlag.setVisibility(View.GONE);
            } else {
                countryFlag.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getContext(), countryFlag, userCard.countryIcon);
            }
        }
        levelView.setIcon(userCard.tInfo.displayTitles);
        signText.setText(userCard.tInfo.sSign);
    }

    private void bindCounts() {
        // The three counters are formatted with grouping separators by TextFormatUtils; the raw
        // integers are not shown.
        friendCountText.setText(TextFormatUtils.formatGroupedNumber(userCard.iFriendNum));
        followingText.setText(TextFormatUtils.formatGroupedNumber(userCard.iAttentionNum));
        followersText.setText(TextFormatUtils.formatGroupedNumber(userCard.iFansNum));
    }

    private void bindWealthAndCharm() {
        if (userCard == null) return;
        GlideUtils.loadImage(this, wealthIcon, userCard.richIcon);
        GlideUtils.loadImage(this, charmIcon, userCard.charmIcon);
        // Levels are shown as the "LV." prefix followed by the number, so a richLevel of 12 reads
        // "LV.12".
        wealthLevelText.setText("LV." + userCard.richLevel);
        charmLevelText.setText("LV." + userCard.charmLevel);
        badgeCountText.setText(ResourceUtils.getFormattedString(R.string.x_medals_activated, new Object[]{"" + userCard.medalNum}));

        // The badge strip is replaced only with a non-empty list. An empty or missing list leaves
        // the items from an earlier bind in place.
        if (userCard.tInfo != null && userCard.tInfo.activityMedalList != null
                && !userCard.tInfo.activityMedalList.isEmpty()) {
            if (badgeAdapter != null) {
                badgeAdapter.setNewInstance(userCard.tInfo.activityMedalList);
            }
        }
    }

    private void bindRegiment() {
        // The regiment section appears only for official hosts. If fansGroupProfile is missing,
        // the section stays visible and keeps any medal and members bound before.
        if (userCard != null && userCard.officialHost) {
            regimentLayout.setVisibility(View.VISIBLE);
            if (userCard.fansGroupProfile != null) {
                fansGroupMedalView.setData(userCard.fansGroupProfile.fansGroupMedal);
                if (fansMedalAdapter != null) {
                    fansMedalAdapter.setNewInstance(userCard.fansGroupProfile.userList);
                }
            }
        } else {
            regimentLayout.setVisibility(View.GONE);
        }
    }

    private void bindAvatarAndCp() {
        // Falls back to an empty string so the click guards treat a card without tInfo as having
        // no avatar.
        avatarUrl = userCard.tInfo != null ? userCard.tInfo.sAvatar : "";
        // The framed layout needs both aristocracy URLs. It loads the background, the frame
        // overlay, and the avatar into kindHeaderImage, and makes the plain avatar INVISIBLE so
        // its space is kept. If either URL is empty, the plain layout is used and the framed view
        // becomes INVISIBLE.
        if (!TextUtils.isEmpty(userCard.tInfo.aristocracyBgUrl) && !TextUtils.isEmpty(userCard.tInfo.aristocracyFrameUrl)) {
            kindView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            cpBartonContainer.setVisibility(View.GONE);
            cpContainer.setVisibility(View.GONE);
            blurAlphaView.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(this, bgImage, userCard.tInfo.aristocracyBgUrl);
            GlideUtils.loadImage(this, kindHeaderShowImage, userCard.tInfo.aristocracyFrameUrl);
            GlideUtils.loadImage(this, kindHeaderImage, avatarUrl);
            // Each layout has its own partner badge: cpBartonContainer for the framed layout and
            // cpContainer for the plain one. cp() is called again inside the click handler, so a
            // click follows the current userCard's partner.
            if (userCard.cp() != null) {
                cpBartonContainer.setVisibility(View.VISIBLE);
                cpBartonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.openUserZone(UserZoneActivity.this, userCard.cp().target.lUid);
                    }
                });
                GlideUtils.loadImage(this, cpBartonImage, userCard.cp().target.sAvatar);
            } else {
                cpBartonContainer.setVisibility(View.GONE);
            }

        } else {
            // Both partner containers start hidden in this branch. Only cpContainer is shown again
            // below, when a partner exists.
            blurAlphaView.setVisibility(View.GONE);
            kindView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            cpBartonContainer.setVisibility(View.GONE);
            cpContainer.setVisibility(View.GONE);

            // Plain avatar is centre-cropped with ic_mine_avatar as the placeholder for an empty
            // or failed URL.
            GlideUtils.loadCenterCropImage(getContext(), avatarView, avatarUrl, R.drawable.ic_mine_avatar);
            if (userCard.cp() != null) {
                cpContainer.setVisibility(View.VISIBLE);
                cpContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.openUserZone(UserZoneActivity.this, userCard.cp().target.lUid);
                    }
                });
                GlideUtils.loadImage(this, cpImage, userCard.cp().target.sAvatar);
            } else {
                cpBartonContainer.setVisibility(View.GONE);
            }
        }

    }

    private void initShipList() {
        // Starts in the empty state, and bindRelation swaps to the list once a non-empty
        // relationship list arrives.
        notShipView.setVisibility(View.VISIBLE);
        shipListView.setVisibility(View.GONE);
        // Five avatars per row, the same grid as the gift list.
        GridLayoutManager grid = new GridLayoutManager(getContext(), 5);
        shipListView.setLayoutManager(grid);
        shipAdapter = new ShipAdapter();
        shipListView.setAdapter(shipAdapter);
        shipAdapter.addChildClickViewIds(R.id.rela_item_container);
        // Clicking any relationship tile opens the couple page for the profile's uid, not for the
        // tapped item's target.
        shipAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getItem(position) instanceof UserRelationship) {
                    CoupleActivity.Companion.navCp(getBaseActivity(), zoneUid);
                }
            }
        });
    }

    private void bindRelation() {
        // A null list leaves the section untouched, and an empty one shows the empty-state text.
        // Only the non-empty branch refreshes the adapter and the relation label, so with no
        // relationships relationText keeps its previous text.
        if (userCard == null || userCard.relationships == null) return;
        if (userCard.relationships.isEmpty()) {
            notShipView.setVisibility(View.VISIBLE);
            shipListView.setVisibility(View.GONE);
        } else {
            notShipView.setVisibility(View.GONE);
            shipListView.setVisibility(View.VISIBLE);
            // The backing list is cleared before addData so repeated loads on resume replace the
            // tiles instead of appending duplicates.
            shipAdapter.getData().clear();
            shipAdapter.addData(userCard.relationships);
            // The owner always sees the myself label. For others, eRela chooses the label: 1
            // blackened, 2 friend, 3 followed, 4 fans, and 5 or any other value stranger.
            if (isSelf()) {
                relationText.setText(getString(R.string.myself));
            } else if (userCard.eRela == 1) {
                relationText.setText(getString(R.string.blackened));
            } else if (userCard.eRela == 5) {
                relationText.setText(getString(R.string.stranger));
            } else if (userCard.eRela == 4) {
                relationText.setText(getString(R.string.fans));
            } else if (userCard.eRela == 3) {
                relationText.setText(getString(R.string.followed));
            } else if (userCard.eRela == 2) {
                relationText.setText(getString(R.string.friend));
            } else {
                relationText.setText(getString(R.string.stranger));
            }
        }
    }

    private void bindFollowButton() {
        // The owner gets no chat or follow bar. Visitors have the follow button hidden when eRela
        // is 2 or 3, the values labelled friend and followed in bindRelation.
        if (isSelf()) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            if (userCard.eRela == 3 || userCard.eRela == 2) {
                followView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindAgeAndGender() {
        try {
            // The birthday integer is turned into a string for the compact date parser. A
            // four-digit value YYYY gets "0000" appended to become YYYY0000; any other length
            // passes through unchanged.
            String birthdayDate = "" + userCard.tInfo.iBirthday;
            if (birthdayDate.length() == 4) {
                birthdayDate += "0000";
            }
            Date date = new Date();
            // Date.getYear counts from 1900 on both sides, so the offset cancels out and the
            // result is a plain difference in calendar years. Month and day are ignored, so a
            // birthday still ahead this year already counts toward the age.
            int age = date.getYear() - DateTimeUtils.parseCompactDate(birthdayDate).getYear();
            sexAgeView.setSexAge(userCard.tInfo.iGender, age);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindRoom() {
        // Shows the cover of the room the user is currently in, when lInRoomId is positive.
        if (userCard != null && userCard.lInRoomId > 0) {
            roomCoverLayout.setVisibility(View.VISIBLE);
            // The listener built in findViews is attached again here because the else branch
            // clears it. Keeping one shared instance keeps the enter-room logic in a single place.
            roomCoverLayout.setOnClickListener(roomCoverClickListener);
            GlideUtils.loadCenterCropImage(this, roomCoverView, userCard.sInRoomCoverUrl, R.drawable.ic_mine_avatar);
        } else {
            roomCoverLayout.setVisibility(View.GONE);
            roomCoverLayout.setOnClickListener(null);
        }
    }

    private void bindRightButton() {
        // The owner gets an edit button that opens profile info. Visitors get a more button that
        // opens the follow, block and report menu.
        if (isSelf()) {
            rightButton.setImageResource(R.drawable.ic_zone_edit);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfo(UserZoneActivity.this, 0, null);
                }
            });
        } else {
            rightButton.setImageResource(R.drawable.ic_head_more_white);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });
        }
        findViewById(R.id.iv_userzone_report).setVisibility(isSelf() ? View.GONE : View.VISIBLE);
    }

    private void findViews() {
        avatarView = findViewById(R.id.personal_avatar);
        roomCoverView = findViewById(R.id.personal_room_cover);
        nickText = findViewById(R.id.personal_nick);
        idText = findViewById(R.id.maimai_id);
        countryFlag = findViewById(R.id.iv_country_flag);
        levelView = findViewById(R.id.personal_level);
        signText = findViewById(R.id.personal_sign);
        bottomView = findViewById(R.id.personal_bottom);
        followView = findViewById(R.id.personal_follow_ll);
        chatView = findViewById(R.id.personal_chat_ll);
        bgImage = findViewById(R.id.personal_flur_bg);
        blurAlphaView = findViewById(R.id.personal_flur_bg_alpha);
        giftListView = findViewById(R.id.personal_gift_list);
        backButton = findViewById(R.id.zone_live_back_btn);
        // The photo list id comes from the kitolite module's R class, not this app's R, so
        // renaming it means editing that module's layout.
        photoListView = findViewById(com.melnotia.kitolite.R.id.recycler_view);
        add_pic_iv = findViewById(R.id.add_pic);
        friendCountText = findViewById(R.id.friend);
        followingText = findViewById(R.id.following);
        followersText = findViewById(R.id.followers);
        userRoomView = findViewById(R.id.user_room);
        roomCoverLayout = findViewById(R.id.personal_room_cover_ll);
        sexAgeView = findViewById(R.id.user_sex_and_age);
        kindHeaderImage = findViewById(R.id.user_zone_kind_header);
        kindHeaderShowImage = findViewById(R.id.user_zone_kind_header_show);
        kindView = findViewById(R.id.user_zone_kind);
        cpContainer = findViewById(R.id.cp_container);
        cpBartonContainer = findViewById(R.id.cp_barton_container);
        cpImage = findViewById(R.id.cp);
        cpBartonImage = findViewById(R.id.cp_barton);
        relaContainer = findViewById(R.id.rela_container);
        notShipView = findViewById(R.id.not_ship);
        shipListView = findViewById(R.id.personal_ship_list);
        relationText = findViewById(R.id.zone_relation);
        wealthIcon = findViewById(R.id.iv_wealth_img);
        charmIcon = findViewById(R.id.iv_charm_image);
        wealthLevelText = findViewById(R.id.tv_wealth_level);
        charmLevelText = findViewById(R.id.tv_charm_level);
        badgeCountText = findViewById(R.id.tv_badge_nums);
        badgeListView = findViewById(R.id.rcv_userzone_metal);
        regimentLayout = findViewById(R.id.layout_userzone_regiment);
        regimentListView = findViewById(R.id.rcv_userzone_regiment);
        fansGroupMedalView = findViewById(R.id.view_fansmedal);
        skillFragmentContainer = findViewById(R.id.layout_skill_fragment);
        // The friend, following and follower counters open FriendShipActivity on tab 0, 1 or 2,
        // and only on the owner's profile. For visitors they do nothing.
        findViewById(R.id.friend_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf()) FriendShipActivity.start(getBaseActivity(), 0);
            }
        });
        findViewById(R.id.following_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf()) FriendShipActivity.start(getBaseActivity(), 1);
            }
        });
        findViewById(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf()) FriendShipActivity.start(getBaseActivity(), 2);
            }
        });
        findViewById(R.id.layout_userzone_badge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBadgePage();
            }
        });
        // The owner opens their own regiment page, and visitors open the regiment page for
        // zoneUid.
        regimentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf()) {
                    RegimentComponentUtils.Companion.openMyRegiment(UserZoneActivity.this);
                } else {
                    RegimentComponentUtils.Companion.openRegimentActivity(UserZoneActivity.this, zoneUid);
                }
            }
        });
        // Adapters and layout managers are created once per activity here. Later loads only swap
        // their data.
        initPhotoList();

        initGiftList();

        initShipList();

        initBadgeList();

        initRegimentList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        findViewById(R.id.zone_title_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page is opened with the fixed query "?id=2" appended to the configured
                // store URL, and the first opening is recorded through FirstTimeTracker under
                // Show_Store.
                String url = UrlConfig.UrlStrings.maimaiStoreUrl + "?id=2";
                Navigator.openWebViewWithView(
                        getBaseActivity(), getString(R.string.store), url, null
                );
                FirstTimeTracker.trackFirstEvent("Show_Store");
            }
        });
        // Must be assigned before bindRightButton runs, because that method uses rightButton
        // without a null check.
        rightButton = findViewById(R.id.zone_title_right);
        bindRightButton();
        add_pic_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a card has loaded. The button is only made visible for the owner,
                // in bindPhotos.
                if (userCard == null) return;
                showAvatarMenu();
            }
        });
        userRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) return;
                // The entry source is recorded in AppState before any room is entered, so the room
                // screen can read where the entry came from.
                AppState.roomEntryLocation = "profile";
                // When the card has a room name and a non-zero lMRoomId, that room is entered.
                // Otherwise only the profile owner, checked through tInfo.lUid and not isSelf, can
                // still enter. A visitor gets the room_not_activate toast.
                if (!TextUtils.isEmpty(userCard.sMRoomName) && userCard.lMRoomId != 0) {
                    if (TextUtils.equals(OpenCallManager.getInstance().getCurrentAgoraChannel(), "" + zoneUid)) {
                        ChatRoomLauncher.enterRoom(UserZoneActivity.this, userCard.lMRoomId);
                    } else {
                        ChatRoomLauncher.enterRoom(UserZoneActivity.this, userCard.lMRoomId);
                    }
                } else {
                    if (userCard.tInfo != null && userCard.tInfo.lUid == UserSession.getUid()) {
                        ChatRoomLauncher.enterRoom(UserZoneActivity.this, userCard.lMRoomId);
                    } else {
                        ToastUtils.showToast(R.string.room_not_activate);
                    }
                }
            }
        });
        // The same instance is stored in roomCoverClickListener so that bindRoom can reattach it.
        // Tapping the cover enters lInRoomId, the room the user is in now, and it does nothing
        // unless that id is positive.
        roomCoverLayout.setOnClickListener(roomCoverClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) return;
                if (userCard.lInRoomId > 0) {
                    if (TextUtils.equals(OpenCallManager.getInstance().getCurrentAgoraChannel(), "" + userCard.lInRoomId)) {
                        ChatRoomLauncher.enterRoom(UserZoneActivity.this, userCard.lInRoomId);
                    } else {
                        ChatRoomLauncher.enterRoom(UserZoneActivity.this, userCard.lInRoomId);
                    }
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) return;
                // eRela 5 shows the zone_follow_fail toast and eRela 1 shows the ban toast. Any
                // other value sends a follow request with flag true.
                if (userCard.eRela == 5) {
                    ToastUtils.showToast(R.string.zone_follow_fail);
                } else if (userCard.eRela == 1) {
                    ToastUtils.showToast(R.string.zone_follow_fail_ban);
                } else {
                    updateRelation(ERelaType.ERelaAttention, true);
                }
            }
        });
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCard == null) return;
                // Starts a chat with no first message. Only the failure code 1000 is handled here,
                // with a retry toast. Success opens ChatActivity from inside startChat.
                startChat(UserZoneActivity.this, zoneUid, "", new Callback<Integer, Object>() {
                    @Override
                    public void onCallback(Integer action, Object s) {
                        if (action == 1000) {
                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.please_try_again);
                        }
                    }
                });
            }
        });

        // Upload lifecycle: onPhotoTaken shows the progress indicator, and a failed upload
        // dismisses it. A successful upload reloads the card for request code 1001 (gallery or
        // camera in showAvatarMenu) and 1000 (the crop in showPhotoMenu), and the load's success
        // path dismisses the progress. A failed take leaves everything unchanged.
        setResultListener(new PhotoResultListener() {
            @Override
            public void onTakeFailed(int requestCode) {

            }

            @Override
            public void onPhotoTaken(int requestCode, String filePath) {
                showProgress();
            }

            @Override
            public void onUploadFailed(int requestCode, String uploadedFilePath) {
                dismissProgress();
            }

            @Override
            public void onUploadSuccess(int requestCode, String uploadedFilePath, String url) {
                if (requestCode == 1001) {
                    loadUserCard();
                } else if (requestCode == 1000) {
                    loadUserCard();
                }
            }
        });

        // Report visibility follows the current uid and is set in bindRightButton.
        findViewById(R.id.iv_userzone_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports this profile using report type 2 and zoneUid.
                ReportActivity.Companion.navToReport(getContext(), 2, zoneUid);
            }
        });
    }

    private void openBadgePage() {
        // The owner's badge page opens for a result, so closing it reaches onActivityResult. A
        // visitor's badge page opens as a plain web view.
        if (isSelf()) {
            Navigator.openWebViewForResult(getBaseActivity(), ResourceUtils.getString(R.string.Badge), UrlConfig.UrlStrings.medalUrl + "/" + zoneUid, REQUEST_CODE_BADGE);
        } else {
            Navigator.openWebViewWithView(getBaseActivity(), ResourceUtils.getString(R.string.Badge), UrlConfig.UrlStrings.medalUrl + "/" + zoneUid, null);
        }
    }

    /**
     * Static so other screens can start a chat with any BaseActivity. On every failure path
     * (request error, unsuccessful response, or an exception during the local save) the callback
     * receives 1000. It receives 1001 only after ChatActivity has been started. The callback may
     * be null.
     */
    public static void startChat(final BaseActivity activity, long uid, final String first, final Callback<Integer, Object> callback) {
        activity.addObserver(
                MaiMaiAgent.createChatSession(UserSession.getUid(), uid)
                        .subscribeWith(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResponse((HttpResponse) o);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if (callback != null) {
                                    callback.onCallback(1000, "");
                                }
                            }

                            public void handleResponse(final HttpResponse<Conversation> response) {
                                if (response.success) {
                                    // The database check and insert run on the io scheduler, off
                                    // the main thread. conversation is the same object as
                                    // response.data, so the uid and preview set below are also
                                    // visible to ChatActivity.start.
                                    activity.addObserver(Single.just(response.data)
                                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                                            .subscribe(new Consumer<Conversation>() {
                                                   @Override
                                                   public void accept(Conversation conversation) throws Exception {
                                                       // A conversation is inserted only when no row with
                                                       // that gid exists yet. Existing conversations are
                                                       // never overwritten, so their stored preview stays
                                                       // unchanged.
                                                       if (AppDatabase.getInstance(activity).conversationDao()
                                                               .getByGid(response.data.gid) == null) {
                                                           conversation.uid = UserSession.getUid();
                                                           // A preview message with the current time is
                                                           // attached only when first is non-empty. The call
                                                           // from this screen passes an empty string, so it
                                                           // stores none.
                                                           if (!TextUtils.isEmpty(first)) {
                                                               conversation.last = new LastChatMessage();
                                                               conversation.last.createTime = System.currentTimeMillis();
                                                               conversation.last.content = first;
                                                           }
                                                           AppDatabase.getInstance(activity)
                                                                   .conversationDao()
                                                                   .insert(conversation);
                                                       }
                                                       // Runs on the io thread inside accept, after the
                                                       // optional insert has finished.
                                                       ChatActivity.start(activity, response.data, first);
                                                       if (callback != null) {
                                                           callback.onCallback(1001, "");
                                                       }
                                                   }
                                               },
                                                    new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            if (callback != null) {
                                                                callback.onCallback(1000, "");
                                                            }
                                                        }
                                                    }));
                                } else {
                                    if (callback != null) {
                                        callback.onCallback(1000, "");
                                    }
                                }
                            }
                        }));
    }

    private void initPhotoList() {
        // A single horizontal row of thumbnails.
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        photoListView.setLayoutManager(llm);
        photoAdapter = new PhotoAdapter();
        photoListView.setAdapter(photoAdapter);
    }

    private void bindPhotos() {
        // The list is cleared and notified before the new photos are added, so a null vPhotos
        // leaves an empty strip instead of stale thumbnails.
        photoAdapter.getData().clear();
        photoAdapter.notifyDataSetChanged();
        if(userCard.vPhotos != null){
            photoAdapter.addData(userCard.vPhotos);
        }
        if (isSelf()) {
            // The owner sees the add button unless exactly 8 photos exist. For example, 3 photos
            // or a null list leaves it visible, and 8 hides it. The owner's section stays visible
            // even with no photos so the add button can be reached.
            if (userCard.vPhotos == null || userCard.vPhotos.size() != 8) {
                add_pic_iv.setVisibility(View.VISIBLE);
            } else {
                add_pic_iv.setVisibility(View.GONE);
            }
            findViewById(R.id.photos_container).setVisibility(View.VISIBLE);
        } else {
            add_pic_iv.setVisibility(View.GONE);
            // A visitor sees the section only when it has thumbnails. When it is empty, the skill
            // container below gets a 14.5dp top margin instead.
            if (photoAdapter.getItemCount() > 0) {
                findViewById(R.id.photos_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.photos_container).setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) skillFragmentContainer.getLayoutParams();
                lp.topMargin = ResourceUtils.dp(14.5f);
                skillFragmentContainer.setLayoutParams(lp);
            }
        }
        // Set again on each bind. An owner's tap records the position and opens the photo menu. A
        // visitor's tap opens the photo viewer at that position over the card's photo list.
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                if (userCard == null || userCard.vPhotos == null) return;
                if (isSelf()) {
                    selectedPhotoIndex = position;
                    showPhotoMenu();
                } else {
                    Navigator.openPhotoList(UserZoneActivity.this, (ArrayList) userCard.vPhotos, position);
                }
            }
        });
    }

    /**
     * Sends an edit with an empty add list and a one-id delete list. On success the whole card
     * reloads. An error or an unsuccessful response only shows the failed toast.
     */
    public void deletePhoto(final Long photoId) {
        ArrayList<Long> list = new ArrayList<>();
        list.add(photoId);
        addObserver(MaiMaiAgent.userPhotoEdit(WupHelper.getLoginUserId().lUid, new ArrayList<>(), list)
                .subscribeWith(new HttpResponseObserver() {
                               @Override
                               public void onSuccess(Object o) {
                                   handleResponse((HttpResponse) o);
                               }

                               @Override
                               public void onFailure(BaseException e) {
                                   ToastUtils.showToast(R.string.failed);
                               }

                               public void handleResponse(HttpResponse<EditPhotoListRsp> response) {
                                   if (response.success) {
                                       loadUserCard();
                                   } else {
                                       ToastUtils.showToast(R.string.failed);
                                   }
                               }
                           }
                ));
    }

    private void hideLoading() {
        dismissProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the badge page's result is acted on, and resultCode is not checked. Posting
        // LoginEvent(0) through sendMessage runs whenever that page closes.
        if (requestCode == REQUEST_CODE_BADGE) {
            sendMessage(new LoginInterface.LoginEvent(0));
        }
    }

    /**
     * EventBus delivers on the main thread. An upload failure reported by ImageUploadUtils only
     * closes the progress indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnImageUploadFailed(ImageUploadUtils.UploadFailEvent event) {
        dismissProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnImageUploadSuccess(final ChatRoomEvents.EditPhotoListEvent event) {
        Logger.verbose("UserZoneActivity", new Object[]{"OnImageUploadSuccess...."});
        loadUserCard();
        dismissProgress();

        ToastUtils.showToast(R.string.pic_Inreview);
    }

    private void showMoreDialog() {
        // The block entry reads cancel_black when eRela is 1 and blackened otherwise.
        // showBlockDialog chooses between unblock and block on the same value.
        String deleteText = getString(userCard != null && userCard.eRela == 1 ? R.string.cancel_black : R.string.blackened);
        String reportText = getString(R.string.report);
        List<com.mylhyl.circledialog.params.u2bb_2> params = new ArrayList<>();
        // Evaluated once when the menu is built and captured by the click handler, so positions
        // always match the list that was shown. For example, with eRela 2 the list is unfollow,
        // block, report and position 1 blocks. With eRela 5 it is block, report and position 1
        // reports.
        final boolean isFollowed = userCard != null && (userCard.eRela == 3 || userCard.eRela == 2);
        if (isFollowed) {
            params.add(com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.unfollow)));
        }
        params.add(com.mylhyl.circledialog.params.u2bb_2.ʻ(deleteText));
        params.add(com.mylhyl.circledialog.params.u2bb_2.ʻ(reportText));
        DialogFactory.showBottomDialog(this)
                .setItems(params, new com.mylhyl.circledialog.view.listeners.u2bc_2() {
                    @Override
                    public void ʻ(View parent, com.mylhyl.circledialog.params.u2bb_2 params, int position) {
                        if (userCard == null) return;
                        if (isFollowed) {
                            if (position == 0) {
                                updateRelation(ERelaType.ERelaAttention, false);
                            } else if (position == 1) {
                                showBlockDialog();
                            } else if (position == 2) {
                                ReportActivity.Companion.navToReport(getContext(), 2,
                                        zoneUid);
                            }
                        } else {
                            if (position == 0) {
                                showBlockDialog();
                            } else if (position == 1) {
                                ReportActivity.Companion.navToReport(getContext(), 2,
                                        zoneUid);
                            }
                        }
                    }
                }).setNegative(getString(R.string.cancel), null).show();
    }

    private void initGiftList() {
        // Starts in the not-received state, and bindGifts swaps to the grid once a non-empty gift
        // list arrives.
        findViewById(R.id.not_yet_received).setVisibility(View.VISIBLE);
        giftListView.setVisibility(View.GONE);
        GridLayoutManager grid = new GridLayoutManager(getContext(), 5);
        giftListView.setLayoutManager(grid);
        giftAdapter = new GiftAdapter();
        giftListView.setAdapter(giftAdapter);
    }

    private void initBadgeList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        badgeListView.setLayoutManager(linearLayoutManager);
        badgeListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each badge gets a 5dp gap on its right edge, and the rect is then passed through
                // RtlUtil.mirrorRect.
                outRect.right = ResourceUtils.dpToPx(getContext(), 5.0F);
                RtlUtil.mirrorRect(outRect);
            }
        });
        badgeAdapter = new BadgeAdapter();
        // bindToRecyclerView attaches the adapter to the list itself, so no separate setAdapter
        // call is needed.
        badgeAdapter.bindToRecyclerView(badgeListView);
        // Tapping any badge opens the same badge page as the badge header, whichever item was
        // tapped.
        badgeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openBadgePage();
            }
        });
    }

    private void initRegimentList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        regimentListView.setLayoutManager(linearLayoutManager);
        regimentListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Same gap handling as the badge list, with a 10dp right offset for each fan
                // avatar.
                outRect.right = ResourceUtils.dpToPx(getContext(), 10.0F);
                RtlUtil.mirrorRect(outRect);
            }
        });
        fansMedalAdapter = new FansMedalAdapter();
        fansMedalAdapter.bindToRecyclerView(regimentListView);
    }

    private void bindGifts() {
        // A null gift list leaves the section as it was. An empty list shows the not-received
        // text, and a non-empty list replaces the adapter data after clearing it.
        if (userCard == null || userCard.vGiftInfos == null) return;
        if (userCard.vGiftInfos.isEmpty()) {
            findViewById(R.id.not_yet_received).setVisibility(View.VISIBLE);
            giftListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.not_yet_received).setVisibility(View.GONE);
            giftListView.setVisibility(View.VISIBLE);
            giftAdapter.getData().clear();
            giftAdapter.addData(userCard.vGiftInfos);
        }
    }

    private void showBlockDialog() {
        // A user already blocked (eRela 1) is unblocked at once with no prompt. Blocking always
        // goes through a confirmation dialog first.
        if (userCard.eRela == 1) {
            updateRelation(ERelaType.ERelaBan, false);
        } else {
            PTPowerDialog.Companion.builder(this)
                    .content(R.string.after_block_you_will_cannot)
                    .cancel(R.string.cancel)
                    .sure(R.string.blackened, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateRelation(ERelaType.ERelaBan, true);
                        }
                    }).show();
        }
    }

    private void updateRelation(final ERelaType relation, final boolean flag) {
        // Exactly one of the two lists holds zoneUid. flag true sets the relation on it and false
        // removes it, and the other list is sent empty.
        ArrayList<Long> suids = new ArrayList<Long>();
        ArrayList<Long> unuids = new ArrayList<Long>();
        if (flag) {
            suids.add(zoneUid);
        } else {
            unuids.add(zoneUid);
        }
        addObserver(MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid, relation.value(), suids, unuids)
                .subscribeWith(new HttpResponseObserver() {
                               @Override
                               public void onSuccess(Object o) {
                                   handleResponse((HttpResponse) o);
                               }

                               @Override
                               public void onFailure(BaseException e) {
                                   // Errors are always logged. The generic failed toast appears
                                   // only when showServerMsg() returns false.
                                   Logger.tag("MaiMaiAgent").debugException(e, "/user/relation/update");
                                   if (!e.showServerMsg()) {
                                       onRelationFailed(relation, flag);
                                   }
                               }

                               public void handleResponse(HttpResponse<EditRelaListRsp> response) {
                                   Logger.tag("MaiMaiAgent").debug("/user/relation/update %s", response);
                                   if (response.success) {
                                       onRelationUpdated(relation, flag, response.data);
                                   } else {
                                       onRelationFailed(relation, flag);
                                   }
                               }
                           }
                ));
    }

    private void onRelationFailed(ERelaType relation, boolean flag) {
        ToastUtils.showToast(R.string.failed);
    }

    private void onRelationUpdated(ERelaType rela, boolean flag, EditRelaListRsp rsp) {
        // A follow change posts IdFlagHolder with the target uid and the new state. Locally, eRela
        // becomes 3 after following and 0 after unfollowing.
        if (rela == ERelaType.ERelaAttention) {
            if (userCard.tInfo != null) {
                sendMessage(new RoomMessageWrappers.IdFlagHolder(userCard.tInfo.lUid, flag));
            }
            if (flag) {
                userCard.eRela = 3;
            } else {
                userCard.eRela = 0;
            }
        } else if (rela == ERelaType.ERelaBan) {
            // Blocking also posts IdFlagHolder with false for the target before setting eRela to
            // 1. Unblocking resets eRela to 0.
            if (flag) {
                if (userCard.tInfo != null) {
                    sendMessage(new RoomMessageWrappers.IdFlagHolder(userCard.tInfo.lUid, false));
                }
                userCard.eRela = 1;
            } else {
                userCard.eRela = 0;
            }
        }

        // A success toast is shown, then the card is fetched again so every section reflects the
        // server's relation.
        ToastUtils.showToast(R.string.succeed);
        loadUserCard();
    }

    public void showAvatarMenu() {
        // Both entries use request code 1001, so either result reaches the upload listener's
        // reload branch for 1001.
        com.mylhyl.circledialog.params.u2bb_2[] lists = new com.mylhyl.circledialog.params.u2bb_2[2];
        lists[0] = com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.select_photo));
        lists[1] = com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.take_photo));


        DialogFactory.showBottomDialog(getBaseActivity())
                .setItems(lists, new com.mylhyl.circledialog.view.listeners.u2bc_2() {
                    @Override
                    public void ʻ(View parent, com.mylhyl.circledialog.params.u2bb_2 params, int position) {
                        if (userCard == null) return;
                        if (position == 0) {
                            TakePhotoHelper.enableCompress(getTakePhoto(1001));
                            getTakePhoto(1001).onPickFromGallery();
                        } else if (position == 1) {
                            // The capture target is a new file. Its parent directory is created
                            // first because the camera needs somewhere to write.
                            File file = TakePhotoHelper.newImageFile();
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            Uri imageUri = Uri.fromFile(file);
                            TakePhotoHelper.enableCompress(getTakePhoto(1001));
                            getTakePhoto(1001).onPickFromCapture(imageUri);
                        }
                    }
                }).setNegative(getString(R.string.cancel), null).show();
    }

    public void showPhotoMenu() {
        com.mylhyl.circledialog.params.u2bb_2[] lists = new com.mylhyl.circledialog.params.u2bb_2[4];
        lists[0] = com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.zoom));
        lists[1] = com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.as_avatar));
        lists[2] = com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.replace));
        lists[3] = com.mylhyl.circledialog.params.u2bb_2.ʻ(getString(R.string.delete));

        DialogFactory.showBottomDialog(getBaseActivity())
                .setItems(lists, new com.mylhyl.circledialog.view.listeners.u2bc_2() {
                    @Override
                    public void ʻ(View parent, com.mylhyl.circledialog.params.u2bb_2 params, int position) {
                        // Stops silently if the card or photo list is gone, or if the stored index
                        // is past the end because the list shrank after a reload.
                        if (userCard == null || userCard.vPhotos == null || selectedPhotoIndex >= userCard.vPhotos.size())
                            return;
                        final UsrPhoto photo = userCard.vPhotos.get(selectedPhotoIndex);
                        if (position == 0) {
                            Navigator.openPhotoList(getBaseActivity(), userCard.vPhotos, selectedPhotoIndex);

                        } else if (position == 1) {
                            // Sets the photo as the avatar. The photo is downloaded, given a .png
                            // suffix, and cropped into a new file under request code 1000, and
                            // that upload's success reloads the card. A null download or a crop
                            // exception stops here with no message.
                            final File file = TakePhotoHelper.newImageFile();
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            final Uri imageUri = Uri.fromFile(file);
                            GlideUtils.downloadFile(getContext(), photo.sUrl, new Utils.Consumer<File>() {
                                @Override
                                public void accept(File result) {
                                    if (result != null) {
                                        File dst = new File(result.getParent(), result.getName() + ".png");
                                        result.renameTo(dst);
                                        Uri uri = Uri.fromFile(dst);
                                        TakePhotoHelper.enableCompress(getTakePhoto(1000));
                                        try {
                                            getTakePhoto(1000).onCrop(uri, imageUri, TakePhotoHelper.buildCropOptions(1000));
                                        } catch (TException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else if (position == 2) {

                        } else if (position == 3) {
                            // Deletes the selected photo by its photoId, and a successful delete
                            // reloads the card.
                            deletePhoto(photo.photoId);
                        }
                    }
                }).setNegative(getString(R.string.cancel), null).show();
    }

    /**
     * Inner class, not static, so convert can call the activity's getContext. Each tile shows the
     * target's avatar and the relationship name from getShipName.
     */
    class ShipAdapter extends BaseQuickAdapter<UserRelationship, BaseViewHolder> {
        public ShipAdapter() {
            super(R.layout.zone_rela_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, final UserRelationship item) {
            ImageView avataerImg = holder.getView(R.id.personal_rela_avatar);
            TextView name = holder.getView(R.id.gift_num);
            GlideUtils.loadImage(getContext(), avataerImg, item.target.sAvatar);
            name.setText(item.getShipName());
        }
    }

    /**
     * Each cell shows the gift icon and its received count as plain text.
     */
    class GiftAdapter extends BaseQuickAdapter<GiftInfo, BaseViewHolder> {
        public GiftAdapter() {
            super(R.layout.zone_gift_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, final GiftInfo item) {
            ImageView img = holder.getView(R.id.expression_img);
            TextView num = holder.getView(R.id.gift_num);
            GlideUtils.loadImage(getContext(), img, item.sUrl);
            num.setText("" + item.iGiftNum);
        }
    }

    /**
     * Items are image URL strings, and each is loaded into a single image view through the
     * adapter's mContext.
     */
    static class BadgeAdapter extends PTBaseAdapter<String, BaseViewHolder> {
        public BadgeAdapter() {
            super(R.layout.zone_badge_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, final String item) {
            ImageView img = holder.getView(R.id.personal_rela_avatar);
            GlideUtils.loadImage(mContext, img, item);
        }
    }

    /**
     * Shows each ranked fan's avatar, with ic_mine_avatar as the placeholder when the URL is empty
     * or fails.
     */
    static class FansMedalAdapter extends PTBaseAdapter<FansGroupProfile.RankUser, BaseViewHolder> {
        public FansMedalAdapter() {
            super(R.layout.zone_fansmedal_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, final FansGroupProfile.RankUser item) {
            ImageView img = holder.getView(R.id.personal_rela_avatar);
            GlideUtils.loadImageWithPlaceholder(mContext, img, item.avatar, R.drawable.ic_mine_avatar);
        }
    }

    static class PhotoAdapter extends BaseQuickAdapter<UsrPhoto, BaseViewHolder> {
        public PhotoAdapter() {
            super(R.layout.item_photo);
        }

        @Override
        protected void convert(BaseViewHolder holder, UsrPhoto info) {
            // getViewOrNull is used for the photo view, and the thumbnail URL, not the full sUrl,
            // is loaded into it.
            ImageView viewOrNull = holder.getViewOrNull(R.id.photo);
            GlideUtils.loadImage(holder.itemView.getContext(), viewOrNull, info.thumbnail);
        }
    }

    private void onLayoutInit() {

    }

    private void onDataInit() {

    }
}
