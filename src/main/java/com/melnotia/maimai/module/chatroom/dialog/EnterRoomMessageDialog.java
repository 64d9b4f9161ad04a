/*
 * Shows a centred, full-width dialog with a title and two buttons. newInstance stores the title
 * and a caller-chosen code in the arguments bundle, and onCreate reads them back into fields. The
 * OK button reports that code through the callback, Cancel reports CODE_CANCEL, and either button
 * then dismisses the dialog. Tapping outside also closes the dialog, and this class sends no
 * callback on that path.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.utils.Callback;

public class EnterRoomMessageDialog extends BaseDialogFragment {

    private static final String TAG = "MessageDialog";
    public static final int    CODE_OK = 12006;
    public static final int    CODE_CANCEL =  -12007;

    /**
     * Optional receiver of the button result. Each click handler checks it for null before calling
     * it.
     */
    Callback<Integer, Object> callback;

    public void setCallback(Callback<Integer,Object> callback) {
        this.callback = callback;
    }

    String title = "";
    int    code;

    /**
     * The title and code go into the arguments bundle rather than straight into fields, so they
     * are still available when the system recreates the fragment.
     */
    public static EnterRoomMessageDialog newInstance(int code, String title) {

        EnterRoomMessageDialog dialog = new EnterRoomMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putInt("code",code);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // A missing code reads as 0, and that is then the value OK would report.
        code  = getArguments().getInt("code",0);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is set in onStart because the dialog's window exists by then. MATCH_PARENT
            // stretches the dialog across the screen while its height follows the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clearing the window background leaves only the inflated layout visible, without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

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
                    // Sends the code given to newInstance, so newInstance(5, ...) makes OK report
                    // 5. Cancel reports -12007, so the two results stay distinct as long as the
                    // caller never passes that value as its own code.
                    callback.onCallback(code,"");
                }
                dismissAllowingStateLoss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onCallback(CODE_CANCEL,"");
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
