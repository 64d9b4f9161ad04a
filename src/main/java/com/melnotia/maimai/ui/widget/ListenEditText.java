/*
 * An editable text field whose owner can take over two events: the paste item of the text context
 * menu, and the Back key before the input method sees it. Each listener is optional, and with none
 * set both events go to the normal handling.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

public class ListenEditText extends AppCompatEditText {
    KeyPreImeListener keyPreImeListener;
    private ClipListener clipListener;

    public ListenEditText(Context context) {
        super(context);
    }

    public ListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions from the parent's drawing are printed and swallowed instead of leaving the
        // draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClipListener(ClipListener onCuntomTvListenr) {
        this.clipListener = onCuntomTvListenr;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // With a listener set, paste goes to it with a null argument and is reported as handled,
        // so the default paste does not insert anything; other menu items are never intercepted.
        if (id == android.R.id.paste) {

            if (null != clipListener) {
                clipListener.onPaste(null);
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public interface ClipListener {
        public void onPaste(Object object);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != keyPreImeListener) {
                // Only a true result consumes Back; false passes the event on to the default
                // pre-IME handling.
                boolean hasConsume = keyPreImeListener.onBackPressed(this);
                if (hasConsume) {
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public ListenEditText setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
        return this;
    }

    public interface KeyPreImeListener {
        public boolean onBackPressed(EditText editText);
    }
}
