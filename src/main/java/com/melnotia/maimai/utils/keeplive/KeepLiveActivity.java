package com.melnotia.maimai.utils.keeplive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel activity shown while the screen is off, so the process counts as foreground. It
 * registers itself with KeepLiveManager, which finishes it when the screen comes back.
 */
public class KeepLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        KeepLiveManager.getInstance().activity = this;
    }

    @Override
    protected void onDestroy() {
        if (KeepLiveManager.getInstance().activity == this) {
            KeepLiveManager.getInstance().activity = null;
        }
        super.onDestroy();
    }
}
