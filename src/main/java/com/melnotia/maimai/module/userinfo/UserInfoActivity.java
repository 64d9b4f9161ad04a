/*
 * Shows the user's profile (avatar, nickname, gender, signature, birthday and country) and lets
 * each row be edited. Gender, birthday and country choices are written into a local copy of the
 * shared user info and passed to sendMessage as update events. Nickname and signature edits open
 * separate screens instead. Results come back through EventBus subscribers on the main thread,
 * which dismiss the progress indicator and either re-show the copy or re-clone it from shared
 * state. At creation the screen prefetches the country list and requests the silent status, which
 * the nickname and signature edits check before opening.
 */
package com.melnotia.maimai.module.userinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.DialogFactory;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.UserInfoCell;
import com.melnotia.maimai.ui.wheelpicker.OptionsPicker;
import com.melnotia.maimai.ui.wheelpicker.TimePicker;
import com.melnotia.maimai.ui.wheelpicker.date.DateUtils;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.mylhyl.circledialog.params.u2bb_2;
import com.mylhyl.circledialog.view.listeners.u2bc_2;
import com.sahooz.library.Country;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for all six rows; progress display, observer registration and
 * the photo dialog come from inherited helpers.
 */
public class UserInfoActivity extends TakePhotoActivity implements View.OnClickListener {


    private ImageView avatarView;
    private RelativeLayout avatarLayout;
    private UserInfoCell nicknameCell;
    private UserInfoCell genderCell;
    private UserInfoCell signCell;
    private UserInfoCell birthdayCell;
    private UserInfoCell cityCell;

    /**
     * Copy of the shared user info taken when the activity is created. The pickers edit this copy
     * before sending the update event, and it is re-read after an avatar upload succeeds or an
     * update fails.
     */
    private UserInfo userInfo = AppState.userInfo.get().clone();
    /**
     * Set true only after a response with non-null data, so until then a country tap starts a
     * fresh load instead of opening the picker.
     */
    private boolean countriesLoaded = false;
    /**
     * Filled in place (cleared, then refilled), so the picker's selected index maps directly to an
     * entry here.
     */
    private List<Country> countries = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before showUserInfo, which writes into the cells it looks up.
        initViews();
        showUserInfo();
        // Prefetch with needShow false, so no picker opens when the list arrives.
        loadCountries(false);

        addObserver(MaiMaiAgent.getSilentStatus().subscribeWith(new HttpResponseObserver<HttpResponse<SilentBean>>() {
            @Override
            public void onSuccess(HttpResponse<SilentBean> result) {
                updateSilentTime(result);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            // Writes the silent time into the shared user info rather than the local copy;
            // editNickname and editSign read shared state, so they see it. Null data leaves
            // everything unchanged.
            public void updateSilentTime(HttpResponse<SilentBean> result) {
                SilentBean data = result.data;
                if (data != null) {
                    UserInfo info = AppState.userInfo.get();
                    info.silentTime = data.getSilentAtSeconds();
                    AppState.userInfo.set(info);
                }
            }
        }));
    }

    private void initViews() {

        avatarView = findViewById(R.id.avatar);
        avatarLayout = findViewById(R.id.user_avatar_rl);
        nicknameCell = findViewById(R.id.nickname);
        genderCell = findViewById(R.id.gender);
        signCell = findViewById(R.id.sSign);
        birthdayCell = findViewById(R.id.iBirthday);
        cityCell = findViewById(R.id.sCity);
        avatarLayout.setOnClickListener(this);
        nicknameCell.setOnClickListener(this);
        genderCell.setOnClickListener(this);
        signCell.setOnClickListener(this);
        birthdayCell.setOnClickListener(this);
        cityCell.setOnClickListener(this);

        // Progress appears once a photo is taken and is dismissed on either upload result; on
        // success the copy is re-cloned from shared state, so the new avatar comes from there and
        // not from cdnUrl.
        setResultListener(new PhotoResultListener() {
            @Override
            public void onPhotoTaken(int from, String origPath) {
                showProgress();
            }

            @Override
            public void onUploadFailed(int from, String cdnUrl) {
                dismissProgress();
            }

            @Override
            public void onUploadSuccess(int from, String origPath, String cdnUrl) {
                dismissProgress();
                userInfo = AppState.userInfo.get().clone();
                showUserInfo();
            }

            @Override
            public void onTakeFailed(int from) {
            }
        });
    }


