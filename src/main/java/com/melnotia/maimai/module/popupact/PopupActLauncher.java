/*
 * Shows the popup dialog only when NewDayTracker reports a new activity day. It posts
 * PopupListEvent(null) either straight away or once the dialog is dismissed.
 */
package com.melnotia.maimai.module.popupact;

import android.content.DialogInterface;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.PopupListEvent;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.utils.NewDayTracker;

import java.util.ArrayList;
import java.util.List;

public class PopupActLauncher {
    public static void showPopups(BaseActivity activity, List<PopupActItem> items) {

        boolean isNewActDay = NewDayTracker.isNewDayForAct();

        if (isNewActDay) {
            try {
                // The cast needs items to be an ArrayList. Any throwable in this block, including
                // a ClassCastException, is swallowed: no dialog is shown and no PopupListEvent is
                // posted.
                final PopupActDialog dialog = PopupActDialog.newInstance((ArrayList<PopupActItem>) items);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EventBusHelper.postMessage(new PopupListEvent(null));
                        // The day is marked only on dismissal, so while the dialog has not been
                        // dismissed, the day still counts as new.
                        NewDayTracker.markActDay();
                    }
                });
                dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "PopupActDialog");
            } catch (Throwable t) {

            }
        } else {
            // On a day that is not new, the event is posted at once without showing anything.
            EventBusHelper.postMessage(new PopupListEvent(null));
        }


    }
}
