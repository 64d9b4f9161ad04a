/*
 * Builds the settings screen, whose rows either open other screens or act as switches backed by
 * preferences, AppState or server calls. onCreate binds views and wires listeners, then requests
 * the server SettingConfig, which reveals the colorful-name and rank-hiding rows and seeds four
 * switches. The gated switches put a tap back at once and check the user's aristocracyLevel. They
 * then either show an upsell dialog or call the server, and move the switch only on success.
 * onResume completes a pending float-window permission request and refreshes the cache size and
 * the update badge.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.FileUtils;
import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserModule;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.db.glide.GlideHttpDatabase;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.mine.LangDialogFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.setting.SettingConfig;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.FloatWindowUtils;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.PageUrlUtil;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

import java.io.File;

public class SettingsActivity extends BaseActivity implements SettingsView {
    /**
     * Holds the latest clear-cache or logout dialog so onDestroy can dismiss it; the language
     * dialog uses a local variable and is not tracked here.
     */
    DialogFragment dialogFragment;
    private SettingItemView notifySetting;
    private SettingItemView floatSetting;
    private SettingItemView blackSetting;
    private SettingItemView clearSetting;
    private SettingItemView deleteAccountSetting;
    private SettingItemView aboutSetting;
    private SettingItemView openFansSetting;
    private SettingItemView giftAllRoomSetting;

    private SettingItemView languageSetting;


    private SettingItemView colorfulNameSetting;
    private SettingItemView rankStealthSetting;

    private SettingItemView gameBroadcastSetting;


    private TextView logoutButton;

    private Activity activity;

    private SettingsPresenter presenter;

    /**
     * Last value passed to onMatchPushChanged.
     */
    private int style;

    /**
     * Null until getSettingConfig succeeds; the colorful-name and rank-hiding listeners read their
     * required levels from it.
     */
    private SettingConfig config;

    // set while the user is sent to grant the float window permission
    private boolean floatPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        bindViews();
        setListeners();

        // Registered through addObserver; the response fills config and syncs the server-backed
        // switches.
        addObserver(MaiMaiAgent.getSettingConfig().subscribeWith(new HttpResponseObserver<HttpResponse<SettingConfig>>() {


            @Override
            public void onSuccess(HttpResponse<SettingConfig> response) {
                super.onSuccess(response);
                // Stored before the checks below, so config becomes null when the response carries
                // no data.
                SettingsActivity.this.config = response.data;

                if (colorfulNameSetting == null || rankStealthSetting == null) {
                    return;
                }
                if (config == null) {
                    return;
                }

                // These two rows are made visible only here, once a non-null config has arrived.
                colorfulNameSetting.setVisibility(View.VISIBLE);
                rankStealthSetting.setVisibility(View.VISIBLE);

                colorfulNameSetting.setSwitch(config.showNickColor);
                rankStealthSetting.setSwitch(config.rankHide);
                openFansSetting.setSwitch(config.partyFansPush);
                gameBroadcastSetting.setSwitch(config.gameBroadcastHide);
            }
        }));
    }

    private void bindViews() {
        notifySetting = (SettingItemView) findViewById(R.id.setting_notify);
        floatSetting = (SettingItemView) findViewById(R.id.setting_float);
        openFansSetting = (SettingItemView) findViewById(R.id.setting_open_fans);
        blackSetting = (SettingItemView) findViewById(R.id.setting_black);
        clearSetting = (SettingItemView) findViewById(R.id.setting_clear);
        deleteAccountSetting = findViewById(R.id.setting_delete_account);
        aboutSetting = (SettingItemView) findViewById(R.id.setting_about);
        giftAllRoomSetting = (SettingItemView) findViewById(R.id.setting_gift_all_room);
        languageSetting = (SettingItemView) findViewById(R.id.setting_language);
        colorfulNameSetting = (SettingItemView) findViewById(R.id.setting_colorful_name);
        rankStealthSetting = (SettingItemView) findViewById(R.id.setting_rank_stealth);
        logoutButton = (TextView) findViewById(R.id.logout_btn);
        gameBroadcastSetting = (SettingItemView) findViewById(R.id.setting_game_broadcast);

        // The saved FLOAT_SWITCH value, default true, is shown only while the overlay permission
        // is held; without it the switch reads off whatever was saved.
        if (FloatWindowUtils.getInstance().hasPermission(activity)) {
            floatSetting.setSwitch(PreferenceUtils.get(activity, "FLOAT_SWITCH", true));
        } else {
            floatSetting.setSwitch(false);
        }
        presenter = new SettingsPresenter(this, this);


        // Started here, separately from the getSettingConfig request made in onCreate.
        presenter.fetchConfig();
        // Seeded from the in-memory AppState flag rather than from the server config.
        giftAllRoomSetting.setSwitch(AppState.closeGiftAllRoom.get());


    }

    private void setListeners() {
        notifySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openNotifySettings(activity, null);
            }
        });

        floatSetting.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is requested only when the switch now reads on and the overlay
                // permission is missing, and floatPending makes onResume check again on return.
                // Every other case, including turning the switch off without permission, saves the
                // switch value straight away.
                if (!FloatWindowUtils.getInstance().hasPermission(activity) && floatSetting.getSwitch()) {
                    FloatWindowUtils.getInstance().requestPermission(SettingsActivity.this);
                    floatPending = true;
                } else {
                    PreferenceUtils.put(activity, "FLOAT_SWITCH", floatSetting.getSwitch());
                }

            }
        });

        blackSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openBlackList(activity, null);
            }
        });
        clearSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });

        deleteAccountSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openDeleteAccount(activity, null);
            }
        });

        aboutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAbout(activity, null);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        giftAllRoomSetting.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes straight into AppState with no server call.
                AppState.closeGiftAllRoom.set(giftAllRoomSetting.getSwitch());
            }
        });

        colorfulNameSetting.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSwitch is read as the requested state: the switch is put back at once and
                // moves to the requested value only in the onSuccess of applyNickColor. Example:
                // aristocracyLevel 2 against showNickColorLevel 3 gives 2 < 3, so the upsell
                // dialog opens and no request is sent.
                if (colorfulNameSetting.getSwitch()) {
                    colorfulNameSetting.setSwitch(false);
                    if (AppState.userInfo.get().aristocracyLevel < config.showNickColorLevel) {
                        PTPowerDialog.Companion.builder(SettingsActivity.this)
                                .content(R.string.need_aristocracy)
                                .cancelable(false)
                                .sure(R.string.sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The page address is built from
                                        // config.showNickColorLevel.
                                        Navigator.openWebViewWithView(activity, ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.buildUrlWithId(config.showNickColorLevel), null);
                                    }
                                })
                                .cancel(R.string.cancel)
                                .show();
                    } else {
                        applyNickColor(true);
                    }

                } else {
                    // Turning off is not level-gated, but the switch stays on until the server
                    // confirms.
                    colorfulNameSetting.setSwitch(true);
                    applyNickColor(false);
                }

            }
        });

        openFansSetting.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the gated switches, the new value is sent as it stands and the switch is
                // not put back; success only shows a toast.
                boolean r = openFansSetting.getSwitch();
                addObserver(MaiMaiAgent.setPartyFansPush(r).subscribeWith(new HttpResponseObserver<HttpResponse<Object>>() {


                    @Override
                    public void onSuccess(HttpResponse<Object> response) {
                        super.onSuccess(response);
                        ToastUtils.showToast(R.string.succeed);
                    }
                }));
            }
        });

        rankStealthSetting.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rankStealthSetting.getSwitch()) {
                    rankStealthSetting.setSwitch(false);
                    // Same flow as the colorful name, gated on config.rankHideLevel. A level of 4
                    // against rankHideLevel 4 passes, because only a strictly lower level opens
                    // the dialog.
                    if (AppState.userInfo.get().aristocracyLevel < config.rankHideLevel) {
                        PTPowerDialog.Companion.builder(SettingsActivity.this)
                                .content(R.string.need_duke_emperor)
                                .cancelable(false)
                                .sure(R.string.sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Navigator.openWebViewWithView(activity, ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.buildUrlWithId(config.rankHideLevel), null);
                                    }
                                })
                                .cancel(R.string.cancel)
                                .show();
                    } else {
                        applyRankHide(true);
                    }

                } else {
                    rankStealthSetting.setSwitch(true);
                    applyRankHide(false);
                }

            }
        });

        languageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new LangDialogFragment is created on each tap; showAllowingStateLoss lets it
                // show even after state has been saved.
                LangDialogFragment dialogFragment = LangDialogFragment.newInstance();
                dialogFragment
                        .showAllowingStateLoss(getSupportFragmentManager(), "LangDialogFragment");

            }
        });

        gameBroadcastSetting.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameBroadcastSetting.getSwitch()) {
                    gameBroadcastSetting.setSwitch(false);
                    // Any aristocracyLevel of 1 or more may hide broadcasts, while 0 or below gets
                    // the dialog. That dialog links to PageUrlUtil.getUrl() rather than to a
                    // level-built page.
                    if (AppState.userInfo.get().aristocracyLevel <= 0) {
                        PTPowerDialog.Companion.builder(SettingsActivity.this)
                                .content(R.string.hide_game_broadcast_need_open_vip_dialog_content)
                                .cancelable(false)
                                .sure(R.string.sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Navigator.openWebViewWithView(activity, ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.getUrl(), null);
                                    }
                                })
                                .cancel(R.string.cancel)
                                .show();
                    } else {
                        applyGameBroadcastHide(true);
                    }
                } else {
                    gameBroadcastSetting.setSwitch(true);
                    applyGameBroadcastHide(false);
                }
            }
        });


        // The label follows the current locale's lowercased language code: ar, tr and in each get
        // their own label, and anything else shows English. Java's Locale can report Indonesian as
        // in, which is why that code maps to id_lang.
        if (TextUtils.equals("ar", LocaleUtils.getCurrentLocale().getLanguage().toLowerCase())) {
            languageSetting.setContent(ResourceUtils.getString(R.string.ar_lang));
        } else if (TextUtils.equals("tr", LocaleUtils.getCurrentLocale().getLanguage().toLowerCase())) {
            languageSetting.setContent(ResourceUtils.getString(R.string.tr_lang));
        } else if (TextUtils.equals("in", LocaleUtils.getCurrentLocale().getLanguage().toLowerCase())) {
            languageSetting.setContent(ResourceUtils.getString(R.string.id_lang));
        } else {
            languageSetting.setContent(ResourceUtils.getString(R.string.en_lang));
        }


    }

    /**
     * Shows progress, sends the value and sets the switch only on success; failures show the
     * server message, and onFinish hides progress either way. applyRankHide and
     * applyGameBroadcastHide follow the same pattern for their rows.
     */
    private void applyNickColor(final boolean showNickColor) {
        showProgress();
        addObserver(MaiMaiAgent.setNickColor(showNickColor).subscribeWith(new HttpResponseObserver<HttpResponse<Object>>() {


            @Override
            public void onSuccess(HttpResponse<Object> response) {
                super.onSuccess(response);
                colorfulNameSetting.setSwitch(showNickColor);
            }

            @Override
            public void onFailure(BaseException e) {
                super.onFailure(e);
                e.showServerMsg();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        }));
    }

    private void applyRankHide(final boolean rankHide) {
        showProgress();
        addObserver(MaiMaiAgent.setRankHide(rankHide).subscribeWith(new HttpResponseObserver<HttpResponse<Object>>() {


            @Override
            public void onSuccess(HttpResponse<Object> response) {
                super.onSuccess(response);
                rankStealthSetting.setSwitch(rankHide);
            }

            @Override
            public void onFailure(BaseException e) {
                super.onFailure(e);
                e.showServerMsg();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        }));
    }

    private void applyGameBroadcastHide(final boolean hide) {
        showProgress();
        addObserver(MaiMaiAgent.setGameBroadcastHide(hide).subscribeWith(new HttpResponseObserver<HttpResponse<Object>>() {
            @Override
            public void onSuccess(HttpResponse<Object> response) {
                super.onSuccess(response);
                gameBroadcastSetting.setSwitch(hide);
            }

            @Override
            public void onFailure(BaseException e) {
                super.onFailure(e);
                e.showServerMsg();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set when permission was requested from the float switch. On return the switch shows
        // whether the permission is now held, and the preference is saved as true only if it was
        // granted.
        if (floatPending) {
            boolean s = FloatWindowUtils.getInstance().hasPermission(this);
            floatSetting.setSwitch(s);

            if (s) {
                PreferenceUtils.put(activity, "FLOAT_SWITCH", true);
            }
            floatPending = false;
        }

        // Posts to a background thread, which posts straight back to the UI thread, so the size is
        // computed and set there; any exception is only logged.
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearSetting.setContent(CacheUtils.getFormattedCacheSize(SettingsActivity.this));
                        } catch (Exception e) {
                            Logger.warn(e);
                        }
                    }
                });
            }
        });


        // Rechecked on every resume, so the red dot clears once UpdateManager stops reporting an
        // update.
        if (UpdateManager.getInstance().hasUpdate()) {
            aboutSetting.showRedCircle();
        } else {
            aboutSetting.hideRedCircle();
        }
    }

    public void showClearCacheDialog() {
        dialogFragment =
                PTPowerDialog.Companion.builder(this)
                        .content(R.string.clear_cache)
                        .cancel(R.string.cancel)
                        .sure(R.string.clear, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cache clearing and the Glide download table wipe run off the UI
                                // thread; the toast and hiding the size text go back through
                                // runOnUiThread.
                                ThreadUtils2.runOnBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearCache(SettingsActivity.this);
                                        GlideHttpDatabase.getInstance(AppContext.getContext()).glideDownloadDao().clearAll();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(R.string.clear_chche_success);
                                                clearSetting.setContentVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                            }
                        }).show();
    }

    @Override
    public void onDestroy() {
        // Dismisses only a dialog still attached to a fragment manager, and state-loss dismissal
        // avoids an exception if state was already saved.
        if (null != dialogFragment && dialogFragment.getFragmentManager() != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * Static so that any Context can use it; clears through CacheUtils, then resumes all Glide
     * requests for that context.
     */
    public static void clearCache(Context context) {
        CacheUtils.clearCache(context);
        GlideUtils.resumeAllRequests(context);
    }

    private void clearCacheDir(File parentDir) {
        // parentDir must be a readable directory, since File.list() returns null otherwise and the
        // loop would throw; only direct children named exactly cache are deleted.
        String[] children = parentDir.list();

        for (String child : children) {
            if (child.equals("cache")) {
                final File cacheDir = new File(parentDir, child);
                FileUtils.delete(cacheDir);
            }
        }
    }

    private void showLogoutDialog() {

        dialogFragment = PTPowerDialog.Companion.builder(this)
                .content(R.string.logout_msg)
                .cancel(R.string.cancel)
                .sure(R.string.logout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same exit as a successful account deletion: logout2(false), the splash
                        // transition, then finish.
                        UserModule.getInstance().logout2(false);

                        SettingsActivity.this.overridePendingTransition(R.anim.activity_splash_in,
                                R.anim.activity_splash_out);
                        SettingsActivity.this.finish();
                    }
                }).show();
    }

    @Override
    public void onMatchPushChanged(int style) {
        this.style = style;
    }
}
