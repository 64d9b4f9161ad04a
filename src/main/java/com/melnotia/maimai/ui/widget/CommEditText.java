/*
 * Marks a field as wrong by turning its text and background tint red, keeping the earlier text
 * colours so they can be put back; any text change clears the mark through onTextChanged.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field that can be marked as wrong: setError(true) turns its text and underline red
 * until the text is edited again.
 */
public class CommEditText extends AppCompatEditText {

    private ColorStateList normalTextColors;
    private boolean error;

    public CommEditText(Context context) {
        super(context);
    }

    public CommEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setError(boolean error) {
        // Repeating the current state does nothing; without this check, a second setError(true)
        // would save the red colours as the normal ones.
        if (this.error == error) {
            return;
        }
        this.error = error;
        if (error) {
            normalTextColors = getTextColors();
            setTextColor(Color.RED);
            setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        } else {
            if (normalTextColors != null) {
                setTextColor(normalTextColors);
            }
            setBackgroundTintList(null);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This runs after super has handled the change, so any edit, including one made by
        // setText, removes the mark.
        if (error) {
            setError(false);
        }
    }
}
