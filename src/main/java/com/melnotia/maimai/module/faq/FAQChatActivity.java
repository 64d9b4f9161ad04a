/*
 * Shows a support FAQ chat: it loads the latest page of messages, pages in older ones on
 * pull-to-refresh, and lets the user send text or a picked or captured image. Sending text posts
 * it with userFaqAsk and appends a local item only after the server accepts it. Sending an image
 * first uploads the compressed file through OssManager, then posts the returned URL the same way.
 * The inner adapter draws each message on the left or right by sender, shows a time header after
 * gaps longer than ten minutes, and sizes image bubbles once the bitmap arrives. The adapter,
 * refresh layout and latest upload task are shared between the network callbacks and the activity
 * lifecycle.
 */
package com.melnotia.maimai.module.faq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.faq.FaqChatItem;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.upload.FilePathBuilder;
import com.melnotia.maimai.upload.OssManager;
import com.melnotia.maimai.upload.OssUploadCallback;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.MessageUtils;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.List;

import org.devio.takephoto.model.TResult;

/**
 * Extends TakePhotoActivity so that gallery and camera results come back through takeSuccess and
 * takeFail.
 */
public class FAQChatActivity extends TakePhotoActivity {

    private HeadView headView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private ChatInputView inputView;
    /**
     * 消息列表
     */
    private FAQChatActivity.FaqChatAdapter adapter;
    private LinearLayoutManager layoutManager;

    private static final String EXTRA_DEFAULT_TXT = "KEY_DEFAULT_TXT";//输入框预设文本

    public static void start(Context context) {
        startWithText(context, null);
    }

    /**
     * Read from the intent extra in onCreate; it stays null when the caller passed no text,
     * because startWithText then adds no extra.
     */
    private String defaultText;

    /**
     * 开启聊天并预设输入框文本内容
     *
     * @param defaultText 输入框预设文本
     */
    public static void startWithText(Context context, String defaultText) {
        // The extra is only added for non-empty text, so onCreate's hasExtra check tells whether a
        // preset was given.
        Intent intent = new Intent(context, FAQChatActivity.class);
        if (!TextUtils.isEmpty(defaultText)) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_DEFAULT_TXT, defaultText);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        // The slide transition is requested right after startActivity so that it applies to this
        // launch.
        ActivityUtils.slideInFromRight(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preset is read before the views are bound so it can be written into the input panel
        // below.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_DEFAULT_TXT)) {
            defaultText = getIntent().getStringExtra(EXTRA_DEFAULT_TXT);
        }
        headView = (HeadView) findViewById(R.id.comm_title_ll);
        recyclerView = (RecyclerView) findViewById(com.melnotia.kitolite.R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        inputView = (ChatInputView) findViewById(R.id.input_panel);
        if (!TextUtils.isEmpty(defaultText)) {
            inputView.setText(defaultText);
        }

        headView.setTitleText(getString(R.string.kito_team));

        // Order matters: listeners, list and refresh handler are wired before loadHistory starts,
        // so the adapter exists when the history callback fills it.
        setupInputListeners();
        setupRecyclerView();
        setupRefresh();
        loadHistory();
    }

