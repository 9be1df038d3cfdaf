/*
 * Turns a playback position into minutes and seconds for display.
 */
package com.ixlerel.dev529291.app900687;

public final class TimeFormatter {
    /** Milliseconds as m:ss, e.g. 61000 gives 1:01. */
    public static String format(int millis) {
        // Negative positions show as 0:00, and leftover milliseconds are dropped. Minutes are not
        // wrapped into hours, so 3600000 gives 60:00.
        int seconds = Math.max(millis, 0) / 1000;
        // Locale.US keeps the digits ASCII whatever locale the device uses.
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
