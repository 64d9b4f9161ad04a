/*
 * Shows one option wheel in an AlertDialog. The Builder fixes the context, listener, button
 * colours and wrapping. setOptions and setSelectedOption are then read by each show, which builds
 * a new NumberPicker every time. Pressing OK stores the wheel's index in selected, so the next
 * show starts on it, and then calls the listener.
 */
package com.melnotia.maimai.ui.wheelpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A dialog with one wheel of options; OK tells the listener which option the wheel stands on.
 * The options are shown by their toString().
 */
public class OptionsPicker<T> {

    /**
     * Called only when OK is pressed; cancelling calls nothing.
     */
    public interface OnOptionsSelectListener {
        /**
         * options1 is the chosen index; this picker has one wheel, so option2 and options3 are 0.
         */
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int submitColor;
    private final int cancelColor;
    private final boolean cyclic;
    /**
     * Read when show runs, so options set after show reach only the next dialog.
     */
    private List<T> options;
    /**
     * Starts at 0, and show clamps it into range.
     */
    private int selected;

    private OptionsPicker(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.submitColor = builder.submitColor;
        this.cancelColor = builder.cancelColor;
        this.cyclic = builder.cyclic;
    }

    public void setOptions(List<T> options) {
        this.options = options;
    }

    public void setSelectedOption(int index) {
        this.selected = index;
    }

    public void show() {
        // Nothing is shown with no options, so the wheel always has at least one value, from 0 to
        // size minus 1.
        if (options == null || options.isEmpty()) {
            return;
        }
        final NumberPicker wheel = new NumberPicker(context);
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            // String.valueOf turns a null option into the text "null" rather than throwing.
            names[i] = String.valueOf(options.get(i));
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(cyclic);
        // For example, with 5 options a selected index of 7 opens on 4, and -2 opens on 0.
        wheel.setValue(Math.max(0, Math.min(selected, names.length - 1)));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(wheel)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Kept so that reopening the picker starts on this choice.
                        selected = wheel.getValue();
                        if (listener != null) {
                            // The wheel is passed as the view, and the second and third indexes
                            // are always 0.
                            listener.onOptionsSelect(selected, 0, 0, wheel);
                        }
                    }
                })
                .create();
        // AlertDialog creates its buttons only when it is shown, so the colours are set after
        // show.
        dialog.show();
        Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (submit != null) {
            submit.setTextColor(submitColor);
        }
        if (cancel != null) {
            cancel.setTextColor(cancelColor);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        /**
         * Opaque black, as an ARGB colour, unless the builder is told otherwise.
         */
        private int submitColor = 0xFF000000;
        private int cancelColor = 0xFF000000;
        /**
         * The wheel does not wrap unless setCyclic(true) is called.
         */
        private boolean cyclic;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        /** Whether the wheel wraps from the last option to the first. */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /**
         * The option type is chosen by the caller at build time; the builder itself is not typed.
         */
        public <T> OptionsPicker<T> build() {
            return new OptionsPicker<>(this);
        }
    }
}