    private void setupInputListeners() {

        inputView = (ChatInputView) findViewById(R.id.input_panel);
        inputView.setOnTextEditorListener(new ChatInputView.TextEditorListener() {
            @Override
            public void onInputModeChanged(ChatInputView.InputMode newMode) {
                // Opening any input mode, such as the keyboard or a panel, shrinks the list. The
                // half-second delay lets that resize finish before scrolling, so the last message
                // stays in view.
                if (newMode != ChatInputView.InputMode.NONE) {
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
                // Touching the list closes any open input mode. Returning false leaves the event
                // to the RecyclerView, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputView.setInputMode(ChatInputView.InputMode.NONE);
                }
                return false;
            }
        });


        inputView.setOnSendListener(new ChatInputView.SendListener() {
            @Override
            public void onSend() {
                // The text is captured before the request, so the item added on success holds
                // exactly what was sent even if the field changes meanwhile.
                final String input = inputView.getText().toString();
                Logger.tag("MM-IM").debug("[sendText] input=%s", input);
                // The first argument, 1, matches the msgType given to the local item below, just
                // as the image path passes 2 with msgType 2.
                addObserver(MaiMaiAgent.userFaqAsk(1, input)
                        .subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {
                            @Override
                            public void onSuccess(HttpResponse<String> response) {
                                Logger.tag("MM-IM").debug("userFaqAsk %s", response);
                                // The item is built locally instead of reloading history. Its
                                // msgTime is in seconds, like the server items compared in
                                // bindTime.
                                if (response.success) {
                                    FaqChatItem item = new FaqChatItem();
                                    item.msgTime = System.currentTimeMillis() / 1000;
                                    item.msg = input;
                                    item.msgType = 1;
                                    item.uid = UserSession.getUid();
                                    item.sender = 1;
                                    adapter.addData(item);
                                    scrollToBottom();
                                    // The field is cleared only on success; on failure the text
                                    // stays so the user can send it again.
                                    inputView.setText("");
                                }
                            }

                            @Override
                            public void onFailure(final BaseException cause) {
                                cause.printStackTrace();
                                Logger.tag("MM-IM").debug(cause, "userFaqAsk error");
                            }
                        }));
            }

            @Override
            public void onPickFromGallery() {
                File file = TakePhotoHelper.newImageFile();
                // The crop result is written to this file, so its parent folder is created first
                // if missing.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                //是否启用压缩
                TakePhotoHelper.enableCompress(getTakePhoto(1004));
                // Both the gallery and camera paths use request code 1004 for the crop options and
                // the TakePhoto instance; the result arrives in takeSuccess.
                getTakePhoto(1004).onPickFromGalleryWithCrop(imageUri, TakePhotoHelper.buildCropOptions(1004));
            }

            @Override
            public void onPickFromCamera() {
                File file = TakePhotoHelper.newImageFile();
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                //是否启用压缩
                TakePhotoHelper.enableCompress(getTakePhoto(1004));
                getTakePhoto(1004).onPickFromCaptureWithCrop(imageUri, TakePhotoHelper.buildCropOptions(1004));
            }
        });

    }

    /**
     * 保存服务 uid
     */
    private void saveServiceIds(List<FaqChatItem> serviceNotifyList) {
        // Only called from loadHistory, so the stored ids come from the newest page, not from
        // older pages.
        PreferenceUtils.put(this, "faqServiceIds", MessageUtils.collectFaqUserIds(serviceNotifyList));
    }


    private void scrollToBottom() {
        // Without the count check, an empty list would give position -1.
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }


    private void loadHistory() {
        // Loads the newest page from offset 0 with a page size of 20 and replaces the whole list
        // with it. It is used both at start and as the fallback of loadOlderMessages.
        addObserver(MaiMaiAgent.userFaqList(0, 20)
                .subscribeWith(new HttpResponseObserver<HttpResponse<List<FaqChatItem>>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The same observer also ends the pull-to-refresh animation when this load
                        // was started from loadOlderMessages.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFailure(final BaseException cause) {
                        cause.printStackTrace();
                        Logger.debug(cause, "userFaqList error");
                    }

                    @Override
                    public void onSuccess(HttpResponse<List<FaqChatItem>> response) {
                        Logger.debug("userFaqList %s", response);
                        if (response.success) {
                            // Clearing first keeps a repeated load from duplicating messages
                            // already shown.
                            adapter.getData().clear();
                            adapter.addData(response.data);
                            saveServiceIds(response.data);
                            scrollToBottom();
                        }
                    }
                }));
    }

    /**
     * Pages backwards: the id of the top (oldest shown) item is sent as the cursor, and the result
     * is placed above the current items.
     */
    private void loadOlderMessages() {
        FaqChatItem lastItem = null;
        if (adapter != null && adapter.getItemCount() > 0) {
            lastItem = adapter.getItem(0);
        }
        // With an empty list, no older page is requested; the first page is loaded again instead.
        if (lastItem == null) {
            loadHistory();
            return;
        }

        // The cursor is the oldest item's id cast to int, with the same page size of 20 as
        // loadHistory.
        addObserver(MaiMaiAgent.userFaqList((int) lastItem.id, 20)
                .subscribeWith(new HttpResponseObserver<HttpResponse<List<FaqChatItem>>>() {

                    @Override
                    public void onFailure(final BaseException cause) {
                        cause.printStackTrace();
                        Logger.debug(cause, "userFaqList error");
                    }

                    @Override
                    public void onSuccess(HttpResponse<List<FaqChatItem>> response) {
                        Logger.debug("userFaqList %s", response);
                        if (response.success) {
                            // Inserted at index 0 so older messages appear above the current ones.
                            // No scroll follows, so the reader's place is kept.
                            adapter.addData(0, response.data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.finishRefresh();
                    }
                }));
    }

    private void setupRefresh() {
        // A pull-to-refresh here asks for older history rather than reloading the newest page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshMaimaiRequest) {
                loadOlderMessages();
            }
        });
    }


    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FAQChatActivity.FaqChatAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, prepends and appends draw straight away without change
        // animations.
        recyclerView.setItemAnimator(null);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
            }
        });
    }

    @Override
    public boolean useImmersionMode() {
        // Sets a white status bar with light mode itself and returns false, so the base class's
        // immersive handling is not used.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtils.setLightMode(this, true);
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq_chat;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last upload started by takeSuccess once the screen is gone.
        OssManager.getInstance().cancelTask(latestUploadTask);
    }

    /**
     * Binds each FaqChatItem to one row layout that holds both a left (service) and a right (user)
     * container. Exactly one of them is shown per row.
     */
    class FaqChatAdapter extends PTBaseAdapter<FaqChatItem, BaseViewHolder> {

        private FaqChatAdapter() {
            super(R.layout.activity_system_faq_list_chat_item1);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, FaqChatItem item) {
            bindItem(baseViewHolder, item);
        }

        protected void bindItem(BaseViewHolder holder, FaqChatItem item) {
            // The time header depends on the previous row, so the current adapter position is
            // passed instead of relying on the item alone.
            bindTime(holder, item, holder.getAdapterPosition());
            if (item.isFromUser()) {
                bindRightMessage(holder, item);
            } else {
                bindLeftMessage(holder, item);
            }
        }

        private void bindLeftMessage(BaseViewHolder holder, FaqChatItem item) {
            final ImageView msgImage = holder.getView(R.id.message_left_image);
            // Both containers are set on every bind because rows are recycled and may have shown
            // the other side before.
            holder.getView(R.id.message_left_container).setVisibility(View.VISIBLE);
            holder.getView(R.id.message_right_container).setVisibility(View.GONE);


            ImageView imgHeader = holder.getView(R.id.message_left_header);
            // No per-item avatar address is given here; the left side uses the system avatar
            // drawable.
            GlideUtils.loadCenterCropImage(mContext, imgHeader, "",
                    R.drawable.bd_avatar_system);

            // A message with a url shows a tappable link row that opens the url in the web view;
            // otherwise the row is hidden again for recycled holders.
            if (!TextUtils.isEmpty(item.url)) {
                holder.setVisible(R.id.link, true);
                holder.setText(R.id.link_txt, item.url);
                holder.getView(R.id.link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Navigator.openWebViewWithView(FAQChatActivity.this, "", item.url, null);
                    }
                });
            } else {
                holder.setVisible(R.id.link, false);
            }

            // Image and text views are toggled together so a reused row never shows both.
            if (item.isImgMessage()) {
                holder.setGone(R.id.message_left_image, false);
                holder.setGone(R.id.message_left_text, true);
                bindImage(holder, item, msgImage);
            } else {
                holder.setGone(R.id.message_left_image, true);
                holder.setGone(R.id.message_left_text, false);
                holder.setText(R.id.message_left_text,
                        ChatTextFormatter.formatLarge((CharSequence) item.msg));
            }
        }

        private void bindRightMessage(BaseViewHolder holder, FaqChatItem item) {
            final ImageView msgImage = holder.getView(R.id.message_right_image);
            holder.getView(R.id.message_left_container).setVisibility(View.GONE);
            holder.getView(R.id.message_right_container).setVisibility(View.VISIBLE);

            ImageView imgHeader = holder.getView(R.id.message_right_header);
            // The right side always shows the current user's avatar from AppState, with
            // ic_mine_avatar as the drawable passed alongside it.
            GlideUtils.loadCenterCropImage(mContext, imgHeader, AppState.userInfo.get().sAvatar,
                    R.drawable.ic_mine_avatar);

            // The right side toggles the whole image container, not just the image view as on the
            // left.
            if (item.isImgMessage()) {
                holder.setGone(R.id.message_right_image_container, false);
                holder.setGone(R.id.message_right_text, true);
                bindImage(holder, item, msgImage);
            } else {
                holder.setGone(R.id.message_right_image_container, true);
                holder.setGone(R.id.message_right_text, false);
                holder.setText(R.id.message_right_text,
                        ChatTextFormatter.formatLarge((CharSequence) item.msg));

            }
        }

        /**
         * msgTime is in seconds. It is multiplied by 1000 for formatSmartTime, and the ten-minute
         * gap is compared as 600 seconds.
         */
        private void bindTime(BaseViewHolder holder, FaqChatItem item, int position) {
            // The first row always shows its time.
            if (position == 0) {
                holder.getView(R.id.message_time).setVisibility(View.VISIBLE);
                holder.setText(R.id.message_time, DateTimeUtils.formatSmartTime(item.msgTime * 1000));
            } else {
                FaqChatItem lastItem = getItem(position - 1);
                if (lastItem != null) {
                    // Example: the previous message at 1000 and this one at 1601 differ by 601 >
                    // 600, so the time shows; at 1600 the gap is exactly 600 and it is hidden.
                    boolean showTime = item.msgTime - lastItem.msgTime > 10 * 60;
                    if (showTime) {
                        holder.getView(R.id.message_time).setVisibility(View.VISIBLE);
                        holder.setText(R.id.message_time, DateTimeUtils.formatSmartTime(item.msgTime * 1000));
                    } else {
                        holder.getView(R.id.message_time).setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Loads the message URL (item.msg) as a bitmap and resizes the image view to keep its
         * aspect ratio. Tapping the image opens it full screen.
         */
        private void bindImage(BaseViewHolder holder, FaqChatItem item, ImageView view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openImage(v.getContext(), item.msg);
                }
            });

            try {
                // submit() starts the load without a view target; the bitmap reaches the screen
                // only through the listener below.
                Glide.with(holder.itemView.getContext())
                        .asBitmap()
                        .load(item.msg)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onResourceReady(final Object resource, final Object model,
                                                           final Target target, final DataSource dataSource, final boolean isFirstResource) {
                                // The untyped listener receives an Object, which is cast to Bitmap
                                // because the request was built with asBitmap().
                                return handleBitmap((Bitmap) resource, model, target, dataSource, isFirstResource);
                            }

                            @Override
                            public boolean onLoadFailed(final GlideException e, final Object model,
                                                        final Target target, final boolean isFirstResource) {
                                // Returning false on failure lets Glide run its normal failure
                                // handling.
                                return false;
                            }

                            public boolean handleBitmap(final Bitmap bitmap, final Object model,
                                                        final Target target, final DataSource dataSource, final boolean isFirstResource) {
                                Logger.tag("MM-IM")
                                        .debug("onResourceReady bitmap w=%s h=%s", bitmap.getWidth(), bitmap.getHeight());
                                // The view changes are posted to the view's thread so they run on
                                // the UI thread, whatever thread delivered the bitmap.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the bitmap if the row now shows another message.
                                        int pos = holder.getAdapterPosition();
                                        // The holder may have been recycled for another row before
                                        // the bitmap arrived. Comparing the item by identity keeps
                                        // the image from landing in the wrong bubble.
                                        if (pos == RecyclerView.NO_POSITION || getItem(pos) != item) {
                                            return;
                                        }
                                        // A zero height would divide by zero in the width formula,
                                        // so empty bitmaps are skipped.
                                        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                                            return;
                                        }
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                                        int maxWidth = SizeUtils.dp2px(200.0F);
                                        // Height is kept at 200dp and width follows the aspect
                                        // ratio. For example, at density 3 maxWidth is 600px, and
                                        // an 800x400 bitmap gives 600*800/400 = 1200px.
                                        // Multiplying before dividing keeps integer precision.
                                        int w = maxWidth * bitmap.getWidth() / bitmap.getHeight();
                                        layoutParams.width = w;

                                        view.setImageBitmap(bitmap);
                                        view.setLayoutParams(layoutParams);
                                        view.requestLayout();
                                        // Once the real bitmap is set, the right-side replacement
                                        // view is hidden.
                                        holder.setGone(R.id.message_right_image_replace, true);
                                    }
                                });
                                // Returning true tells Glide the resource was handled here, so it
                                // is not passed on to the submit target.
                                return true;
                            }
                        })
                        .submit();
            } catch (Throwable em) {
                // Any error while building or starting the request is only printed, so a bad URL
                // does not break binding of the row.
                em.printStackTrace();
            }
        }

    }

    /**
     * Opens the full-screen image viewer with the URL under the "imgUrl" extra and a fade
     * transition.
     */
    private void openImage(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        context.startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * Set in the upload's onStart and cancelled both before the next upload and in onDestroy.
     */
    OSSAsyncTask latestUploadTask;

    @Override
    public void takeSuccess(TResult result) {

        // Logs the compressed path and its size in bytes; the compressed file is what gets
        // uploaded.
        Logger.info("takeSuccess：%s size=%s", result.getImage().getCompressPath(), new File(result.getImage().getCompressPath()).length());

        // The progress dialog stays up through the upload and the following userFaqAsk call. It is
        // dismissed on upload failure or when the ask finishes.
        showProgress();
        // Any earlier upload is cancelled first, so latestUploadTask only ever tracks the latest one.
        OssManager.getInstance().cancelTask(latestUploadTask);

        // FilePathBuilder.buildFilePath(6) gives the remote object path; on success the resulting
        // URL is posted as a message.
        OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                FilePathBuilder.buildFilePath(6),
                new OssUploadCallback() {
                    @Override
                    public void onStart(OSSAsyncTask uploadTask) {
                        // Records the task so that a later pick or leaving the screen can cancel
                        // it.
                        latestUploadTask = uploadTask;
                    }

                    @Override
                    public void onSuccess(final String url) {
                        // Posts the uploaded URL as an image message (type 2). The local item
                        // below stores the URL in msg, which bindImage then loads.
                        addObserver(MaiMaiAgent.userFaqAsk(2, url)
                                .subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {
                                    @Override
                                    public void onSuccess(HttpResponse<String> response) {
                                        Logger.tag("MM-IM").debug("userFaqAsk %s", response);
                                        if (response.success) {
                                            FaqChatItem item = new FaqChatItem();
                                            item.msgTime = System.currentTimeMillis() / 1000;
                                            item.msg = url;
                                            item.msgType = 2;
                                            item.uid = UserSession.getUid();
                                            item.sender = 1;
                                            adapter.addData(item);
                                            scrollToBottom();
                                        } else {
                                            // A server reply that is not a success shows the same
                                            // failure toast as a network error.
                                            ToastUtils.showToast(R.string.failed);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        // Dismisses the progress dialog started in takeSuccess
                                        // after the ask completes.
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onFailure(BaseException cause) {
                                        cause.printStackTrace();
                                        Logger.tag("MM-IM").debug(cause, "userFaqAsk error");
                                        ToastUtils.showToast(R.string.failed);
                                    }
                                }));
                    }

                    @Override
                    public void onFailure(PutObjectRequest uploadRequest, Throwable throwable) {
                        Logger.info(throwable, "uploadFile failure");
                        // The upload failure only logs and closes the progress dialog; no message
                        // is added and no toast is shown.
                        dismissProgress();
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {

                    }
                });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }
}
