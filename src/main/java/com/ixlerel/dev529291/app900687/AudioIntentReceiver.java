/*
 * Broadcast receiver whose onReceive ignores every intent it is delivered.
 */
package com.ixlerel.dev529291.app900687;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
