/*
 * Edits the user's nickname. On create, the box is filled from the stored nickname and a counter
 * out of 16 is kept. The header's right action is enabled only while the box holds text. Tapping
 * it checks the text and posts a NickName UpdateUserinfoEvent through sendMessage, then shows
 * progress. Results come back as EventBus events on the main thread: success closes the screen,
 * and failure restores the stored nickname.
 */
package com.melnotia.maimai.module.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.widget.CommEditText;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateNickNameActivity extends BaseActivity {
    private CommEditText nickEdit;
    private String nickValue;
    private HeadView headView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        headView = findViewById(R.id.comm_title_ll);
        nickEdit = findViewById(R.id.user_modify_nick_edt);
        final TextView countText = findViewById(com.melnotia.kitolite.R.id.text_count);
        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
        // With no user info or an empty nickname, the right action starts disabled until the first
        // edit.
        if (AppState.userInfo.get() != null && !TextUtils.isEmpty(AppState.userInfo.get().sNick)) {
            // Any Throwable raised while filling the box is ignored, leaving the screen with
            // whatever was applied so far.
            try {
                headView.setRightTvEnable(true);
                nickEdit.setText(AppState.userInfo.get().sNick);
                nickEdit.setSelection(nickEdit.getText().length());
                // The counter is the character count over 16; a 5-character nickname shows "5/16".
                countText.setText(nickEdit.getText().length() + "/16");
            } catch (Throwable ignore) {
            }
        } else {
            headView.setRightTvEnable(false);
        }
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness disables the action, so whitespace-only text keeps it enabled and
                // is turned away in onSubmitClick.
                if (s.toString().length() == 0) {
                    headView.setRightTvEnable(false);
                } else {
                    headView.setRightTvEnable(true);
                }
                countText.setText(s.toString().length() + "/16");
            }

        });
    }


    public void onSubmitClick() {
        String nickname = nickEdit.getText().toString();
        // Blank or whitespace-only text is rejected, but the untrimmed text is what gets sent, so
        // surrounding spaces count toward the length limit.
        if (!TextUtils.isEmpty(nickname.trim())) {
            sendNickUpdate(nickname);
        } else {
            ToastUtils.showToast(R.string.login_username);
        }
    }

    private void sendNickUpdate(String nickNameNew) {
        // The limit is on the raw length: 16 characters pass, 17 show the length tip and mark the
        // box in error without sending.
        if (TextUtils.isEmpty(nickNameNew) || nickNameNew.length() > 16) {
            ToastUtils.showToast(R.string.login_err_tips_nick_lenght);
            nickEdit.setError(true);
            return;
        }
        // The progress shown next stays up until one of the two result subscribers dismisses it.
        sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.NickName,
                nickNameNew));
        showProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nickname;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickSuccess(LoginInterface.NicknameUpdatedEvent result) {
        if (result != null) {
            dismissProgress();
            ToastUtils.showToast(R.string.succeed);
            finish(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickfailed(LoginInterface.NicknameUpdateFailedEvent result) {
        if (result != null) {
            // The user's edit is replaced by the stored nickname, which is read without a null
            // check.
            nickEdit.setText(AppState.userInfo.get().sNick);
            dismissProgress();
        }
    }
}
