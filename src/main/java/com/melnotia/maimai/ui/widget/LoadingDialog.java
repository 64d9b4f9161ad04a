/*
 * Builds its layout in code: a rounded, translucent black column holding an indeterminate spinner,
 * a percentage line and a message line. Both lines stay hidden until setProgress or setMessage
 * fills them. onCreate clears the window background so only the rounded box shows, and
 * setDimAmount sets the shade behind it.
 */
package com.melnotia.maimai.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A small modal spinner with an optional message and an optional progress percentage.
 */
public class LoadingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;
    private final TextView progressView;

    public LoadingDialog(Context context) {
        super(context);
        int pad = dp(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(context, 8));
        content.setBackground(bg);

        progressBar = new ProgressBar(context);
        // The spinner always spins; actual progress shows only as the percentage text.
        progressBar.setIndeterminate(true);
        content.addView(progressBar);

        progressView = new TextView(context);
        progressView.setTextColor(Color.WHITE);
        progressView.setVisibility(View.GONE);
        content.addView(progressView);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);

        setContentView(content);
        // Lets the back key dismiss the dialog.
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Without this, the window's default background would frame the rounded box.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the line rather than leaving a blank gap.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * progress as a fraction (0..1) or a percentage (above 1); shown as a whole percentage.
     */
    public void setProgress(float progress) {
        // The value 1 counts as a fraction, so it shows 100% rather than 1%. Example: 0.456
        // becomes 45.6, rounds to 46 and shows 46%; 45 shows 45%; 150 is capped at 100%.
        float percent = progress <= 1f ? progress * 100f : progress;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        progressView.setText(String.format(Locale.US, "%d%%", Math.round(Math.min(percent, 100f))));
        progressView.setVisibility(View.VISIBLE);
    }

    public void setDimAmount(float dimAmount) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
    }

    private static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
