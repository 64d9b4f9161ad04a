/*
 * Screen where the user enters an SMS code for the phone number and calling code passed in the
 * intent. It requests a code as soon as it is created. The server may answer that an image captcha
 * is needed, which swaps the SMS input for a captcha input and turns the next button into a
 * resubmit action. A handler-driven countdown keeps the resend button disabled between requests.
 * Next either verifies the code and opens SetPasswordActivity (types 2 and 3), or logs in by SMS
 * (type 4): it stores the session, starts IM and routes to the new-user or home page. The flags
 * isRequesting and imageCodeRequired are shared by the listeners and the request callbacks.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.api.LoginSubscriber;
import com.melnotia.maimai.login.auth.LoginHelper;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.launcher.LoginLauncher;
import com.melnotia.maimai.login.message.LoginMessage;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.login.widget.SMSCodeEditText;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import java.io.IOException;

public class LoginCodeActivity extends LoginBaseActivity {

    /**
     * What value of the countdown tick message, posted to noLeakHandler and consumed in
     * handlerMessage.
     */
    private static final int MSG_COUNTDOWN = 0;

    /**
     * 上一个页面传递过来的数据 type callingcode phone
     */
    private LoginType loginType;
    /**
     * Defaults to 0 when the intent carries no KEY_CALLINGCODE.
     */
    private int callingCode;
    private String phone;
    /**
     * 请求验证码返回的sessionid，图片验证码用
     */
    private String sessionId;

    /**
     * 布局控件
     */
    private TextView phoneText;
    private SMSCodeEditText smsCodeEdit;
    private EditText imageCodeEdit;
    private ImageView imageCodeView;
    private View imageCodeLayout;
    // 下一步按钮
    private LoginNextButton nextButton;
    // 重试Button
    private TextView resendButton;

    /**
     * Set in the SMS request's onStart and cleared in handleResponse and onFailure. While it is
     * true, requestSmsCode returns at once, so taps on resend or next cannot start a second
     * request.
     */
    private boolean isRequesting = false;
    /**
     * True while the captcha input is shown. It makes next resubmit the SMS request and adds a
     * non-blank captcha to the button's enable rule.
     */
    private boolean imageCodeRequired = false;
    /**
     * Seconds left before resend is allowed. Each tick decrements it before showing it, so a start
     * value of 60 is displayed first as 59.
     */
    private int countdownSeconds = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first because initData writes phoneText. initData also calls
        // initHandler before the first SMS request, whose callbacks post countdown messages.
        initViews();
        initData();
        initListeners();

        requestSmsCode();
    }

    private void initViews() {
        phoneText = findViewById(R.id.tv_login_code_phone);
        smsCodeEdit = findViewById(R.id.scet_login_code_sms);
        imageCodeLayout = findViewById(R.id.ll_login_code_imagecode);
        imageCodeEdit = findViewById(R.id.et_login_code_imagecode);
        imageCodeView = findViewById(R.id.iv_login_code_imagecode);
        nextButton = findViewById(R.id.btn_login_code_next);
        resendButton = findViewById(R.id.btn_login_code_regetsms);
        nextButton.setText(ResourceUtils.getString(R.string.next));
    }

    private void initData() {
        loginType = (LoginType) getIntent().getSerializableExtra("KEY_TYPE");
        callingCode = getIntent().getIntExtra("KEY_CALLINGCODE", 0);
        phone = getIntent().getStringExtra("KEY_PHONE");
        // For example, calling code 86 is turned into the string "86" and placed with the phone
        // number into the callingcode_phone format.
        phoneText.setText(ResourceUtils.formatString(R.string.callingcode_phone, new Object[]{callingCode + "", phone}));
        initHandler();
    }

    private void initListeners() {
        smsCodeEdit.setCallback(new SMSCodeEditText.Callback() {
            @Override
            public void onCodeComplete(String smsCode) {
                updateNextButtonState();
            }

            @Override
            public void onCodeChanged() {
                updateNextButtonState();
            }
        });

        // Tapping the captcha area fetches a fresh image for the same sessionId.
        findViewById(R.id.layout_login_code_imagecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In captcha mode next sends the SMS request again with the typed captcha instead
                // of submitting the SMS code.
                if (imageCodeRequired) {
                    requestSmsCode();
                } else {
                    onNextClicked();
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsCode();
            }
        });
    }


    private void updateNextButtonState() {
        // Next is enabled only when the SMS code has at least 6 characters and, in captcha mode,
        // the trimmed captcha is non-empty. For example, "12345" keeps it disabled. This is re-run
        // on every code change and after leaving captcha mode.
        if (TextUtils.isEmpty(smsCodeEdit.getCode()) || smsCodeEdit.getCode().length() < 6
                || (imageCodeRequired && TextUtils.isEmpty(imageCodeEdit.getText().toString().trim()))) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    private void startCountdown() {
        // The first tick is posted with no delay, so the button shows 59 at once and then counts
        // down once per second.
        countdownSeconds = 60;
        noLeakHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
    }

    private void startShortCountdown() {
        // A start of 1 means the first tick drops it to 0, so resend goes straight back to showing
        // "send" and becomes clickable.
        countdownSeconds = 1;
        noLeakHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        if (msg.what == MSG_COUNTDOWN) {
            // Each tick decrements, shows the remaining seconds and disables resend. If the count
            // is still above 0 it schedules the next tick in 1000 ms, otherwise it restores the
            // "send" label and re-enables the button. Example: 2 → shows 1 and reschedules; 1 →
            // shows 0, then "send".
            --countdownSeconds;
            resendButton.setText(ResourceUtils.formatString(R.string.login_retry_seconds, new Object[]{countdownSeconds + ""}));
            disableResendButton();

            if (countdownSeconds > 0) {
                noLeakHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            } else {
                resendButton.setText(ResourceUtils.getString(R.string.send));
                enableResendButton();
            }
        }
    }

    private void disableResendButton() {
        resendButton.setTextColor(ResourceUtils.getColor(R.color.color_333333));
        resendButton.setClickable(false);
    }

    private void enableResendButton() {
        resendButton.setTextColor(ResourceUtils.getColor(R.color.color_04dec8));
        resendButton.setClickable(true);
    }

    private void requestSmsCode() {
        if (isRequesting) {
            return;
        }
        // In captcha mode a blank captcha stops the request with a toast. Outside captcha mode the
        // field was cleared by hideImageCode, so an empty captcha is sent.
        if (imageCodeRequired && TextUtils.isEmpty(imageCodeEdit.getText().toString().trim())) {
            ToastUtils.showToast(R.string.login_please_enter_image_code);
            return;
        }

        addObserver(LoginRequests.sendSmsCode(phone, imageCodeEdit.getText().toString().trim(), callingCode)
                .subscribeWith(new LoginSubscriber() {
                    @Override
                    public void onSuccess(Object object) {
                        HttpResponse<SendSmsCodeBean> response = (HttpResponse<SendSmsCodeBean>) object;
                        handleResponse(response);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        isRequesting = true;
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        isRequesting = false;
                        handleError(e);
                        // Error 10004 resumes ticking from the current countdownSeconds without
                        // resetting it, and leaves captcha mode. If the count is already 0, the
                        // tick takes it to -1 and re-enables resend at once. Every other error
                        // re-enables resend through the one-second countdown.
                        if (e.getmErrCode() == 10004) {
                            noLeakHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
                            hideImageCode();
                        } else {
                            startShortCountdown();
                        }
                    }

                    @Override
                    public boolean isOk(int code) {
                        // Accepts 400 on top of the base codes, matching the code == 400 branch in
                        // handleResponse that toasts the server message.
                        return super.isOk(code) || code == 400;
                    }

                    public void handleResponse(HttpResponse<SendSmsCodeBean> response) {
                        isRequesting = false;

                        if (response.code == 400 && !TextUtils.isEmpty(response.message)) {
                            ToastUtils.showToast(response.message);
                        }

                        // When data is present, needCaptcha stores the sessionId and enters
                        // captcha mode; otherwise the code was sent, so the 60-second countdown
                        // starts and captcha mode ends. Missing data is turned into a
                        // BaseException from the response code and message.
                        if (response.data != null) {
                            if (response.data.isNeedCaptcha()) {
                                sessionId = response.data.getSessionId();
                                showImageCode(response.message);
                            } else {
                                startCountdown();
                                hideImageCode();
                            }
                        } else {
                            onError(new BaseException(response.code, response.message, new IOException(response.message)));
                        }
                    }

                    // Hides the SMS field and resend button, and makes next clickable with an OK
                    // label even before a captcha is typed. The image is then loaded for the
                    // sessionId stored just before.
                    private void showImageCode(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(msg);
                        }
                        imageCodeRequired = true;
                        imageCodeLayout.setVisibility(View.VISIBLE);
                        smsCodeEdit.setVisibility(View.GONE);
                        resendButton.setVisibility(View.GONE);
                        nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
                        nextButton.setText(ResourceUtils.getString(R.string.ok));
                        nextButton.setClickable(true);
                        imageCodeEdit.requestFocus();
                        loadImageCode();
                    }

                    // Clearing the typed captcha means later requests send an empty captcha.
                    // Recomputing the button state replaces the forced-enabled OK state from
                    // captcha mode.
                    private void hideImageCode() {
                        imageCodeRequired = false;
                        imageCodeEdit.setText("");
                        imageCodeLayout.setVisibility(View.GONE);
                        smsCodeEdit.setVisibility(View.VISIBLE);
                        resendButton.setVisibility(View.VISIBLE);
                        updateNextButtonState();
                    }
                }));
    }

    private void loadImageCode() {
        // Builds the URL from the latest captcha sessionId and the current time in milliseconds,
        // so each load uses a different URL.
        String imageUrl = UrlConfig.UrlStrings.apiUrl + "/api/captcha?sessionId=" + sessionId + "&t=" + System.currentTimeMillis();
        GlideUtils.loadImage(getContext(), imageCodeView, imageUrl);
        Logger.info("loadImageCode", imageUrl);
    }

    private void onNextClicked() {
        // A blank code stops here with a toast before any request is made.
        if (TextUtils.isEmpty(smsCodeEdit.getCode())) {
            ToastUtils.showToast(R.string.login_please_enter_sms_code);
            return;
        }
        if (loginType == null) {
            ToastUtils.showToast(R.string.something_is_wrong);
            return;
        }
        // Types 2 and 3 verify the code and continue to password setup, type 4 logs in directly,
        // and any other type does nothing.
        switch (loginType.type) {
            case 2:
            case 3:
                verifySmsCode();
                break;
            case 4:
                loginBySmsCode();
                break;
        }
    }

    private void verifySmsCode() {
        addObserver(LoginRequests.verifySmsCode(callingCode, phone, smsCodeEdit.getCode())
                .subscribeWith(new LoginSubscriber() {
                    @Override
                    public void onSuccess(Object object) {
                        HttpResponse<String> response = (HttpResponse<String>) object;
                        handleVerifyResponse(response);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                        handleError(e);
                    }

                    public void handleVerifyResponse(HttpResponse<String> response) {
                        // The response data is used as a session id. It is added as KEY_SESSIONID
                        // to the original intent extras, so SetPasswordActivity still receives
                        // type, calling code and phone. An unsuccessful response or empty data
                        // does nothing here.
                        if (response.success && !TextUtils.isEmpty(response.data)) {
                            String sessionId = response.data;

                            Bundle bundle = getIntentBundle();
                            bundle.putString("KEY_SESSIONID", sessionId);
                            SetPasswordActivity.start(getBaseActivity(), bundle);
                        }
                    }
                }));
    }

    private void loginBySmsCode() {
        // The progress dialog is dismissed on failure, on each rejected-token path, in both
        // LoginHelper callbacks, and in onDestroy of the base class.
        showProgress(ResourceUtils.getString(R.string.login_login_in));
        LoginSubscriber subscriber = new LoginSubscriber() {
            @Override
            public void onSuccess(Object object) {
                handleLoginResponse((HttpResponse<LoginResultBean>) object);
            }

            @Override
            public void onFailure(BaseException error) {
                dismissProgress();
                handleError(error);
            }

            public void handleLoginResponse(HttpResponse<LoginResultBean> response) {
                // Only a 200 response is acted on. Missing data or a missing token just closes the
                // progress dialog.
                if (response.code == 200) {
                    if (response.data == null || response.data.getToken() == null) {
                        dismissProgress();
                        return;
                    }
                    LoginTokenBean tokenBean = response.data.getToken();
                    // The session is stored only when the uid is not negative and the token is
                    // non-empty. Phone and calling code are saved with it.
                    if (tokenBean.getUid() >= 0 && !TextUtils.isEmpty(tokenBean.getToken())) {
                        UserSession.setUid(tokenBean.getUid());
                        UserSession.setToken(tokenBean.getToken());
                        UserSession.setLastPhoneNum(phone);
                        UserSession.setCountryCode(callingCode);
                        // The new-user flag is also written to AppState.isNewUser.
                        final boolean isNewUser = AppState.isNewUser = response.data.isNewUser();

                        // The IM login is started before LoginHelper.login and its result is not
                        // waited for.
                        WebSocketManager.getImManager().login();
                        LoginHelper.login(getContext(), new LoginHelper.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                dismissProgress();

                                // 10 is the phone case in trackLoginType. The same code and the
                                // new-user flag are sent in the LoginEvent.
                                trackLoginType(10);
                                sendMessage(new LoginInterface.LoginEvent(10, isNewUser));

                                // New users get the launcher with from = 10, the new-user page and
                                // a registration event. Returning users go home, and
                                // LoginMessage(1) closes open login screens that extend
                                // LoginBaseActivity.
                                if (isNewUser) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from", 10);
                                    LoginLauncher.launchWithBundle(getContext(), bundle);
                                    AppNavigator.newUserPage(getContext());
                                    AnalyticsTracker.getInstance().logRegistration(LoginCodeActivity.this, "10");
                                } else {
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
                    }
                }
            }
        };

        addObserver(LoginRequests.smsLogin(phone, smsCodeEdit.getCode(), callingCode)
                .subscribeWith(subscriber));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the keyboard tied to the captcha field after the base teardown.
        ScreenUtils.hideSoftInput(imageCodeEdit);
    }
}
