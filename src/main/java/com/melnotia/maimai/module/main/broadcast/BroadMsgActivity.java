/*
 * start opens the activity, adding the new-task flag when the caller is not an activity. onCreate
 * registers a lifecycle callback before it adds the fragment, so the activity finishes as soon as
 * the BroadMsgFragment is destroyed, unless a configuration change is under way. The fragment is
 * added only on a fresh start.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;

/**
 * Opens the broadcast list (BroadMsgFragment) from places that have no fragment manager of their
 * own, such as the broadcast bar and web pages; closes with it.
 */
public class BroadMsgActivity extends BaseActivity {

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BroadMsgActivity.class);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_broad_msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false: only fragments held directly by this manager are watched, not their child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // During a rotation the fragment is destroyed and rebuilt, and finishing then
                // would close the screen.
                if (f instanceof BroadMsgFragment && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        // After a restore the fragment manager brings the fragment back itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            BroadMsgFragment.showBroadMsg(getSupportFragmentManager());
        }
    }
}
