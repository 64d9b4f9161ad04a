/*
 * Logs in with a calling code, phone number and password, or hands off to other login flows.
 * onCreate binds the views, reads a calling code from the intent, fills the phone field and the
 * country from the saved session or the system locale, and then wires the listeners. The login
 * button accepts clicks only while the password is non-empty. A successful login stores uid,
 * token, phone and calling code in UserSession, starts the IM connection and, once LoginHelper
 * succeeds, opens home and posts a LoginMessage. The forgot-password and SMS links each ask for
 * confirmation, then launch LoginLauncher with type 3 or 4.
 */
package com.melnotia.maimai.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.api.LoginSubscriber;
import com.melnotia.maimai.login.auth.LoginHelper;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.message.LoginMessage;
import com.melnotia.maimai.login.launcher.LoginLauncher;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.login.widget.PasswordLayout;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.sahooz.library.Country;
import com.sahooz.library.CountryUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 电话号码+密码登录/账号登录
 */
public class LoginPasswordActivity extends LoginBaseActivity  {
    private LoginNextButton   nextButton;
    /**
     * Sent with the login request and passed on to other flows; it is set from the intent first,
     * then from country by updateCallingCodeView.
     */
    private int callingCode;
    private TextView   callingCodeView;
    private TextView forgetPasswordView;
    private TextView withSmsView;
    private EditText phoneEditText;
    private PasswordLayout passwordLayout;
    /**
     * Starting country; it is replaced by the saved code, the locale match or the picker result.
     */
    private Country country = new Country("Saudi Arabia");
    /**
     * Matched in onActivityResult to recognise the country picker's reply.
     */
    private static final int REQUEST_CODE_COUNTRY = 111;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an
     * activity from such a context needs a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initPhoneInput() {
        // A saved phone number fills the field with the cursor at its end. A saved country code
        // above 0 is used only together with a saved number; in every other case the country comes
        // from the system locale.
        String phoneNumber = UserSession.getLastPhoneNum();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEditText.setText(phoneNumber);
            phoneEditText.setSelection(phoneEditText.getText().length());
            if (UserSession.getCountryCode() > 0) {
                // Only the code of the current Country object changes; its other fields stay as
                // they were.
                country.setCode(UserSession.getCountryCode());
                updateCallingCodeView();
            } else {
                loadDefaultCountry();
            }
        } else {
            loadDefaultCountry();
        }
    }


    /**
     * Copies the country code to both the label and callingCode, so the two always agree after
     * this runs; for example, code 44 shows +44 and sets callingCode to 44.
     */
    private void updateCallingCodeView() {
        callingCodeView.setText("+" + country.getCode());
        callingCode = country.getCode();
    }

    //载入默认国家
    private void loadDefaultCountry() {
        // The country list is read on an io thread and the label is updated on the main thread.
        // The first country whose locale equals the system locale's country, ignoring case,
        // becomes country. With no list, an empty locale country or no match, country keeps its
        // previous value.
        addObserver(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                //从国家列表取出跟系统的locale一致的国家
                List<Country> countries = CountryUtils.getCountries(getContext(), null);
                //遍历国家列表，获取系统默认的国家地区
                if (countries != null && countries.size() > 0) {
                    String systemLocalCountry = LocaleUtils.getSystemLocale().getCountry();
                    //循环所有国家列表，找到与系统locale一致的国家
                    for (Country entry : countries) {
                        if (!TextUtils.isEmpty(systemLocalCountry) && systemLocalCountry.equalsIgnoreCase(entry.getLocale())) {
                            country = entry;
                            emitter.onNext(true);
                            emitter.onComplete();
                            return;
                        }
                    }
                }
                //如果代码执行到了此处，说明没有找到国家，取默认值
                emitter.onNext(false);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The Boolean is ignored: the label shows whatever country is current,
                        // whether a match was found or not.
                        updateCallingCodeView();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard attached to the phone field as the screen goes away.
        ScreenUtils.hideKeyboard(phoneEditText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the views are bound before initIntentData updates the button, and
        // initPhoneInput runs after it, so the saved or locale country replaces the intent's
        // calling code.
        initViews();
        initIntentData();
        initPhoneInput();
        setListeners();
    }

    private void initViews() {
        passwordLayout = findViewById(R.id.et_login_pwd_password);
        nextButton = findViewById(R.id.btn_login_pwd_next);
        callingCodeView = findViewById(R.id.tv_login_phone_callingcode);
        phoneEditText = findViewById(R.id.et_login_phone);
        forgetPasswordView = findViewById(R.id.tv_login_pwd_forget);
        withSmsView = findViewById(R.id.tv_login_pwd_withsms);
    }

    private void initIntentData() {
        // Defaults to 0 when the intent carries no calling code.
        callingCode = getIntent().getIntExtra("KEY_CALLINGCODE", 0);

        nextButton.setText(ResourceUtils.getString(R.string.login));
        updateNextButtonState();
    }

    private void openCountryPicker() {
        LoginLauncher.launchCountryPicker(getContext(), REQUEST_CODE_COUNTRY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debugAll("GoogleApiClient::[requestCode, resultCode]=(%s, %s)", requestCode, resultCode);
        // Only a successful reply to this screen's picker request is used; a reply without a
        // country keeps the current one.
        if (requestCode == REQUEST_CODE_COUNTRY && resultCode == RESULT_OK) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country == null) {
                return;
            }

            this.country = country;
            updateCallingCodeView();
    }

    }

    private void setListeners() {
        //选择国家代码
        callingCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        passwordLayout.setHint(ResourceUtils.getString(R.string.enter_password));

        // Each edit of the password re-checks whether the login button is usable.
        passwordLayout.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPassword();
            }
        });
        // Called again once the listeners are attached, so the button matches the password field's
        // current content.
        updateNextButtonState();

        //忘记密码？
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links ask for confirmation first; only the OK button continues to
                // goToLoginType.
                PTPowerDialog.Companion.builder(getBaseActivity())
                        .content(R.string.are_you_sure_do_this)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToLoginType(3);
                            }
                        })
                        .show();

            }
        });

        //SMS登录
        withSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PTPowerDialog.Companion.builder(getBaseActivity())
                        .content(R.string.are_you_sure_do_this)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                goToLoginType(4);

                            }
                        })
                        .show();

            }
        });



    }

    private void goToLoginType(int type) {
        // Adds the requested LoginType, the trimmed phone text and the current calling code to the
        // bundle from getIntentBundle, so the next flow starts with what was entered here.
        Bundle bundle = this.getIntentBundle();
        bundle.putSerializable("KEY_TYPE", new LoginType(type));
        bundle.putString("KEY_PHONE", phoneEditText.getText().toString().trim());
        bundle.putInt("KEY_CALLINGCODE", callingCode);
        LoginLauncher.launch(getContext(), bundle);
    }


    private void updateNextButtonState() {
        // An empty password disables clicks and shows the disabled background; any text enables
        // both.
        if (TextUtils.isEmpty(passwordLayout.getText())) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }


    private void loginWithPassword() {
        showProgress(ResourceUtils.getString(R.string.login_login_in));
        // The phone is trimmed here exactly as it is when stored on success, so the saved number
        // matches the one sent.
        addObserver(LoginRequests.phonePasswordLogin(callingCode, phoneEditText.getText().toString().trim(), passwordLayout.getText())
                .subscribeWith(new LoginSubscriber<HttpResponse<LoginTokenBean>>() {
                    @Override
                    public void onFailure(BaseException t) {
                        dismissProgress();
                        // handleError runs only when showServerMsg() returns false.
                        if (!t.showServerMsg()) {
                            handleError(t);
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse<LoginTokenBean> httpResponse) {
                        // Phone and calling code are saved only on success, and these are what
                        // initPhoneInput restores the next time.
                        if (httpResponse.success) {
                            UserSession.setUid(httpResponse.data.getUid());
                            UserSession.setToken(httpResponse.data.getToken());
                            UserSession.setLastPhoneNum(phoneEditText.getText().toString().trim());
                            UserSession.setCountryCode(callingCode);

                            WebSocketManager.getImManager().login();
                            LoginHelper.login(getContext(), new LoginHelper.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    dismissProgress();
                                    // Password login is reported with type code 10 and never as a
                                    // new user.
                                    trackLoginType(10);
                                    sendMessage(new LoginInterface.LoginEvent(10, false));
                                    AppNavigator.goHomePage(getContext());

                                    EventBusHelper.postMessage(new LoginMessage(1));
                                }

                                @Override
                                public void onLoginFailure() {
                                    dismissProgress();

                                }
                            });
                        } else {
                            // An unsuccessful response ends the attempt and shows the server's
                            // message as a toast.
                            dismissProgress();
                            ToastUtils.showToast(httpResponse.message);
                        }

                    }
                }));
    }


}
