package com.melnotia.maimai.module.conversation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.UserSession2;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.HeadView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The message tab: the user's chats, newest first, each with its last message and unread count,
 * under a header row that opens the system messages. A tap opens the chat.
 */
public class TabConversationFragment extends BaseFragment {

    protected HeadView headView;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected ConversationAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_conversation;
    }

    @Override
    protected void onInitView() {
        initViews(rootView);
    }

    protected void initViews(View view) {
        headView = view.findViewById(R.id.conversation_head);
        recyclerView = view.findViewById(R.id.rcv_conversation);
        emptyView = view.findViewById(R.id.tv_conversation_empty);
        if (headView != null) {
            headView.setTitleText(getString(R.string.tab_name_msg));
            headView.setCanBack(false);
            adjustHeadForStatusBar();
        }
        adapter = new ConversationAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        View systemRow = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation_system, recyclerView, false);
        systemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMsgActivity.start(v.getContext(), 1);
            }
        });
        adapter.addHeaderView(systemRow);
        onHeaderViewAdded(systemRow);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View itemView, int position) {
                Conversation conversation = adapter.getItem(position);
                if (conversation != null) {
                    conversation.unread = 0;
                    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                    openChat(conversation);
                }
            }
        });
    }

    /**
     * The header row (system messages) is in the list.
     */
    protected void onHeaderViewAdded(View headerView) {
    }

    /**
     * Keeps the title clear of the status bar.
     */
    protected void adjustHeadForStatusBar() {
        headView.setPadding(headView.getPaddingLeft(), StatusBarUtils.getStatusBarHeight(getContext()),
                headView.getPaddingRight(), headView.getPaddingBottom());
    }

    public void openChat(Conversation conversation) {
        ChatActivity.start(getContext(), conversation);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (isPrepared()) {
            loadConversations();
        }
    }

    protected void loadConversations() {
        if (!UserSession2.isLoggedIn()) {
            return;
        }
        addObserver(MaiMaiAgent.getChatSession(UserSession2.getUid2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new HttpResponseObserver<HttpResponse<List<Conversation>>>() {
                    @Override
                    public void onSuccess(HttpResponse<List<Conversation>> response) {
                        List<Conversation> conversations = response == null ? null : response.data;
                        adapter.setNewInstance(conversations);
                        emptyView.setVisibility(conversations == null || conversations.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }

    protected static class ConversationAdapter extends PTBaseAdapter<Conversation, BaseViewHolder> {

        ConversationAdapter() {
            super(R.layout.item_conversation);
        }

        @Override
        protected void convert(BaseViewHolder helper, Conversation item) {
            super.convert(helper, item);
            if (helper == null || item == null) {
                return;
            }
            ImageView logo = helper.getViewOrNull(R.id.iv_conversation_logo);
            GlideUtils.loadImage(getContext(), logo, item.logo);
            helper.setText(R.id.tv_conversation_name, item.name);
            helper.setText(R.id.tv_conversation_last, item.last == null || TextUtils.isEmpty(item.last.content) ? "" : item.last.content);
            TextView unread = helper.getViewOrNull(R.id.tv_conversation_unread);
            if (unread != null) {
                unread.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);
                unread.setText(item.unread > 99 ? "99+" : String.valueOf(item.unread));
            }
        }
    }
}
