/*
 * Bottom dialog that lets the user pick one of three preset messages and send it as a chat to the
 * user in the given UserVoice. newInstance puts the record into the arguments and onCreate reads
 * it back. onCreateView wires the three message views to selectMessage, which highlights the
 * chosen one and remembers it in selectedMsg. Send passes that text and the record's uid to
 * UserZoneActivity.startChat, and the callback either shows a retry toast or closes the dialog.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.Callback;

/**
 * 语音tab弹框聊天
 */
public class TabVoiceChatDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "RemoveCpDialog";

    PowerTextView msg1;
    PowerTextView msg2;
    PowerTextView msg3;
    /**
     * Points at the chosen message view; set to msg1 in onCreateView, so it is never null when
     * send is tapped.
     */
    PowerTextView selectedMsg;
    UserVoice voice;

    public static TabVoiceChatDialog newInstance(UserVoice voice) {

        TabVoiceChatDialog fragment = new TabVoiceChatDialog();
        Bundle args = new Bundle();
        // Stored as a Serializable argument, so the record comes back when the fragment is
        // recreated.
        args.putSerializable("userVoice", voice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voice= (UserVoice) getArguments().getSerializable("userVoice");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window exists by onStart, so the width is stretched here to the full screen
            // while the height wraps the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog cancels it, and bottom gravity with the style's animation
        // makes it slide in from the bottom edge.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.DialogBottomShow;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // A transparent window background lets only the inflated layout's own shape show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View root = inflater.inflate(R.layout.dialog_voice_dialog, container, false);
        View cancel = root.findViewById(R.id.voice_tab_chat_close);
        View send = root.findViewById(R.id.voice_tab_send);
        msg1 = root.findViewById(R.id.voice_tab_msg1);
        msg2 = root.findViewById(R.id.voice_tab_msg2);
        msg3 = root.findViewById(R.id.voice_tab_msg3);

        msg1.setOnClickListener(this);
        msg2.setOnClickListener(this);
        msg3.setOnClickListener(this);

        selectMessage(msg1);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = selectedMsg.getText().toString();
                // The hosting activity must be a BaseActivity for this cast to succeed.
                UserZoneActivity.startChat((BaseActivity) getActivity(), voice.uid, msg, new Callback<Integer, Object>() {
                    @Override
                    public void onCallback(Integer pos, Object arg) {
                        // A result of 1000 keeps the dialog open with a retry toast; any other
                        // value closes it.
                        if(pos==1000){
                            ToastUtils.showShort(R.string.please_try_again);
                        }else{
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the three message views use this listener, so the cast holds.
        selectMessage((PowerTextView) v);

    }

    /**
     * The chosen view gets a solid teal fill and no border, while the other two get the same
     * colour at zero alpha (transparent) with a 1 dp white border. A view that is none of the
     * three is still stored but changes no styling.
     */
    private void selectMessage(PowerTextView message) {
        selectedMsg = message;
        if (message == msg1) {
            msg1.setBorderColor(Color.parseColor("#FFFFFF"));
            msg1.setBorderWidth(0);
            msg1.setBgColor(Color.parseColor("#00DFC8"));

            msg2.setBgColor(Color.parseColor("#0000DFC8"));
            msg2.setBorderColor(Color.parseColor("#FFFFFF"));
            msg2.setBorderWidth(ResourceUtils.dp( 1F));

            msg3.setBgColor(Color.parseColor("#0000DFC8"));
            msg3.setBorderColor(Color.parseColor("#FFFFFF"));
            msg3.setBorderWidth(ResourceUtils.dp( 1F));
        } else if (message == msg2) {
            msg2.setBgColor(Color.parseColor("#00DFC8"));
            msg2.setBorderColor(Color.parseColor("#FFFFFF"));
            msg2.setBorderWidth(0);

            msg1.setBgColor(Color.parseColor("#0000DFC8"));
            msg1.setBorderColor(Color.parseColor("#FFFFFF"));
            msg1.setBorderWidth(ResourceUtils.dp( 1F));

            msg3.setBgColor(Color.parseColor("#0000DFC8"));
            msg3.setBorderColor(Color.parseColor("#FFFFFF"));
            msg3.setBorderWidth(ResourceUtils.dp( 1F));
        } else if (message == msg3) {
            msg3.setBgColor(Color.parseColor("#00DFC8"));
            msg3.setBorderColor(Color.parseColor("#FFFFFF"));
            msg3.setBorderWidth(0);

            msg1.setBgColor(Color.parseColor("#0000DFC8"));
            msg1.setBorderColor(Color.parseColor("#FFFFFF"));
            msg1.setBorderWidth(ResourceUtils.dp( 1F));

            msg2.setBgColor(Color.parseColor("#0000DFC8"));
            msg2.setBorderColor(Color.parseColor("#FFFFFF"));
            msg2.setBorderWidth(ResourceUtils.dp( 1F));
        }
    }

}
