/*
 * Shows system messages (msgType 1) or activity messages (any other type) from
 * MaiMaiAgent.systemMsg. onCreate reads the type, builds the list and the refresh listener, and
 * then makes the first request. Each successful response is a list of SystemMsg groups, which is
 * flattened into SystemMsgItem rows and inserted at the top of the adapter. Pull-to-refresh sends
 * the push time and receive id of the row at adapter position 1 as the anchor. The inner adapter
 * draws a time header when neighbouring rows are more than ten minutes apart, and for type 2 it
 * appends a clickable link.
 */
package com.melnotia.maimai.module.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.systemmsg.SystemMsg;
import com.melnotia.maimai.net.model.systemmsg.SystemMsgItem;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.MessageUtils;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

public class SystemMsgActivity extends BaseActivity implements CancelAdapt {

    private HeadView titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private SystemMsgItemAdapter adapter;
    /**
     * Read from the "type" extra. 1 sets the system title and enables saving receiver ids; 2
     * enables the link text on plain rows.
     */
    private int msgType = 1;

    public static void start(Context context, int msgType) {
        Intent intent = new Intent(context, SystemMsgActivity.class);
        intent.putExtra("type", msgType);
        context.startActivity(intent);
        // The slide animation is applied right after startActivity so it belongs to this
        // transition.
        ActivityUtils.slideInFromRight(context);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 1, the system-message mode.
        msgType = getIntent().getIntExtra("type", 1);
        titleBar = (HeadView) findViewById(R.id.comm_title_ll);
        recyclerView = (RecyclerView) findViewById(com.melnotia.kitolite.R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        if (msgType == 1) {
            titleBar.setTitleText(ResourceUtils.getString(R.string.home_system_msg));
        } else {
            titleBar.setTitleText(ResourceUtils.getString(R.string.ActivityMessage));
        }
        // setupRecyclerView must run before loadMessages and setupRefresh, because both callbacks
        // use adapter.
        setupRecyclerView();
        setupRefresh();

        loadMessages();
    }

    private void loadMessages() {

        // The first load passes 0 for both push time and receive id, where a refresh passes the
        // anchor row's values. The subscription goes through addObserver.
        addObserver(MaiMaiAgent.systemMsg(0, 0, msgType).subscribe(new Consumer() {
            @Override public void accept(Object o) throws Exception {
                // Raw Consumer, so the payload is cast unchecked to the expected response type.
                handleResponse((HttpResponse<List<SystemMsg>>) o);
            }

            public void handleResponse(HttpResponse<List<SystemMsg>> response)
                    throws Exception {
                if (response.isOk()) {
                    List<SystemMsg> systemMsgs = response.data;
                    if (msgType == 1) {
                        // Only in system mode are the receiver ids from
                        // MessageUtils.getReceiverIds stored under the preference key "systemIds".
                        saveSystemIds(systemMsgs);
                    }
                    prependMessages(systemMsgs);
                    // Only the first load scrolls to the last row; refreshes keep the current
                    // position.
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }, new Consumer() {
            @Override public void accept(Object o) throws Exception {
                Logger.tag("SystemMsg").debug((Throwable) o);
            }
        }));
    }

    /**
     * Groups are flattened in response order, and the whole batch is inserted at position 0. For
     * example, with 3 existing rows and groups of 2 and 1 items, the new rows take positions 0–2
     * and the old ones move to 3–5. messages and each getList() must be non-null.
     */
    private void prependMessages(List<SystemMsg> messages) {
        List<SystemMsgItem> items = new ArrayList<>();
        for (SystemMsg systemMsg : messages) {
            items.addAll(systemMsg.getList());
        }
        adapter.addData(0, items);
    }

    private void saveSystemIds(List<SystemMsg> messages) {
        PreferenceUtils.put(this, "systemIds", MessageUtils.getReceiverIds(messages));
    }

    /**
     * Reads position 1, not 0, so at least two rows are needed. With 0 or 1 rows it returns null,
     * and the refresh then ends without a request.
     */
    private SystemMsgItem getFirstMessageItem() {
        if (adapter.getItemCount() > 1) {
            return (SystemMsgItem) adapter.getItem(1);
        } else {
            return null;
        }
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(final RefreshLayout refresh) {
                SystemMsgItem item = getFirstMessageItem();

                // With no anchor item no request is made and the refresh ends at once.
                if (item != null) {
                    Logger.tag("SystemMsg").debug("onRefresh %s", item.getPushTime());
                    // The anchor's push time and receive id are sent with the current msgType, and
                    // the result is prepended by prependMessages.
                    addObserver(MaiMaiAgent.systemMsg(item.getPushTime(), item.getReceiveId(),
                            msgType).subscribe(new Consumer() {
                        @Override public void accept(Object o) throws Exception {
                            handleResponse((HttpResponse<List<SystemMsg>>) o);
                        }

                        public void handleResponse(HttpResponse<List<SystemMsg>> response)
                                throws Exception {
                            Logger.tag("SystemMsg")
                                    .debug("onNext %s %s %s", response.code, response.data,
                                            response.message);
                            if (response.isOk()) {
                                prependMessages(response.data);
                            }
                            // The refresh ends whether or not isOk is true; the error consumer
                            // ends it as well, so the spinner never stays open.
                            refresh.finishRefresh();
                        }
                    }, new Consumer() {
                        @Override public void accept(Object o) throws Exception {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            refresh.finishRefresh();
                            Logger.tag("SystemMsg").debug(throwable);
                        }
                    }));
                } else {
                    refresh.finishRefresh();
                }
            }
        });
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SystemMsgItemAdapter();
        recyclerView.setAdapter(adapter);
        // With a null item animator, rows shifted by a prepend change without animation.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Applies underline, click and colour spans from linkStartPos to the end of content. For
     * example, with content "Sale" + " " + label, linkStartPos is 5, so only the label is styled.
     * A tap opens the link in a web view with an empty title. linkStartPos must be no greater than
     * content.length().
     */
    private SpannableString buildLinkText(String content, int linkStartPos, String link) {
        SpannableString spanText = new SpannableString(content);
        spanText.setSpan(new UnderlineSpan(), linkStartPos, content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                Navigator.openWebViewWithView(SystemMsgActivity.this, "", link, null);
            }
        }, linkStartPos, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(0xFF007AFF), linkStartPos, content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_system_msg;
    }

    /**
     * Inner, non-static class, so it can read msgType and start web views from the activity.
     */
    class SystemMsgItemAdapter extends PTBaseAdapter {
        private SystemMsgItemAdapter() {
            super(R.layout.activity_system_msg_list_item);
        }

        @Override protected void convert(BaseViewHolder helper, Object item) {
            SystemMsgItem MessageAdapterItem = (SystemMsgItem) item;
            bindItem(helper, MessageAdapterItem);
        }

        /**
         * The first row always shows its time, with a 22dp top margin. Other rows get 30dp and
         * show the time only after a gap. Margin and visibility are set on every path because view
         * holders are recycled.
         */
        private void updateTimeHeader(BaseViewHolder helper, SystemMsgItem item, int pos) {
            if (pos == 0) {
                ((FrameLayout.LayoutParams) helper.getView(R.id.sys_msg_time)
                        .getLayoutParams()).topMargin = SizeUtils.dp2px(22);
                helper.getView(R.id.time_container).setVisibility(View.VISIBLE);
                helper.setText(R.id.sys_msg_time, DateTimeUtils.formatUnixSeconds(item.getPushTime()));
            } else {
                ((FrameLayout.LayoutParams) helper.getView(R.id.sys_msg_time)
                        .getLayoutParams()).topMargin = SizeUtils.dp2px(30);

                // show the time only when more than ten minutes passed since the previous message
                SystemMsgItem lastItem = (SystemMsgItem) getItem(pos - 1);
                if (lastItem != null) {
                    // Push times are Unix seconds (they are also passed to formatUnixSeconds), so
                    // ×1000 gives milliseconds, and 600_000 ms is ten minutes. Previous 1000 s and
                    // current 1601 s gives 601000, so the time is shown; a current time of 1600 s
                    // gives exactly 600000 and hides it.
                    long pushTime = item.getPushTime() * 1000;
                    long lastTime = lastItem.getPushTime() * 1000;
                    if (pushTime - lastTime > 600_000) {
                        helper.getView(R.id.time_container).setVisibility(View.VISIBLE);
                        helper.setText(R.id.sys_msg_time, DateTimeUtils.formatUnixSeconds(item.getPushTime()));
                    } else {
                        helper.getView(R.id.time_container).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.time_container).setVisibility(View.GONE);
                }
            }
        }

        protected void bindItem(BaseViewHolder view, SystemMsgItem item) {
            // The layout position is the index compared with 0 and used to fetch the previous row
            // in updateTimeHeader.
            int pos = view.getLayoutPosition();
            updateTimeHeader(view, item, pos);

            // Image-text items use the card container and other items use the text bubble. Each
            // branch hides the other container because holders are reused.
            if (item.isImageText()) {
                view.getView(R.id.image_text_container).setVisibility(View.VISIBLE);
                view.getView(R.id.text_container).setVisibility(View.GONE);
                view.setText(R.id.sys_msg_title, item.getTitle())
                        .setText(R.id.sys_msg_content, item.getContent());

                // Cover image with corner radius 10; a tap on the card opens the item's url with
                // its title.
                GlideUtils.loadImageWithRadius(mContext,
                        (ImageView) view.getViewOrNull(R.id.sys_msg_image), item.getCover(), 10);
                view.getView(R.id.image_text_container).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Navigator.openWebViewWithView(SystemMsgActivity.this, item.getTitle(), item.getUrl(), null);
                    }
                });
            } else {
                view.getView(R.id.image_text_container).setVisibility(View.GONE);
                view.getView(R.id.text_container).setVisibility(View.VISIBLE);

                // Plain rows always show the built-in system avatar.
                GlideUtils.loadResourceIdWithSize(SystemMsgActivity.this,
                        ((ImageView) view.getView(R.id.leftAvatar)), R.drawable.bd_avatar_system, R.drawable.bd_avatar_system);
                // Plain content is set first, so rows without a link keep unstyled text.
                view.setText(R.id.message_left_text, item.getContent());

                // Only activity messages (type 2) with a non-empty url get the link. The text
                // becomes content + " " + the Clicktoread string, and the spans start at
                // content.length() + 1, just after the space. LinkMovementMethod is what delivers
                // taps to the ClickableSpan.
                if (msgType == 2 && !TextUtils.isEmpty(item.getUrl())) {
                    TextView tv = (TextView) view.getView(R.id.message_left_text);
                    String content = item.getContent() + " " + ResourceUtils.getString(R.string.Clicktoread);
                    tv.setText(buildLinkText(content, item.getContent().length() + 1, item.getUrl()));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }
}
