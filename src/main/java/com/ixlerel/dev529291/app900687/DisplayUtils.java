/*
 * Reads screen facts from a Context's resources.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;
import android.content.res.Configuration;

public final class DisplayUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLargeScreen(Context context) {
        // Masking screenLayout keeps only the size bits, so both LARGE and XLARGE count as large.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
