/*
 * Static helpers that give the app's label from the package manager and the theme's primary colour
 * through ThemeUtils.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;

public final class AppInfo {
    /** The app's name. */
    public static String getAppName(Context context, int themeColor) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The primary colour of the app's theme. */
    public static int getThemeColor(Context context) {
        return ThemeUtils.getAttrColor(context, R.attr.colorPrimary);
    }
}
