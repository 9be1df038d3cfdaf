/*
 * Always reports the streaming player type, whatever the context holds.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;

public final class PodcastPreferences {
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
