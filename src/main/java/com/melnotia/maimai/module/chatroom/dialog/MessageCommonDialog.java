/*
 * Shows a centred, full-width title with confirm and cancel buttons, and the user cannot close it
 * by tapping outside or pressing any key. The caller's code travels through the arguments bundle.
 * Confirm reports code + 1 and cancel reports code - 1 through the callback, so one base code
 * yields two distinct results. Neither button dismisses the dialog, so it stays on screen until
 * the code holding it closes it.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.utils.Callback;

public class MessageCommonDialog extends BaseDialogFragment {

    private static final String TAG = "MessageDialog";
    /**
     * Optional. When no callback is set, both buttons do nothing, and the dialog offers no way to
     * close it from its own UI.
     */
    Callback<Integer, Object> callback;

    String title = "";
    int    code;

    public static MessageCommonDialog newInstance(int code, String title) {

        MessageCommonDialog dialog = new MessageCommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putInt("code",code);
        dialog.setArguments(bundle);
        return dialog;
    }
    public void setCallback(Callback<Integer,Object> callback) {
        this.callback = callback;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // A missing code reads as 0, so confirm would then report 1 and cancel -1.
        code  = getArguments().getInt("code",0);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog are ignored, so only code can end it.
        dialog.setCanceledOnTouchOutside(false);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Returning true consumes every key event, including Back, so no key reaches the dialog's
        // default cancel handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        View view = inflater.inflate(R.layout.dialog_live_notify, container, false);

        final TextView btnOk = (TextView) view.findViewById(R.id.cp_btn_ok);
        final TextView btnCancel = (TextView) view.findViewById(R.id.cp_btn_cancle);
        final TextView title = (TextView) view.findViewById(com.facebook.R.id.title);
        title.setText(this.title);
        btnOk.setText(R.string.confirm);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    // With newInstance(10, ...), confirm reports 11 and cancel reports 9. Base
                    // codes that differ by 2 overlap at one value: 10 and 12 both produce 11.
                    callback.onCallback(code + 1,"");
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    // Unlike the cancel button in the other message dialogs, this handler leaves
                    // the dialog open after notifying.
                    callback.onCallback(code - 1,"");
                }
            }
        });
        return view;
    }
}
