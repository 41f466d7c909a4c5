/*
 * Started service that reacts to a "net" intent extra. When the user is logged in and the extra is
 * "on", it runs a background sync that posts reviews and wishlist data and fetches the city list,
 * and it also starts AppService with Flag "FirstTime". onBind returns null, so the service is used
 * only through startService.
 */
package com.drarerex;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

public class NetService extends Service {
    private static NotificationManager mNotificationManager;
    public static int NOTIFICATION_ID = 0;
    BroadcastReceiver mReceiver = null;
    Context context = this;



    @Override
    public void onCreate() {
        super.onCreate();


    }


    @Override
    public void onStart(Intent intent, int startid) {
        // A restarted service can receive a null intent, and intents without "net" are ignored.
        if (intent != null && intent.hasExtra("net")) {

            if (ShopApp.get_session("login").equals("Y")) {
                if (intent.getStringExtra("net").equals("on")) {
                    new HTTPWishlist().execute();
                    Intent msgIntent = new Intent("android.intent.action.SYNC", null,
                            context, AppService.class);
                    msgIntent.putExtra("Flag", "FirstTime");
                    startService(msgIntent);
                }
            } else {
                ShopApp.log("Not login");
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("ScreenOnOff", "Service  distroy");
        return null;
    }

    @Override
    public void onDestroy() {

        Log.i("ScreenOnOff", "Service  distroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);

        }
    }


    /**
     * Runs the three server calls in order on a background thread; an exception from any of them
     * is swallowed and skips the calls after it. It has no onPostExecute, so the empty result is
     * discarded.
     */
    private class HTTPWishlist extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String str = "";
            try {
                ShopApp.post_review_data_to_server();
                ShopApp.post_wishlist_data_to_server();
                ShopApp.get_city_list_from_server();
            } catch (Exception e) {
            }
            return str;
        }

    }



}
