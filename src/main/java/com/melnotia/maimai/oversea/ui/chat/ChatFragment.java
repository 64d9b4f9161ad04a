/*
 * Shows one chat conversation and sends messages into it. The Conversation passed in the arguments
 * supplies gid, which every request uses and which decides whether a pushed message belongs here.
 * Messages are loaded from MaiMaiAgent in pages and held in MessageAdapter. New text is added to
 * the list at once as a sending row, and the server reply later turns that row into sent, failed
 * or banned. Messages pushed through EventBus are appended, or passed on as another event when
 * they belong elsewhere. offset is shared by loading, sending and receiving, and views and the
 * adapter must exist before any load or send runs.
 */
package com.melnotia.maimai.oversea.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ChatMessageAlert;
import com.melnotia.maimai.events.ChatMessageCarrier;
import com.melnotia.maimai.events.ChatMessageEvent;
import com.melnotia.maimai.events.ChatMessageSignal;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.Sender;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.oversea.ui.IMSettingActivity;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.master.module.im.R;

public class ChatFragment extends BaseFragment {


    protected HeadView headView;
    /**
     * Starts as "" and stays "" when the conversation or its gid is null. It is sent with every
     * request and compared with the gid of each incoming message.
     */
    private String gid = "";
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in setupRecyclerView, so it is null until onViewCreated has run. Any send or load
     * callback that touches it needs the view to exist.
     */
    public MessageAdapter messageAdapter;
    private RecyclerView recyclerView;
    protected TextView tipView;
    private Conversation conversation;
    /**
     * Optional text from the "message" argument. sendInitialMessage sends it automatically and
     * then clears it, except in reseller mode, where the reseller panel keeps and displays it.
     */
    private String initialMessage;
    public ChatInputView inputView;
    /**
     * Handles the input panel's actions. Text is shown optimistically: createTextMessage gives it
     * status 1 (sending), and the reply then sets status 0 (sent), status 2 (failed) or the ban
     * flag.
     */
    private ChatInputView.SendListener sendListener = new ChatInputView.SendListener() {
        @Override
        public void onSend() {
            String input = inputView.getText().toString();
            Logger.tag("MM-IM").debug("[sendText] input=%s", input);
            // The row is added before the request is made, so the user sees the message at once.
            // The callback mutates this same object and then redraws the list.
            final ChatMessage chatMessage = createTextMessage(input);
            addMessage(chatMessage);
            sendChatMessage(chatMessage, new Callback() {
                @Override
                public void onCallback(Object data1, Object data2) {
                    handleResult((Integer) data1, data2);
                }

                public void handleResult(Integer state, Object data) {
                    // -1000 is the code sendChatMessage passes when the request itself failed. The
                    // input text is not cleared on this path, so the user can try again.
                    if (state == -1000) {
                        chatMessage.setStatus(2);
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom();
                        dismissPregress();
                        return;
                    }

                    // Code 1000 always carries an HttpResponse. The input is cleared only once the
                    // server has answered, whether it accepted the message or not.
                    HttpResponse<ChatMessage> response = (HttpResponse) data;
                    inputView.setText("");
                    if (response.success) {
                        // A successful reply supplies the server's message id. The local row keeps
                        // its own create time and sender.
                        chatMessage.setMid(response.data.getMid());
                        chatMessage.setStatus(0);
                    } else {
                        // 17001: the server marked the message as banned
                        if (response.code == 17001) {
                            chatMessage.setBan(true);
                        } else {
                            chatMessage.setStatus(2);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    scrollToBottom();
                    // Every reply from the server ends here, success or rejection. The updated
                    // message is handed to sendMessage wrapped in a ChatMessageCarrier. The -1000
                    // failure path returns before reaching this call.
                    sendMessage(new ChatMessageCarrier(chatMessage));
                }
            });
        }

        @Override
        public void onPickFromGallery() {
            // Builds a new target file for the cropped image and creates its parent directory if
            // needed, because the picker writes to this Uri.
            File file = TakePhotoHelper.newImageFile();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Uri uri = Uri.fromFile(file);
            // Runs only when the host activity is a TakePhotoActivity. Request code 1003 is used
            // both to enable compression and to build the crop options, so both steps apply to the
            // same TakePhoto instance.
            if (getActivity() instanceof TakePhotoActivity) {
                TakePhotoHelper.enableCompress(((TakePhotoActivity)getActivity()).getTakePhoto(1003));
                ((TakePhotoActivity) getActivity()).getTakePhoto(1003).onPickFromGalleryWithCrop(uri, TakePhotoHelper.buildCropOptions(1003));
                // Collapses the input panel while the gallery is open.
                inputView.setInputMode(ChatInputView.InputMode.NONE);
            }
        }

        @Override
        public void onPickFromCamera() {
            // Uses the same file, compression and crop steps as the gallery path, but captures the
            // image with the camera.
            File file = TakePhotoHelper.newImageFile();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Uri uri = Uri.fromFile(file);
            TakePhotoHelper.enableCompress(((TakePhotoActivity)getActivity()).getTakePhoto(1003));
            ((TakePhotoActivity) getActivity()).getTakePhoto(1003).onPickFromCaptureWithCrop(uri, TakePhotoHelper.buildCropOptions(1003));
            inputView.setInputMode(ChatInputView.InputMode.NONE);
        }
    };
    /**
     * Taken from the "type" argument and 0 when that argument is absent. The value -1010 switches
     * on the reseller panel and stops the automatic send of initialMessage.
     */
    private int messageType;

    /**
     * Each factory stores its values under the "conversation", "message" and "type" keys, which
     * readArguments reads back. Callers should use these factories, because readArguments expects
     * the arguments bundle to be set.
     */
    public static ChatFragment newInstance(Conversation conversation) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conversation", conversation);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChatFragment newInstance(Conversation conversation, String message) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conversation", conversation);
        bundle.putString("message",message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChatFragment newInstance(Conversation conversation, int type,String message) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conversation", conversation);
        bundle.putInt("type",type);
        bundle.putString("message",message);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order of these calls matters. initListeners and setupRecyclerView use the views
        // found by bindViews. sendInitialMessage adds rows to the adapter that setupRecyclerView
        // creates. setupResellerPanel reads initialMessage, which sendInitialMessage leaves
        // untouched in reseller mode.
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        initListeners();
        setupRecyclerView();
        sendInitialMessage();
        resetInputPanel();
        setupResellerPanel();
    }

    private void resetInputPanel() {
        if(inputView!=null){
            inputView.reset();
        }
    }

    /**
     * The two paths end the same way. With an initial message, it is sent without limits, and
     * loadLatestMessages runs whatever the reply is. The reload replaces the optimistic row with
     * the server's list. Without a message, the latest page loads directly.
     */
    private void sendInitialMessage() {
        // type -1010 leaves the message to the reseller panel instead of sending it here
        if (!TextUtils.isEmpty(initialMessage) && messageType!=-1010) {
            Logger.tag("MM-IM").debug("[sendText] input=%s", initialMessage);
            final ChatMessage chatMessage = createTextMessage(initialMessage);
            addMessage(chatMessage);
            sendUnlimitedChatMessage(chatMessage, new Callback() {
                @Override
                public void onCallback(Object data1, Object data2) {
                    handleResult((Integer) data1, data2);
                }

                public void handleResult(Integer state, Object data) {
                    loadLatestMessages();
                }
            });
            // Cleared so that this text is never sent a second time by this fragment.
            initialMessage = "";
        } else {
            loadLatestMessages();
        }
    }

    private void readArguments() {
        // A missing "type" gives 0 and a missing "message" gives null. Both count as "no reseller
        // mode, nothing to send".
        conversation = (Conversation) getArguments().getSerializable("conversation");
        initialMessage = getArguments().getString("message");
        messageType = getArguments().getInt("type");
        if(conversation != null){
            gid = conversation.gid;
        }
        if (gid == null) {
            gid = "";
        }
        // Without a conversation there is nothing to show, so the fragment asks to finish. gid has
        // already fallen back to "".
        if(conversation == null){
             finish();
        }

    }

    /**
     * headView is bound in onViewCreated, so this must be called after the view has been created.
     */
    public void setBackListener(View.OnClickListener click){
        headView.setBackListener(click);
    }

    private void initListeners() {
        if (conversation != null) {
            headView.setTitleText(conversation.name);
        }
        // The right-hand header action opens the settings for this conversation's gid.
        headView.setRightImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMSettingActivity.start(getActivity(), gid);
            }
        });
        inputView.setOnTextEditorListener(new ChatInputView.TextEditorListener() {
            @Override
            public void onInputModeChanged(ChatInputView.InputMode inputMode) {
                // Scrolls only when a panel opens, not when it closes. The 500 ms delay lets the
                // scroll run after the panel's new layout has taken effect.
                if (inputMode != ChatInputView.InputMode.NONE) {
                    inputView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 500);
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes any open input panel. Returning false lets the
                // RecyclerView still handle the touch for scrolling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputView.setInputMode(ChatInputView.InputMode.NONE);
                }
                return false;
            }
        });
        inputView.setOnSendListener(sendListener);
        // A pull-to-refresh fetches older messages, starting at the current offset.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreMessages();
            }
        });
    }

    private void bindViews() {
        inputView = (ChatInputView) findViewById(R.id.input_panel);
        headView = (HeadView) findViewById(R.id.comm_title_ll);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        tipView = (TextView) findViewById(R.id.rela_tip);
    }

    public void addMessage(ChatMessage message) {
        messageAdapter.addData(message);
        // addData appends and notifies the insert itself.
    }

    /**
     * Calls the callback with 1000 and the HttpResponse when the server replied, even if it
     * rejected the message, and with -1000 and the BaseException when the request failed. An IMG
     * message sends its image URL; any other type sends its content.
     */
    public void sendChatMessage(final ChatMessage chatMessage, final Callback<Integer, Object> callback) {
        String country =AppState.chatLocation;
        addObserver(MaiMaiAgent.sendChatMessage(UserSession.getUid(), gid, chatMessage.getType(),
                chatMessage.getType().equals("IMG") ? chatMessage.getImageUrl() : chatMessage.getContent(),country)
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        handleSendResponse((HttpResponse<ChatMessage>) data);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.tag("MM-IM").debug(e, "[sendImg] fail");
                        e.showServerMsg();
                        if (callback != null) {
                            callback.onCallback(-1000, e);
                        }
                    }

                    public void handleSendResponse(HttpResponse<ChatMessage> response) {
                        Logger.tag("MM-IM").debug("[sendChatMessage] success response=%s", response);
                        // A message the server holds moves older pages one further back.
                        if (response.success) {
                            // offset counts the server-side messages already accounted for. For
                            // example, after a first page of 20 and one successful send, offset is
                            // 21, so the next older page starts at 21 instead of repeating a
                            // message.
                            offset++;
                        }
                        if (callback != null) {
                            callback.onCallback(1000, response);
                        }
                    }
                })
        );
        // The country value is read before the request is built and cleared as soon as the call
        // returns, not when the response arrives. A value set in AppState.chatLocation therefore
        // applies to exactly one send, and any later send goes out with an empty string.
        AppState.chatLocation = "";

    }

    /**
     * Works exactly like sendChatMessage, including the callback codes and the offset increment,
     * but uses MaiMaiAgent's unlimited send endpoint.
     */
    public void sendUnlimitedChatMessage(final ChatMessage chatMessage, final Callback<Integer, Object> callback) {
        String country =AppState.chatLocation;
        addObserver(MaiMaiAgent.sendChatMessageUnlimited(UserSession.getUid(), gid, chatMessage.getType(),
                chatMessage.getType().equals("IMG") ? chatMessage.getImageUrl() : chatMessage.getContent(),country)
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        handleSendResponse((HttpResponse<ChatMessage>) data);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.tag("MM-IM").debug(e, "[sendImg] fail");
                        e.showServerMsg();
                        if (callback != null) {
                            callback.onCallback(-1000, e);
                        }
                    }

                    public void handleSendResponse(HttpResponse<ChatMessage> response) {
                        Logger.tag("MM-IM").debug("[sendChatMessage] success response=%s", response);
                        // A message the server holds moves older pages one further back.
                        if (response.success) {
                            offset++;
                        }
                        if (callback != null) {
                            callback.onCallback(1000, response);
                        }
                    }
                })
        );
        // The same one-send rule for chatLocation applies here. The reseller panel sets it to
        // "seller" just before calling this method, so only that send carries it.
        AppState.chatLocation = "";

    }

    /**
     * Builds a local TEXT message with status 1 (sending) and the current user as sender, using
     * the avatar and nick from AppState.userInfo. That value must be present, or the get() calls
     * fail. There is no mid until the server assigns one.
     */
    private ChatMessage createTextMessage(String input) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreateTime(System.currentTimeMillis());
        chatMessage.setGid(gid);
        chatMessage.setType("TEXT");
        chatMessage.setStatus(1);
        chatMessage.setContent(input);
        final Sender sender = new Sender();
        sender.setAvatar(AppState.userInfo.get().sAvatar);
        sender.setNickname(AppState.userInfo.get().sNick);
        sender.setUid(UserSession.getUid());
        chatMessage.setSender(sender);
        return chatMessage;
    }

    /**
     * Same as createTextMessage but of type IMG. The image URL goes into content, which is the
     * field loadImage and openImage read.
     */
    public ChatMessage createImageMessage(String imageUrl) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreateTime(System.currentTimeMillis());
        chatMessage.setGid(gid);
        chatMessage.setType("IMG");
        chatMessage.setStatus(1);
        chatMessage.setContent(imageUrl);
        final Sender sender = new Sender();
        sender.setAvatar(AppState.userInfo.get().sAvatar);
        sender.setNickname(AppState.userInfo.get().sNick);
        sender.setUid(UserSession.getUid());
        chatMessage.setSender(sender);
        return chatMessage;
    }

    /**
     * Only in reseller mode (type -1010). It shows initialMessage in a separate panel and sends it
     * only when the user taps send.
     */
    private void setupResellerPanel() {
        if(messageType==-1010){
            final View container = rootView.findViewById(R.id.send_reseller_container);
            TextView resellerText = rootView.findViewById(R.id.send_reseller_text);
            container.setVisibility(View.VISIBLE);
            resellerText.setText(initialMessage);
            rootView.findViewById(R.id.send_reseller).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ChatMessage chatMessage = createTextMessage(initialMessage);
                    addMessage(chatMessage);
                    // Marks only this next send as coming from the seller panel, because the send
                    // method resets chatLocation right after building the request.
                    AppState.chatLocation = "seller";
                    sendUnlimitedChatMessage(chatMessage, new Callback() {
                        @Override
                        public void onCallback(Object data1, Object data2) {
                            handleResult((Integer) data1, data2);
                        }

                        public void handleResult(Integer state, Object data) {
                            if (state == -1000) {
                                chatMessage.setStatus(2);
                                messageAdapter.notifyDataSetChanged();
                                scrollToBottom();
                                dismissPregress();
                                return;
                            }

                            HttpResponse<ChatMessage> response = (HttpResponse) data;
                            if (response.success) {
                                chatMessage.setMid(response.data.getMid());
                                chatMessage.setStatus(0);
                                // The panel is hidden only after a successful send. After a
                                // failure or a ban it stays visible, so the same text can be sent
                                // again.
                                container.setVisibility(View.GONE);
                            } else {
                                if (response.code == 17001) {
                                    chatMessage.setBan(true);
                                } else {
                                    chatMessage.setStatus(2);;
                                }
                            }
                            messageAdapter.notifyDataSetChanged();
                            scrollToBottom();
                            sendMessage(new ChatMessageCarrier(chatMessage));
                        }
                    });
                }
            });

        }
    }

    /**
     * Uses a single vertical linear list with no item animator, so row inserts and
     * notifyDataSetChanged redraws happen without animation.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Does nothing when the list or adapter is missing or empty, which avoids scrolling to
     * position -1.
     */
    public void scrollToBottom() {
        if (recyclerView != null) {
            if (messageAdapter != null && messageAdapter.getItemCount() > 0) {
                recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * The number of messages requested per page, for both the latest page and each older page.
     */
    private int pageSize = 20;
    /**
     * The server-side index where the next older page starts. It is reset by loadLatestMessages
     * and increased by the size of every page, every successful send and every newly received
     * message.
     */
    private int offset = 0;

    /**
     * Reloads from the newest page: offset goes back to 0 and the adapter contents are replaced,
     * not merged.
     */
    private void loadLatestMessages() {
        offset = 0;
        addObserver(MaiMaiAgent.getChatMessage(gid, UserSession.getUid(), offset, pageSize).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object data) {
                handleLatestMessages((HttpResponse<List<ChatMessage>>) data);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.tag("MaiMaiAgent").debug(e, "getChatMessage error");
                // Error 17002 carries a message meant for the user, so it is shown in tipView. Any
                // other error hides the tip.
                if(e.getmErrCode() == 17002){
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(e.getMessage());
                }else {
                    tipView.setVisibility(View.GONE);
                }
            }

            // 17002 still delivers messages; its text is shown as a tip
            @Override
            public boolean isOk(int status) {
                // Status 17002 is also treated as a success, so the message list still arrives
                // through handleLatestMessages.
                return super.isOk(status) || status == 17002;
            }

            public void handleLatestMessages(HttpResponse<List<ChatMessage>> sayHiMessage) {
                Logger.tag("MaiMaiAgent").debug("getChatMessage sayHiMessage=%s", sayHiMessage);
                if(sayHiMessage.code == 17002){
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(sayHiMessage.message);
                }else {
                    tipView.setVisibility(View.GONE);
                }
                // offset becomes the page size the server actually returned. For example, a full
                // page gives 20, and 7 older messages give 7.
                offset += sayHiMessage.data.size();
                // The data is cleared and then added, so rows from earlier loads and optimistic
                // rows are dropped. The jump to the last item is immediate, not animated.
                messageAdapter.getData().clear();
                messageAdapter.addData(sayHiMessage.data);
                recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }));
    }

    /**
     * Requests the next older page at the current offset. finishRefresh is called on both the
     * success path and the failure path, so the refresh spinner always stops.
     */
    private void loadMoreMessages() {
        addObserver(MaiMaiAgent.getChatMessage(gid, UserSession.getUid(), offset, pageSize).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object data) {
                handleMoreMessages((HttpResponse<List<ChatMessage>>) data);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.tag("MaiMaiAgent").debug(e, "getChatMessage error");
                refreshLayout.finishRefresh();
                if(e.getmErrCode() == 17002){
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(e.getMessage());
                }else {
                    tipView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isOk(int status) {
                return super.isOk(status)||status == 17002 ;
            }

            public void handleMoreMessages(HttpResponse<List<ChatMessage>> data) {
                Logger.tag("MaiMaiAgent").debug("getChatMessage data=%s", data);
                if(data.code == 17002){
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(data.message);
                }else {
                    tipView.setVisibility(View.GONE);
                }
                refreshLayout.finishRefresh();
                offset += data.data.size();
                // Older messages are inserted at index 0 as a block, which keeps the page's own
                // order and puts it above the rows already shown.
                messageAdapter.addData(0, data.data);
            }
        }));
    }
    
    

    /**
     * Every row uses one layout that holds both a left (other user) container and a right (own
     * message) container. Binding shows one and hides the other, so each recycled row must reset
     * every view it may have changed before.
     */
    public class MessageAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

        public MessageAdapter() {
            super(R.layout.activity_system_faq_list_chat_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatMessage item) {
            bindMessage(helper, item);
        }

        /**
         * The time header is bound first for all rows. Only own messages get a send status and a
         * ban state. Left rows hide the ban view themselves, unless the message is an ENTITY.
         */
        protected void bindMessage(BaseViewHolder helper, ChatMessage message) {
            bindTimeVisibility(helper, message, helper.getAdapterPosition());
            if (message.isSelf()) {
                bindRightMessage(helper, message);
                bindSendStatus(helper, message);
                bindBanState(helper, message);
            } else {
                bindLeftMessage(helper, message);
            }
        }

        /**
         * Status 2 shows the failure mark, status 1 shows the sending indicator, and any other
         * value, such as 0 after a successful send, hides both. setGone(id, true) hides a view.
         */
        private void bindSendStatus(BaseViewHolder helper, ChatMessage message) {
            if (message.getStatus() == 2) {
                helper.setGone(R.id.chat_right_fail, false);
                helper.setGone(R.id.chat_right_sending, true);
            } else if (message.getStatus() == 1) {
                helper.setGone(R.id.chat_right_fail, true);
                helper.setGone(R.id.chat_right_sending, false);
            } else {
                helper.setGone(R.id.chat_right_fail, true);
                helper.setGone(R.id.chat_right_sending, true);
            }
        }

        /**
         * A banned message replaces its content with the ban view. Otherwise the ban view stays
         * visible only for ENTITY messages, because bindRightMessage uses it to show the update
         * prompt.
         */
        private void bindBanState(BaseViewHolder helper, ChatMessage message) {
            if (message.isBan()) {
                helper.setGone(R.id.message_ban, false);
                helper.setGone(R.id.message_container, true);
            } else {
                helper.setGone(R.id.message_ban, !message.isENTITY());
                helper.setGone(R.id.message_container, false);
            }
        }

        private void bindLeftMessage(BaseViewHolder helper, ChatMessage message) {
            ImageView targetImageView = (ImageView) helper.getView(R.id.message_left_image);
            TextView tipView = (TextView) helper.getView(R.id.message_left_tips);
            helper.getView(R.id.message_left_container).setVisibility(View.VISIBLE);
            helper.getView(R.id.message_right_container).setVisibility(View.GONE);
            helper.setGone(R.id.message_ban, true);
            final ImageView avatar = (ImageView) helper.getView(R.id.message_left_header);
            // Tapping the avatar opens the sender's user page and records "chat" in
            // AppState.profileLocation.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebSocketManager.getImManager().gotoUserZone(getActivity(), message.getSender().getUid());
                    AppState.profileLocation = "chat";
                }
            });
            GlideUtils.loadCenterCropImage(ChatFragment.this.mContext, avatar, message.getSender().getAvatar(), R.drawable.ic_mine_avatar);
            // The branches cover IMG, TEXT and ENTITY. Any other type leaves the image and text
            // views as the recycled row left them.
            if (message.isImage()) {
                helper.setGone(R.id.message_left_image, false);
                helper.setGone(R.id.message_left_text, true);
                loadImage(helper, message, targetImageView);
            } else if(message.isTEXT()){
                helper.setGone(R.id.message_left_image, true);
                helper.setGone(R.id.message_left_text, false);
                helper.setText(R.id.message_left_text, ChatTextFormatter.formatLarge((CharSequence) message.getContent()));
            }else if(message.isENTITY()){
                // An ENTITY message hides the normal left content and shows a fixed update prompt
                // in the ban view instead.
                helper.getView(R.id.message_left_container).setVisibility(View.GONE);
                helper.setGone(R.id.message_ban, false);
                helper.setText(R.id.message_ban,"Please update Kito");
            }

            if(!TextUtils.isEmpty(message.getTips())){
                // For example, with tips "Warn", tipStr is "Warn# " followed by the report label.
                // Index 4 (the "#") becomes the icon, and the click and color spans run from index
                // 5 to the end.
                String tipStr = message.getTips() + "# "+ResourceUtils.getString(R.string.report);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                tipView.setMovementMethod(LinkMovementMethod.getInstance());
                tipView.setVisibility(View.VISIBLE);
                SpannableString spannableText = new SpannableString(tipStr);
                Drawable drawable = getResources().getDrawable(R.drawable.jubao);
                // An ImageSpan draws nothing without bounds, so the drawable is given its
                // intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
                // the "#" placeholder after the tips is replaced by the report icon
                spannableText.setSpan(imageSpan, message.getTips().length(), message.getTips().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Despite the variable name, the report text is colored red.
                ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(Color.RED);// 需要设置的颜色
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the report screen with kind 3 for the sender's uid.
                        ReportActivity.Companion.navToReport(ChatFragment.this.mContext, 3, message.getSender().getUid());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                    }
                };
                spannableText.setSpan(clickableSpan, message.getTips().length() + 1, tipStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                spannableText.setSpan(blueForegroundColorSpan, message.getTips().length() + 1, tipStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tipView.setText(spannableText);
            }else {
                tipView.setVisibility(View.GONE);
            }
        }

        /**
         * Mirrors bindLeftMessage for own messages, using the right container and its image
         * container. It has no tip or report handling.
         */
        private void bindRightMessage(BaseViewHolder helper, ChatMessage message) {
            ImageView targetImageView = (ImageView) helper.getView(R.id.message_right_image);
            helper.getView(R.id.message_left_container).setVisibility(View.GONE);
            helper.getView(R.id.message_right_container).setVisibility(View.VISIBLE);
            final ImageView avatar = (ImageView) helper.getView(R.id.message_right_header);
            GlideUtils.loadCenterCropImage(ChatFragment.this.mContext, avatar, message.getSender().getAvatar(), R.drawable.ic_mine_avatar);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebSocketManager.getImManager().gotoUserZone(getActivity(), message.getSender().getUid());
                    AppState.profileLocation = "chat";
                }
            });
            if (message.isImage()) {
                helper.setGone(R.id.message_right_image_container, false);
                helper.setGone(R.id.message_right_text, true);
                loadImage(helper, message, targetImageView);
            } else if(message.isTEXT()) {
                helper.setGone(R.id.message_right_image_container, true);
                helper.setGone(R.id.message_right_text, false);
                helper.setText(R.id.message_right_text, ChatTextFormatter.formatLarge((CharSequence) message.getContent()));
            }else if(message.isENTITY()){
                helper.getView(R.id.message_right_container).setVisibility(View.GONE);
                helper.setGone(R.id.message_ban, false);
                helper.setText(R.id.message_ban,"Please update Kito");
            }
        }

        /**
         * The first row always shows its time. A later row shows its time only when it comes more
         * than 10 minutes (600000 ms) after the previous one. For example, 12:00:00 followed by
         * 12:10:01 is a gap of 601000 ms, so the time is shown. If the previous item is null, the
         * method returns and leaves the time view as it was.
         */
        private void bindTimeVisibility(BaseViewHolder helper, ChatMessage message, int pos) {
            if (pos == 0) {
                helper.getView(R.id.message_time).setVisibility(View.VISIBLE);
                helper.setText(R.id.message_time, DateTimeUtils.formatSmartTime(message.getCreateTime()));
                return;
            }
            ChatMessage previousMessage = getItem(pos - 1);
            if (previousMessage == null) {
                return;
            }
            if (message.getCreateTime() - previousMessage.getCreateTime() > 10 * 60 * 1000) {
                helper.getView(R.id.message_time).setVisibility(View.VISIBLE);
                helper.setText(R.id.message_time, DateTimeUtils.formatSmartTime(message.getCreateTime()));
            } else {
                helper.getView(R.id.message_time).setVisibility(View.GONE);
            }
        }

        private void loadImage(final BaseViewHolder helper, final ChatMessage message, final ImageView view) {
            // Tapping the image opens the full viewer with the same URL that was loaded.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(v.getContext(), message.getContent());
                }
            });
            try {
                Glide.with(helper.itemView.getContext()).asBitmap().load(message.getContent())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide continue its normal failure handling.
                                // The row's image is then cleared.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                Logger.tag("MM-IM").debug("onResourceReady bitmap w=%s h=%s", bitmap.getWidth(), bitmap.getHeight());
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Guards the division below, which would fail for a bitmap
                                        // with zero height.
                                        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                                            return;
                                        }
                                        // keep the aspect ratio at a fixed 200dp height
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                                        // The width scales the bitmap to the fixed height H
                                        // returned by SizeUtils.dp2px(200.0F). For example, a 400x200
                                        // bitmap with H = 600 gets a width of 400 * 600 / 200 =
                                        // 1200.
                                        layoutParams.width = bitmap.getWidth() * SizeUtils.dp2px(200.0F) / bitmap.getHeight();
                                        view.setImageBitmap(bitmap);
                                        view.setLayoutParams(layoutParams);
                                        view.requestLayout();
                                        // The placeholder view is hidden once the real bitmap is
                                        // shown.
                                        helper.setGone(R.id.message_right_image_replace, true);
                                    }
                                });
                                return true;
                            }
                        })
                        .into(view);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessage(ChatMessageSignal chatMessageEvent) {
        ChatMessage chatMessage = chatMessageEvent.message;
        Logger.debug("收到IMChatEvent chatMessage=%s", chatMessageEvent.message);
        if(TextUtils.equals(gid,chatMessageEvent.message.getGid())){
            Logger.debug("收到IMChatEvent, 是当前聊天会话的消息 chatMessage=%s", chatMessageEvent.message);
            if(!messageAdapter.getData().contains(chatMessage)){
                Logger.debug("添加消息");
                addMessage(chatMessage);
                offset++;
                scrollToBottom();
            }else {
                Logger.debug("消息重复");
            }
            WebSocketUtils.chatAck(chatMessage.getMid(),gid);
        }else if(EventBus.getDefault().hasSubscriberForEvent(ChatMessageAlert.class)){
            Logger.debug("收到IMChatEvent, 不是当前聊天会话的消息，分发事件到会话界面", chatMessageEvent.message);
            EventBusHelper.postMessage(new ChatMessageAlert(chatMessage));
            WebSocketUtils.chatAck(chatMessage.getMid(),"");
        }else {
            Logger.debug("收到IMChatEvent, 不是当前聊天会话的消息，分发事件到底部会话界面", chatMessageEvent.message);
            EventBusHelper.postMessage(new ChatMessageEvent(chatMessage));
            WebSocketUtils.chatAck(chatMessage.getMid(),"");
        }

    }

    private void openImage(Context context, String url) {
        // The image is passed to ImageViewActivity by URL in the "imgUrl" extra.
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("imgUrl", url);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }
}
