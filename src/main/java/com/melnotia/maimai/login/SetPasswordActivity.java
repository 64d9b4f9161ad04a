/*
 * Final step of the phone flow: the user types a password twice, and the session id, phone,
 * calling code and login type passed from LoginPhoneActivity decide which request runs. Type 2
 * registers with the password and type 3 resets it; both share one subscriber. On success that
 * subscriber stores the uid, token, phone and calling code in UserSession, logs the IM socket in,
 * then runs LoginHelper.login. After that, a new user is sent to the new-user page with the
 * registration tracked, while an existing user goes to the home page and a LoginMessage is posted.
 */
package com.melnotia.maimai.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.api.LoginSubscriber;
import com.melnotia.maimai.login.auth.LoginHelper;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.launcher.LoginLauncher;
import com.melnotia.maimai.login.message.LoginMessage;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.login.widget.PasswordLayout;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

public class SetPasswordActivity extends LoginBaseActivity {
    private PasswordLayout passwordLayout;
    private PasswordLayout confirmPasswordLayout;
    private LoginNextButton nextButton;
    private String sessionId;
    private int callingCode;
    private String phone;
    private LoginType loginType;

    /**
     * Extras are copied only when the bundle is non-null; with no extras loginType is null, and
     * submitPassword stops after validation.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs first because the other two calls use its views; readIntentExtras
        // finishes by setting the first button state.
        initViews();
        bindListeners();
        readIntentExtras();
    }

    private void initViews() {
        passwordLayout = (PasswordLayout) findViewById(R.id.et_setpassword_pwd1);
        confirmPasswordLayout = (PasswordLayout) findViewById(R.id.et_setpassword_pwd2);
        nextButton = (LoginNextButton) findViewById(R.id.btn_setpassword_login);
        passwordLayout.setHint(ResourceUtils.getString(R.string.enter_password));
        confirmPasswordLayout.setHint(ResourceUtils.getString(R.string.reenter_password));
        nextButton.setText(ResourceUtils.getString(R.string.login));
    }

    private void bindListeners() {
        // One watcher is shared by both fields, so a change in either field re-checks both of
        // them.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        };
        passwordLayout.setTextWatcher(textWatcher);
        confirmPasswordLayout.setTextWatcher(textWatcher);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });
    }

    private void readIntentExtras() {
        // Passed unchanged to the register or reset request as the server session for this flow.
        sessionId = getIntent().getStringExtra(LoginPhoneActivity.EXTRA_KEY_SESSIONID);
        // Defaults to 0 when absent. The value is saved to UserSession on success, and
        // LoginPhoneActivity reuses a saved code only when it is above 0.
        callingCode = getIntent().getIntExtra(LoginPhoneActivity.EXTRA_KEY_CALLINGCODE, 0);
        phone = getIntent().getStringExtra(LoginPhoneActivity.EXTRA_KEY_PHONE);
        // When absent this stays null, and submitPassword returns silently before any progress is
        // shown.
        loginType = (LoginType) getIntent().getSerializableExtra(LoginPhoneActivity.EXTRA_KEY_TYPE);
        updateNextButtonState();
    }

    /**
     * Only non-emptiness is checked here; matching and length are checked when the button is
     * pressed.
     */
    private void updateNextButtonState() {
        String pwd = passwordLayout.getText();
        String confirmPwd = confirmPasswordLayout.getText();
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    /**
     * Checks run in order and the first failure toasts and stops: empty password, empty
     * confirmation, mismatch, then length. For example "abc12345" (8 characters) passes and
     * "abc1234" (7) fails.
     */
    private void submitPassword() {
        String pwd = passwordLayout.getText();
        String confirmPwd = confirmPasswordLayout.getText();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(R.string.enter_password);
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToast(R.string.reenter_password);
            return;
        }
        if (!TextUtils.equals(pwd, confirmPwd)) {
            ToastUtils.showToast(R.string.two_pwd_donot_match);
            return;
        }
        // Measured on confirmPwd, which equals pwd once the match check has passed; 8 and 16 are
        // both allowed.
        if (confirmPwd.length() < 8 || confirmPwd.length() > 16) {
            ToastUtils.showToast(R.string.characters_8_16_contain_symbol_digit);
            return;
        }
        if (loginType == null) {
            return;
        }
        showProgress(ResourceUtils.getString(R.string.login_login_in));
        LoginSubscriber<HttpResponse<LoginTokenBean>> subscriber = new LoginSubscriber<HttpResponse<LoginTokenBean>>() {
            @Override
            public void onSuccess(HttpResponse<LoginTokenBean> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
                dismissProgress();
                handleError(e);
            }

            // On success the session values are saved before the IM login and LoginHelper.login,
            // which come after them; when success is false, progress is dismissed and the server
            // message is shown as a toast.
            public void handleResponse(HttpResponse<LoginTokenBean> response) {
                if (response.success) {
                    UserSession.setUid(response.data.getUid());
                    UserSession.setToken(response.data.getToken());
                    UserSession.setLastPhoneNum(phone);
                    UserSession.setCountryCode(callingCode);
                    WebSocketManager.getImManager().login();
                    LoginHelper.login(getContext(), new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            dismissProgress();
                            trackLoginType(10);
                            // Type 2 posts a new-user login event, sets AppState.isNewUser,
                            // launches with "from" set to 10, opens the new-user page and logs the
                            // registration; type 3 posts an existing-user event, goes home and
                            // posts LoginMessage(1).
                            if (loginType.type == 2) {
                                sendMessage(new LoginInterface.LoginEvent(10, true));
                                AppState.isNewUser = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("from", 10);
                                LoginLauncher.launchWithBundle(getContext(), bundle);
                                AppNavigator.newUserPage(getContext());
                                AnalyticsTracker.getInstance().logRegistration(SetPasswordActivity.this, "10");
                            } else if (loginType.type == 3) {
                                sendMessage(new LoginInterface.LoginEvent(10, false));
                                AppNavigator.goHomePage(getContext());
                                EventBusHelper.postMessage(new LoginMessage(1));
                            }
                        }

                        @Override
                        public void onLoginFailure() {
                            dismissProgress();
                        }
                    });
                } else {
                    dismissProgress();
                    ToastUtils.showToast(response.message);
                }
            }
        };
        // Only types 2 and 3 send a request: 2 registers and 3 resets, each with the confirmed
        // password.
        if (loginType.type == 2) {
            addObserver(LoginRequests.passwordRegister(sessionId, confirmPwd).subscribeWith(subscriber));
        } else if (loginType.type == 3) {
            addObserver(LoginRequests.resetPassword(sessionId, confirmPwd).subscribeWith(subscriber));
        }
    }
}
