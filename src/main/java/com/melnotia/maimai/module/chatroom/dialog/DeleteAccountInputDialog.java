/*
 * Asks the user to type the word delete to confirm removing their account. A click on the confirm
 * button checks the typed text, sends the delete request through MaiMaiAgent, and closes the
 * dialog at once without waiting for the reply. The outcome reaches the caller later through the
 * Callback given to setCallback: 1000 with the response when the server answers with code 200, and
 * -1000 when the request fails. Any other server code only shows the server's message as a toast.
 * The EventBinder methods pass events straight to EventBusHelper.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.ToastUtils;

public class DeleteAccountInputDialog extends BaseCircleDialog implements EventBinder {

    /**
     * Receives the result codes of the delete request. It may be null, and the failure path checks
     * for that before calling it.
     */
    Callback<Integer, Object> callback;

    /**
     * Builds the dialog without an arguments bundle, so the callback has to be supplied afterwards
     * through setCallback.
     */
    public static DeleteAccountInputDialog newInstance() {
        DeleteAccountInputDialog dialog = new DeleteAccountInputDialog();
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
        return layoutInflater.inflate(R.layout.dialog_delete_account, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        View view = getView();

        EditText input = (EditText) view.findViewById(R.id.enter_delete);
        View okButton = view.findViewById(com.melnotia.kitolite.R.id.ok);
        View exit     = view.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the text is checked, so it closes whether or not
                // the text is accepted.
                KeyboardUtil.hideKeyboard(input);
                String strText = input.getText().toString();
                // The comparison ignores case, so "Delete" and "DELETE" both pass. "delete " with
                // a trailing space fails because nothing is trimmed. The original text, not the
                // lowercased copy, is what gets sent.
                if(TextUtils.isEmpty(strText) || !strText.toLowerCase().equals("delete")) {
                    ToastUtils.showToast(R.string.delete_account_pleDelete);
                } else {
                    MaiMaiAgent.deleteAccount(strText).subscribeWith(new HttpResponseObserver() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResponse((HttpResponse<String>) data);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                           if(callback != null) {
                               callback.onCallback(-1000,null);
                           }
                        }

                        public void handleResponse(HttpResponse<String> data) {
                            if(data.code == 200) {
                                callback.onCallback(1000,data);
                            } else {
                                // A non-200 reply with an empty message leaves the user without
                                // any feedback, and the callback is not called on this path.
                                if(!TextUtils.isEmpty(data.message)) {
                                    ToastUtils.showToast(data.message);
                                }
                            }
                        }
                    });
                    // The dialog is dismissed right after subscribing, so the reply arrives while
                    // the dialog may already be gone. Only the callback and the toasts report the
                    // outcome.
                    dismissAllowingStateLoss();
                }
            }
        });

        // Opens the soft keyboard on the input so the user can start typing straight away.
        ScreenUtils.showKeyboard(input);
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
