package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel;

/**
 * The room's chat input. It opens on request (the bottom bar, a prompt in the message list, or
 * "@name" from a long press on a user) and sends its text as a room text message.
 */
public class InputView extends VoiceChatView {

    /** Room message type of plain text. */
    private static final int MESSAGE_TYPE_TEXT = 0;

    private View inputBar;
    private EditText inputText;

    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_input;
    }

    @Override
    public void init() {
        inputBar = findViewById(R.id.input_bar);
        inputText = findViewById(R.id.input_text);
        findViewById(R.id.input_send).setOnClickListener(v -> send());
    }

    @Override
    public void loadData() {
        VoiceChatViewModel model = getViewModel();
        if (model == null) {
            return;
        }
        addDisposable(model.isShowInput().subscribe(show -> {
            if (show) {
                showInput();
            } else {
                hideInput();
            }
        }));
        addDisposable(model.getShowInputWithString().subscribe(text -> {
            showInput();
            inputText.setText(text);
            inputText.setSelection(inputText.length());
        }));
    }

    private void send() {
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatRoomManager.getInstance().sendRoomMessage(text, MESSAGE_TYPE_TEXT);
        inputText.setText("");
        hideInput();
    }

    public void showInput() {
        inputBar.setVisibility(VISIBLE);
        inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
        inputBar.setVisibility(GONE);
    }

    /**
     * Closes the input after the room was redrawn (an upload finished or the layout changed).
     */
    public void refresh() {
        hideInput();
    }

    /**
     * The user's profile changed; a draft in the input stays as it is.
     */
    public void refreshUserInfo() {
        inputText.setHint(R.string.send);
    }
}
