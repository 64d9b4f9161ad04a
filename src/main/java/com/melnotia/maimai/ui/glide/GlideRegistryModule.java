/*
 * Replaces all of Glide's loaders that read GlideUrl models as InputStreams with the one built by
 * UrlLoader.Factory, so Glide's URL fetches go through that loader once this module is registered.
 */
package com.melnotia.maimai.ui.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

public class GlideRegistryModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new UrlLoader.Factory());
    }
}
