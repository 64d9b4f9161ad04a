/*
 * Asks for a four-digit numeric password for the room in AppState.currentRoomId. The OK button is
 * enabled only while the password view reports complete input. On a click, the text is validated,
 * an open float window is told to close, the password is sent with MaiMaiAgent.inputRoomPw, and
 * the dialog closes without waiting for the reply. A successful reply records the password in
 * AppState.roomPassword and passes the room info to the callback with 1000; a failed one passes
 * -1000. Exit closes the dialog and, when hosted by VoiceChatActivity, leaves the room.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.NamedId;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.widget.PasswordInputView;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;

import io.agora.openacall.OpenCallManager;

public class RoomPwInputDialog extends BaseCircleDialog implements EventBinder {

    /**
     * The observers read this field when the reply arrives, not when the click happens, so a
     * callback set or cleared in between decides where the result goes.
     */
    Callback<Integer, Object> callback;

    public static RoomPwInputDialog newInstance() {
        RoomPwInputDialog dialog = new RoomPwInputDialog();
        dialog.ʼ(false);
        dialog.ʻ(false);
        dialog.ʻ(Gravity.CENTER);
        dialog.ʽ(0);
        return dialog;
    }

    public void setCallback(Callback<Integer,Object> callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.dialog_open_room, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        View view = getView();
        final PasswordInputView passwordInput = (PasswordInputView) view.findViewById(R.id.enter_room_pwd);
        final View okButton = view.findViewById(com.melnotia.kitolite.R.id.ok);
        final View exitButton = view.findViewById(R.id.exit);
        // OK starts disabled, so the first click can only come after the password view has
        // reported complete input.
        okButton.setEnabled(false);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the host is VoiceChatActivity, exit also leaves the room and finishes that
                // activity, so backing out of the password means backing out of the room. Under
                // any other host, exit only closes the dialog.
                dismissAllowingStateLoss();
                if(getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).leaveRoomAndFinish();
                }
            }
        });

        passwordInput.setCompleteListener(new PasswordInputView.CompleteListener() {
            @Override
            public void onInputChanged(String inputText, boolean isComplete) {
                // The completion flag toggles the button in both directions, so deleting a digit
                // disables OK again.
                if(isComplete) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(passwordInput);
                final String strText = passwordInput.getText().toString();
                // The click re-checks the length, then "0000", then digits, in that order. "0000"
                // shows room_canot_enter_0000 and "12a4" shows input_num_pw.
                if(TextUtils.isEmpty(strText) || strText.length() != 4) {
                    ToastUtils.showToast(R.string.enter_room_pw);
                } else {
                    if(strText.equals("0000")) {
                        ToastUtils.showToast(R.string.room_canot_enter_0000);
                    } else if(!StringUtils.isNumeric(strText)) {
                        ToastUtils.showToast(R.string.input_num_pw);
                    } else {
                        // When OpenCallManager reports a non-empty current channel, a close
                        // message for the float window is posted over the event bus before the
                        // request is sent.
                        if (!TextUtils.isEmpty(OpenCallManager.getInstance().getCurrentAgoraChannel())) {
                            sendMessage(new FloatMessages.FloatCloseMessage());
                        }
                        // The flag is cleared before the request goes out, whatever the request's
                        // result turns out to be.
                        AppState.mixPlayOpened = false;
                        final Callback<Integer, Object> callback = RoomPwInputDialog.this.callback;
                        MaiMaiAgent.inputRoomPw(AppState.currentRoomId,strText).subscribeWith(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object data) {
                                handleResponse((HttpResponse<GetRoomInfoRsp>) data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if(RoomPwInputDialog.this.callback != null) {
                                    RoomPwInputDialog.this.callback.onCallback(-1000,null);
                                }
                            }

                            public void handleResponse(HttpResponse<GetRoomInfoRsp> data) {
                                // Stores the accepted text, paired with the current room id, in
                                // AppState before the callback is notified.
                                AppState.roomPassword = new NamedId(AppState.currentRoomId,strText);
                                if(RoomPwInputDialog.this.callback != null) {
                                    // The callback receives the room info payload from the
                                    // response body, not the whole HttpResponse.
                                    RoomPwInputDialog.this.callback.onCallback(1000,data.data);
                                }

                            }
                        });
                        // Dismissed straight after subscribing, so the reply is delivered only
                        // through AppState and the callback, never through this dialog's views.
                        dismissAllowingStateLoss();
                    }
                }
            }
        });

        // Opens the soft keyboard on the password view so digits can be entered at once.
        ScreenUtils.showKeyboard(passwordInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void sendMessage(Object event) {
        EventBusHelper.postMessage(event);
    }

    @Override
    public void bind() {
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregisterMessageReceiver(this);
    }
}
