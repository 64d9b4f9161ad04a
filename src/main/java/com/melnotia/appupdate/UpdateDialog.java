/*
 * Hosts an AlertDialog in an activity of its own, so the update offer can be opened from any
 * Context. onCreate reads the checker from UpdateManager and finishes at once if there is none.
 * Its buttons post StatusEvents to EventBus for other code to act on, and any dismissal posts
 * UpdateEvents and finishes the activity.
 */
package com.melnotia.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melnotia.appupdate.event.StatusEvent;
import com.melnotia.appupdate.event.UpdateEvents;

import org.greenrobot.eventbus.EventBus;

import tv.master.common.R;

/**
 * Offers the update found by UpdateManager's checker: update from the store, or download the file
 * directly when the checker allows it; "later" only when the update is not forced. Closing it posts
 * UpdateEvents.
 */
public class UpdateDialog extends Activity {

    public static void show(Context context) {
        Intent intent = new Intent(context, UpdateDialog.class);
        // NEW_TASK lets a non-activity context, such as an application or service context, start
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateChecker checker = UpdateManager.getInstance().getChecker();
        if (checker == null) {
            finish();
            return;
        }
        // With a forced update, back and outside taps do not close the dialog and there is no
        // negative button, so only the update buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_title, checker.newVersionName()))
                .setMessage(checker.updateDesc())
                .setCancelable(!checker.forceUpdate())
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // "Update now" posts STATE_CHECK; the dismissal that follows the tap then
                        // also posts UpdateEvents.
                        EventBus.getDefault().post(new StatusEvent(StatusEvent.STATE_CHECK));
                    }
                });
        if (checker.showOfficeDownload()) {
            builder.setNeutralButton(R.string.download_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    EventBus.getDefault().post(new StatusEvent(StatusEvent.STATE_DOWNLOAD));
                }
            });
        }
        if (!checker.forceUpdate()) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                EventBus.getDefault().post(new UpdateEvents());
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            // The listener is cleared first so that tearing down the activity neither posts
            // UpdateEvents nor calls finish again; only a dismissal of the dialog itself reports
            // the close.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
