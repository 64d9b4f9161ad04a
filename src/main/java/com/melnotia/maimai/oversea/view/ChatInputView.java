/*
 * Builds a vertical chat input entirely in code. It stacks a hidden quick-content line, a
 * horizontal bar (emotion button, multi-line EditText, more button, send text), an emotion
 * ViewPager and a photo panel. Every button, focus change and back key goes through setInputMode.
 * That is the one place that shows a single panel or the keyboard and records inputMode. User
 * actions leave through SendListener, TextEditorListener hears mode changes, and
 * ImagePermissionChecker can stop photo picks. All three are optional and may be set at any time,
 * since each use checks for null.
 */
package com.melnotia.maimai.oversea.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.chatui.adapter.EmotionGridAdapter;
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter;
import com.dallevex.keke.chatui.parser.EmotionRegistry;
import com.dallevex.keke.chatui.util.DimensionConverter;
import com.dallevex.keke.chatui.util.EmotionInputHandler;

import java.util.ArrayList;
import java.util.List;

import tv.master.module.im.R;

/**
 * The chat input bar: a text field with an emotion button, a "more" button (photo from the
 * gallery or the camera) and a send button, and below it the panel of the current InputMode.
 * Emotions picked on the emotion panel go into the text field as :name: codes shown as images.
 * A line of quick content (R.id.tv_input_quick_content) sits above the bar, hidden until its
 * owner fills it.
 */
public class ChatInputView extends LinearLayout {

    /**
     * The bar's states. setInputMode keeps at most one of keyboard, emotion panel and more panel
     * open, and NONE has none of them.
     */
    public enum InputMode {
        NONE, TEXT, EMOTION, MORE
    }

    /**
     * What the user asked the bar to do. Only onSend is required.
     */
    public interface SendListener {
        /**
         * Called by the send button only when the field holds non-blank text. No text is passed,
         * so the listener reads it through getText or getEditText.
         */
        void onSend();

        /**
         * Reached only through pickImage, after the permission checker, if one is set, allows the
         * pick.
         */
        default void onPickFromGallery() {
        }

        default void onPickFromCamera() {
        }

        /**
         * The keyboard's "done" key was pressed.
         */
        default void onTextInput() {
        }

        /**
         * Back was pressed while the bar was open. Return true to handle it; false lets the bar
         * close its panel.
         */
        default boolean onDismiss() {
            return false;
        }
    }

    public interface TextEditorListener {
        /**
         * Called from setInputMode only when the mode actually changes, and after inputMode has
         * been updated.
         */
        void onInputModeChanged(InputMode inputMode);
    }

    /**
     * Asked before a photo is picked; false stops the pick (the checker tells the user why).
     */
    public interface ImagePermissionChecker {
        boolean canSendImage();
    }

    /**
     * 23 emotions over 8 columns fill two full rows and 7 cells of a third.
     */
    private static final int EMOTIONS_PER_PAGE = 23;
    private static final int EMOTION_COLUMNS = 8;

    private final EditText editText;
    private final ViewPager emotionPanel;
    private final LinearLayout morePanel;
    /**
     * Bound to editText in the constructor, before the emotion pages are built with its item click
     * listener.
     */
    private final EmotionInputHandler emotionHandler = new EmotionInputHandler();

    /**
     * Starts at NONE, matching the panels, which are created hidden. Only setInputMode changes it.
     */
    private InputMode inputMode = InputMode.NONE;
    private SendListener sendListener;
    private TextEditorListener textEditorListener;
    private ImagePermissionChecker imagePermissionChecker;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Sizes are dp converted to pixels for this context's density: 8 dp padding and 36 dp
        // square buttons.
        int padding = DimensionConverter.dpToPx(context, 8);
        int buttonSize = DimensionConverter.dpToPx(context, 36);

