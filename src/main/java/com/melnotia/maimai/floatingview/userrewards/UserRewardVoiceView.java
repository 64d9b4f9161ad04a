package com.melnotia.maimai.floatingview.userrewards;

import android.content.Context;

import com.dallevex.keke.R;
import com.melnotia.maimai.floatingview.FloatingMagnetView;

/**
 * The new-user reward magnet shown on the room screen: a gift icon and the time left
 * (R.id.small_time, counted down by NewUserRewardManager). A tap opens the reward dialog.
 */
public class UserRewardVoiceView extends FloatingMagnetView {

    public UserRewardVoiceView(Context context) {
        super(context, null);
        inflate(context, R.layout.float_user_reward_voice, this);
    }
}
