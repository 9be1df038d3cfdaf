/*
 * Reads colours and resource ids from the current theme and styles, and derives text and inactive
 * colours from a background colour by simple arithmetic on its RGB channels.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

public final class ThemeUtils {
    /** The colour a theme attribute holds. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so an attribute that points to a colour resource yields
        // the final colour value.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** The resource a theme attribute names, 0 when it names none. */
    public static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Without resolving references, an attribute that names a resource yields that resource's
        // id, and a literal value yields its raw data. An attribute the theme lacks yields 0.
        return context.getTheme().resolveAttribute(attr, value, false) ? value.resourceId != 0 ? value.resourceId : value.data : 0;
    }

    /** The background colour a style sets. */
    public static int getStyleBackgroundColor(Context context, int styleResId) {
        // The TypedArray is recycled in finally because these arrays are pooled and must be handed
        // back after use.
        TypedArray values = context.obtainStyledAttributes(styleResId, new int[] {android.R.attr.background});
        try {
            return values.getColor(0, Color.TRANSPARENT);
        } finally {
            values.recycle();
        }
    }

    /** Black on a light colour, white on a dark one. */
    public static int getContrastColor(int color) {
        // Weighted brightness from 0 to 1. Pure red (255,0,0) gives 0.299, so white text is
        // chosen; yellow (255,255,0) gives 0.886, so black text is chosen.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** The active colour faded halfway into the background. */
    public static int getInactiveColor(int background, int active) {
        // Each channel is the integer mean of the two colours, so white over black gives
        // (127,127,127). The result is always fully opaque.
        return Color.rgb((Color.red(background) + Color.red(active)) / 2, (Color.green(background) + Color.green(active)) / 2,
                (Color.blue(background) + Color.blue(active)) / 2);
    }
}
