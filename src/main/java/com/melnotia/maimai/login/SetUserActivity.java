/*
 * Profile-completion screen shown after a first login. It pre-fills avatar, nickname and gender
 * from AppState.userInfo and keeps the form's live values in the userInfo field. Photo upload
 * callbacks and the nickname and gender listeners update that field. The confirm button validates
 * it, copies it onto the stored user and sends it with the invitation code through
 * LoginRequests.registerUser. Leaving by back, the title action or the exit dialog ends in
 * finishFirstLogin, the same route a successful submit takes. onCreate must run initView before
 * initData, because initData writes into the views that initView looks up.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.login.api.LoginRequests;
import com.melnotia.maimai.login.api.LoginSubscriber;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.message.LoginMessage;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

public class SetUserActivity extends TakePhotoActivity implements View.OnClickListener {
    private HeadView headView;
    private View photoLayout;
    private ImageView avatarImage, defaultAvatarImage;
    private EditText nicknameEdit, invitationCodeEdit;
    private RadioGroup sexGroup;
    private LoginNextButton sureButton;

    /**
     * Holds the form's current avatar, nickname and gender. Submit validates this object and
     * copies its values, not the views, so every input path writes here.
     */
    private UserInfo userInfo = null;

    /**
     * Login source code read from the "from" extra; stays 0 when there is no bundle, and then none
     * of the login-source events below fire.
     */
    int from;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setuserinfo;
    }

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), findViewById(R.id.comm_title_ll));
        StatusBarUtils.setDarkMode(this, true);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData(getArguments());
        initListener();
        // OneTimePrefBean makes "FirstShow_Profilepage" fire once per install, while the event
        // after it fires on every open.
        if(!PreferenceRegistry.get(OneTimePrefBean.class).isShowProfilePage()){
            AnalyticsTracker.getInstance().logEvent2("FirstShow_Profilepage");
            PreferenceRegistry.get(OneTimePrefBean.class).setShowProfilePage(true);
        }
        AnalyticsTracker.getInstance().logEvent2("UserFirstShow_Profilepage");
        // login source: 10 phone, 11 Facebook, 13 Google, 14 Snapchat
        if(from == 10){
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginPhone");
        }else if(from == 11){
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginFB");
        }else if(from == 13){
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginGoogle");
        }else if(from == 14){
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginSnapChat");
        }

        AppState.firstLoginPending = true;

        setImageType(1);
    }

    protected void initView() {
        headView = (HeadView) findViewById(R.id.comm_title_ll);

        photoLayout = findViewById(R.id.fl_setuser_photo);
        avatarImage = (ImageView) findViewById(R.id.iv_setuser_avatar);
        defaultAvatarImage = (ImageView) findViewById(R.id.iv_setuser_avatar_default);
        nicknameEdit = (EditText) findViewById(R.id.et_setuser_nickname);
        sexGroup = (RadioGroup) findViewById(R.id.rg_setuser_sex);
        sureButton = (LoginNextButton) findViewById(R.id.btn_setuser_sure);
        invitationCodeEdit = (EditText) findViewById(R.id.et_setuser_invitationcode);
        sureButton.setText(ResourceUtils.getString(R.string.ok));
    }

    protected void initData(Bundle bundle) {
        // A fresh object each time, so fields the stored user does not supply keep UserInfo's own
        // defaults.
        userInfo = new UserInfo();
        if (bundle != null) {
            // Read before the checks below; with no arguments "from" keeps its default of 0.
            from = bundle.getInt("from");
        }
        String default_avatar = AppState.userInfo.get().sAvatar;
        if (!TextUtils.isEmpty(default_avatar)) {
            userInfo.sAvatar = default_avatar;
            // The stored avatar goes into the default-avatar view, not avatarImage; setAvatar
            // later hides this view once an upload gives a non-empty path.
            GlideUtils.loadCenterCropImage(this, defaultAvatarImage, default_avatar, R.drawable.icon_personal_unlogin);
        }
        String default_nickname = AppState.userInfo.get().sNick;
        if (!TextUtils.isEmpty(default_nickname)) {
            userInfo.sNick = default_nickname;
            // The text watcher is attached later, in initListener, so this setText does not reach
            // it; that is why sNick is copied by hand just above.
            nicknameEdit.setText(default_nickname);
        }
        // gender: 1 female, 2 male
        int default_gender = AppState.userInfo.get().iGender;
        // Any stored gender other than 1 or 2 checks no button and leaves iGender unset, so submit
        // keeps asking for a choice if that value is -1 or 0.
        if (default_gender == 1) {
            userInfo.iGender = default_gender;
            sexGroup.check(R.id.rb_setuser_female);
        } else if (default_gender == 2) {
            userInfo.iGender = default_gender;
            sexGroup.check(R.id.rb_setuser_male);
        }
    }

    protected void initListener() {
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw text, spaces included; only submitUserInfo rejects a blank
                // nickname.
                userInfo.sNick = s.toString();
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the same codes as initData, 2 for male and 1 for female, so a pre-checked
                // button and a user's tap give the same value.
                if (checkedId == R.id.rb_setuser_male) {
                    userInfo.iGender = 2;
                } else if (checkedId == R.id.rb_setuser_female) {
                    userInfo.iGender = 1;
                }
            }
        });
        photoLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // The title's right-hand action goes through onBackPressed, so it shows the same exit
        // dialog as the back key.
        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setResultListener(new TakePhotoActivity.PhotoResultListener() {
            @Override
            public void onPhotoTaken(int requestCode, String photoFile) {
                // The progress shown here is dismissed in each of the three callbacks below: take
                // failure, upload failure and upload success.
                showProgress();
            }

            @Override
            public void onTakeFailed(int requestCode) {
                dismissProgress();
            }

            @Override
            public void onUploadFailed(int requestCode, String photoFile) {
                dismissProgress();
            }

            @Override
            public void onUploadSuccess(int requestCode, String photoFile, String remotePath) {
                dismissProgress();
                // The avatar is taken from AppState.userInfo rather than from remotePath, and
                // setAvatar then loads it and writes it back into userInfo.
                userInfo.sAvatar = AppState.userInfo.get().sAvatar;
                setAvatar(userInfo.sAvatar);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_setuser_photo) {
            // 1000 is the request code that is handed back to the photo result callbacks.
            showTakePhotoDialog(1000);
        } else if (id == R.id.btn_setuser_sure) {
            submitUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes the screen directly. Confirming the
        // dialog runs finishFirstLogin, which goes home without submitting the profile.
        showExitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The login-state message is sent on every destroy, whether or not the profile was
        // submitted.
        sendMessage(new LoginInterface.LoginStateMessage());
        // Hides the keyboard 300 ms later on the UI thread, using the nickname field.
        ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.hideKeyboard(nicknameEdit);
            }
        }, 300);
    }

    private void setAvatar(String path) {
        GlideUtils.loadCenterCropImage(this, avatarImage, path, R.drawable.icon_personal_unlogin);
        userInfo.sAvatar = path;
        // An empty path still goes to Glide, which shows the placeholder, but the default-avatar
        // view stays visible.
        if (!TextUtils.isEmpty(path)) {
            defaultAvatarImage.setVisibility(View.GONE);
        }
    }

    public void submitUserInfo() {
        // The checks run in order and only the first failure shows a toast. For example, with no
        // avatar and a blank nickname, only the avatar toast appears and nothing is sent.
        if (TextUtils.isEmpty(userInfo.sAvatar)) {
            ToastUtils.showToast(R.string.login_please_upload_avatar);
        } else if (StringUtils.isBlank(userInfo.sNick)) {
            ToastUtils.showToast(R.string.login_please_enter_nickname);
        } else if (userInfo.iGender == -1 || userInfo.iGender == 0) {
            ToastUtils.showToast(R.string.login_please_select_sex);
        } else {
            showProgress();
            // The form's three values are written onto the object that AppState.userInfo.get()
            // returns. The holder's set is called only after the server reports success.
            final UserInfo cloneInfo = AppState.userInfo.get();
            cloneInfo.sAvatar = userInfo.sAvatar;
            cloneInfo.sNick = userInfo.sNick;
            cloneInfo.iGender = userInfo.iGender;
            // The invitation code is sent as typed, and may be empty. addObserver registers the
            // subscription with the activity.
            addObserver(LoginRequests.registerUser(invitationCodeEdit.getText().toString(),cloneInfo).subscribeWith(new LoginSubscriber() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((HttpResponse<LoginSetUserRsp>) data);
                }

                @Override
                public void onFailure(BaseException e) {
                    e.printStackTrace();
                    dismissProgress();
                    // Progress is dismissed before handleError, so any error UI is not covered by
                    // the spinner.
                    handleError(e);
                }

                public void handleResponse(HttpResponse<LoginSetUserRsp> rsp) {
                    dismissProgress();
                    // On an unsuccessful response the user stays on the form, and a toast appears
                    // only if the server sent a non-empty message.
                    if (rsp.success) {
                        AppState.userInfo.set(cloneInfo);
                        if (rsp.data != null && rsp.data.isHasReward()) {
                            // The reward dialog cannot be cancelled or dismissed by touching
                            // outside it, so its OK button is the only way on to finishFirstLogin.
                            PTPowerDialog.Companion.builder(getBaseActivity())
                                    .content(R.string.welcome_and_get_reward_in_store)
                                    .cancelable(false)
                                    .cancelTouchOutside(false)
                                    .sure(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishFirstLogin();
                                        }
                                    })
                                    .show();
                        } else {
                            finishFirstLogin();
                        }
                    } else {
                        if (!TextUtils.isEmpty(rsp.message)) {
                            ToastUtils.showToast(rsp.message);
                        }
                    }
                }
            }));
        }
    }

    /**
     * Shared end of the flow for a successful submit, for the reward dialog and for the exit
     * dialog. It opens the home page, posts LoginMessage(1), then finishes this activity and logs
     * "UserFirstLoginFinish".
     */
    private void finishFirstLogin() {
        AppNavigator.goHomePage(getContext());
        EventBusHelper.postMessage(new LoginMessage(1));
        finish(false);
        AnalyticsTracker.getInstance().logEvent2("UserFirstLoginFinish");
    }

    @Override
    protected void onBackButtonClick(View v) {
        // The base class's back button is routed to the same exit dialog as the back key and the
        // title action.
        showExitDialog();
    }

    private void showExitDialog() {
        PTPowerDialog.Companion.builder(this)
                .content(R.string.continue_fill_file)
                .cancel(R.string.cancel)
                .sure(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishFirstLogin();
                    }
                })
                .show();
    }

    @Override
    public boolean isSwipeBackEnable() {
        return false;
    }
}
