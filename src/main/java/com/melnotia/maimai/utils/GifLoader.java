package com.melnotia.maimai.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.melnotia.maimai.ui.glide.holder.AnimationDrawableHolder;

/**
 * Loads an animated image (a GIF) as its frames, which the target plays once it shows them.
 */
public class GifLoader {

    public static void load(Context context, String url, CustomTarget<AnimationDrawableHolder> target) {
        Glide.with(context).as(AnimationDrawableHolder.class).load(url).into(target);
    }
}