    private void showUserInfo() {
        if (userInfo == null) {
            return;
        }
        loadAvatar(userInfo.sAvatar);
        if (!TextUtils.isEmpty(userInfo.sNick)) {
            nicknameCell.setContent(userInfo.sNick);
        }

        // 1 is female, 2 is male, and any other value shows blank; the gender dialog produces the
        // same codes.
        if (userInfo.iGender == 1) {
            genderCell.setContent(BaseApplication.getStringRes(R.string.female));
        } else if (userInfo.iGender == 2) {
            genderCell.setContent(BaseApplication.getStringRes(R.string.male));
        } else {
            genderCell.setContent("");
        }

        // iBirthday is a compact yyyyMMdd number, for example 19980101; zero or less means unset
        // and shows blank.
        if (userInfo.iBirthday > 0) {
            birthdayCell.setContent(formatBirthday(userInfo.iBirthday + ""));
        } else {
            birthdayCell.setContent("");
        }

        if (!TextUtils.isEmpty(userInfo.sCountry)) {
            cityCell.setContent(userInfo.sCountry);
        } else {
            cityCell.setContent("");
        }

        if (!TextUtils.isEmpty(userInfo.sSign)) {
            signCell.setContent(userInfo.sSign);
        } else {
            signCell.setContent("");
        }
    }

    public void onRoomLeft() {
        // Called from the avatar row; the value 1000 is passed unchanged to the inherited photo
        // dialog.
        showTakePhotoDialog(1000);
    }


    private void loadAvatar(String logoUrl) {
        GlideUtils.loadCenterCropImage(this, avatarView, logoUrl, R.drawable.ic_mine_avatar);
    }

    public void editNickname() {
        // Checks the shared info, not the local copy, so the silent time stored by the status
        // request applies. A custom silent message is preferred; otherwise a generic string is
        // shown.
        if (AppState.userInfo.get().isSilent()) {
            if (!TextUtils.isEmpty(AppState.userInfo.get().silentContent)) {
                ToastUtils.showToast(AppState.userInfo.get().silentContent);
            } else {
                ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            }
            return;
        }
        // The nickname is edited on another screen; its result arrives as NicknameUpdatedEvent.
        Intent UpdateNickIntent = new Intent(this, UpdateNickNameActivity.class);
        startActivity(UpdateNickIntent);
        ActivityUtils.slideInFromRight(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserNickSuccessed(LoginInterface.NicknameUpdatedEvent event) {
        if (event != null) {
            // Reads the nickname from shared state; the local copy's sNick is not updated here.
            nicknameCell.setContent(AppState.userInfo.get().sNick);
            ToastUtils.showToast(R.string.succeed);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickfailed(LoginInterface.NicknameUpdateFailedEvent event) {
        if (event != null) {
            // A failed nickname update only dismisses progress; the cell keeps its previous text.
            dismissProgress();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInfofailed(LoginInterface.UpdateUserinfoFailEvent event) {
        if (event != null) {
            dismissProgress();
            // Re-cloning discards the picker edits held in the copy, so the cells return to the
            // last saved values.
            userInfo = AppState.userInfo.get().clone();
            showUserInfo();
        }

    }

    /**
     * Parses a yyyyMMdd string and reformats it with DateTimeUtils.DATE_FORMAT, so "19980101"
     * becomes January 1, 1998 in that format. Any parse exception yields "". SimpleDateFormat is
     * lenient by default, so an out-of-range day rolls over rather than failing.
     */
    public static String formatBirthday(String date) {
        String result = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Date d = format.parse(date);
            format = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.ENGLISH);
            result = format.format(d);
        } catch (Exception e) {
            // an unparseable date is shown as an empty string
        }
        return result;
    }

    /**
     * 点击国籍栏
     */
    public void onCityClick() {
        if (countriesLoaded) {
            showCityPicker();
        } else {
            // The first tap before the list arrives shows progress and reloads with needShow true;
            // onFinish dismisses the progress.
            showProgress();
            loadCountries(true);
        }
    }

    private void showCityPicker() {
        OptionsPicker pvOptions = new OptionsPicker
                .Builder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes the countries list; the English name is stored in the copy and
                // sent.
                userInfo.sCountry = countries.get(options1).getEn();
                sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.City, userInfo.sCountry));
            }
        })
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();
        pvOptions.setOptions(countries);

        if (countries != null && userInfo != null && userInfo.sCountry != null) {
            // The match depends on how Country defines equals; when nothing matches, or a value is
            // null, the first entry is preselected.
            int index = countries.indexOf(new Country(userInfo.sCountry));
            if (index >= 0) {
                pvOptions.setSelectedOption(index);
            } else {
                pvOptions.setSelectedOption(0);
            }

        } else {
            pvOptions.setSelectedOption(0);
        }

