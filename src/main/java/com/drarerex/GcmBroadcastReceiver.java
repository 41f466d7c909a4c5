package com.drarerex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a push (com.google.android.c2dm.intent.RECEIVE, see the manifest) and hands it, with
 * its extras, to AppService while holding a wake lock; AppService releases it with
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), AppService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
