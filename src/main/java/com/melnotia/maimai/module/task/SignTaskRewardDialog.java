/*
 * Shows the rewards returned by a successful sign-in, read from a TaskSignReward stored in the
 * arguments. The same rewardList feeds two horizontal lists, one of images and one of names with
 * counts. The dialog has a confirm button, a close button, and a second button shown only when the
 * cached app config has singleChatSwitch 1. Confirm chooses where to go from the hosting activity
 * and AppState.currentRoom, then closes; the second button opens a page through Navigator and
 * closes.
 */
package com.melnotia.maimai.module.task;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.model.room.Reward;
import com.melnotia.maimai.net.model.task.TaskSignReward;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;

public class SignTaskRewardDialog extends BaseDialog {

    TaskSignReward reward;
    PowerTextView confirmButton;
    PowerTextView kitoButton;


    /**
     * The reward is stored under the key "task", and onCreate reads it back with that same key.
     */
    static SignTaskRewardDialog newInstance(TaskSignReward reward) {
        SignTaskRewardDialog fragment = new SignTaskRewardDialog();
        Bundle args = new Bundle();
        args.putSerializable("task", reward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the key, reward stays null and setupRewardLists fills neither list.
        if (args != null && args.containsKey("task")) {
            reward = (TaskSignReward) args.getSerializable("task");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs here because it reads views through rootView, which exists once the view
        // is created.
        bindViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tasks_daily_sign;
    }

    private void bindViews() {
        confirmButton = rootView.findViewById(R.id.task_daily_confirm);
        kitoButton = rootView.findViewById(R.id.task_daily_kito);
        // A null config cache hides the second button, the same as any switch value other than 1.
        if (AppState.appConfigCache != null && AppState.appConfigCache.singleChatSwitch == 1) {
            kitoButton.setVisibility(View.VISIBLE);
        } else {
            kitoButton.setVisibility(View.GONE);
        }
        setupRewardLists();
        rootView.findViewById(com.melnotia.kitolite.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside VoiceChatActivity the button only closes the dialog. Elsewhere it
                // re-enters the current room with pendingRoomAction 12, or opens the task screen on
                // tab 0 when there is no room.
                if (!(getActivity() instanceof VoiceChatActivity)) {
                    if (AppState.currentRoom != null) {
                        AppState.pendingRoomAction = 12;
                        ChatRoomLauncher.enterRoom(getActivity(), AppState.currentRoom.roomId);
                    } else {
                        UserTaskActivity.start(getActivity(), 0);
                    }
                }
                // dismissProgress runs on every confirm path, just before the dialog closes.
                dismissProgress();
                dismissAllowingStateLoss();
            }
        });

        kitoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSilverPage(getActivity());
                dismissAllowingStateLoss();
            }
        });
    }


    private void setupRewardLists() {
        if (reward != null) {
            RecyclerView imgList = (RecyclerView) findViewById(R.id.rcv_reward_img);
            imgList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            // Every image after the first gets a 13dp left gap, and RtlUtil.mirrorRect then
            // adjusts the rect. Position 1 gets left = 13dp; position 0, or -1 for a view without
            // a position, gets no gap.
            imgList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    if (position > 0) {
                        outRect.left = ResourceUtils.dp(13.0F);
                    }
                    RtlUtil.mirrorRect(outRect);
                }
            });
            PTBaseAdapter<Reward, BaseViewHolder> imgAdapter = new PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_signtask_reward_result_img) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, Reward reward) {
                    bindRewardImage(baseViewHolder, reward);
                }

                protected void bindRewardImage(BaseViewHolder baseViewHolder, Reward reward) {
                    // The base PTBaseAdapter.convert runs first, and then the image is loaded into
                    // iv_reward_img.
                    super.convert(baseViewHolder, reward);
                    ImageView imageView = baseViewHolder.getViewOrNull(R.id.iv_reward_img);
                    GlideUtils.loadImage(mContext, imageView, reward.img);
                }
            };
            imgAdapter.bindToRecyclerView(imgList);
            // Both lists are given the same reward.rewardList, so image n and name n describe the
            // same reward.
            imgAdapter.setNewInstance(reward.rewardList);

            RecyclerView nameList = (RecyclerView) findViewById(R.id.rcv_reward_name);
            nameList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            PTBaseAdapter<Reward, BaseViewHolder> nameAdapter = new PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_signtask_reward_result_name) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, Reward reward) {
                    bindRewardName(baseViewHolder, reward);
                }

                protected void bindRewardName(BaseViewHolder baseViewHolder, Reward reward) {
                    super.convert(baseViewHolder, reward);
                    // The first name is shown as is, and each later one gets a "+" prefix with the
                    // "+" coloured #363636. Rewards A, B and C read "A", "+B", "+C".
                    if (baseViewHolder.getAdapterPosition() == 0) {
                        baseViewHolder.setText(R.id.tv_reward_name, reward.rewardName);
                    } else {
                        baseViewHolder.setText(R.id.tv_reward_name, TextFormatUtils.highlightText("+" + reward.rewardName, "+", Color.parseColor("#363636")));
                    }
                    // The count follows as " x" plus num, so num 5 shows " x5".
                    baseViewHolder.setText(R.id.tv_reward_num, " x" + reward.num);
                }
            };

            nameAdapter.bindToRecyclerView(nameList);
            nameAdapter.setNewInstance(reward.rewardList);
        }
    }
}