        pvOptions.show();
    }


    public void showBirthdayPicker() {
        Calendar selectedDate;
        TimePicker birthdayPicker = new TimePicker
                .Builder(this, new TimePicker.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View v) {
                Date currentDate = new Date();
                // A future date is clamped to today, so picking next year stores today's compact
                // date.
                if (date.compareTo(currentDate) > 0) {
                    userInfo.iBirthday = DateUtils.toCompactDate(currentDate);
                } else {
                    userInfo.iBirthday = DateUtils.toCompactDate(date);
                }
                // The cell is updated right away, before any success event arrives.
                birthdayCell.setContent(formatBirthday(userInfo.iBirthday + ""));
                sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Birthday, userInfo.iBirthday));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDecorView((ViewGroup) null)

                .build();

        selectedDate = Calendar.getInstance();

        // With no birthday, or one DateUtils cannot parse, the picker opens at January 1, 1998
        // (Calendar months start at 0).
        if (userInfo.iBirthday > 0) {
            Date d = DateUtils.parseCompactDate(userInfo.iBirthday + "");
            if (d != null) {
                selectedDate.setTime(d);
            } else {
                selectedDate.set(1998, 0, 1);
            }
            birthdayPicker.setDate(selectedDate);
        } else {
            selectedDate.set(1998, 0, 1);
            birthdayPicker.setDate(selectedDate);
        }
        birthdayPicker.show();
    }

    public void editSign() {
        if (AppState.userInfo.get().isSilent()) {
            if (!TextUtils.isEmpty(AppState.userInfo.get().silentContent)) {
                ToastUtils.showToast(AppState.userInfo.get().silentContent);
            } else {
                ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            }
            return;
        }
        Intent intent = new Intent(this, UpdateUserSignActivity.class);
        startActivity(intent);
        ActivityUtils.slideInFromRight(this);
    }

    private static final int REQUEST_CODE_ONE = 2;
    private static final int REQUEST_CODE_TWO = 3;

    public void showGenderDialog() {


        // Position 0 is female and 1 is male, so position + 1 yields the codes 1 and 2 that
        // showUserInfo maps back.
        u2bb_2[] params = new u2bb_2[2];
        params[0] = u2bb_2.ʻ(getString(R.string.female));
        params[1] = u2bb_2.ʻ(getString(R.string.male));
        DialogFactory.showBottomDialog(this)
                .setItems(params, new u2bc_2() {
                    @Override
                    public void ʻ(View v, u2bb_2 params, int position) {
                        userInfo.iGender = position + 1;
                        if (userInfo.iGender == 1) {
                            genderCell.setContent(getString(R.string.female));
                        } else if (userInfo.iGender == 2) {
                            genderCell.setContent(getString(R.string.male));
                        }
                        sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Gender, userInfo.iGender));
                    }
                })
                .setNegative(getString(R.string.cancel), null).show();

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed here are ignored.
        if (view.getId() == R.id.user_avatar_rl) {
            onRoomLeft();
        } else if (view.getId() == R.id.nickname) {
            editNickname();
        } else if (view.getId() == R.id.gender) {
            showGenderDialog();
        } else if (view.getId() == R.id.sSign) {
            editSign();
        } else if (view.getId() == R.id.iBirthday) {
            showBirthdayPicker();
        } else if (view.getId() == R.id.sCity) {
            onCityClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfoSuccess(LoginInterface.UpdateUserinfoSuccessEvent event) {
        if (event != null) {
            // Dismiss progress then refresh the user info
            dismissProgress();
            // Re-shows the local copy, which already holds the value the picker wrote.
            showUserInfo();
        }

    }


    /**
     * needShow is true only when a country tap is waiting on the list.
     */
    private void loadCountries(boolean needShow) {
        addObserver(MaiMaiAgent.getCountries().subscribeWith(new HttpResponseObserver<HttpResponse<List<Country>>>() {
            @Override
            public void onSuccess(HttpResponse<List<Country>> result) {
                onCountriesLoaded(result);
            }

            @Override
            public void onFailure(BaseException e) {
                // On failure countriesLoaded stays false, so the next country tap retries the
                // load.
                if (e != null) {
                    e.showServerMsg();
                }
            }

            public void onCountriesLoaded(HttpResponse<List<Country>> result) {
                // A null result or null data leaves the flag unset and opens no picker.
                if (result != null && result.data != null) {
                    // Clearing first keeps repeated loads from duplicating entries.
                    countries.clear();
                    countries.addAll(result.data);
                    countriesLoaded = true;
                    // Load OK
                    if (needShow) {
                        showCityPicker();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, closing the progress shown by onCityClick.
                dismissProgress();
            }
        }));
    }
}