        // This class only gives the view its id. Nothing here sets its text or makes it visible.
        TextView quickContent = new TextView(context);
        quickContent.setId(R.id.tv_input_quick_content);
        quickContent.setPadding(padding, padding, padding, padding);
        quickContent.setVisibility(GONE);
        addView(quickContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView emotionButton = new ImageView(context);
        emotionButton.setImageResource(R.drawable.emoji_smile);
        // A second tap on the emotion button returns to the keyboard (TEXT), not to NONE.
        emotionButton.setOnClickListener(v -> setInputMode(inputMode == InputMode.EMOTION ? InputMode.TEXT : InputMode.EMOTION));
        bar.addView(emotionButton, new LayoutParams(buttonSize, buttonSize));

        editText = new EditText(context);
        // The field grows to four lines. The keyboard's done key is routed to onTextInput by the
        // editor action listener below.
        editText.setMaxLines(4);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // In EMOTION and MORE modes the field keeps focus, so tapping it fires no focus change.
        // This click listener is what brings the keyboard back in that case.
        editText.setOnClickListener(v -> setInputMode(InputMode.TEXT));
        // Covers focus that arrives some other way. The mode check skips a redundant setInputMode
        // when already in TEXT.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && inputMode != InputMode.TEXT) {
                setInputMode(InputMode.TEXT);
            }
        });
        // Done is consumed only when a send listener exists. Otherwise returning false leaves the
        // default IME handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && sendListener != null) {
                sendListener.onTextInput();
                return true;
            }
            return false;
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            // Acts on key-up only, so one press closes once. At NONE the key passes on. Otherwise
            // the event is consumed whether or not onDismiss handled it.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && inputMode != InputMode.NONE) {
                if (sendListener == null || !sendListener.onDismiss()) {
                    setInputMode(InputMode.NONE);
                }
                return true;
            }
            return false;
        });
        // Zero width with weight 1 lets the field take all the space the fixed-size buttons leave.
        LayoutParams editParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        editParams.setMargins(padding, 0, padding, 0);
        bar.addView(editText, editParams);

        ImageView moreButton = new ImageView(context);
        moreButton.setImageResource(R.drawable.ic_chat_simple_chat);
        // Unlike the emotion button, a second tap here closes everything (NONE) instead of
        // returning to the keyboard.
        moreButton.setOnClickListener(v -> setInputMode(inputMode == InputMode.MORE ? InputMode.NONE : InputMode.MORE));
        bar.addView(moreButton, new LayoutParams(buttonSize, buttonSize));

        TextView sendButton = new TextView(context);
        sendButton.setText(R.string.chatroom_send);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(padding, 0, 0, 0);
        // Because of trim(), whitespace-only text also counts as empty, so "  " sends nothing.
        sendButton.setOnClickListener(v -> {
            // An empty field sends nothing.
            if (sendListener != null && !TextUtils.isEmpty(editText.getText().toString().trim())) {
                sendListener.onSend();
            }
        });
        bar.addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonSize));

        // A fixed 200 dp strip of emotion grid pages, shown only in EMOTION mode.
        emotionPanel = new ViewPager(context);
        emotionPanel.setVisibility(GONE);
        addView(emotionPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionConverter.dpToPx(context, 200)));
        emotionHandler.bindEditText(editText);
        emotionPanel.setAdapter(new EmotionPagerAdapter(createEmotionPages(context)));

        morePanel = new LinearLayout(context);
        morePanel.setOrientation(HORIZONTAL);
        morePanel.setPadding(padding, padding, padding, padding);
        morePanel.setVisibility(GONE);
        // Both buttons go through pickImage, with false for the gallery and true for the camera.
        morePanel.addView(createMoreButton(context, R.string.select_photo, v -> pickImage(false)),
                new LayoutParams(0, buttonSize, 1));
        morePanel.addView(createMoreButton(context, R.string.take_photo, v -> pickImage(true)),
                new LayoutParams(0, buttonSize, 1));
        addView(morePanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Splits the registered emotion names into pages of EMOTIONS_PER_PAGE, in the map's iteration
     * order. For example, 50 names give pages of 23, 23 and 4. An empty registry gives an empty
     * page list.
     */
    private List<GridView> createEmotionPages(Context context) {
        List<GridView> pages = new ArrayList<>();
        int cell = DimensionConverter.dpToPx(context, 40);
        List<String> names = new ArrayList<>();
        for (String name : EmotionRegistry.emotions.keySet()) {
            names.add(name);
            if (names.size() == EMOTIONS_PER_PAGE) {
                pages.add(createEmotionPage(context, names, cell));
                // Starts a new list instead of clearing, so the list handed to the page just built
                // stays unchanged.
                names = new ArrayList<>();
            }
        }
        // Adds the final partial page. It is skipped when the count is an exact multiple of the
        // page size, so no empty page is added.
        if (!names.isEmpty()) {
            pages.add(createEmotionPage(context, names, cell));
        }
        return pages;
    }

    private GridView createEmotionPage(Context context, List<String> names, int cell) {
        GridView page = new GridView(context);
        page.setNumColumns(EMOTION_COLUMNS);
        page.setAdapter(new EmotionGridAdapter(context, names, cell));
        // All pages share emotionHandler's single click listener, so every page feeds the same
        // handler bound to editText.
        page.setOnItemClickListener(emotionHandler.getItemClickListener());
        return page;
    }

    private View createMoreButton(Context context, int textRes, OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Returns early without a send listener, before asking the checker, so the checker is never
     * asked when nothing would receive the pick.
     */
    private void pickImage(boolean camera) {
        if (sendListener == null) {
            return;
        }
        // With no checker set, photo picks are allowed.
        if (imagePermissionChecker != null && !imagePermissionChecker.canSendImage()) {
            return;
        }
        if (camera) {
            sendListener.onPickFromCamera();
        } else {
            sendListener.onPickFromGallery();
        }
    }

    /**
     * NONE closes the keyboard and the panels, TEXT opens the keyboard, EMOTION and MORE show
     * their panel instead of the keyboard. The listener hears every change.
     */
    public void setInputMode(InputMode mode) {
        // Visibility and keyboard are applied on every call, even when the mode is unchanged.
        // Calling again re-applies the state, for example re-showing the keyboard.
        emotionPanel.setVisibility(mode == InputMode.EMOTION ? VISIBLE : GONE);
        morePanel.setVisibility(mode == InputMode.MORE ? VISIBLE : GONE);
        if (mode == InputMode.TEXT) {
            editText.requestFocus();
            KeyboardUtils.showSoftInput(editText);
        } else {
            KeyboardUtils.hideSoftInput(editText);
            // Only NONE drops focus. EMOTION and MORE keep it, which is why the field's click
            // listener, not its focus listener, returns to TEXT.
            if (mode == InputMode.NONE) {
                editText.clearFocus();
            }
        }
        // The listener is told only on a real change, so setting the same mode again stays silent.
        if (inputMode != mode) {
            inputMode = mode;
            if (textEditorListener != null) {
                textEditorListener.onInputModeChanged(mode);
            }
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Moves the cursor to the end, so typing continues after the given text.
        editText.setSelection(editText.getText().length());
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Empties the field and closes the keyboard and panels.
     */
    public void reset() {
        // Clears the text first, then closes. The TextEditorListener hears this only if the mode
        // was not already NONE.
        editText.setText("");
        setInputMode(InputMode.NONE);
    }

    public void setOnSendListener(SendListener sendListener) {
        // Replaces any earlier listener. With null, send, done and photo picks do nothing, while
        // back still closes an open bar.
        this.sendListener = sendListener;
    }

    public void setOnTextEditorListener(TextEditorListener textEditorListener) {
        this.textEditorListener = textEditorListener;
    }

    public void setCheckSendImagePerm(ImagePermissionChecker imagePermissionChecker) {
        // Null allows every photo pick.
        this.imagePermissionChecker = imagePermissionChecker;
    }
}
