/*
 * Lets the user set a four-digit numeric lock code for the current room. The password view reports
 * each change; the listener stores the text in a field and recolours the lock button to show
 * whether all digits are in. A click on the lock button validates the stored text and sends it as
 * an integer to MaiMaiAgent.roomLockUpdate, along with the logged-in user id and
 * AppState.currentRoomId. The dialog stays open while the request runs and closes once a success
 * or failure toast has been shown. The EventBinder methods pass events straight to EventBusHelper.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.widget.PasswordInputView;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

public class LockRoomDialog extends BaseCircleDialog implements EventBinder{

    /**
     * password holds the latest text from the input listener and stays null until the first
     * change, a case the click handler's isEmpty check covers.
     */
    PasswordInputView passwordInput;
    TextView lockButton;
    String   password;

    private long    roomId;
    public static LockRoomDialog newInstance() {
        LockRoomDialog dialog = new LockRoomDialog();
        dialog.ʼ(true);
        dialog.ʻ(true);
        dialog.ʻ(Gravity.CENTER);
        dialog.ʽ(0);
        dialog.ʻ(0.82666665f);
        return dialog;
    }



    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View createView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.dialog_lock_room, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        View view = getView();


        passwordInput = (PasswordInputView) view.findViewById(R.id.lock_room_pwd);
        // The listener is registered before lockButton is assigned below. It reads that field only
        // when the input changes, and by then the assignment has run.
        passwordInput.setCompleteListener(new PasswordInputView.CompleteListener() {
            @Override
            public void onInputChanged(String inputText, boolean isComplete) {
                password = inputText;
                // isComplete only drives the button colour as a hint. The click handler re-checks
                // the stored text on its own.
                if(isComplete) {
                    lockButton.setTextColor(Color.parseColor("#3774FF"));
                } else {
                    lockButton.setTextColor(Color.parseColor("#D1DFFF"));
                }
            }
        });

        lockButton = (TextView)view.findViewById(R.id.lock_room_lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: the length must be exactly 4, then "0000" is refused,
                // then text with non-digits is refused. For example, "12a4" passes the length
                // check and fails at isNumeric.
                if(TextUtils.isEmpty(password) || password.length() != 4) {
                    ToastUtils.showToast(R.string.room_please_enter_code);
                } else {

                    if(password.equals("0000")) {
                        ToastUtils.showToast(R.string.room_canot_enter_0000);
                    } else if(!StringUtils.isNumeric(password)) {
                        ToastUtils.showToast(R.string.room_please_enter_numberic_code);
                    } else {
                        // Integer.valueOf drops leading zeros, so "0123" is sent to the server as
                        // 123.
                        MaiMaiAgent.roomLockUpdate(WupHelper.getLoginUserId().lUid,AppState.currentRoomId,Integer.valueOf(password))
                                .subscribe(new HttpResponseObserver() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        handleResponse((HttpResponse<SwitchRoomLockRsp>) data);
                                    }

                                    @Override
                                    public void onFailure(BaseException e) {
                                        // On a failed request the dialog closes after the toast,
                                        // so the user has to open it again to retry.
                                        ToastUtils.showToast(R.string.room_lock_failed);
                                        dismiss();
                                        Logger.tag("MaiMaiAgent").debug(e,"POST /room/info/update error %s");
                                    }

                                    public void handleResponse(HttpResponse<SwitchRoomLockRsp> data) {
                                        Logger.tag("MaiMaiAgent").debug("POST /room/info/update %s",data);
                                        // success only decides which toast is shown. The dialog is
                                        // dismissed in both branches.
                                        if(data.success) {
                                            ToastUtils.showToast(R.string.room_lock_succeed);
                                        } else {
                                            ToastUtils.showToast(R.string.room_lock_failed);
                                        }
                                        dismiss();
                                    }
                                });
                    }
                }
            }
        });

        // Posting defers the keyboard request to the view's message queue, so it runs after the
        // current setup pass has finished.
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.showKeyboard(passwordInput);
            }
        });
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
