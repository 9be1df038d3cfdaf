/*
 * Both static methods have empty bodies, so calling them at any time has no effect.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Stand-in for the ad and remote-content service, which is not part of this app: loading ads and
 * refreshing remote content do nothing.
 */
public final class ContentManager {
    public static void loadAds() {
    }

    public static void refresh() {
    }
}
