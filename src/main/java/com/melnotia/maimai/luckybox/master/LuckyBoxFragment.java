/*
 * Displays the current room's lucky-box rewards in a three-column grid and lets the user draw one.
 * The reward list comes from the LuckyBoxInfo passed to newInstance. If none was passed, it is
 * fetched for the current room id once the views exist. Tapping an item's button calls
 * fetchRewardResult. A positive draw uid marks the item, refreshes the adapter and opens a result
 * dialog that starts at the tapped picture's screen position. Outside clicks, the root click and
 * an empty fetch all close the panel through LuckyBoxManager.hideFragment, which also clears the
 * manager's fragment reference.
 */
package com.melnotia.maimai.luckybox.master;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.adapter.LuckyBoxAdapter;
import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.luckybox.dialog.LuckyBoxRewardResultDialog;
import com.melnotia.maimai.luckybox.component.AppRoomBoxRouter;
import com.melnotia.maimai.luckybox.api.LuckyBoxRepository;
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

public class LuckyBoxFragment extends BaseRoomGameFragment
{
    /**
     * Bundle key for the serialized LuckyBoxInfo; onCreate reads it back with the same key.
     */
    private static final String LUCKYBOX_INFO_KEY = "LUCKYBOX_INFO";

    /**
     * A null info leaves the fragment without arguments, so initList fetches the data itself
     * instead of showing a supplied list.
     */
    public static LuckyBoxFragment newInstance(LuckyBoxInfo info) {
        LuckyBoxFragment fragment = new LuckyBoxFragment();
        if (info != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(LUCKYBOX_INFO_KEY, info);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Kept from onAttach for useImmersionMode and for the fragment manager that shows the result
     * dialog in drawReward.
     */
    private FragmentActivity activity;

    private LuckyBoxInfo luckyBoxInfo;
    private LuckyBoxAdapter adapter;

    private TextView titleView;
    private RecyclerView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_luckybox;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when newInstance got null, so both checks are needed before
        // reading.
        if (getArguments() != null && getArguments().containsKey(LUCKYBOX_INFO_KEY)) {
            luckyBoxInfo = (LuckyBoxInfo) getArguments().getSerializable(LUCKYBOX_INFO_KEY);
        }
    }

    @Override
    public boolean useImmersionMode() {
        // Sets the status bar to the transparent colour as a side effect before returning false to
        // the base class.
        StatusBarUtils.setStatusBarColor(activity, ResourceUtils.getColor(R.color.transparent), getView());
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews fills listView and titleView for initList, and initList creates
        // the adapter that bindListeners uses, so reordering would throw NullPointerException.
        initViews();
        initList();

        bindListeners();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.tv_luckybox_title);
        listView = (RecyclerView) findViewById(R.id.rcv_luckybox_list);
    }

