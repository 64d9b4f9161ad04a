/*
 * Settings screen for a one-to-one chat, opened through start() with a group id passed as the
 * "gid" extra. Each time it resumes it fetches the chat members for that group and shows the first
 * one's name, avatar and block state. The profile row, the report row and the block row act only
 * once a member has loaded. Blocking asks for confirmation in a dialog first, and unblocking does
 * not. Both call the relation-update API and move the switch only after the server reports
 * success.
 */
package com.melnotia.maimai.oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.ChatMember;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import tv.master.module.im.R;

public class IMSettingActivity extends BaseActivity implements View.OnClickListener {
    private String groupId;
    private LinearLayout userProfileLayout;
    private ImageView avatarImage;
    private TextView usernameText;
    private SettingItemView reportItem;
    private SettingItemView blackItem;

    /**
     * Stays null until the first member list with at least one entry arrives; onClick ignores all
     * taps until then.
     */
    ChatMember chatMember;

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, IMSettingActivity.class);
        intent.putExtra("gid", groupId);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // groupId is read after the views are built but before onResume triggers the first load.
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the block state is fetched again after returning from the
        // report or profile screen.
        loadChatMembers();
    }

    private void loadChatMembers() {
        addObserver(MaiMaiAgent.getChatMembers(groupId, UserSession.getUid())
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onChatMembersResponse((HttpResponse<List<ChatMember>>) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {

                    }

                    // A response with success false leaves the screen unchanged.
                    public void onChatMembersResponse(HttpResponse<List<ChatMember>> msg) {
                        if (msg.success) {
                            showMember(msg.data);
                        }
                    }
                }));
    }

    private void showMember(List<ChatMember> data) {
        // Only the first member is shown; an empty list leaves chatMember and the views as they
        // were.
        if (data.size() > 0) {
            chatMember = data.get(0);
            usernameText.setText(chatMember.nickname);
            GlideUtils.loadCenterCropImage(this, avatarImage, chatMember.avatar, R.drawable.ic_mine_avatar);
            if (chatMember.ban) {
                blackItem.getSwitchButton().setChecked(true);
            } else {
                blackItem.getSwitchButton().setChecked(false);
            }
        }
    }

    private void initViews() {
        userProfileLayout = (LinearLayout) findViewById(R.id.im_user_profile);
        avatarImage = (ImageView) findViewById(R.id.user_img);
        usernameText = (TextView) findViewById(R.id.username_tv);
        reportItem = (SettingItemView) findViewById(R.id.im_setting_report);
        blackItem = (SettingItemView) findViewById(R.id.im_setting_black);
        // The switch itself is disabled so taps land on the row and go through onClick and the
        // server; it only mirrors state.
        blackItem.getSwitchButton().setEnabled(false);

        userProfileLayout.setOnClickListener(this);
        reportItem.setOnClickListener(this);
        blackItem.setOnClickListener(this);
    }

    private void readIntentExtras() {
        this.groupId = getIntent().getStringExtra("gid");
    }

    @Override
    public void onClick(View view) {
        if (chatMember == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.im_user_profile) {
            WebSocketManager.getImManager().gotoUserZone(this, chatMember.uid);
        } else if (viewId == R.id.im_setting_report) {
            ReportActivity.Companion.navToReport(this, 3, chatMember.uid);
        } else if (viewId == R.id.im_setting_black) {
            // The unchecked state means the user is not blocked yet, so the tap blocks and needs
            // confirmation; a checked switch unblocks straight away.
            if (!blackItem.getSwitchButton().isChecked()) {
                PTPowerDialog.Companion.builder(this).content(R.string.after_block_you_will_cannot).cancel(R.string.cancel)
                        .sure(R.string.blackened, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setBlocked(!blackItem.getSwitchButton().isChecked());
                            }
                        })
                        .show();
            } else {
                setBlocked(!blackItem.getSwitchButton().isChecked());
            }
        }
    }

    /**
     * Puts the member's uid in the attend list when blocking and in the not-attend list when
     * unblocking; the other list stays null.
     */
    private void setBlocked(final boolean blocked) {
        List<Long> attendUidList = null;
        List<Long> notAttendUidList = null;
        if (blocked) {
            attendUidList = new ArrayList<>();
            attendUidList.add(chatMember.uid);
        } else {
            notAttendUidList = new ArrayList<>();
            notAttendUidList.add(chatMember.uid);
        }
        showProgress();
        addObserver((Disposable) MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid, 1,
                attendUidList, notAttendUidList)
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onBlockResponse((HttpResponse<EditRelaListRsp>) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                        dismissProgress();
                        // A generic failure toast appears only when showServerMsg() returns false.
                        if (e.showServerMsg()) {
                        } else {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    public void onBlockResponse(HttpResponse<EditRelaListRsp> gResponse) {
                        // Progress is dismissed either way; on success false the switch stays
                        // where it was and no message appears.
                        dismissProgress();
                        if (gResponse.success) {
                            ToastUtils.showToast(R.string.succeed);
                            blackItem.setSwitch(blocked);
                        }
                    }
                }));
    }
}
