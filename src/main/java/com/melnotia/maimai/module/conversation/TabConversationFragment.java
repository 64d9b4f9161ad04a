/*
 * Shows the signed-in user's conversation list and keeps it current. onViewCreated builds the
 * views through initViews and then makes the first call to loadConversations, which later runs
 * again on pull-down, on onVisible and on each ChatMessageAlert. Each load asks the server for the
 * current uid's chat sessions on the io scheduler and handles the reply on the main thread,
 * because the reply updates refreshLayout and adapter. Subclasses can change the header styling,
 * the status-bar spacing and how a chat opens through the protected hooks and openChat.
 */
package com.melnotia.maimai.module.conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.events.ChatMessageAlert;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Messages tab: the user's chat conversations from the server, each with the other side's
 * name and avatar, the latest message, its time and the unread count, under a header that opens
 * the system and activity messages. Tapping a conversation opens the chat and clears its unread
 * count; the list reloads when it becomes visible, on pull-down and when a chat message arrives.
 */
public class TabConversationFragment extends BaseFragment {

    protected HeadView headView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until initViews runs, and onVisible treats that as the sign that the views do not
     * exist yet.
     */
    private ConversationAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_conversation;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run before the first load, because the load's callbacks use
        // refreshLayout and adapter.
        initViews(view);
        loadConversations();
    }

    protected void initViews(View view) {
        headView = view.findViewById(R.id.comm_title_ll);
        headView.setTitleText(getString(R.string.tab_name_msg));
        // Runs after headView is looked up, because it pads that view.
        adjustHeadForStatusBar();

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Each pull starts a new load, and both load callbacks call finishRefresh, so the spinner
        // stops on success and on failure.
        refreshLayout.setOnRefreshListener(layout -> loadConversations());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationAdapter();
        recyclerView.setAdapter(adapter);

        // The RecyclerView is passed as parent only for layout params, with attachToRoot false,
        // because the adapter adds the view as its header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation_header, recyclerView, false);
        // The two header links open the same SystemMsgActivity and differ only in the int argument
        // passed.
        headerView.findViewById(R.id.conversation_system_msg).setOnClickListener(v -> SystemMsgActivity.start(getContext(), 1));
        headerView.findViewById(R.id.conversation_activity_msg).setOnClickListener(v -> SystemMsgActivity.start(getContext(), 2));
        adapter.addHeaderView(headerView);
        // Called once the header is in the adapter, so a subclass can style the real header view.
        onHeaderViewAdded(headerView);

        adapter.setOnItemClickListener((baseAdapter, itemView, position) -> {
            // The click position counts data items only, so the refresh adds the header count to
            // reach the adapter row: with one header, data item 0 is row 1.
            Conversation conversation = adapter.getItem(position);
            // Clearing the count locally hides the badge at once; the next server load replaces
            // this object anyway.
            conversation.unread = 0;
            adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
            openChat(conversation);
        });
    }

    /**
     * Room variant styles the header here.
     */
    protected void onHeaderViewAdded(View headerView) {
    }

    /**
     * Moves the title bar below the status bar.
     */
    protected void adjustHeadForStatusBar() {
        headView.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    public void openChat(Conversation conversation) {
        ChatActivity.start(getContext(), conversation);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // onVisible can fire before onViewCreated, and then it skips the load, because
        // onViewCreated makes the first load itself.
        if (adapter != null) {
            loadConversations();
        }
    }

    /**
     * Delivered on the main thread; every alert starts a full reload, not a patch of one row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessageAlert alert) {
        loadConversations();
    }

    private void loadConversations() {
        addObserver(MaiMaiAgent.getChatSession(UserSession.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new HttpResponseObserver<HttpResponse<List<Conversation>>>() {
                    @Override
                    public void onSuccess(HttpResponse<List<Conversation>> response) {
                        refreshLayout.finishRefresh();
                        // setNewInstance replaces the whole list; an unsuccessful reply or null
                        // data leaves the shown list as it was.
                        if (response.success && response.data != null) {
                            adapter.setNewInstance(response.data);
                        }
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        refreshLayout.finishRefresh();
                        // On failure the old list stays and only the server's message is shown.
                        e.showServerMsg();
                    }
                }));
    }

    /**
     * Static, so it holds no reference to the fragment; getContext in convert is the adapter's
     * own.
     */
    private static class ConversationAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder> {

        ConversationAdapter() {
            super(R.layout.item_conversation);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Conversation item) {
            holder.setText(R.id.conversation_name, item.name);
            GlideUtils.loadCenterCropImage(getContext(), (ImageView) holder.getView(R.id.conversation_avatar), item.logo, R.drawable.ic_mine_avatar);
            // Rows are reused, so a conversation with no last message must blank both fields, or
            // it would show the text of an earlier row.
            if (item.last != null) {
                holder.setText(R.id.conversation_content, ChatTextFormatter.formatMedium(item.last.content));
                holder.setText(R.id.conversation_time, DateTimeUtils.formatSmartTime(item.last.createTime));
            } else {
                holder.setText(R.id.conversation_content, "");
                holder.setText(R.id.conversation_time, "");
            }
            // More than 99 shows as 99+.
            holder.setText(R.id.conversation_unread, item.unread > 99 ? "99+" : String.valueOf(item.unread));
            // The badge is hidden at zero or below: 0 hides it, 5 shows "5", and 150 shows "99+".
            holder.setGone(R.id.conversation_unread, item.unread <= 0);
        }
    }
}
