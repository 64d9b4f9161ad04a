/*
 * Pins TLS connections by public key: verify accepts a peer whose leaf certificate key equals the
 * key of a bundled certificate or a key saved from the certificate-config endpoint. On a mismatch
 * it fetches that endpoint, one request at a time, checks the returned certificate's MD5 and
 * update time and saves its key. It then either reruns Application.onCreate, when the saved key
 * matches the rejected one, or raises a restart dialog. init loads the keys and starts activity
 * tracking, which shows the dialog on resumed FragmentActivity instances and dismisses it on stop.
 */
package com.melnotia.maimai.net.http;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.model.CertConfig;
import com.melnotia.maimai.utils.ActivityLifecycleAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import tv.master.common.R;

public class CertConfigVerifier implements HostnameVerifier {
    private static final String TAG = "CertConfigVerifier";
    private static final Object sObject = new Object();
    private static volatile CertConfigVerifier sVerifier;
    private String mLocalPublicKey;
    private String mServerPublicKey;
    private static final String KEY_SERVER_PUBLIC_KEY = "ServerPublicKey";
    /**
     * Most recently resumed FragmentActivity, held weakly; it hosts the restart dialog.
     */
    private WeakReference<FragmentActivity> mThisActivity;
    /**
     * Set to true only after a failed key check and never cleared in this class, so every
     * FragmentActivity resumed later gets the dialog.
     */
    private boolean mShowDialog;
    //全局的弹窗
    private Map<WeakReference<FragmentActivity>, DialogFragment> mDialogMap = new HashMap<>();
    /**
     * Peer key that last failed verify; onFinish compares the saved server key with it.
     */
    private String mInterfacePublicKey;
    /**
     * Prevents overlapping certificate-config requests; it is set under the lock and cleared in
     * onFinish.
     */
    private volatile boolean mIsGettingCertConfig = false;

    private CertConfigVerifier() {

    }

    /**
     * Double-checked locking on sObject, together with the volatile field, creates a single
     * instance on the first call.
     */
    public static CertConfigVerifier get() {
        if (sVerifier == null) {
            synchronized (sObject) {
                if (sVerifier == null) {
                    sVerifier = new CertConfigVerifier();
                }
            }
        }

        return sVerifier;
    }

