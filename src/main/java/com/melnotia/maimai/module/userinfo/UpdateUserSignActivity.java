/*
 * Edits the user's signature, following the same flow as the nickname screen but with a counter
 * out of 140. The box is prefilled from the stored signature. The right action is enabled while
 * text is present. The enter key is swallowed. Submitting posts a Sign UpdateUserinfoEvent and
 * shows progress. submitSign checks only that the text is not blank. Success closes the screen,
 * and failure only dismisses progress and keeps the typed text.
 */
package com.melnotia.maimai.module.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateUserSignActivity extends BaseActivity {

    private EditText signEdit;
    private HeadView headView;
    private TextView countText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        headView = findViewById(R.id.comm_title_ll);
        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSign();
            }
        });
        signEdit = findViewById(R.id.user_modify_nick_edt);
        countText = findViewById(com.melnotia.kitolite.R.id.text_count);
        // On the prefilled path the right action is not enabled here; it keeps the HeadView's own
        // state until the first edit.
        if (AppState.userInfo.get() != null && !TextUtils.isEmpty(AppState.userInfo.get().sSign)) {
            signEdit.setText(AppState.userInfo.get().sSign);
            // Using the stored signature's length puts the cursor at the end of the prefilled
            // text.
            signEdit.setSelection(AppState.userInfo.get().sSign.length());
            countText.setText(signEdit.getText().length() + "/140");
        } else {
            headView.setRightTvEnable(false);
        }
        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    headView.setRightTvEnable(false);
                } else {
                    headView.setRightTvEnable(true);
                }
                // For example, a 30-character signature shows "30/140".
                countText.setText(s.toString().length() + "/140");
            }
        });

        // swallow the enter key so the signature stays on one line
        signEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor actions that arrive without a KeyEvent return false and get default
                // handling; only a key event with KEYCODE_ENTER is consumed.
                if (event == null) {
                    return false;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    private void submitSign() {
        String val = signEdit.getText().toString();
        // Whitespace-only text is rejected with a toast, while accepted text is sent untrimmed.
        if (!TextUtils.isEmpty(val.trim())) {
            sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Sign,
                    val));
            showProgress();
        } else {
            ToastUtils.showToast(R.string.this_cannot_be_empty);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_sign;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifySignSuccess(LoginInterface.UpdateUserinfoSuccessEvent result) {
        if (result != null) {
            dismissProgress();
            ToastUtils.showToast(R.string.succeed);
            finish(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifySignfailed(LoginInterface.UpdateUserinfoFailEvent result) {
        if (result != null) {
            // Unlike the nickname screen, a failure leaves the edited text in place so it can be
            // submitted again.
            dismissProgress();
        }
    }
}
