/*
 * Drives a chat input panel: show() and hide() switch the container's visibility and the input
 * mode, and broadcast ChatInputVisibilityEvent. A soft-keyboard listener hides the panel when the
 * keyboard closes in NONE or TEXT mode. Sending goes to the danmaku request when
 * AppState.danmaOpen is set and to a room message otherwise, then hides the panel and tells the
 * Callback. A tappable tip shows a random phrase from a list that is fetched once and cached in
 * static fields shared by all instances. A successful danmaku send starts a countdown that
 * rewrites the hint every second.
 */
package com.melnotia.maimai.module;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.utils.ClickUtils;
import com.melnotia.maimai.common.util.ListUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.events.ChatInputVisibilityEvent;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;
import java.util.Random;

public class ChatInputHelper {
    public interface Callback {
        void onSend();
        void onTextInput();
        void onDismiss();
    }

    /**
     * Becomes true when the listener reports a positive keyboard height, and false on close only
     * in NONE or TEXT mode. A tap on the root view hides the panel only while this is true.
     */
    boolean keyboardVisible = false;
    /**
     * Mirrors the last mode reported by the input view; the keyboard listener reads it to decide
     * whether a closing keyboard should hide the panel.
     */
    ChatInputView.InputMode inputMode = ChatInputView.InputMode.NONE;

    View container;
    ChatInputView inputView; // 输入框
    private TextView quickContentView; // tips

    Callback callback;
    CountDownTimer countDownTimer;
    /**
     * Length of the hint countdown in seconds; 30 becomes 30000 ms with one tick every 1000 ms.
     */
    public long countdownSeconds =30;
    public boolean hintEnabled = true;

