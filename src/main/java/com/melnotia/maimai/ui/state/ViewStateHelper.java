package com.melnotia.maimai.ui.state;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.master.common.R;

/**
 * Switches a content view between itself, a loading spinner and a message (error or empty,
 * R.layout.exception with the text in its first TextView), in the content's place.
 */
public class ViewStateHelper {

    private final ViewReplacer replacer;

    public ViewStateHelper(View target) {
        this(new ViewReplacer(target));
    }

    public ViewStateHelper(ViewReplacer replacer) {
        this.replacer = replacer;
    }

    /**
     * Puts the content back.
     */
    public void reset() {
        replacer.restore();
    }

    public void showContent() {
        replacer.restore();
    }

    public void showLoading() {
        FrameLayout frame = new FrameLayout(replacer.getContext());
        ProgressBar bar = new ProgressBar(replacer.getContext());
        bar.setIndeterminate(true);
        frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        replacer.showLayout(frame);
    }

    /**
     * Shows the message; a click anywhere on it calls listener (for example to retry).
     */
    public void showMessage(String message, View.OnClickListener listener) {
        View view = replacer.inflateLayout(R.layout.exception);
        TextView text = findTextView(view);
        if (text == null) {
            text = new TextView(replacer.getContext());
            text.setGravity(Gravity.CENTER);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(text);
            } else {
                view = text;
            }
        }
        text.setText(message);
        view.setOnClickListener(listener);
        replacer.showLayout(view);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
