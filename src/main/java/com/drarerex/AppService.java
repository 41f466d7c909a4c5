/*
 * Handles push messages delivered to an IntentService one intent at a time on its worker thread,
 * and turns each into either local notifications or a background refresh of the app's master data.
 * onHandleIntent filters by message type and by the "login" session value. sendNotification then
 * branches on the bundle's "Flag" extra: message lists become notifications through
 * generateNotification, while the other flags start one of the AsyncTask inner classes or run
 * HTTPCallsSync inline. The download paths fetch through ShopApp's static helpers and ShopApp.db,
 * set the "service" session value to "Y" while they work and to "N" afterwards, and report
 * progress with updateMyActivity broadcasts. Each posted notification takes its id from a counter
 * kept in the ShopApp session and advances that counter by one.
 */
package com.drarerex;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends IntentService {

	/**
	 * Static, so it is shared by every instance; each method that posts or cancels through it
	 * looks it up from the system first.
	 */
	private static NotificationManager mNotificationManager;
	/**
	 * Starts at 1. generateNotification and generateBigDealsNotification overwrite it with the id
	 * they just posted, so clearNotification cancels the most recent of those, or id 1 if neither
	 * has posted since the class loaded.
	 */
	public static int NOTIFICATION_ID=1;
	/**
	 * The service itself; it is handed to the notification builders and to updateMyActivity,
	 * including from the AsyncTask inner classes.
	 */
	Context context = this;
	/**
	 * title and subtitle start empty and persist across calls. A bundle without "title" or "shop"
	 * therefore reuses the text left by the previous notification this instance built.
	 */
	String title="";
	String subtitle="";
	String message1="";
	String TAG = "AppService-";
	String img_url="";
	
	HashMap<String, String> hm=null;
	Bundle extras = null;
	Bitmap remote_picture = null; 
	
	/**
	 * The name passed to IntentService names the worker thread that onHandleIntent runs on.
	 */
	public AppService() {
		super("SampleGCM");
		 
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The field is reassigned for each intent; sendNotification receives the bundle as a
		// parameter that shadows this field.
		extras = null;
		extras = intent.getExtras();
		// getMessageType classifies the intent from its extras; the branches below compare the
		// result with the GCM type constants.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		Log.d("onHandleIntent","onHandleIntent");
		// An intent with an empty bundle skips all handling and goes straight to completion.
		if (!extras.isEmpty()) { 
			// Send-error and deleted-message types pass a null bundle, so sendNotification returns
			// at once and nothing is posted for them.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.d("sendNotification", "1");
				sendNotification("Send error: " + extras.toString(), null);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.d("sendNotification", "2");
				sendNotification("Deleted messages on server: "
						+ extras.toString(), null);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				if (intent.getExtras() != null) {
					intent.getExtras().getString("message");
				}
				// A message whose "action" extra equals this string only cancels the notification
				// under NOTIFICATION_ID. Any other message is handled as data, but only when the
				// user is logged in.
				if ((intent.getExtras() != null) && ("com.myapps.materialapplication.CLEAR_NOTIFICATION".equals(intent.getExtras().getString("action")))) {
					clearNotification();
				} else {
					// The bundle reaches sendNotification only when the "login" session value is
					// "Y"; otherwise the message is dropped.
					if (ShopApp.get_session("login").equals("Y")) {
						Log.d("sendNotification", "Received");
						sendNotification("Received: ", extras);
					}

				}
			}else{
				// Any other message type takes the same login-gated path as a plain message.
				if (ShopApp.get_session("login").equals("Y")) {
					Log.d("sendNotification", "Received");
					sendNotification("Received: ", extras);
				}
			}
		}
		// Reached for every intent that gets past the extras check, whichever branch ran.
		// AsyncTasks started inside sendNotification may still be running at this point.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Cancels whatever id the static NOTIFICATION_ID holds at this moment.
	 */
	private void clearNotification() {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Dispatches on the "Flag" extra; a bundle without "Flag" does nothing beyond logging its
	 * keys. Flags that start an AsyncTask return immediately, while "SyncData" runs HTTPCallsSync
	 * on this thread before onHandleIntent can finish.
	 */
	private void sendNotification(String msg, Bundle extras) {
		// error and deleted-message types carry no bundle
		if (extras == null) {
			return;
		}
		// Logs every key and value in the bundle. The manager lookup inside the loop runs only
		// when the bundle has at least one key.
		for (String key : extras.keySet()) {
			Log.d("Bundle Debug", key + " = \"" + extras.get(key) + "\"");
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		if(extras.containsKey("Flag")){
		if (extras.get("Flag").equals("Flag")) {
			
			if (extras.containsKey("Flag")) {

				// The json payload is handed to ShopApp first, and the full refresh in HTTPCalls
				// starts only when that update reports true.
				if (ShopApp.update_master_detail(extras.getString("json"))) {
				new HTTPCalls().execute("");	
				}			
				
			}
		} else if(extras.get("Flag").equals("Message_Master")){
			
			// "Message_Master" carries a JSON object whose "ErrorCode" must be "1". Its "Json"
			// array holds one entry per message, each with event_name, message_text, send_to,
			// event_date and event_end_date.
			if (extras.containsKey("json")) {

				// A malformed payload, or an entry missing one of the read fields, throws
				// JSONException, which abandons the remaining entries of the array.
				try {
					JSONObject jsonRespObj = new JSONObject(extras.getString("json"));

					if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {

						JSONArray messageArr = jsonRespObj.getJSONArray("Json");
						int messageCount = messageArr.length();
						
						for (int i = 0; i < messageCount; i++) {
							
							JSONObject messageObj = messageArr.getJSONObject(i);
							String event_name= messageObj.getString("event_name");
						 	String message_text= messageObj.getString("message_text");
						 	 String send_to= messageObj.getString("send_to");
						 	String event_date= messageObj.getString("event_date");
						 	String event_end_date= messageObj.getString("event_end_date");
						
								Bundle extras1 = new Bundle();
								// Looks up the target retailer by send_to. An empty map means the
								// local database has no match, and the targeted branch below is
								// skipped.
								LinkedHashMap<String, String> lhm = ShopApp.db.check_Retailer_to_generate_notification(send_to);
								
								if(lhm.size()>0){
									// Because the bundle carries "id", generateNotification opens
									// the shop detail screen; "valid_till" holds the event's date
									// range as text.
									extras1.putString("title", "Jili - "+event_name);
									extras1.putString("shop", message_text);
									extras1.putString("text", "Hello");
									extras1.putString("valid_till", "Valid from "+event_date+" to "+event_end_date);
									extras1.putString("id", send_to);
									
									String retailer_type = lhm.get("retailer_type");
									Log.i("Notification", "retailer_type get is "+retailer_type);
									// Retailers whose retailer_type is not "I" are notified
									// unconditionally; type "I" retailers are notified only when
									// the user is near them.
									if(!retailer_type.equals("I"))
									{
										Log.i("Notification", "in if of retailer_type"+retailer_type);
										generateNotification(context, "Msg", extras1);
									}
									else{
										String latitude = lhm.get("latitude");
										String longitude = lhm.get("longitude");
										Double DRetailerLat=0.0,DRetailerLong=0.0;
										Double DUserLat=0.0,DUserLong=0.0;
										// A parse failure leaves every coordinate not yet parsed
										// at 0.0. For example, a non-numeric session latitude
										// leaves both user coordinates at 0.0 while the retailer's
										// parsed values stand.
										try {
											DRetailerLat = Double.parseDouble(latitude);
											DRetailerLong = Double.parseDouble(longitude);
											DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
											DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
										} catch (RuntimeException e) {
									}
										double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);
										
									Log.i("Notification", "distance get is "+dist1);
									// The cutoff is 10 in whatever unit ShopApp.get_Distance
									// returns, and a distance of exactly 10 still notifies.
									if( dist1<=10){
										generateNotification(context, "Msg", extras1);
										}
									}
								}
								
								// A message whose send_to is the literal text "null" is posted
								// here without the retailer and distance checks above.
								if(send_to.equals("null")||send_to.equals(null)||send_to.length()<0){
									extras1.putString("title", "Jili - "+event_name);
									extras1.putString("shop", message_text);
									extras1.putString("text", "Hello");
									extras1.putString("valid_till", "Valid from "+event_date+" to "+event_end_date);
									generateNotification(context, "Msg", extras1);
								}
					
							}				
					}
					}				
				 catch (JSONException e) {					
				}
			}			
		} else if(extras.get("Flag").equals("UpdateMaster")){			
			// These flags start background work and return without waiting for it. Each one
			// creates a new task instance, because an AsyncTask instance can execute only once.
			new HTTPUpdateMaster().execute();
		} else if(extras.get("Flag").equals("ChangeCity")){			
			new HTTPChangeCity().execute();
		} else if(extras.get("Flag").equals("FirstTime")){			
			new HTTPFirstTime().execute();
		} else if(extras.get("Flag").equals("getUpdateMaster")){			
			new HTTPMaster().execute();
		} 
		else if(extras.get("Flag").equals("Deals") || extras.get("Flag").equals("CurrentBigDeals")|| extras.get("Flag").equals("MessageMaster")){
			// nothing to do for these flags
		}
		else if(extras.get("Flag").equals("Location")){
			new AsyncLocation().execute();
		}
		else if(extras.get("Flag").equals("SyncData")){
			// Unlike the other refresh flags, "SyncData" runs HTTPCallsSync directly on the worker
			// thread, so handling of this intent blocks until all downloads and notifications
			// finish.
			HTTPCallsSync();
		} 
		}
		
	}
	
	private void imageNotification() {

		int NOTIFICATION_ID=0;
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent piResult = PendingIntent
				.getActivity(
						this,
						(int) Calendar.getInstance().getTimeInMillis(),
						resultIntent, 0);
		
		
		// big picture style
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle
				.bigPicture(BitmapFactory.decodeResource(getResources(), R.drawable.banner2))
				.build();

		// build notification
		// the addAction is optional
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Big picture notification")
				.setContentText("This is test of big picture notification.")
				.setStyle(bigPictureStyle)
				.addAction(R.drawable.ic_launcher, "show activity",
						piResult).addAction(R.drawable.ic_launcher, "Share",
						piResult);

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		
		notificationManager.notify(NOTIFICATION_ID, builder.build());

	}

	private void extendedNotification(Context context) {

		int NOTIFICATION_ID=0;
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent piResult = PendingIntent
				.getActivity(
						this,
						(int) Calendar.getInstance().getTimeInMillis(),
						resultIntent, 0);
		
		
		// add notification
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle("Inbox Notification");
		// Moves events into the expanded layout
		inboxStyle.addLine("Message 1.");
		inboxStyle.addLine("Message 2.");
		inboxStyle.addLine("Message 3.");
		inboxStyle.addLine("Message 4.");
		inboxStyle.addLine("Message 5.");

		inboxStyle.setSummaryText("+2 more");
		
		
		// build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentTitle("Inbox style notification")
				.setContentText("This is test of inbox style notification.")
				.setStyle(inboxStyle)
				.addAction(R.drawable.ic_launcher, "show activity",
						piResult);

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		
		notificationManager.notify(NOTIFICATION_ID, builder.build());

	}
	
	
	private void bigStyleNotification() {
		
		
		Bitmap icon1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.banner1);
		
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText("Lorem Ipsum is simply dummy text of the printing and typesetting industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap into electronic typesetting, remaining essentially unchanged. It was popularised in the 1960s with the release of Letraset sheets containing Lorem Ipsum passages, and more recently with desktop publishing software like Aldus PageMaker including versions of Lorem Ipsum.");
		bigText.setBigContentTitle("Big Text Notification");
		bigText.setSummaryText("By: Author of Lorem ipsum");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Big Text notification")
				.setContentText("This is test of big text style notification.")
				.setLargeIcon(icon1).setStyle(bigText);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int NOTIFICATION_ID = 0;
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Builds and posts one notification from the bundle. A "json" key overrides the title and
	 * subtitle with fixed text and puts the json string in the tapped intent's "message" extra.
	 * Otherwise "title" and "shop" supply the text, and the message parameter is passed through
	 * unchanged.
	 */
	private void generateNotification(Context context, String message,
			Bundle extras) {
		if(extras.containsKey("json")){
			title = "Jili -  Smart way for smart shopping";
		}else{
		if(extras.containsKey("title")){
			title = extras.getString("title");
		}
		}
		
		if(extras.containsKey("json")){
			subtitle = "Sync up completed";
		}else{
		if(extras.containsKey("shop")){
			subtitle = extras.getString("shop");
		}
		}
		
		if(extras.containsKey("json")){
			message = extras.getString("json");
		}

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setContentTitle(title).setAutoCancel(true).setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
		
		
		Intent intent=null;
		// A bundle with "id" opens TempShopDetail for that retailer and sets the session's
		// From_notification value to "Y"; without it, MainActivity opens.
		if(extras.containsKey("id")){
			ShopApp.set_session("From_notification", "Y");
			intent = new Intent(context, TempShopDetail.class).setFlags(
				Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		 
		  intent.putExtra("retailer_id",extras.getString("id"));
		  
		}else{
			intent = new Intent(context, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);		
		}
		
		intent.putExtra("message", message);
		mBuilder.setTicker(subtitle);
		
		// Both branches attach the same BigTextStyle, so the expanded view always shows the full
		// subtitle.
		if(extras.containsKey("valid_till")){
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(subtitle);
			mBuilder.setStyle(bigText);
			
		}else{
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle));
		}
		
		mBuilder.setContentText(subtitle);
		

		// On API 22 and above the transparent color is replaced by red and the notification icon
		// is used; older builds keep the transparent color and use the launcher icon.
		mBuilder.setColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
		    mBuilder.setColor(Color.RED);
		    mBuilder.setSmallIcon(R.drawable.notification);
		} else {
		    mBuilder.setSmallIcon(R.drawable.ic_launcher);
		}
	
		
		
		// The session counter supplies the id and is advanced by one before posting. For example,
		// a stored 7 posts notification 7 with request code 7 and leaves 8 in the session. The id
		// also stays in the static NOTIFICATION_ID for clearNotification.
		NOTIFICATION_ID = ShopApp.get_Intsession(ShopApp.SESSION_NOTIFICATION_ID);
		int next_notification_id=NOTIFICATION_ID+1;
		ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_ID,""+next_notification_id);
		
		// Using the id as the request code keeps each notification's PendingIntent distinct.
		// Otherwise FLAG_UPDATE_CURRENT would overwrite the extras of an earlier matching
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
/**
 * Uses the same id counter and tap targets as generateNotification, with three differences. The
 * message parameter is replaced by the "text" extra, From_notification is reset to empty rather
 * than set to "Y", and BigTextStyle is attached only when "valid_till" is present, so
 * multi-retailer deals show just the plain content text.
 */
