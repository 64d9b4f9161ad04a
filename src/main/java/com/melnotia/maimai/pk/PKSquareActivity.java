/*
 * A screen hosting the PK square. open starts it with a tab index, and onCreate places a
 * PKSquareHomeFragment that receives the same tab. Posting a Close event through EventBus finishes
 * it, and so does starting it with the "close" extra set.
 */
package com.melnotia.maimai.pk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.StatusBarUtils;

import org.greenrobot.eventbus.Subscribe;

public class PKSquareActivity extends BaseActivity {


    /**
     * Tab index taken from the intent, or 0 when it is absent.
     */
    int tab = 0;

    /**
     * Empty marker type; its delivery is the close signal.
     */
    public static class Close {

    }

    public static void open(Activity activity, int tab) {
        Intent intent = new Intent(activity, PKSquareActivity.class);
        intent.putExtra("tab", tab);
        activity.startActivity(intent);
    }

    /**
     * Finishes the activity whenever a Close event is delivered to this subscriber.
     */
    @Subscribe
    public void close(Close v) {
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pk_square;
    }

    @Override
    public boolean useImmersionMode() {
        // Colors the status bar here, then returns false.
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.dark_purple), findViewById(R.id.root));
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        boolean close = getIntent().getBooleanExtra("close", false);
        // finish only schedules the close, so the fragment below is still added during this call.
        if (close) {
            finish();
        }

        tab = getIntent().getIntExtra("tab", 0);
        PKSquareHomeFragment fragment = new PKSquareHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        fragment.setArguments(bundle);
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Tagged so the fragment can be found again by name; commitAllowingStateLoss avoids an
        // exception if state has already been saved.
        trx.replace(R.id.fragment_container, fragment, "PKSquareHomeFragment");
        trx.commitAllowingStateLoss();

    }


}
