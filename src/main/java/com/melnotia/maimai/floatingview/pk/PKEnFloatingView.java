package com.melnotia.maimai.floatingview.pk;

import android.content.Context;

import com.dallevex.keke.R;
import com.melnotia.maimai.floatingview.FloatingMagnetView;

/**
 * The small PK box that floats over a room: both sides' avatars and gift totals, the room type
 * badge and the sparks. PKManager fills it through the view ids of float_pk_small.
 */
public class PKEnFloatingView extends FloatingMagnetView {

    public PKEnFloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.float_pk_small, this);
    }
}
