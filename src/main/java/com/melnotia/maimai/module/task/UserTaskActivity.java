/*
 * Hosts a UserTaskFragment full-screen in task_activity_container, opening on the tab passed to
 * start. On a fresh start it builds the fragment with setShowsDialog(false), so it is laid out as
 * an ordinary fragment, not as a dialog. After recreation it reuses the fragment found under TAG.
 */
package com.melnotia.maimai.module.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.ActivityUtils;

public class UserTaskActivity extends BaseActivity {

    private static final String TAG = "UserTaskActivity";
    private static final String TAB_EXTRA = "tab";

    public static void start(Context context, int taskType) {
        Intent intent = new Intent(context, UserTaskActivity.class);
        intent.putExtra(TAB_EXTRA, taskType);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        ActivityUtils.slideInFromRight(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to tab 0 when the intent carries no tab extra.
        int tab = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(TAB_EXTRA)) {
            tab = getIntent().getExtras().getInt(TAB_EXTRA);
        }

        UserTaskFragment fragment = null;
        Fragment fragmentInstance;
        // A restored fragment is reused. If none is found under TAG, the else branch builds a new
        // one. If the one found is another type, fragment stays null and nothing is committed.
        if (savedInstanceState != null && (fragmentInstance = getSupportFragmentManager().findFragmentByTag(TAG)) != null) {
            if (fragmentInstance instanceof UserTaskFragment) {
                fragment = ((UserTaskFragment) fragmentInstance);
            }
        } else {
            fragment = UserTaskFragment.factory.newInstance(tab);
            fragment.setShowsDialog(false);
        }

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added with TAG so that the lookup above finds it after recreation.
            transaction.replace(R.id.task_activity_container, fragment, TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_task;
    }

    @Override
    public boolean useImmersionMode() {
        // Sets a white status bar with dark icons, and returns false.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtils.setLightStatusBar(this, true);
        return false;
    }
}
