/*
 * Answers both cache settings with fixed values; no stored preference is read.
 */
package com.ixlerel.dev529291.app900687;

/**
 * The audio cache settings: caching on, auto-download off.
 */
public final class CachePreferences {
    public static boolean isCachingEnabled() {
        return true;
    }

    public static boolean isAutoDownloadEnabled() {
        return false;
    }
}
