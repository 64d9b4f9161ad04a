/*
 * Collects the phone number and calling code that open the phone login flow, asks the server
 * whether that number is registered, and forwards the answer to the next login step. On create it
 * fills the field from the last saved number and country code, or picks a country from the system
 * locale on a background thread, and then opens the Credentials API phone-number hint picker.
 * onActivityResult handles two results: a picked hint, whose leading "+code" is split into the
 * country and the field and which is also sent to the server, and a country chosen in the picker
 * screen. selectedCountry is the shared state read by the calling-code label, the registration
 * check and the bundle for the next screen.
 */
package com.melnotia.maimai.login;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.api.LoginSubscriber;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.launcher.LoginLauncher;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.LuckyGiftBean;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.sahooz.library.Country;
import com.sahooz.library.CountryUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LoginPhoneActivity extends LoginBaseActivity {
    /**
     * Bundle keys that SetPasswordActivity reads back from its intent; this class writes TYPE,
     * PHONE and CALLINGCODE into the bundle it launches with.
     */
    public static final String EXTRA_KEY_CALLINGCODE = "KEY_CALLINGCODE";
    public static final String EXTRA_KEY_SESSIONID = "KEY_SESSIONID";
    public static final String EXTRA_KEY_TYPE = "KEY_TYPE";
    public static final String EXTRA_KEY_PHONE = "KEY_PHONE";
    private static final String TAG = "LoginPhoneActivity";
    /**
     * Request code that onActivityResult matches to route a country returned by the picker screen.
     */
    private static final int REQUEST_COUNTRY_PICKER = 0x6F;
    private TextView titleView;
    private TextView callingCodeView;
    private EditText phoneEditText;
    private LoginNextButton nextButton;
    /**
     * Fallback country until a saved code, a locale match, a hint or a user choice replaces it;
     * onCreate sets its calling code to 966 before any view reads it.
     */
    private Country selectedCountry = new Country("Saudi Arabia");

    /**
     * Built with enableAutoManage, so its connection follows this activity's lifecycle; here it is
     * used only to build the hint picker intent.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before loadSavedPhone so that, if locale detection finds no match, the label still
        // shows a real code (+966) instead of an unset one.
        selectedCountry.setCode(966);
        // initViews must run first because bindListeners and loadSavedPhone both dereference the
        // views it looks up.
        initViews();
        bindListeners();
        loadSavedPhone();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addApi(Auth.CREDENTIALS_API)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .build();
        // Requested on each onCreate; the picker's result returns to onActivityResult under
        // request code 1009.
        requestPhoneHint(googleApiClient);
    }

    /**
     * Asks only for phone-number identifiers and launches the picker with
     * startIntentSenderForResult; if launching throws, the trace is printed and the user can still
     * type a number by hand.
     */
    private void requestPhoneHint(final GoogleApiClient googleApiClient) {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    1009, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard attached to the phone field as the screen is torn down.
        ScreenUtils.hideKeyboard(phoneEditText);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_login_phone_title);
        callingCodeView = (TextView) findViewById(R.id.tv_login_phone_callingcode);
        phoneEditText = (EditText) findViewById(R.id.et_login_phone);
        nextButton = (LoginNextButton) findViewById(R.id.btn_login_phone_next);
        nextButton.setText(ResourceUtils.getString(R.string.next));
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhone();
            }
        });
        callingCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCountryPicker();
            }
        });
        // afterTextChanged also fires for programmatic setText calls, such as a restored number or
        // a hint, so the button state follows those too.
        phoneEditText.addTextChangedListener(new TextWatcher() {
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
        });
    }

    /**
     * A saved code is reused only when it is above 0; a code of 0 or below, or no saved number at
     * all, falls back to locale detection. setText triggers the watcher, and the selection puts
     * the cursor after the restored number.
     */
    private void loadSavedPhone() {
        titleView.setText(ResourceUtils.getString(R.string.login_please_enter_phone));
        String saved = UserSession.getLastPhoneNum();
        if (!TextUtils.isEmpty(saved)) {
            phoneEditText.setText(saved);
            phoneEditText.setSelection(phoneEditText.getText().length());
            if (UserSession.getCountryCode() > 0) {
                selectedCountry.setCode(UserSession.getCountryCode());
                updateCountryCodeView();
            } else {
                detectDefaultCountry();
            }
        } else {
            detectDefaultCountry();
        }
    }

    /**
     * Loads the country list on the io scheduler and picks the first country whose locale equals
     * the system locale's country, ignoring case; an empty locale country never matches. The
     * emitted Boolean is not read: the label is refreshed on the main thread either way, so an
     * empty list or no match leaves it showing the current country, for example +966.
     */
    private void detectDefaultCountry() {
        addObserver(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<Country> countries = CountryUtils.getCountries(getContext(), null);
                if (countries == null || countries.size() <= 0) {
                    e.onNext(false);
                    e.onComplete();
                    return;
                }
                String mobileCountryCode = LocaleUtils.getSystemLocale().getCountry();
                for (Country country : countries) {
                    if (!TextUtils.isEmpty(mobileCountryCode) && mobileCountryCode.equalsIgnoreCase(country.getLocale())) {
                        selectedCountry = country;
                        e.onNext(true);
                        e.onComplete();
                        return;
                    }
                }
                e.onNext(false);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        updateCountryCodeView();
                    }
                }));
    }

    /**
     * Uses the trimmed input, so "   " counts as empty and leaves the button unclickable with the
     * disabled background.
     */
    private void updateNextButtonState() {
        String phone = getInputPhone();
        if (TextUtils.isEmpty(phone)) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    /**
     * The trimmed text is what gets validated, sent in the registration check and passed to the
     * next screen.
     */
    private String getInputPhone() {
        return phoneEditText.getText().toString().trim();
    }

    private void openCountryPicker() {
        LoginLauncher.launchCountryPicker(getContext(), REQUEST_COUNTRY_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debugAll("GoogleApiClient::[requestCode, resultCode]=(%s, %s)", requestCode, resultCode);
        // Result of the phone number hint picker
        if (requestCode == 1009 && resultCode == RESULT_OK && data != null) {
            // The credential is read by its extra key; its id holds the chosen number, which the
            // loop below expects to begin with "+" and a calling code.
            final Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            if (credential != null && credential.getId() != null) {
                final String phoneNumber = credential.getId();
                if (!TextUtils.isEmpty(phoneNumber) && phoneEditText != null) {
                    // Prefix matching needs the country list, so the list loads on io and is
                    // applied on the main thread; the empty error consumer drops loading failures,
                    // leaving the field unchanged.
                    addObserver(Observable.create(new ObservableOnSubscribe<List<Country>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<Country>> e) throws Exception {
                            List<Country> countries = CountryUtils.getCountries(getContext(), null);
                            e.onNext(countries);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<Country>>() {
                                @Override
                                public void accept(List<Country> countries) throws Exception {
                                    if (countries != null) {
                                        // Strip the first matching calling code prefix
                                        for (Country country : countries) {
                                            // For an id "+966501234567" and a country with code
                                            // 966, callingCode is "+966" and shortPhone is
                                            // "501234567". The first country in list order whose
                                            // prefix matches wins; if none matches, the field and
                                            // country stay as they were.
                                            String callingCode = "+" + country.getCode();
                                            if (!phoneNumber.startsWith(callingCode)) {
                                                continue;
                                            }
                                            String shortPhone = phoneNumber.substring(callingCode.length());
                                            phoneEditText.setText(shortPhone);
                                            selectedCountry = country;
                                            updateCountryCodeView();
                                            break;
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            }));
                }
                // The full picked number, prefix included, is sent to clientPhone whether or not a
                // prefix matched; success only logs it and failure is ignored.
                addObserver(MaiMaiAgent.clientPhone(phoneNumber).subscribeWith(new HttpResponseObserver<HttpResponse<LuckyGiftBean>>() {
                    @Override
                    public void onSuccess(HttpResponse<LuckyGiftBean> luckyGiftBeanHttpResponse) {
                        Logger.debugAll("GoogleApiClient::push success [phone]=(%s)", phoneNumber);
                    }

                    @Override
                    public void onFailure(BaseException e) {

                    }
                }));
            }
        }

        // A picker result without a "country" extra keeps the current selection.
        if (requestCode == REQUEST_COUNTRY_PICKER && resultCode == RESULT_OK) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country == null) {
                return;
            }
            selectedCountry = country;
            updateCountryCodeView();
        }
    }

    /**
     * Every change to the country goes through here, so the label and the button state stay in
     * step.
     */
    private void updateCountryCodeView() {
        callingCodeView.setText("+" + selectedCountry.getCode());
        updateNextButtonState();
    }

    /**
     * Toasts and stops when the trimmed input is empty; otherwise shows progress and checks
     * registration with the selected code and the number. A data value of -1 goes on as a new user
     * (LoginType 2) and 2 as an existing user (LoginType 3); any other value only dismisses
     * progress and keeps the user here. Failures go to handleError from the base class.
     */
    private void submitPhone() {
        String phone = getInputPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.login_please_enter_phone);
            return;
        }
        showProgress();
        addObserver(LoginRequests.checkPhoneRegistered(selectedCountry.getCode(), getInputPhone())
                .subscribeWith(new LoginSubscriber<HttpResponse<Integer>>() {
                    @Override
                    public void onSuccess(HttpResponse<Integer> response) {
                        if (response == null) {
                            dismissProgress();
                            return;
                        }
                        int type = response.data;
                        if (type == -1) {
                            navigateToNextStep(true);
                        } else if (type == 2) {
                            navigateToNextStep(false);
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                        dismissProgress();
                        handleError(e);
                    }
                }));
    }

    /**
     * Writes the type, the trimmed phone and the selected calling code into the bundle from
     * getIntentBundle, then lets LoginLauncher choose the next screen from it.
     */
    private void navigateToNextStep(boolean isNewUser) {
        Bundle bundle = getIntentBundle();
        bundle.putSerializable(EXTRA_KEY_TYPE, isNewUser ? new LoginType(2) : new LoginType(3));
        bundle.putString(EXTRA_KEY_PHONE, getInputPhone());
        bundle.putInt(EXTRA_KEY_CALLINGCODE, selectedCountry.getCode());
        LoginLauncher.launch(getContext(), bundle);
    }
}
