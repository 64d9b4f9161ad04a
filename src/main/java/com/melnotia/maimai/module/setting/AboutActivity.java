/*
 * Builds the about screen from version labels, links that open the service and privacy pages in a
 * web view, and an update entry that becomes clickable only when the update manager reports an
 * update. Debug builds get extras: the version label also shows the uid and device fingerprint, a
 * test-voice switch appears, and a debug-mode switch asks for confirmation before it acts. After
 * confirmation the steps run in a fixed order: store the new mode, wait, clear the cache and log
 * out on an IO thread, then relaunch the app.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserModule;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.SwitchButton;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private RelativeLayout newVersionLayout;
    private TextView newVersionText;
    private TextView serviceText;
    private TextView privacyText;
    private TextView privacyEuroText;
    private HeadView headView;
    private Switch testVoiceSwitch;

    private SwitchButton debugSwitch;
    private View debugLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newVersionLayout = (RelativeLayout) findViewById(R.id.rl_about_newversion);
        newVersionText = (TextView) findViewById(R.id.tv_about_newversion);
        versionText = (TextView) findViewById(R.id.version);
        serviceText = (TextView) findViewById(R.id.tv_about_service);
        privacyText = (TextView) findViewById(R.id.tv_about_privacy);
        testVoiceSwitch = (Switch) findViewById(R.id.swtich_test_voice);
        // The switch starts from AppState.testVoiceEnabled, but only debug builds show it and write
        // changes back.
        testVoiceSwitch.setChecked(AppState.testVoiceEnabled);
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service, privacy and European privacy links all use the same navigator call
                // and differ only in the URL taken from UrlConfig.
                Navigator.openWebViewWithFlag(AboutActivity.this, "", UrlConfig.UrlStrings.serviceUrl, false);
            }
        });
        headView = (HeadView) findViewById(R.id.about_head);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.privacyUrl;
                Navigator.openWebViewWithFlag(AboutActivity.this,"",url,false);
            }
        });
        privacyEuroText = (TextView) findViewById(R.id.tv_about_privacy_euro);
        privacyEuroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.UrlStrings.europePrivacyUrl;
                Navigator.openWebViewWithFlag(AboutActivity.this,"",url,false);
            }
        });

        setupDebugSwitch();

        // Both labels start from the installed version, so with version X they read "vX".
        // newVersionText is replaced further down only when an update exists and a checker is
        // available.
        String newVersionName = DeviceUtils.sAppVersion;
        String versionName = "v" + newVersionName;
        if(ClipboardUtils.isDebugBuild())
        {
            // A thrown exception here only prints a stack trace, and the label keeps the plain
            // version string already built.
            try {
                versionName = versionName+"\nuid："+UserSession.getUid()+"\n"+" sdid: "+DeviceUtils.getDeviceFingerprint();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            testVoiceSwitch.setVisibility(View.VISIBLE);
            testVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This reads the switch rather than the isChecked argument, but both hold the
                    // same value inside this callback.
                    AppState.testVoiceEnabled = testVoiceSwitch.isChecked();
                }
            });
        }

        versionText.setText(versionName);
        newVersionText.setText("v" + newVersionName);
        // Without an update, the layout gets no click listener and the red dot keeps the
        // visibility the layout file gives it.
        if (UpdateManager.getInstance().hasUpdate()) {
            newVersionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateManager.getInstance().checkUpdate();
                }
            });
            findViewById(R.id.v_about_redcircle).setVisibility(View.VISIBLE);
            UpdateChecker updateChecker = UpdateManager.getInstance().getChecker();
            // A null checker leaves the installed version in newVersionText even though an update
            // is reported.
            if (updateChecker != null) {
                newVersionText.setText("v" + updateChecker.newVersionName());
            }
        }
    }

    /**
     * Outside debug builds this does nothing, so debugLayout and debugSwitch stay null; they are
     * used only on paths reached in debug builds.
     */
    private void setupDebugSwitch() {
        boolean inDebugMode = ClipboardUtils.isDebugBuild();
        if (inDebugMode) {
            debugLayout = findViewById(R.id.ll_about_layout);
            debugSwitch = findViewById(R.id.sb_about_debug);
            debugLayout.setVisibility(View.VISIBLE);
            // The switch starts from the current debug-enabled state.
            debugSwitch.setChecked(ClipboardUtils.isDebugEnabled());
            debugLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先反转，点击取消的时候恢复
                    debugSwitch.setChecked(!debugSwitch.isChecked());

                    PTPowerDialog.Companion.builder(AboutActivity.this)
                            .cancelable(false).cancelTouchOutside(false)
                            .content("准备重启！")
                            .cancel((CharSequence) "取消", (View.OnClickListener) new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel flips the switch a second time, which returns it to
                                    // its state before the click.
                                    debugSwitch.setChecked(!debugSwitch.isChecked());
                                }
                            })
                            .sure("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The switch was already flipped at click time, so this stores
                                    // the new mode. Example: with debug off, a tap followed by
                                    // confirm leaves the switch reading true, and debugMode
                                    // becomes true.
                                    AppState.debugMode.set(debugSwitch.isChecked());
                                    // The clear and relaunch begin 500 ms later and are posted to
                                    // the UI thread.
                                    ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearDataAndRestart();
                                        }
                                    }, 500);
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Clearing the cache and logging out run on an IO thread through ThreadUtils. The relaunch is
     * reached only from onSuccess, so an exception in the background step skips it.
     */
    private void clearDataAndRestart() {

        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                return clearCacheAndLogout();
            }

            public String clearCacheAndLogout() throws Throwable {
                SettingsActivity.clearCache(AboutActivity.this);
                UserModule.getInstance().logout2(false);
                // The result is always null, and restartApp ignores it.
                return null;
            }

            @Override
            public void onSuccess(String result) {
                restartApp(result);
            }

            public void restartApp(String result) {
                // Passing true also kills the current process once the relaunch is started.
                com.blankj.utilcode.util.AppUtils.relaunchApp(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
}
