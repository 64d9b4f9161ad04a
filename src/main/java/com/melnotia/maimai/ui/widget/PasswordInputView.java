/*
 * The constructor sets the field to a single line of numeric password input, capped at four
 * characters by a LengthFilter. A TextWatcher reports the whole text to the listener after each
 * change.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Room password field: takes up to {@link #PASSWORD_LENGTH} digits and tells its listener the
 * current text on every change, and whether the password is complete.
 */
public class PasswordInputView extends AppCompatEditText {

    public static final int PASSWORD_LENGTH = 4;

    private CompleteListener completeListener;

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters set in XML. With this cap, isComplete is true only at
        // exactly four characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener, changes are dropped and nothing is queued for one set later.
                // Deletions are reported too, so typing 1234 and then pressing backspace reports
                // ("123", false).
                if (completeListener != null) {
                    String text = s.toString();
                    completeListener.onInputChanged(text, text.length() == PASSWORD_LENGTH);
                }
            }
        });
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public interface CompleteListener {
        void onInputChanged(String inputText, boolean isComplete);
    }
}
