/*
 * Each show call adds its own TextView to the activity's content frame, tagged with TAG, and
 * schedules that view's removal after SHOW_MS. dismiss finds notices by the tag rather than by
 * instance. It therefore clears every notice any EnterRoomNotice put on that activity, however
 * many are stacked.
 */
package com.melnotia.maimai.module.chatroom.notice;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A short notice over the room that a user entered. It removes itself after a few seconds;
 * dismiss removes every notice still showing on an activity.
 */
public class EnterRoomNotice {

    private static final long SHOW_MS = 3000;
    private static final String TAG = "EnterRoomNotice";

    private final Activity activity;
    private final RoomUserInfo user;

    private EnterRoomNotice(Activity activity, RoomUserInfo user) {
        this.activity = activity;
        this.user = user;
    }

    public static EnterRoomNotice create(Activity activity, RoomUserInfo user) {
        return new EnterRoomNotice(activity, user);
    }

    public void show() {
        // A finishing activity or a missing user shows nothing.
        if (activity == null || activity.isFinishing() || user == null) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView view = new TextView(activity);
        // The tag is what dismiss later looks for.
        view.setTag(TAG);
        view.setText(activity.getString(R.string.room_user_entered, user.sNickName));
        view.setTextColor(activity.getResources().getColor(R.color.white));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        content.addView(view, params);
        // After 3000 ms each notice removes only its own view and leaves newer notices in place.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(view);
            }
        }, SHOW_MS);
    }

    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Walking from the last child down keeps the indices of the children not yet visited valid
        // while views are removed.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (TAG.equals(child.getTag())) {
                content.removeViewAt(i);
            }
        }
    }
}
