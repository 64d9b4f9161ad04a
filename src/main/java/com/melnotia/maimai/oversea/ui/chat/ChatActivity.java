/*
 * Hosts a chat screen for one Conversation: the start methods put it and an optional message and
 * type into the Intent, onCreate reads them back and installs a ChatFragment, and a photo listener
 * turns taken photos into image messages. A taken photo becomes an image message that is added to
 * the fragment and parked in pendingMessages under its local path. The upload result for that path
 * then either marks the message failed or fills in its image URL and sends it through the
 * fragment. The fragment field is shared by setupFragment and every listener callback.
 */
package com.melnotia.maimai.oversea.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.events.ChatMessageCarrier;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import tv.master.module.im.R;

public class ChatActivity extends TakePhotoActivity {

    /**
     * Filled from the Intent extras in loadIntentExtras; type falls back to 0 when the extra is
     * absent.
     */
    private Conversation conversation;
    private String message;
    private int type;
    ChatFragment fragment;

    // Image messages waiting for their upload, keyed by local file path
    Map<String, ChatMessage> pendingMessages = new HashMap<>();

    /**
     * The extra keys used by all three start methods must match the ones read in loadIntentExtras.
     */
    public static void start(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("conversation", conversation);
        context.startActivity(intent);
        ActivityUtils.slideInFromRight(context);
    }

    public static void start(Context context, Conversation conversation, String message) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("message", message);
        context.startActivity(intent);
        ActivityUtils.slideInFromRight(context);
    }

    /**
     * type only takes effect when message is non-empty, because setupFragment passes it only to
     * the three-argument factory.
     */
    public static void start(Context context, Conversation conversation, int type, String message) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("conversation", conversation);
        intent.putExtra("message", message);
        context.startActivity(intent);
        ActivityUtils.slideInFromRight(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadIntentExtras must run before setupFragment, since the fragment is built from
        // conversation, message and type.
        super.onCreate(savedInstanceState);
        loadIntentExtras();
        setupFragment();
        initPhotoListener();
    }

    private void initPhotoListener() {
        setResultListener(new PhotoResultListener() {
            @Override
            public void onTakeFailed(int type) {
            }

            @Override
            public void onPhotoTaken(int requestCode, String path) {
                // This progress indicator is dismissed later by onUploadFailed or onUploadSuccess.
                showProgress();
                Logger.debug("[onTakeSuccess] path=%s", path);
                if (fragment != null) {
                    ChatMessage chatMessage = fragment.createImageMessage(path);
                    fragment.addMessage(chatMessage);
                    // Keying by the local path lets the upload callbacks, which receive the same
                    // path, find the message again.
                    pendingMessages.put(path, chatMessage);
                }
            }

            @Override
            public void onUploadFailed(int requestCode, String path) {
                ChatMessage chatMessage = pendingMessages.get(path);
                if (chatMessage != null && fragment != null) {
                    // Status 2 is the value this class sets on each failure path.
                    chatMessage.setStatus(2);
                    pendingMessages.remove(path);
                    fragment.messageAdapter.notifyDataSetChanged();
                }
                // The toast and dismissal run even when no pending message matched the path.
                ToastUtils.showToast(R.string.failed);
                dismissProgress();
            }

            @Override
            public void onUploadSuccess(int requestCode, String path, String url) {
                ChatMessage chatMessage = pendingMessages.get(path);
                if (chatMessage != null && fragment != null) {
                    // The URL is set before sending so the outgoing message carries the uploaded
                    // image location.
                    chatMessage.setImageUrl(url);
                    fragment.sendChatMessage(chatMessage, new Callback() {
                        @Override
                        public void onCallback(Object o, Object o1) {
                            handleResult((Integer) o, o1);
                        }

                        public void handleResult(Integer code, Object data) {
                            if (fragment == null) {
                                return;
                            }
                            // Code -1000 marks the message with status 2 and dismisses progress
                            // without posting a carrier; any other code expects data to be an
                            // HttpResponse.
                            if (code == -1000) {
                                chatMessage.setStatus(2);
                                fragment.messageAdapter.notifyDataSetChanged();
                                fragment.scrollToBottom();
                                dismissProgress();
                            } else {
                                HttpResponse response = (HttpResponse) data;
                                // On success the server's mid comes from response.data and status
                                // becomes 0; code 17001 only sets the ban flag and leaves the
                                // status unchanged; every other failure sets status 2.
                                if (response.success) {
                                    chatMessage.setMid(((ChatMessage) response.data).getMid());
                                    chatMessage.setStatus(0);
                                } else if (response.code == 17001) {
                                    chatMessage.setBan(true);
                                } else {
                                    chatMessage.setStatus(2);
                                }
                                fragment.messageAdapter.notifyDataSetChanged();
                                fragment.scrollToBottom();
                                // The carrier is posted for every outcome except -1000, failures
                                // included.
                                ChatActivity.this.sendMessage(new ChatMessageCarrier(chatMessage));
                            }
                        }
                    });
                    // The entry is removed as soon as the send starts, not when its callback
                    // fires; the callback still holds chatMessage through the closure.
                    pendingMessages.remove(path);
                }
                // Runs right after the send starts, whether or not a pending message was found.
                dismissProgress();
            }
        });
    }

    private void loadIntentExtras() {
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        message = getIntent().getStringExtra("message");
        type = getIntent().getIntExtra("type", 0);
        // Without a conversation the activity closes itself.
        if (conversation == null) {
            finish();
        }
    }

    private void setupFragment() {
        // TextUtils.isEmpty treats both null and "" as no message, selecting the one-argument
        // factory.
        if (TextUtils.isEmpty(message)) {
            fragment = ChatFragment.newInstance(conversation);
        } else {
            fragment = ChatFragment.newInstance(conversation, type, message);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of losing it if that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtils.setLightStatusBar(this, true);
        return false;
    }
}
