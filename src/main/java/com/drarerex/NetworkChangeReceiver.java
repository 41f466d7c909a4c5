package com.drarerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a connectivity change that leaves the device online, starts NetService with "net" = "on",
 * which sends what was kept offline and syncs.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (((ShopApp) context.getApplicationContext()).isInternetAvailable()) {
            Intent service = new Intent(context, NetService.class);
            service.putExtra("net", "on");
            context.startService(service);
        }
    }
}
