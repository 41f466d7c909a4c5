/*
 * Launch screen that prepares stored state and then sends the user on. It opens the database,
 * refreshes deal-table timestamps when their flags are "N", clears saved sort and filter values
 * and requests GCM registration. A logged-in user with internet sees a progress dialog while
 * AppService syncs, and the receiver registered in onResume waits for the service's broadcast
 * before opening MainActivity. Without internet, MainActivity opens at once. A user who is not
 * logged in waits on a timer thread, which a touch or back press can cut short, and then goes to
 * RegistrationActivity.
 */
package com.drarerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Splash extends Activity {

    /**
     * Shared between the UI thread, which clears it on touch or back, and the timer thread, which
     * polls it; volatile makes each write visible to the poll.
     */
    volatile boolean active = true;
    /**
     * Timer length in milliseconds, counted in 100 ms steps, so it takes at most ten sleeps.
     */
    final int splashTime = 1000;
    Context context = this;
    ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        // Requests a writable database before the deal-table updates below use it.
        ShopApp.db.getWritableDatabase();

        //If the deal type flag is "N", update the last-update time of the deal tables
        if(ShopApp.get_session(ShopApp.SESSION_DEAL_TYPE_MASTER_DEAL_TYPE_ID).equalsIgnoreCase("N")){
            ShopApp.db.updateDealMasterLastUpdate();
        }

        if(ShopApp.get_session(ShopApp.SESSION_BIG_DEALS_DEAL_TYPE_ID).equalsIgnoreCase("N")){
            ShopApp.db.updateTopDealsLastUpdate();
        }

        // Empties the stored sort, area and deal-type choices so each launch starts with no
        // earlier selection.
        ShopApp.set_session(ShopApp.SESSION_SORT_MAIN,"");
        ShopApp.set_session("main_area","");
        ShopApp.set_session("main_dealTypes","");
        ShopApp.set_session("from_Filter_Main","");
        ShopApp.set_session("sort_deals","");
        ShopApp.set_session("Previous_Deals_Main","");
        ShopApp.set_session("Previous_Area_Main","");
        ShopApp.set_session("Deals_Main","");
        ShopApp.set_session("Area_Main","");

        // Status bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        //Register for GCM
        ((ShopApp) Splash.this.getApplication()).getRegistrationGCMID();

        if(ShopApp.get_session("login").equals("Y")){
            ShopApp.log("CheckSyncUp","Splash SESSION_NOTIFICATION_DATE is "+ShopApp.get_session(ShopApp.SESSION_NOTIFICATION_DATE));
            
            Boolean isInternetPresent = ((ShopApp) Splash.this.getApplication()).isInternetAvailable(); // true or false

            if(isInternetPresent){
                // The receiver in onResume filters on this stored value, so it is set to "splash"
                // before the sync starts.
                ShopApp.set_session(ShopApp.SESSION_ACTIVITY,"splash");
                progressDialog = ProgressDialog.show(Splash.this, "", "Fetching Shops & Deals");
                ShopApp.log("start","service");
                Intent it = new Intent("android.intent.action.SYNC",null,context,AppService.class);
                it.putExtra("Flag","SyncData");
                startService(it);
            }else{
                Toast.makeText(context, "Please enable internet connection to sync data", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Splash.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }else{
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    // Counts only time spent while active; for example, ten 100 ms sleeps reach
                    // 1000 and end the loop. Once active is false, the loop exits after the
                    // current sleep.
                    int waited = 0;
                    try {
                        while(active && (waited < splashTime)) {
                            sleep(100);
                            if(active) {
                                waited += 100;
                            }
                        }
                    } catch(InterruptedException e) {
                        return;
                    } finally {
                        ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_ID,"1");
                        Intent intent = new Intent(Splash.this, RegistrationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };
            splashTread.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ends the splash wait early; the touch event is consumed.
        active = false;
        return true;
    }

    @Override
    public void onBackPressed(){
        // Does not call super, so back never closes the screen directly; it only ends the timer
        // wait early.
        active=false;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String responseCode = intent.getStringExtra("response_code");
            String responseMessage = intent.getStringExtra("response_message");

            ShopApp.log("CheckSyncUp", "In broadcast receiver of Splash activity");

            if(responseCode.equals("0")){
                ShopApp.log("CheckSyncUp","In if status = 0 of broadcast receiver of Splash activity");
                progressDialog.dismiss();
                startActivity(new Intent(Splash.this, MainActivity.class));
                finish();
            }

            // A code of "1" with message "BannerMaster" also ends the sync wait, with the dismiss
            // guarded by isShowing; any other pair puts the message in the dialog's text.
            if(responseCode.equals("1") && responseMessage.equals("BannerMaster")){
                ShopApp.log("CheckSyncUp", "In if status = 1 and message = BannerMaster of broadcast receiver of splash activity");

                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                Intent intent1 = new Intent(Splash.this, MainActivity.class);
                startActivity(intent1);
                finish();
            }else{
                ShopApp.log("CheckSyncUp", "In else status != 1 of broadcast receiver of splash activity");
                progressDialog.setMessage(responseMessage);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        ShopApp.log("CheckSyncUp", "In onResume of Splash activity");
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "N");
        ShopApp.log("CheckSyncUp", "onResume Session activity is "+ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
        // Listens for broadcasts whose action equals the stored activity name; on the sync path
        // that name is "splash".
        context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShopApp.log("CheckSyncUp", "In onDestroy of Splash activity");
        // Clears the stored activity only if this screen still owns it, so a value set by a later
        // screen is kept.
        if (ShopApp.get_session(ShopApp.SESSION_ACTIVITY).equalsIgnoreCase("splash"))
            ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "");
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "");
        ShopApp.log("CheckSyncUp", "onResume Session activity is " + ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
        context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
        context.unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShopApp.log("CheckSyncUp", "In onPause of Splash activity");
        // Marks the app as paused; onResume sets it back to "N".
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "Y");
        ShopApp.log("CheckSyncUp", "onResume Session activity is " + ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
    }

}
