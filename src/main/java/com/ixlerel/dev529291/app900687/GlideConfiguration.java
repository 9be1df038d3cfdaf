/*
 * Glide module that makes decoding prefer ARGB_8888 bitmaps in applyOptions and registers no extra
 * components.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Configures Glide to prefer ARGB_8888 decoding.
 */
public class GlideConfiguration implements GlideModule {
    @Override public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so Glide's default components stay in place.
     */
    @Override public void registerComponents(Context context, Glide glide) {
    }
}