private void generateBigDealsNotification(Context context, String message, Bundle extras) {
		
		if(extras.containsKey("title")){
			title = extras.getString("title");
		}		
		if(extras.containsKey("shop")){
			subtitle = extras.getString("shop");
		}
		if(extras.containsKey("text")){
			message = extras.getString("text");
		}
		if(extras.containsKey("img_url")){
			img_url = extras.getString("img_url");
		}
		
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setContentTitle(title).setAutoCancel(true).setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
		
		
		Intent intent=null;
		if(extras.containsKey("id")){
			intent = new Intent(context, TempShopDetail.class).setFlags(
				Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		 
		  intent.putExtra("retailer_id",extras.getString("id"));
		  
		  ShopApp.set_session("From_notification", "");
		  
		  
		}else{
			intent = new Intent(context, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);		
		}
		intent.putExtra("message", message);
		mBuilder.setTicker(subtitle);
		
				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.bigText(subtitle);
				if(extras.containsKey("valid_till")){
				mBuilder.setStyle(bigText);
				}
		
		mBuilder.setContentText(subtitle);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
		    mBuilder.setColor(Color.RED);
		    mBuilder.setSmallIcon(R.drawable.notification);
		} else {
		    mBuilder.setSmallIcon(R.drawable.ic_launcher);
		}
	
		
		
		NOTIFICATION_ID = ShopApp.get_Intsession(ShopApp.SESSION_NOTIFICATION_ID);
		int next_notification_id=NOTIFICATION_ID+1;
		ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_ID,""+next_notification_id);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
	}
	
	
	/**
	 * Sends a global broadcast whose action is the flag string, carrying the code and text as
	 * extras. Callers usually pass the activity name stored under SESSION_ACTIVITY, so a receiver
	 * registered for that name gets it. In this service, "2" goes with a progress message before a
	 * long download and "1" with completion.
	 */
	static void updateMyActivity(Context context, String response_code,
			String response_message, String flag) {

		Intent intent = new Intent(flag);

		// put whatever data you want to send, if any
		intent.putExtra("response_code", response_code);
		intent.putExtra("response_message", response_message);

		// send broadcast
		context.sendBroadcast(intent);
	}
	
	/**
	 * Runs the same update-table refresh and notification pass as HTTPCalls, but synchronously on
	 * the caller's thread. It adds three steps: a deal download first, a progress broadcast after
	 * the retailer master refresh, and a completion broadcast once the loop ends.
	 */
	public void HTTPCallsSync() {
		
		// Pulls deal data from the same fixed timestamp string the other tasks use, before the
		// update table is read.
		ShopApp.get_deal_data_from_server("2000-10-10 00:00:00");
		
		
		ShopApp.set_session("service", "Y");
		Log.i("CallService", "Started");
		hm = new HashMap<String, String>();
		// Each row of the update table names a master table by a string id. The chain calls the
		// matching ShopApp download with that row's update date, and an id not listed does
		// nothing.
		ArrayList<DTOCall> arrCall = ShopApp.db.get_update_table();

		int arrSize = arrCall.size();
		for (int i = 0; i < arrSize; i++) {
			DTOCall dto = arrCall.get(i);

			if (dto.getStr_id().equals("8")) {

				
				
				ShopApp.log("AppService", "RetailerMasterUpdate");
				 ShopApp.get_retailer_master_server_data(dto.getStr_update_date(),"Y");
			
				 // Tells the listening activity that shops and deals are being fetched, right
				 // after the retailer master download returns.
				 AppService.updateMyActivity(this.context,"2", "Fetching Shops & Deals", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
				 
			} else if (dto.getStr_id().equals("1")) {
				ShopApp.log("AppService", "DealMasterUpdate");
				 ShopApp.get_deal_server_data(dto.getStr_update_date());
				 
			} else if (dto.getStr_id().equals("6")) {
				ShopApp.log("AppService", "CurrentBigDealsMasterUpdate");
				 ShopApp.get_current_big_deals_data(dto.getStr_update_date(),"Y");
					
			} else if (dto.getStr_id().equals("2")) {
				ShopApp.log("AppService", "SegmentMasterUpdate");
				 ShopApp.get_segment_server_data(dto.getStr_update_date());
					
			} else if (dto.getStr_id().equals("4")) {
				ShopApp.log("AppService", "BrandMasterUpdate");
				 ShopApp.get_brand_server_data();
					
			} else if (dto.getStr_id().equals("5")) {
				ShopApp.log("AppService", "CitySegmentMasterUpdate");
				 ShopApp.get_city_segment_server_data(dto.getStr_update_date());
					
			} else if (dto.getStr_id().equals("7")) {
				ShopApp.log("AppService", "RetailerBrancdXRefUpdate");
			
			} else if (dto.getStr_id().equals("9")) {
				ShopApp.log("AppService", "RetailerSegmentdXRefUpdate");
				ShopApp.get_retailer_master_server_data(dto.getStr_update_date(),"Y");
						
			}else if (dto.getStr_id().equals("10")) {
				ShopApp.log("AppService", "SubSegmentUpdate");
				ShopApp.get_sub_segment_server_data(dto.getStr_update_date());
						
			} else if (dto.getStr_id().equals("3")) {
				ShopApp.log("AppService", "BannerMasterUpdate");
				ShopApp.get_banner_server_data(dto.getStr_update_date());
			
				 
			}
		}		
		
		AppService.updateMyActivity(this.context,"1", "BannerMaster", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
		
		
		// The notification date is stamped and "service" is reset to "N" before the notification
		// pass, so the pass below runs with that session value already cleared.
		ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_DATE, ShopApp.get_today_date());
		
		ShopApp.get_deal_type_master_server_data();
		ShopApp.get_retailer_deal_type_master_server_data();
		
		ShopApp.set_session("service", "N");

		arrCall.clear();
		// The update table is read again after the downloads only to log its size.
		arrCall = ShopApp.db.get_update_table();
		if (arrCall.size() >= 2) {
			Log.i(TAG, "ArSize" + arrCall.size());
		}
		
		// Deal rows are turned into notifications one retailer at a time. A deal with retailer
		// count "1" gets its detail line and validity text; any other count gets a summary text
		// and no "valid_till", which changes the style chosen in generateBigDealsNotification.
		ArrayList<DTODeals> bigDeals = ShopApp.db.getRetailerDeals();
		
		if(bigDeals.size()>0){
			for(int i=0;i<bigDeals.size();i++){
				DTODeals dtoDeals = bigDeals.get(i);
				Log.i("AppService", "id flag for new deal is "+dtoDeals.getDeal_id());
				Log.i("AppService", "is deleted flag for new deal is "+dtoDeals.getIs_deleted());
				if(dtoDeals.getIs_deleted().equals("N")){
					Bundle extras = new Bundle();
					
					if(dtoDeals.getRetailer_count().equals("1")){
						extras.putString("title", "Jili - "+"Deals at "+dtoDeals.getTextLine1());
					extras.putString("shop", dtoDeals.getTextLine2()+" at "+dtoDeals.getTextLine1());
					extras.putString("text", "Hello");
					extras.putString("img_url", dtoDeals.getImage_url());
					extras.putString("valid_till", dtoDeals.getTextLine3());
					extras.putString("id", dtoDeals.getRetailer_id());
					}
					else{
						extras.putString("title", "Jili - "+"Deals at "+dtoDeals.getTextLine1());
						extras.putString("shop", "Several deals at "+dtoDeals.getTextLine1());
						extras.putString("text", "Hello");
						extras.putString("img_url", dtoDeals.getImage_url());
						extras.putString("id", dtoDeals.getRetailer_id());
					}
					
					// Posted only when the retailer passes the wishlist alert check in the
					// database.
					if(ShopApp.db.getAlertIdforWishlist(dtoDeals.getRetailer_id())){
							generateBigDealsNotification(context, "Msg", extras);
						}
				}
				
				// The status update runs for every row returned, whether it was deleted, notified
				// or skipped.
				ShopApp.db.updateBigDealNotificationStatusRetailerWise(dtoDeals.getRetailer_id());
				
			}
			
			
		}
		
		// Every returned new-retailer row is marked through updateRetailerNotificationStatus by
		// its "id" value, whether deleted or not.
		ArrayList<LinkedHashMap<String, String>> arrayList = ShopApp.db.getLatestRetailerList();
		
		if(arrayList.size()>0){
			for(int i=0;i<arrayList.size();i++){
				LinkedHashMap<String, String> lhm = arrayList.get(i);
				Log.i("AppService", "id flag for new retailer is "+lhm.get("id").toString());
				Log.i("AppService", "is deleted flag for new retailer is "+lhm.get("is_deleted").toString());
				if(lhm.get("is_deleted").equals("N")){
					Bundle extras = new Bundle();
					
					extras.putString("title", "Jili -  Smart way for smart shopping");
					extras.putString("shop", "New shop added "+lhm.get("shop_name").toString());
					extras.putString("text", "Hello");
					extras.putString("id", lhm.get("retailer_id").toString());
					
				}
				
				ShopApp.db.updateRetailerNotificationStatus(lhm.get("id").toString());
				
			}
			
			
		}

	}
	
	/**
	 * Started only after a "Flag" message has updated the master detail. doInBackground walks the
	 * update table like HTTPCallsSync, without the initial deal download or the broadcasts.
	 * onPostExecute runs the deal and new-retailer notification pass once all the downloads have
	 * returned.
	 */
	private class HTTPCalls extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}
		
		
		
		@Override
		protected String doInBackground(String... urls) {

			ShopApp.set_session("service", "Y");
			Log.i("CallService", "Started");
			hm = new HashMap<String, String>();
			ArrayList<DTOCall> arrCall = ShopApp.db.get_update_table();

			int arrSize = arrCall.size();
			for (int i = 0; i < arrSize; i++) {
				DTOCall dto = arrCall.get(i);

				if (dto.getStr_id().equals("8")) {

					ShopApp.log("AppService", "RetailerMasterUpdate");
					ShopApp.get_retailer_master_server_data(dto
							.getStr_update_date(),"Y");

				} else if (dto.getStr_id().equals("1")) {
					ShopApp.log("AppService", "DealMasterUpdate");
					ShopApp.get_deal_server_data(dto
							.getStr_update_date());

				} else if (dto.getStr_id().equals("6")) {
					ShopApp.log("AppService", "CurrentBigDealsMasterUpdate");
					ShopApp.get_current_big_deals_data(
							dto.getStr_update_date(), "Y");

				} else if (dto.getStr_id().equals("2")) {
					ShopApp.log("AppService", "SegmentMasterUpdate");
					ShopApp.get_segment_server_data(dto
							.getStr_update_date());

				} else if (dto.getStr_id().equals("3")) {
					ShopApp.log("AppService", "BannerMasterUpdate");
					ShopApp.get_banner_server_data(dto
							.getStr_update_date());

				} else if (dto.getStr_id().equals("4")) {
					ShopApp.log("AppService", "BrandMasterUpdate");
					ShopApp.get_brand_server_data();

				} else if (dto.getStr_id().equals("5")) {
					ShopApp.log("AppService", "CitySegmentMasterUpdate");
					ShopApp.get_city_segment_server_data(dto
							.getStr_update_date());

				} else if (dto.getStr_id().equals("7")) {
					ShopApp.log("AppService", "RetailerBrancdXRefUpdate");

				} else if (dto.getStr_id().equals("9")) {
					ShopApp.log("AppService", "RetailerSegmentdXRefUpdate");
					ShopApp.get_retailer_master_server_data(
							dto.getStr_update_date(), "Y");

				} else if (dto.getStr_id().equals("10")) {
					ShopApp.log("AppService", "SubSegmentUpdate");
					ShopApp.get_sub_segment_server_data(dto
							.getStr_update_date());

				}
			}
			ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_DATE, ShopApp.get_today_date());
			
			ShopApp.get_deal_type_master_server_data();
			ShopApp.get_retailer_deal_type_master_server_data();
			ShopApp.set_session("service", "N");
			return "res";
		}

		/**
		 * Same notification pass as the tail of HTTPCallsSync, starting only after doInBackground
		 * has finished.
		 */
		@Override
		protected void onPostExecute(String result) {

			ArrayList<DTOCall> arrCall = ShopApp.db.get_update_table();
			if (arrCall.size() >= 2) {
				Log.i(TAG, "ArSize" + arrCall.size());
			}
			
			
			
			
			ArrayList<DTODeals> bigDeals = ShopApp.db.getRetailerDeals();
			
			if(bigDeals.size()>0){
				for(int i=0;i<bigDeals.size();i++){
					DTODeals dtoDeals = bigDeals.get(i);
					Log.i("AppService", "id flag for new deal is "+dtoDeals.getDeal_id());
					Log.i("AppService", "is deleted flag for new deal is "+dtoDeals.getIs_deleted());
					if(dtoDeals.getIs_deleted().equals("N")){
						Bundle extras = new Bundle();
						
						if(dtoDeals.getRetailer_count().equals("1")){
							extras.putString("title", "Jili - "+"Deals at "+dtoDeals.getTextLine1());
						extras.putString("shop", dtoDeals.getTextLine2()+" at "+dtoDeals.getTextLine1());
						extras.putString("text", "Hello");
						extras.putString("img_url", dtoDeals.getImage_url());
						extras.putString("valid_till", dtoDeals.getTextLine3());
						extras.putString("id", dtoDeals.getRetailer_id());
						}
						else{
							extras.putString("title", "Jili - "+"Deals at "+dtoDeals.getTextLine1());
							extras.putString("shop", "Several deals at "+dtoDeals.getTextLine1());
							extras.putString("text", "Hello");
							extras.putString("img_url", dtoDeals.getImage_url());
							extras.putString("id", dtoDeals.getRetailer_id());
						}
						
						if(ShopApp.db.getAlertIdforWishlist(dtoDeals.getRetailer_id())){
								generateBigDealsNotification(context, "Msg", extras);
							}
					}
					
					ShopApp.db.updateBigDealNotificationStatusRetailerWise(dtoDeals.getRetailer_id());
					
				}
				
				
			}
			
			ArrayList<LinkedHashMap<String, String>> arrayList = ShopApp.db.getLatestRetailerList();
			
			if(arrayList.size()>0){
				for(int i=0;i<arrayList.size();i++){
					LinkedHashMap<String, String> lhm = arrayList.get(i);
					Log.i("AppService", "id flag for new retailer is "+lhm.get("id").toString());
					Log.i("AppService", "is deleted flag for new retailer is "+lhm.get("is_deleted").toString());
					if(lhm.get("is_deleted").equals("N")){
						Bundle extras = new Bundle();
						
						extras.putString("title", "Jili -  Smart way for smart shopping");
						extras.putString("shop", "New shop added "+lhm.get("shop_name").toString());
						extras.putString("text", "Hello");
						extras.putString("id", lhm.get("retailer_id").toString());
						
					}
					
					ShopApp.db.updateRetailerNotificationStatus(lhm.get("id").toString());
					
				}
				
				
			}
			
			
		}
	}
	
	/**
	 * Refreshes only the update master, and only when check_table_record_count reports true for
	 * its table.
	 */
	private class HTTPMaster extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			ShopApp.set_session("service", "Y");

			if (ShopApp.db.check_table_record_count("tbl_update_master")) {
				ShopApp.get_update_master_data("2000-10-10 00:00:00");
			}

			ShopApp.set_session("service", "N");

			return "";
		}
	}
	
	/**
	 * doInBackground only logs; the location request itself is made in onPostExecute through the
	 * ShopApp application object.
	 */
	class AsyncLocation extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			ShopApp.log("get_location", "IN");
			ShopApp.log("get_location", "BACGROUND");
			return "";
		}

		@Override
		protected void onPostExecute(String msg) {
			try {
				((ShopApp) getApplication()).getMyLocation(context);
			} catch (Exception ex) {
				// Appending "" turns a null exception message into the text "null" before it is
				// logged.
				ShopApp.log("get_location onPostExecute",ex.getMessage() + "");
			}
		}
	}

	/**
	 * Downloads each master only while its session marker is still empty, and sets the marker to
	 * "Y" when that download reports success. A failed step leaves its marker empty, so the next
	 * "UpdateMaster" message retries just that step. For example, if get_banner_server_data
	 * returns false, SESSION_BANNER stays empty, while the markers already set keep later runs
	 * from repeating the other downloads.
	 */
	private class HTTPUpdateMaster extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			ShopApp.set_session("service", "Y");

			// One variable is reused for every step's result; each step tests only the value it
			// has just assigned.
			boolean flag = false;

			if (ShopApp.db.check_table_record_count("tbl_update_master")) {
				ShopApp.get_update_master_data("2000-10-10 00:00:00");
			}

			// City segments need both conditions: the segment or sub-segment table check reports
			// true, and the marker is still empty.
			if ((ShopApp.db.check_table_record_count("tbl_segment") || ShopApp.db
					.check_table_record_count("tbl_sub_segment"))
					&& ShopApp.get_session(ShopApp.SESSION_CITY_SEGMENT)
							.equals("")) {
				flag = ShopApp
						.get_city_segment_server_data("2000-10-10 00:00:00");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_CITY_SEGMENT, "Y");

				}
			}

			// The progress broadcast goes out only when deals have not been loaded yet, just
			// before that download.
			if (ShopApp.get_session(ShopApp.SESSION_DEALS).equals("")) {
				
				AppService.updateMyActivity(context,"2", "Fetching Shops & Deals", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
				
				flag = ShopApp.get_current_big_deals_data(
						"2000-10-10 00:00:00", "N");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_DEALS, "Y");

				}
			}

			if ((ShopApp.db.check_table_record_count("tbl_retailer_segment") || ShopApp.db
					.check_table_record_count("tbl_retailer"))
					&& ShopApp.get_session(ShopApp.SESSION_RETAILER_MASTER)
							.equals("")) {
				flag = ShopApp.get_retailer_master_server_data(
						"2000-10-10 00:00:00", "N");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_RETAILER_MASTER, "Y");
				}
			}

			if ((ShopApp.db.check_table_record_count("tbl_banner"))
					&& ShopApp.get_session(ShopApp.SESSION_BANNER).equals("")) {
				flag = ShopApp.get_banner_server_data("2000-10-10 00:00:00");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_BANNER, "Y");

				}
			}

			if (ShopApp.get_session(ShopApp.SESSION_DEAL_TYPE).equals("")) {
				flag = ShopApp.get_deal_type_master_server_data();
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE, "Y");

				}
			}

			if (ShopApp.get_session(ShopApp.SESSION_DEAL_TYPE_MASTER).equals(
					"")) {
				flag = ShopApp.get_retailer_deal_type_master_server_data();
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE_MASTER, "Y");
				}
			}

			// The completion broadcast and the notification date are set regardless of what the
			// individual steps returned.
			AppService.updateMyActivity(context,"1", "BannerMaster", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
			
			ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_DATE, ShopApp.get_today_date());
			
			ShopApp.set_session("service", "N");

			return "";
		}
	}

	/**
	 * Reloads banners, segments, deals and retailers without consulting any session marker; each
	 * download is gated only by its table check.
	 */
	private class HTTPChangeCity extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			ShopApp.set_session("service", "Y");

			if (ShopApp.db.check_table_record_count("tbl_update_master")) {
				ShopApp.get_update_master_data("2000-10-10 00:00:00");
			}
			if (ShopApp.db.check_table_record_count("tbl_banner")) {
				ShopApp.get_banner_server_data("2000-10-10 00:00:00");
			}

			if (ShopApp.db.check_table_record_count("tbl_segment")
					|| ShopApp.db.check_table_record_count("tbl_sub_segment")) {
				ShopApp
						.get_city_segment_server_data("2000-10-10 00:00:00");
			}
			if (ShopApp.db.check_table_record_count("tbl_top_deals")) {
				ShopApp.get_current_big_deals_data(
						"2000-10-10 00:00:00", "N");
			}

			ShopApp.log("CurrentActivity", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
			// The activity is told the change is done before the deal type and retailer downloads
			// run, so those downloads finish after the broadcast.
			AppService.updateMyActivity(context,"1", "ChangeCity", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
			
			ShopApp.get_deal_type_master_server_data();
			
			
			if (ShopApp.db.check_table_record_count("tbl_retailer_segment")
					|| ShopApp.db.check_table_record_count("tbl_retailer")) {
				ShopApp.get_retailer_master_server_data(
						"2000-10-10 00:00:00", "N");
			}

			ShopApp.get_retailer_deal_type_master_server_data();
			ShopApp.set_session("service", "N");
			return "";
		}
	}

	/**
	 * First-run download. It follows the same marker rules as HTTPUpdateMaster but skips the table-count
	 * gates.
	 */
	private class HTTPFirstTime extends AsyncTask<String, Void, String> {
		
		
		/**
		 * Runs the marker-gated steps in its own order, fetching banners and deal types before the
		 * retailer master, and sends no final broadcast.
		 */
		@Override
		protected String doInBackground(String... urls) {
			
			ShopApp.set_session("service", "Y");
			boolean flag = false;
			if (ShopApp.get_session(ShopApp.SESSION_CITY_SEGMENT).equals("")) {
				flag = ShopApp
						.get_city_segment_server_data("2000-10-10 00:00:00");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_CITY_SEGMENT, "Y");
				
					// This broadcast goes to the fixed action "registration" rather than to the
					// session's activity name. It is sent only when the city segment download
					// succeeds, before the remaining downloads run.
					AppService.updateMyActivity(context,"1", "BannerMaster", "registration");
				
				}
			}

			if (ShopApp.get_session(ShopApp.SESSION_DEALS).equals("")) {
				flag = ShopApp.get_current_big_deals_data(
						"2000-10-10 00:00:00", "N");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_DEALS, "Y");
				}
			}
			if (ShopApp.get_session(ShopApp.SESSION_BANNER).equals("")) {
				flag = ShopApp.get_banner_server_data("2000-10-10 00:00:00");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_BANNER, "Y");
				}
			}
			if (ShopApp.get_session(ShopApp.SESSION_DEAL_TYPE).equals("")) {
				flag = ShopApp.get_deal_type_master_server_data();

				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE, "Y");
				}
			}
			if (ShopApp.get_session(ShopApp.SESSION_RETAILER_MASTER).equals("")) {
				flag = ShopApp.get_retailer_master_server_data(
						"2000-10-10 00:00:00", "N");
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_RETAILER_MASTER, "Y");
				}
			}
			if (ShopApp.get_session(ShopApp.SESSION_DEAL_TYPE_MASTER).equals(
					"")) {
				flag = ShopApp.get_retailer_deal_type_master_server_data();
				if (flag) {
					ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE_MASTER, "Y");
				}
			}
			ShopApp.set_session("service", "N");
			return "";
		}
	}

	

}