    private void initList() {

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        listView.setLayoutManager(layoutManager);

        adapter = new LuckyBoxAdapter();
        // Gives the adapter the RecyclerView that getViewByPosition searches in drawReward.
        adapter.bindToRecyclerView(listView);

        // Supplied data is shown at once; otherwise a progress indicator stays up until the fetch
        // for the current room answers.
        if (luckyBoxInfo != null) {

            updateTitle();
            adapter.setNewInstance(luckyBoxInfo.getLuckyBoxRewardInfoList());

        } else {

            showPregress(); //loading框
            addObserver(LuckyBoxRepository.fetchLuckyBoxInfo(RoomManagerUtils.getRoomId())
                    .subscribeWith(new HttpResponseObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((HttpResponse) o);
                        }

                        // onSuccess only gets an Object, so the response is cast and its data is
                        // treated as LuckyBoxInfo without a generic check.
                        public void handleResponse(HttpResponse<LuckyBoxInfo> response) {

                            dismissPregress();
                            // A null response, null data, or a null or empty list hides the room
                            // box icon, shows a toast and closes the panel, so an empty panel is
                            // not left open.
                            if (response == null
                                    || response.data == null
                                    || response.data.getLuckyBoxRewardInfoList() == null
                                    || response.data.getLuckyBoxRewardInfoList().size() <= 0) {
                                //隐藏悬浮窗
                                AppRoomBoxRouter.setRoomBoxVisible(false);
                                ToastUtils.showToast(R.string.nothing_is_here);
                                LuckyBoxManager.getInstance().hideFragment();
                                return;
                            }
                            updateData(response.data);
                        }

                        @Override
                        public void onFailure(BaseException e) {

                            // On failure only the progress indicator goes away; the panel stays
                            // open and shows the error message as a toast.
                            e.printStackTrace();
                            dismissPregress();
                            ToastUtils.showToast(e.getMessage());
                        }

                    }));
        }
    }

    /**
     * Builds the title from the occur nick of the first reward in the list. It returns silently
     * when the info, the view, the list or the first item is missing.
     */
    private void updateTitle() {

        if (luckyBoxInfo == null) {
            return;
        }

        if (titleView == null) {
            return;
        }

        if (luckyBoxInfo.getLuckyBoxRewardInfoList() == null) {
            return;
        }

        LuckyBoxRewardInfo first = luckyBoxInfo.getLuckyBoxRewardInfoList().get(0);

        if (first == null) {
            return;
        }

        // The nick is passed through truncateTextWithEllipsis with a limit of 8 before it is
        // formatted into luckybox_who_box.
        String nick = TextFormatUtils.truncateTextWithEllipsis(first.getOccurNick(), 8);

        titleView.setText(ResourceUtils.getString(R.string.luckybox_who_box, nick));
    }

    /**
     * Called by LuckyBoxManager to push newer data into an open panel. A null info is ignored and
     * the current list stays. The method needs initList to have created the adapter.
     */
    public void updateData(LuckyBoxInfo info) {

        if (info == null) {
            return;
        }
        luckyBoxInfo = info;
        updateTitle();
        adapter.setNewInstance(luckyBoxInfo.getLuckyBoxRewardInfoList());
    }

    private void bindListeners() {
        // Only clicks on the item's button view reach the child click listener below.
        adapter.addChildClickViewIds(R.id.tv_item_luckybox_btn);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Reads from the fragment's own adapter field because the callback parameter
                // shadows the name. A null item gets a toast and a log line instead of a draw.
                LuckyBoxRewardInfo rewardInfo = (LuckyBoxRewardInfo) LuckyBoxFragment.this.adapter.getItem(position);

                if (rewardInfo == null) {
                    ToastUtils.showToast(R.string.something_is_wrong_please_contact);
                    Logger.debugAll("==something_is_wrong_please_contact onItemChildClick rewardInfo == null==");
                    return;
                }

                drawReward(rewardInfo);
            }
        });

        // A click on the root view closes the panel. The container's empty listener makes it
        // clickable, so taps on the content are consumed and never reach the root.
        if (getView() != null) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LuckyBoxManager.getInstance().hideFragment();
                }
            });
            getView().findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //no-op
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Each setOnClickListener replaces the previous one, so the container ends up with the
            // no-op listener here too.
            view.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LuckyBoxManager.getInstance().hideFragment();
                }
            });

            view.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //no-op
                }
            });
        }
    }

    /**
     * Sends the tapped item's room id, occur id and pos to the server to draw that reward.
     */
    private void drawReward(LuckyBoxRewardInfo rewardInfo) {

        addObserver(LuckyBoxRepository.fetchRewardResult(rewardInfo.getRoomId(),
                rewardInfo.getOccurId(), rewardInfo.getPos())
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    public void handleResponse(HttpResponse<LuckyBoxRewardResult> response) {


                        // Whatever the result, once a response arrives the room box icon is
                        // hidden.
                        if (response != null
                                && response.data != null) {

                            // A draw uid above zero counts as a won draw; otherwise neither the
                            // item nor the list changes and no dialog opens.
                            if (response.data.getDrawUid() > 0) {

                                rewardInfo.setDrawUid(response.data.getDrawUid());
                                rewardInfo.setNick(response.data.getNick());

                                // The tapped object came from the adapter's own data, so indexOf
                                // returns its row for the view lookup.
                                int index = adapter.getData().indexOf(rewardInfo);
                                View viewByPosition = adapter.getViewByPosition(index, R.id.iv_item_luckybox_pic);
                                Rect startRect = new Rect();
                                int[] position = new int[2];

                                // If the picture view is not on screen, position stays {0, 0} and
                                // the dialog starts at the top-left corner. A picture at (120,
                                // 640) gives startRect left 120 and top 640, with right and bottom
                                // left at 0.
                                if (viewByPosition != null) {
                                    viewByPosition.getLocationOnScreen(position);
                                }
                                startRect.left = position[0];
                                startRect.top = position[1];

                                adapter.refreshReceivedState();
                                LuckyBoxRewardResultDialog.get(response.data, startRect)
                                        .showAllowingStateLoss(activity.getSupportFragmentManager(),
                                        "LuckyBoxRewardResultDialog");
                            }
                        }

                        //隐藏悬浮窗
                        AppRoomBoxRouter.setRoomBoxVisible(false);
                    }

                    @Override
                    public void onFailure(BaseException e) {

                        // A failed draw only shows the error as a toast; the item and the room box
                        // icon stay as they were.
                        e.printStackTrace();
                        ToastUtils.showToast(e.getMessage());
                    }
                }));
    }


    /**
     * Closing through the manager also clears its fragment reference, so the next show builds a
     * new panel.
     */
    @Override
    public void onClickOutSide() {
        LuckyBoxManager.getInstance().hideFragment();
    }
}