    /**
     * 初始化证书公钥
     */
    public void init() {
        // The bundled certificate's key is Base64-encoded without line breaks, the same form
        // verify builds for the peer, so the strings can be compared directly. If loading fails,
        // the local key stays null.
        try (InputStream inputStream = AppContext.get().getResources().openRawResource(R.raw.pitalive)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            mLocalPublicKey = Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
            Logger.tag(TAG).info("本地证书公钥：" + mLocalPublicKey);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }

        // Restores the key saved by an earlier successful certificate-config fetch.
        mServerPublicKey = (String) ConfigStorage.get("AppConfig", KEY_SERVER_PUBLIC_KEY, "");


        ((Application) AppContext.get()).registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                if (activity instanceof FragmentActivity) {
                    mThisActivity = new WeakReference<>((FragmentActivity) activity);

                    //如果mShowDialog为true，则显示弹窗
                    if (mShowDialog) {
                        showRestartDialog((FragmentActivity) activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);

                if (activity instanceof FragmentActivity) {
                    // Dismissing on stop and dropping the map entry lets the dialog be built again
                    // when the activity resumes.
                    closeRestartDialog((FragmentActivity) activity);
                }
            }
        });
    }

    private void showRestartDialog(FragmentActivity fragmentActivity) {
        Logger.tag(TAG).info("显示重启弹窗");
        // An activity that already has a dialog in the map gets no second one, so repeated resumes
        // don't stack dialogs.
        for (Map.Entry<WeakReference<FragmentActivity>, DialogFragment> entry : mDialogMap.entrySet()) {
            if (entry.getKey().get() != null) {
                if (fragmentActivity == entry.getKey().get()) {
                    return;
                }
            }
        }

        PTPowerDialog restartDialog;
        // The dialog is built on mThisActivity rather than the parameter; both callers pass the
        // activity that mThisActivity holds at that moment.
        restartDialog = PTPowerDialog.Companion.builder(mThisActivity.get())
                .content("The App upgraded, you must restart it to continue.")
                .cancelable(false)
                .cancelTouchOutside(false)
                .sure(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.relaunchApp(true);
                    }
                })
                .show();

        mDialogMap.put(new WeakReference<>(fragmentActivity), restartDialog);
    }

    private void closeRestartDialog(FragmentActivity fragmentActivity) {
        Iterator<Map.Entry<WeakReference<FragmentActivity>, DialogFragment>> entryIterator = mDialogMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<WeakReference<FragmentActivity>, DialogFragment> entry = entryIterator.next();
            if (entry.getKey().get() != null) {
                if (fragmentActivity == entry.getKey().get()) {
                    Logger.tag(TAG).info("关闭重启弹窗：" + fragmentActivity.getLocalClassName());
                    if (entry.getValue() != null) {
                        // dismissAllowingStateLoss is used because onStop can come after the
                        // activity has saved its state, when a plain dismiss would throw.
                        entry.getValue().dismissAllowingStateLoss();
                    }
                    // Removal goes through the iterator so the loop does not throw
                    // ConcurrentModificationException.
                    entryIterator.remove();
                }
            }
        }
    }

    /**
     * 获取证书接口，并验证合法性
     */
    private void startGetCertConfig() {
        // Without a network no request is made and the flag stays clear, so a later mismatch can
        // try again.
        if (!NetUtils.isNetworkAvailable()) {
            return;
        }

        // The check and set run under the lock, so concurrent verify calls on different connection
        // threads start at most one request.
        synchronized (this) {
            if (mIsGettingCertConfig) {
                return;
            }
            mIsGettingCertConfig = true;
        }
        Logger.tag(TAG).info("开始请求证书接口");
        MaiMaiAgent.getCertConfig()
                .subscribe(new HttpResponseObserver<HttpResponse<CertConfig>>() {

                    @Override
                    public void onFailure(BaseException exception) {
                        exception.printStackTrace();
                        Logger.tag(TAG).info("证书接口请求出错：" + exception.getMessage());
                    }

                    @Override
                    public void onSuccess(HttpResponse<CertConfig> response) {
                        if (response.data == null) {
                            return;
                        }
                        try {
                            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                            // publicKey holds certificate text parsed as X.509; its key is encoded
                            // the same way as in init and verify.
                            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(response.data.publicKey.getBytes()));
                            String serverKey = Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
                            Logger.tag(TAG).info("证书服务器公钥：" + serverKey);
                            String md5 = EncryptUtils.encryptMD5ToString(response.data.publicKey);

                            // The hex MD5 of the certificate text must equal the md5 field,
                            // ignoring case.
                            if (TextUtils.equals(md5.toLowerCase(), response.data.md5.toLowerCase())) {
                                // updateTime is read as seconds and must lie in the past: at
                                // 1,700,000,000,500 ms the left side is 1,700,000,000, so
                                // 1,699,999,000 passes and a later value is rejected.
                                if (System.currentTimeMillis()/1000 > response.data.updateTime) {
                                    Logger.tag(TAG).info("md5和更新时间没问题");
                                    //合法性没有问题,把接口里的公钥保存
                                    mServerPublicKey = serverKey;
                                    ConfigStorage.put("AppConfig", KEY_SERVER_PUBLIC_KEY, mServerPublicKey);
                                } else {
                                    Logger.tag(TAG).error("证书接口的更新时间不对！");
                                }
                            } else {
                                Logger.tag(TAG).error("MD5：" + md5);
                                Logger.tag(TAG).error("证书接口的md5不对！");
                            }
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // The app continues only when the newly saved key matches the peer key
                        // that failed; otherwise the dialog flag is set and the dialog is shown on
                        // the current activity if one is still alive.
                        if (TextUtils.equals(mServerPublicKey, mInterfacePublicKey)) {
                            //若本地保存的证书公钥和接口的公钥一样，则继续初始化
                            ((Application) AppContext.get()).onCreate();
                        } else {
                            //提示，没办法继续初始化了
                            Logger.tag(TAG).error("证书接口的公钥有问题");

                            //显示弹窗
                            mShowDialog = true;
                            if (mThisActivity != null && mThisActivity.get() != null) {
                                showRestartDialog(mThisActivity.get());
                            }
                        }
                        // Clearing the flag here lets the next mismatch start a new request.
                        mIsGettingCertConfig = false;
                    }
                });
    }

    @Override
    public boolean verify(String hostName, SSLSession session) {
        // When ClipboardUtils.isVerifyDisabled() is true, every peer is accepted without comparing
        // keys.
        if (ClipboardUtils.isVerifyDisabled()) {
            return true;
        }
        String interfacePublicKey = null;
        try {
            // Only the leaf certificate is checked; if it can't be read, the key stays null and
            // matches only a stored key that is also null.
            Certificate certificate = session.getPeerCertificates()[0];
            interfacePublicKey = Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.tag(TAG).info("Host：" + hostName + "，接口公钥：" + interfacePublicKey);

        //验证公钥是否匹配
        if (TextUtils.equals(interfacePublicKey, mLocalPublicKey) ||
                TextUtils.equals(interfacePublicKey, mServerPublicKey)) {
            return true;
        }

        Logger.tag(TAG).error("公钥不对！");
        // Returning false fails this connection even if the fetch later validates the key; only
        // later connections can succeed.
        mInterfacePublicKey = interfacePublicKey;
        //公钥不对，重新请求证书接口
        startGetCertConfig();

        return false;
    }
}
