package com.ixlerel.dev529291.app900687;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Configures Glide to prefer ARGB_8888 decoding.
 */
public class GlideConfiguration implements a {
    @Override public final void a(f_2 builder) {
        // Only the decode format is set; the builder's other settings are left as they are.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
