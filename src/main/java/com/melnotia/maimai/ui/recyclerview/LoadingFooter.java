/*
 * Builds a centred row in code, holding a spinner and a text, and switches what it shows with
 * setState. The constructor calls setState(Normal), so a new footer starts hidden.
 */
package com.melnotia.maimai.ui.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * The footer row of a paged list: nothing (Normal), a spinner while the next page loads
 * (Loading), "no more" at the end (TheEnd), or a retry text after a failed page (NetWorkError).
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal,
        TheEnd,
        Loading,
        NetWorkError
    }

    /**
     * Kept so callers can read back the last state that was set.
     */
    private State state = State.Normal;
    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The padding is 12 dp turned into pixels; at density 2 it is 24 px above and below.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the starting visibility of the row and the spinner.
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Each visible state sets the spinner's visibility and the text again, so the states can
        // follow one another in any order.
        switch (state) {
            case Loading:
                setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                textView.setText(R.string.loading);
                break;
            case TheEnd:
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                textView.setText(R.string.footer_view_no_more);
                break;
            case NetWorkError:
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                textView.setText(R.string.retry);
                break;
            // Normal hides the whole row; the spinner and the text keep their last settings.
            default:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Told when the error footer is tapped.
     */
    public void setOnRetryListener(View.OnClickListener listener) {
        // The listener goes on the whole row, whatever its state; passing null removes it.
        setOnClickListener(listener);
    }
}
