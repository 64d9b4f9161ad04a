/*
 * Shows the user's silver (points) wallet page. After the view is created, it looks up the views
 * and wires the store and task buttons, then requests the wallet silver info and fills the header
 * and two title/content blocks when the request succeeds. initViews must run before
 * loadSilverInfo, because bindSilverInfo writes into the view fields that initViews assigns.
 */
package com.melnotia.maimai.wallet.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.SilverInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.WalletNavigator;

/**
 * 我的积分 钱包明细
 */
public class MySilverFragment extends BaseFragment {
    /**
     * Factory that attaches an empty arguments Bundle, so the fragment carries no parameters.
     */
    public static MySilverFragment newInstance() {
        MySilverFragment fragment = new MySilverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = "BillingManager";
    private ImageView avatar;
    private TextView username;
    private TextView mmid;
    private TextView money;

    private TextView title1;
    private TextView title2;
    private TextView content1;
    private TextView content2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mysilver;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadSilverInfo();
    }

    /**
     * Requests silver info and registers the subscription through addObserver. A successful
     * response whose data is null leaves every view unchanged. Failures get no handling here
     * beyond the base observer.
     */
    private void loadSilverInfo() {
        addObserver(MaiMaiAgent.walletSilverInfo().subscribeWith(
                new HttpResponseObserver<HttpResponse<SilverInfo>>() {
                    @Override
                    public void onSuccess(HttpResponse<SilverInfo> response) {
                        // Calls the base observer first, and only then binds the data when it is
                        // present.
                        super.onSuccess(response);
                        if (response.data != null) {
                            bindSilverInfo(response.data);
                        }
                    }
                }
        ));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resolves all view references and click handlers once per created view. The fields it fills
     * are the ones bindSilverInfo later writes to.
     */
    private void initViews() {
        avatar = findViewById(R.id.iv_mywallet_avatar);
        username = findViewById(R.id.tv_mywallet_username);
        mmid = findViewById(R.id.tv_mywallet_mmid);
        money = findViewById(R.id.tv_mywallet_money);
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        content1 = findViewById(R.id.content1);
        content2 = findViewById(R.id.content2);
        findViewById(R.id.gotoStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the store URL format with the literal "0" and opens it as a web page,
                // titled with the Silver string resource.
                WalletNavigator.openWebPage(getActivity(), String.format(UrlConfig.UrlStrings.storeSilverUrlFormat, "0"),
                        ResourceUtils.getString(R.string.Silver)
                );
            }
        });

        findViewById(R.id.gotoTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletNavigator.openTaskPage(getActivity());
            }
        });
    }

    /**
     * Copies the response onto the views. Numeric fields are turned into text by appending "", so
     * a balance of 120 shows as "120", and mmid is inserted into the id_s string format. useSilver
     * and getSilver must be non-null for this to finish.
     */
    private void bindSilverInfo(SilverInfo silverInfo) {
        // Loads the avatar URL center-cropped, passing ic_recharge_avatar as the drawable to use
        // alongside it.
        GlideUtils.loadCenterCropImage(mContext, avatar, silverInfo.avatar, R.drawable.ic_recharge_avatar);
        username.setText(silverInfo.nick);
        mmid.setText(getString(R.string.id_s, silverInfo.mmid + ""));
        money.setText(silverInfo.balance + "");

        title1.setText(silverInfo.useSilver.title);
        content1.setText(silverInfo.useSilver.content);

        title2.setText(silverInfo.getSilver.title);
        content2.setText(silverInfo.getSilver.content);
    }
}