    public ChatInputHelper(BaseActivity activity, View rootView, ChatInputView inputView) {
        this.container = rootView;
        this.inputView = inputView;

        inputView.setOnTextEditorListener(new ChatInputView.TextEditorListener() {
            @Override
            public void onInputModeChanged(ChatInputView.InputMode mode) {
                Logger.debug("RoomInputHelper onChange InputMode = %s", mode);
                inputMode = mode;
            }
        });
        quickContentView = inputView.findViewById(R.id.tv_input_quick_content);
        quickContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap within 1000 ms shows a toast and sends nothing.
                if (ClickUtils.isFastClick(view, 1000)) {
                    ToastUtils.showToast(R.string.operation_too_frequency);
                    return;
                }
                // Sends the tip as a room message even when danmaku is on, then picks a new tip
                // for the next tap.
                ChatRoomManager.getInstance().sendRoomMessage(quickContentView.getText().toString(), 0);
                refreshQuickContent();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardVisible) {
                    hide();
                }
            }
        });
        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                if (height > 0) {
                    Logger.debug("RoomInputHelper onKeyboardShown keyboardSize = %s", height);
                    keyboardVisible = true;
                } else {
                    Logger.debug("RoomInputHelper onKeyboardClosed inputMode=%s", inputMode);
                    // In any other mode the keyboard can close while the panel stays open.
                    if (inputMode == ChatInputView.InputMode.NONE || inputMode == ChatInputView.InputMode.TEXT) {
                        keyboardVisible = false;
                        hide();
                    }
                }
            }
        });

        inputView.setOnSendListener(new ChatInputView.SendListener() {
            @Override
            public void onSend() {
                // Without a network it returns early: the text stays, the panel stays open and no
                // callback runs.
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_network);
                    return;
                }
                String text = inputView.getText().toString();
                Logger.tag("MM-IM").debug("[sendText] input=%s", text);
                // Only this branch is asynchronous. hide() and callback.onSend() below run
                // straight after subscribing, while the text is cleared only in onSuccess, so a
                // failed send leaves the text in the box.
                if (AppState.danmaOpen.get()) {
                    MaiMaiAgent.sendDanma(text).subscribe(new HttpResponseObserver<HttpResponse<RoomChatStatus>>() {

                        @Override
                        public void onSuccess(HttpResponse<RoomChatStatus> data) {
                            // 清空输入弹幕框
                            inputView.setText("");
                            // 开始倒计时
                            startHintCountdown(inputView);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                            // Shows the generic failure toast only when showServerMsg() returns
                            // false.
                            if (!e.showServerMsg()) {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }

                    });
                } else {
                    // Room messages clear the box at once and start no countdown.
                    ChatRoomManager.getInstance().sendRoomMessage(text, 0);
                    // 清空输入弹幕框
                    inputView.setText("");
                }
                hide();
                if (callback != null) {
                    callback.onSend();
                }
            }

            @Override
            public void onTextInput() {
                hide();
                if (callback != null) {
                    callback.onTextInput();
                }
            }

            @Override
            public boolean onDismiss() {
                hide();
                if (callback != null) {
                    callback.onDismiss();
                }
                // Returns true after hiding and notifying the callback.
                return true;
            }
        });
    }

    /**
     * Cancels any running timer first, so only one countdown writes the hint. With 12500 ms left,
     * onTick shows the prefix followed by 12', because 12500 / 1000 is 12 in integer division.
     */
    private void startHintCountdown(ChatInputView inputView) {
        hintEnabled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        final String prefix = ResourceUtils.getString(R.string.BullettioTips);
        ResourceUtils.getString(R.string.second);

        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If danmaku is switched off during the countdown, each tick puts back the default
                // hint while the timer keeps running.
                if (AppState.danmaOpen.get()) {
                    String tips = prefix + " " + millisUntilFinished / 1000 + "'";
                    inputView.getEditText().setHint(tips);
                } else {
                    inputView.getEditText().setHint(ResourceUtils.getString(R.string.say_something));
                }
            }

            @Override
            public void onFinish() {
                inputView.getEditText().setHint(ResourceUtils.getString(R.string.say_something));
            }
        }.start();
    }

    /**
     * Stops the timer but leaves whatever hint was last written.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shared by every instance. The flag is set only on success, so after a failed fetch a later
     * show() tries again.
     */
    private static boolean randomTextsLoaded;
    private static List<String> randomTexts;

    private void loadRandomTexts() {
        if (randomTextsLoaded) {
            return;
        }
        // The reply may arrive after the panel is hidden; refreshQuickContent then keeps the tip
        // hidden because the container is no longer visible.
        MaiMaiAgent.getInputRandomTexts().subscribe(new HttpResponseObserver<HttpResponse<List<String>>>() {
            @Override
            public void onSuccess(HttpResponse<List<String>> data) {
                randomTextsLoaded = true;
                randomTexts = data.data;
                refreshQuickContent();
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }
        });
    }

    private String pickRandomText() {
        if (!ListUtils.isEmpty(randomTexts)) {
            // nextInt(size) returns 0 to size - 1; with three phrases the index is 0, 1 or 2.
            int index = new Random().nextInt(randomTexts.size());
            return randomTexts.get(index);
        }
        return null;
    }

    private void refreshQuickContent() {
        if (quickContentView == null) {
            return;
        }
        String content = pickRandomText();
        // The tip appears only when the phrase is non-empty and the container is visible;
        // otherwise it is set to GONE.
        if (!TextUtils.isEmpty(content) && container.getVisibility() == View.VISIBLE) {
            quickContentView.setVisibility(View.VISIBLE);
            quickContentView.setText(content);
        } else {
            quickContentView.setVisibility(View.GONE);
        }
    }

    /**
     * The container is made visible before refreshQuickContent runs, which lets that method's
     * visibility check pass. If a loaded list is empty, loadRandomTexts returns at once and the
     * tip stays hidden.
     */
    public void show() {
        container.setVisibility(View.VISIBLE);
        inputView.setInputMode(ChatInputView.InputMode.TEXT);
        ChatInputVisibilityEvent.dispatch(true);

        if (ListUtils.isEmpty(randomTexts)) {
            loadRandomTexts();
        } else {
            refreshQuickContent();
        }
    }

    /**
     * Resets the mode to NONE, sends the false visibility event and hides the tip.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        inputView.setInputMode(ChatInputView.InputMode.NONE);
        ChatInputVisibilityEvent.dispatch(false);
        if (quickContentView != null) {
            quickContentView.setVisibility(View.GONE);
        }
    }

    public EditText getEditText() {
        return inputView.getEditText();
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Passes the checker straight to the input view.
     */
    public void setImagePermissionChecker(ChatInputView.ImagePermissionChecker permissionChecker) {
        inputView.setCheckSendImagePerm(permissionChecker);
    }
}
