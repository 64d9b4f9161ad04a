/*
 * Hosts a PTWebViewFragment that loads one fixed page, with its title bar turned off.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

public class SimpleWebActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PTWebViewConfig config = new PTWebViewConfig("https://github.com");
        config.showTitle = false;
        PTWebViewFragment fragment = PTWebViewFragment.newInstance(config);
        // Added only on first creation, because after recreation the fragment manager restores the
        // earlier fragment and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.comm_title_ll, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_web;
    }
}
