// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.InputParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.u2bb.u2bd;
import com.mylhyl.circledialog.u2bb.u2be;
import com.mylhyl.circledialog.u2bb.u2c6;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialog class under the shrunk name the app uses; only its builder is reached.
 */
public class u2bc_2 {

    private u2bc_2() {
    }

    /**
     * Collects items, buttons and their looks, then shows them in a dialog. The shrunk setters are
     * the ones the app calls: ʻ(boolean) close on a touch outside, ʼ(boolean) close on back,
     * ʻ(String, listener) positive button, and the ʻ/ʼ look callbacks.
     */
    public static class u2bb_2 {
        private final FragmentActivity activity;
        private final ItemsParams itemsParams = new ItemsParams();
        private final ButtonParams positiveParams = new ButtonParams();
        private final ButtonParams negativeParams = new ButtonParams();
        private final DialogParams dialogParams = new DialogParams();
        private final InputParams inputParams = new InputParams();
        private final TextParams textParams = new TextParams();
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private List<com.mylhyl.circledialog.params.u2bb_2> items = new ArrayList<>();
        private com.mylhyl.circledialog.view.listeners.u2bc_2 itemListener;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        private BaseCircleDialog dialog;

        public u2bb_2(FragmentActivity activity) {
            this.activity = activity;
            itemsParams.ˉ = sp(16);
            itemsParams.ˈ = Color.BLACK;
            positiveParams.ˆ = sp(16);
            positiveParams.ʿ = Color.BLACK;
            negativeParams.ˆ = sp(16);
            negativeParams.ʿ = Color.BLACK;
        }

        private int sp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, activity.getResources().getDisplayMetrics());
        }

        public u2bb_2 ʻ(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public u2bb_2 ʼ(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public u2bb_2 ʻ(u2be config) {
            config.ʻ(itemsParams);
            return this;
        }

        public u2bb_2 ʻ(com.mylhyl.circledialog.u2bb.u2bb_2 config) {
            config.ʻ(positiveParams);
            return this;
        }

        public u2bb_2 ʼ(com.mylhyl.circledialog.u2bb.u2bb_2 config) {
            config.ʻ(negativeParams);
            return this;
        }

        public u2bb_2 ʻ(com.mylhyl.circledialog.u2bb.u2bc_2 config) {
            config.ʻ(dialogParams);
            return this;
        }

        /** Kept for an input box; no caller asks this builder for one. */
        public u2bb_2 ʻ(u2bd config) {
            config.ʻ(inputParams);
            return this;
        }

        /** Kept for body text; no caller gives this builder any. */
        public u2bb_2 ʻ(u2c6 config) {
            config.ʻ(textParams);
            return this;
        }

        public u2bb_2 ʻ(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** items is an array or a List of items. */
        @SuppressWarnings("unchecked")
        public u2bb_2 setItems(Object items, com.mylhyl.circledialog.view.listeners.u2bc_2 listener) {
            if (items instanceof com.mylhyl.circledialog.params.u2bb_2[]) {
                this.items = Arrays.asList((com.mylhyl.circledialog.params.u2bb_2[]) items);
            } else if (items instanceof List) {
                this.items = (List<com.mylhyl.circledialog.params.u2bb_2>) items;
            }
            itemListener = listener;
            return this;
        }

        public u2bb_2 setNegative(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public BaseCircleDialog show() {
            dialog = new ItemsDialog(this);
            dialog.ʻ(canceledOnTouchOutside);
            dialog.ʼ(cancelable);
            dialog.ʻ(1f);
            dialog.setWindowAnimations(dialogParams.ˈ);
            dialog.show(activity.getSupportFragmentManager(), "circleDialog");
            return dialog;
        }

        /** Closes the dialog this builder showed, if any. */
        public void ʾ() {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }

        View buildContent(Context context, final BaseCircleDialog owner) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                final com.mylhyl.circledialog.params.u2bb_2 item = items.get(i);
                TextView row = row(context, String.valueOf(item), itemsParams.ˉ, itemsParams.ˈ);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.dismissAllowingStateLoss();
                        if (itemListener != null) {
                            itemListener.ʻ(v, item, position);
                        }
                    }
                });
                root.addView(row);
            }
            addButton(root, owner, positiveText, positiveListener, positiveParams);
            addButton(root, owner, negativeText, negativeListener, negativeParams);
            return root;
        }

        private void addButton(LinearLayout root, final BaseCircleDialog owner, String text,
                               final View.OnClickListener listener, ButtonParams params) {
            if (text == null) {
                return;
            }
            TextView button = row(root.getContext(), text, params.ˆ, params.ʿ);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            root.addView(button);
        }

        private TextView row(Context context, String text, int textSizePx, int textColor) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            view.setTextColor(textColor);
            int padding = sp(14);
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }

    /** The dialog the builder shows. */
    public static class ItemsDialog extends BaseCircleDialog {
        private u2bb_2 builder;

        public ItemsDialog() {
        }

        ItemsDialog(u2bb_2 builder) {
            this.builder = builder;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public View createView(Context context, LayoutInflater inflater, ViewGroup container) {
            return builder == null ? null : builder.buildContent(context, this);
        }
    }
}
