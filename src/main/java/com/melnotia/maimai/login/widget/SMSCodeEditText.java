/*
 * A six-box numeric code entry inflated from layout_login_smscode, where only the next box to fill
 * is enabled at a time. codeDigits is the model: CodeTextWatcher records a digit when a box
 * receives one character and moves focus on, while multi-character text is written into boxes one
 * character at a time, each write re-entering the watcher. DeleteKeyListener removes the last
 * digit and reopens that box. Callback gets onCodeChanged after each added or removed digit,
 * except the sixth, which instead sends onCodeComplete with the joined digits.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melnotia.maimai.common.util.CodeUtils;
import com.melnotia.maimai.login.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SMSCodeEditText extends RelativeLayout {


    /**
     * Entered digits in order; its size is both the digit count and the index of the next box to
     * fill.
     */
    private LinkedList<String> codeDigits = new LinkedList<>();
    /**
     * Boxes in screen order; onDetachedFromWindow clears and nulls both lists.
     */
    private List<EditText> editTexts = new ArrayList<>();
    private InputMethodManager inputMethodManager;

    public SMSCodeEditText(Context context) {
        this(context, null);
    }

    public SMSCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMSCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_login_smscode, this, true);
        initEditTexts();
    }

    private void initEditTexts() {

        // register views
        editTexts.add((EditText) findViewById(R.id.et_code1));
        editTexts.add((EditText) findViewById(R.id.et_code2));
        editTexts.add((EditText) findViewById(R.id.et_code3));
        editTexts.add((EditText) findViewById(R.id.et_code4));
        editTexts.add((EditText) findViewById(R.id.et_code5));
        editTexts.add((EditText) findViewById(R.id.et_code6));
        // With no digits yet, this enables only the first box.
        enableOnly(getNextEditText());

        CodeTextWatcher textWatcher = new CodeTextWatcher();
        DeleteKeyListener deleteKeyListener = new DeleteKeyListener();

        int len = editTexts.size();
        for (int i = 0; i < len; i++) {
            EditText et = editTexts.get(i);
            int leftLen = len - i;
            // Box i accepts up to len - i characters, so a paste into box 0 may hold 6 characters
            // and one into box 4 only 2, never more than the boxes left.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(leftLen)});
            // All boxes share one watcher and one key listener, which work from codeDigits rather
            // than from the box that fired.
            et.addTextChangedListener(textWatcher);
            et.setOnKeyListener(deleteKeyListener);
        }
    }

    private void showKeyboardFor(final EditText editText) {
        // The keyboard request runs 200 ms later; the InputMethodManager is looked up on first
        // use.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputMethodManager.showSoftInput(editText, 0);

            }
        }, 200);
    }

    private void focusEditText(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // The cursor goes after any text already in the box.
        et.setSelection(et.getText().length());
    }

    private void enableOnly(EditText editText) {
        for (EditText et : editTexts) {
            if (et == editText) {
                et.setEnabled(true);
            } else {
                et.setEnabled(false);
            }
        }
    }

    private EditText getNextEditText() {
        // With 3 digits this returns the fourth box (index 3); it returns null once all six are
        // entered.
        if (codeDigits.size() < editTexts.size()) {
            return editTexts.get(codeDigits.size());
        } else {
            return null;
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        if (codeDigits != null) {
            codeDigits.clear();
            codeDigits = null;
        }
        if (editTexts != null) {
            editTexts.clear();
            editTexts = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
        if (callback != null) {
            callback = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Joins digits in entry order; returns an empty string when none are entered.
     */
    public String getCode() {
        StringBuilder sb = new StringBuilder();
        for (String code : codeDigits) {
            sb.append(code);
        }
        return sb.toString();
    }

    class CodeTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String num = s.toString();

            // s is the whole content of the box that changed.
            if (num.length() > 1) {//多个字符时逐个分发到后面的输入框
                int len = num.length();
                for (int i = 0; i < len; i++) {
                    // The first write goes to the same box, replacing the pasted text with its
                    // first character; e.g. pasting 123 into empty box 0 leaves 1, 2, 3 in boxes 0
                    // to 2. A non-digit is written but not recorded, so the next character
                    // overwrites it in the same box.
                    if (codeDigits.size() < editTexts.size()) {
                        EditText editText = getNextEditText();
                        if (editText != null) {
                            editText.setText(String.valueOf(num.charAt(i)));//触发某个edittext 的textchanged事件
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // Only single characters accepted by CodeUtils.isDigit are recorded.
                if (CodeUtils.isDigit(num)) {
                    if (codeDigits.size() < editTexts.size()) {//还可以继续输入
                        codeDigits.addLast(num);
                        EditText editText = getNextEditText();
                        if (editText != null) {// we have more edittexts
                            editText.setEnabled(true);
                            focusEditText(editText);
                            enableOnly(editText);
                            if (callback != null) {
                                callback.onCodeChanged();
                            }
                        } else {//was the last one
                            // After the sixth digit there is no next box, so the last box keeps
                            // focus.
                            EditText lastCodeEt = editTexts.get(editTexts.size() - 1);//cursor to the end of the last one
                            lastCodeEt.setSelection(lastCodeEt.getText().length());
                            if (callback != null) {//code complete callback{最后一个数字}
                                callback.onCodeComplete(getCode());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    // delete callback
    class DeleteKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Every DEL key-down is consumed, even with no digits, so the box's own delete
            // handling does not run; DEL key-up and other keys pass through.
            if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {// remove one digit
                if (codeDigits.size() > 0) {
                    // getNextEditText then points at the box that held the removed digit, e.g.
                    // with 4 digits, removal leaves 3 and index 3 is cleared and focused.
                    codeDigits.removeLast();
                    EditText et = getNextEditText();
                    if (et != null) {
                        et.setText("");
                        et.setEnabled(true);
                        focusEditText(et);
                        enableOnly(et);
                    }
                    if (callback != null) {
                        callback.onCodeChanged();
                    }
                }


                return true;

            }
            return false;
        }
    }

    /**
     * Optional listener; with null, the code events are dropped.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing once all six boxes are filled.
     */
    public void moveToNext() {
        EditText et = getNextEditText();
        if (et != null) {
            enableOnly(et);
            focusEditText(et);
            showKeyboardFor(et);
        }
    }

    public interface Callback {
        void onCodeComplete(String code);

        void onCodeChanged();

    }
}
