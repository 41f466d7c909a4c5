/*
 * Collects a user's name, email, mobile number and city, posts them to ShopApp.url_registration,
 * and on success stores the returned User_id in the session and the local database. onCreate
 * either jumps to MainActivity when the login session value is "Y", or fills the city spinner,
 * first downloading cities through HTTPCity when ShopApp.db.getCityCount() returns true. The
 * register button validates the form and starts HTTPRegister, which on success starts AppService
 * with Flag "UpdateMaster" and leaves progressDialog showing. mMessageReceiver then updates or
 * closes that shared dialog and opens ProductTour3Activity on a code "1" / "BannerMaster"
 * broadcast.
 */
package com.drarerex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarerex.tour.ProductTour3Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

	private static final String TAG = " RegistrationActivity";
	private EditText edit_Name;
	private EditText edit_Email;
	private EditText edit_Mobile;
	private Spinner spinnerCity;
	private Button buttonRegister;
	/**
	 * Snapshot of the form taken on each register click; HTTPRegister builds its POST body from
	 * these fields.
	 */
	private String str_Name = "";
	private String str_Email = "";
	private String str_Mobile = "";
	private String str_City = "";
	/**
	 * Set when the activity instance is created and used for toasts, resources and receiver
	 * registration.
	 */
	private Context context = this;
	ArrayList<String> listCity = new ArrayList<String>();
	ArrayAdapter<String> cityAdapter;
	/**
	 * Stays null until HTTPRegister.onPreExecute creates it; the receiver and the register task's
	 * failure branches call methods on it.
	 */
	ProgressDialog progressDialog = null;

	File cacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// handles uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.activity_registration);

		// status bar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.black));
		}

		// to get the registration id for GCM
		((ShopApp) getApplication()).getRegistrationGCMID();

		// initialize the components
		initComponents();

		// initialize the components listener
		initComponentListeners();

		// checks for the previous login
		if (ShopApp.get_session(ShopApp.SESSION_LOGIN).equals("Y")) {
			Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		else {
			// gets list of cities from server and binds to the spinner
			if (ShopApp.db.getCityCount()) {

				// Asks for cities updated since a fixed early timestamp; %20 encodes the space
				// between date and time.
				new HTTPCity().execute(ShopApp.url_city + "/?last_update=2000-01-01%2000:00:00");
			}
			else {
				// else it binds to spinner directly from database
				bindComponenetData();
			}
		}
	}

	/**
	 * initializes components
	 */
	private void initComponents() {
		edit_Name = (EditText) findViewById(R.id.edit_Name);
		edit_Email = (EditText) findViewById(R.id.edit_Email);
		edit_Mobile = (EditText) findViewById(R.id.edit_Mobile);

		spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
		buttonRegister = (Button) findViewById(R.id.buttonRegister);

	}

	/**
	 * initializes componenets listener
	 */
	private void initComponentListeners() {
		buttonRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// to get the registration id for GCM
				((ShopApp) getApplication()).getRegistrationGCMID();

				// for name
				if (edit_Name.getText().toString().length() == 0) {
					Toast.makeText(context, "Please enter name", Toast.LENGTH_SHORT).show();
				}
				else {
					str_Name = edit_Name.getText().toString();
					str_Email = edit_Email.getText().toString();
					str_Mobile = edit_Mobile.getText().toString();

					// for cities
					if (spinnerCity.getChildCount() > 0) {
						str_City = spinnerCity.getSelectedItem().toString();

						// Connectivity is checked before format validation, so offline users see
						// only the connection toast.
						if (((ShopApp) getApplication()).isInternetAvailable()) {

							//valid email and empty email check
							if (!ShopApp.isValidMail(str_Email) & str_Email.length() != 0) {
								Toast.makeText(context, "Please enter valid mail", Toast.LENGTH_SHORT).show();
								edit_Email.requestFocus();
							}

							//valid mobile number check
							else if (!ShopApp.isValidMobile(str_Mobile) & str_Mobile.length()!=0) {
								Toast.makeText(context, "Please enter valid mobile number", Toast.LENGTH_SHORT)
										.show();
								edit_Mobile.requestFocus();
							}
							else {
								// The task is created on the UI thread, so its constructor and
								// onPreExecute run here before the network work starts.
								new HTTPRegister().execute();
							}
						}
						else {
							Toast.makeText(context, "Please check your internet connection...Try again",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});

		spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != AdapterView.INVALID_POSITION) {

					// Child 0 is the view showing the current selection; it can be null before
					// layout, hence the check before recolouring it.
					TextView textview = (TextView) spinnerCity.getChildAt(0);

					if (textview != null) {
						// Show selected spinner item
						String str_selected_city = spinnerCity.getSelectedItem().toString();
						textview.setTextColor(context.getResources().getColor(R.color.text_color));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Binds data to spinner component
	 */
	private void bindComponenetData() {
		// Replaces the in-memory list with the database copy on every call.
		listCity = ShopApp.db.getCityList();

		// adds a default city if none exists
		if (listCity.size() == 0) {
			listCity.add("Pune");
			ShopApp.db.insert_city("Pune");
		}

		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listCity);
		spinnerCity.setAdapter(cityAdapter);

		// presets the city if there is latitude longitude and city
		if (!ShopApp.get_session(ShopApp.SESSION_GPS_CITY).equals("")) {
			// indexOf needs an exact, case-sensitive match; an unlisted GPS city gives -1 and the
			// spinner keeps its first entry.
			int itemPosition = listCity.indexOf(ShopApp.get_session(ShopApp.SESSION_GPS_CITY));

			if (itemPosition != -1) {
				spinnerCity.setSelection(itemPosition, true);
				// Repeats the listener's recolouring, since the selected view may already exist
				// here.
				TextView textview = (TextView) spinnerCity.getChildAt(0);
				if (textview != null)
					textview.setTextColor(getResources().getColor(R.color.text_color));
			}
		}
	}

	/**
	 * Downloads data using the url into the string
	 * @param url
	 * @return
	 */
	private String loadFromNetwork(String url) {
		// Returns "" when the download or read throws IOException, because str keeps its initial
		// value and the exception is only logged.
		InputStream stream = null;
		String str = "";

		try {
			stream = downloadUrl(url);
			str = readIt(stream, 500);
		}
		catch (IOException e) {
			Log.i(TAG, "ldFrmNtwrk:" + e.getMessage().toString());
		}
		finally {
			if (stream != null) {
				try {
					stream.close();

				}
				catch (IOException e) {
					Log.i(TAG, "ldFrmstrm:" + e.getMessage().toString());
				}
			}
		}

		return str;
	}

	/**
	 * Gets InputStream
	 * @param urlString
	 * @return
	 */
	private InputStream downloadUrl(String urlString) {
		// Returns null when opening or connecting fails; getInputStream also throws for HTTP error
		// statuses of 400 and above, which lands here too.
		InputStream stream = null;

		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 10 s to read, 15 s to connect.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			stream = conn.getInputStream();
		}
		catch (IOException e) {
			Log.i(TAG, "downloadUrlfinalIOException:" + e.getMessage().toString());
		}
		return stream;
	}

	/**
	 * convert InputStream to String
	 * @param stream
	 * @param len
	 * @return
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
		// Joins all lines with their line terminators removed, e.g. "{\"a\":\n1}" becomes
		// "{\"a\":1}"; a read error mid-stream returns the text read so far. Closing the
		// BufferedReader also closes the underlying stream.
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");

		StringBuilder total = new StringBuilder();
		BufferedReader r = null;
		String line;

		try {
			r = new BufferedReader(new InputStreamReader(stream));
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		}
		catch (IOException e) {
			Log.i(TAG, "brIOException:" + e.getMessage().toString());
		}
		finally {
			if (r != null) {
				try {
					r.close();
				}
				catch (IOException e) {
					Log.i(TAG, "brfinalIOException:" + e.getMessage().toString());
				}
			}
		}
		return new String(total);
	}

	/**
	 * HTTP request to get city
	 *
	 */
	private class HTTPCity extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... url) {
			String result = "";

			try {
				// if connection fetches the information
				result = loadFromNetwork(url[0]);

			}
			catch (Exception e) {
				// if connection problem throws exception
				result = "Connection Error" + e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, result);
			try {
				JSONObject jsonRespObj = new JSONObject(result);

				// ErrorCode "1" is the only value treated as success; any other code binds
				// whatever the database already holds.
				if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {

					JSONArray lObjCityArr = jsonRespObj.getJSONArray("city");
					int arrlen = lObjCityArr.length();

					for (int i = 0; i < arrlen; i++) {
						JSONObject cObj = lObjCityArr.getJSONObject(i);
						String city = cObj.getString("city");

						ShopApp.db.insert_city(city);

					}
				}

				// binds individual items in the component
				bindComponenetData();
			}
			catch (JSONException e) {
				Log.i(TAG, "JSONException:" + e.getMessage().toString());
				Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
				bindComponenetData();
			}
		}
	}

	/**
	 * HTTP request to register
	 * 
	 */
	private class HTTPRegister extends AsyncTask<String, Void, String> {

		/**
		 * Read in the constructor, which runs on the UI thread in the click handler, and used for
		 * the ANDROID_ID lookup in doInBackground.
		 */
		ContentResolver cr;

		HTTPRegister() {
			cr = getContentResolver();
		}

		@Override
		protected void onPreExecute() {
			// Show dialog to wait
			progressDialog = ProgressDialog.show(RegistrationActivity.this, "", "Please wait ! Configuring Jili");
		}

		@Override
		protected String doInBackground(String... url) {
			String result = "";

			try {
				// initialize url to register
				URL bUrl = new URL(ShopApp.url_registration);

				// open connection to make request
				HttpURLConnection conn = (HttpURLConnection) bUrl.openConnection();

				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// builds the POST parameters
				StringBuilder postData = new StringBuilder();
				postData.append(URLEncoder.encode("name", "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(str_Name.toString(), "UTF-8"));
				postData.append("&");
				postData.append(URLEncoder.encode("mobile_no", "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(str_Mobile.toString(), "UTF-8"));
				postData.append("&");
				postData.append(URLEncoder.encode("email_id", "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(str_Email.toString(), "UTF-8"));
				postData.append("&");
				postData.append(URLEncoder.encode("default_city", "UTF-8"));
				postData.append("=");
				// default_city and alternate_city both carry the same selected city.
				postData.append(URLEncoder.encode(str_City, "UTF-8"));
				postData.append("&");
				postData.append(URLEncoder.encode("alternate_city", "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(str_City, "UTF-8"));
				postData.append("&");
				postData.append(URLEncoder.encode("device_id", "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID), "UTF-8"));
				postData.append("&");
				postData.append(URLEncoder.encode("gcm_id", "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(((ShopApp) getApplication()).regid, "UTF-8"));

				// Getting the output stream already opens the connection, so the later connect()
				// call has no further effect.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(String.valueOf(postData));
				writer.flush();
				writer.close();
				os.close();

				// Starts the query
				conn.connect();
				result = readIt(conn.getInputStream(), 500);

			}
			catch (IOException e) {
				Log.i(TAG, "onBackgroundIOExc:" + e.getMessage());

				progressDialog.dismiss();
				// The "Connection Error:" text is not JSON, so onPostExecute takes its
				// JSONException branch.
				result = "Connection Error:" + e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, result);
			try {
				JSONObject jsonRespObj = new JSONObject(result);

				if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {
					// Writes the key "login"; onCreate skips this form when ShopApp.SESSION_LOGIN
					// reads "Y".
					ShopApp.set_session("login", "Y");

					// Values are read again from the widgets rather than from the str_ snapshot
					// taken at click time.
					ShopApp.set_session(ShopApp.SESSION_CITY, spinnerCity.getSelectedItem().toString());
					ShopApp.set_session(ShopApp.SESSION_NAME, edit_Name.getText().toString());
					ShopApp.set_session(ShopApp.SESSION_EMAIL, edit_Email.getText().toString());
					ShopApp.set_session(ShopApp.SESSION_MOBILE, edit_Mobile.getText().toString());
					ShopApp.set_session(ShopApp.SESSION_USER_ID, jsonRespObj.getString("User_id").toString());

					ShopApp.db.insert_user(edit_Name.getText().toString(),
							edit_Email.getText().toString(),
							edit_Mobile.getText().toString(),
							spinnerCity.getSelectedItem().toString(),
							jsonRespObj.getString("User_id").toString());

					// After the user is stored, AppService is started with Flag "UpdateMaster";
					// the activity then waits on mMessageReceiver.
					Intent taskService = new Intent("android.intent.action.SYNC", null, context, AppService.class);
					taskService.putExtra("Flag", "UpdateMaster");
					startService(taskService);

				}
				else {
					progressDialog.dismiss();
					Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e) {
				Log.i(TAG, "JSONException:" + e.getMessage().toString());
				progressDialog.dismiss();
				Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Expects both extras to be present. Trace: code "0" hides the dialog and then, failing the
	 * BannerMaster test, sets its message; code "1" with "BannerMaster" opens the tour; every
	 * other pair only updates the dialog message.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String response_code = intent.getStringExtra("response_code");
			String response_message = intent.getStringExtra("response_message");

			ShopApp.log("CheckSyncUp", "In broadcast receiver of registration activity");
			if (response_code.equals("0")) {
				ShopApp.log("CheckSyncUp", "In if status = 0 of broadcast receiver of registration activity");
				// hide() keeps the dialog instance, so the setMessage call that follows still
				// works on it.
				progressDialog.hide();
			}

			if (response_code.equals("1") && response_message.equals("BannerMaster")) {
				ShopApp.log("CheckSyncUp",
						"In if status = 1 and message = BannerMaster of broadcast receiver of registration activity");

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// finish() drops the registration screen, so back from the tour does not return
				// here.
				Intent i = new Intent(RegistrationActivity.this, ProductTour3Activity.class);
				startActivity(i);
				finish();
			}
			else {
				ShopApp.log("CheckSyncUp", "In else status != 1 of broadcast receiver of registration activity");
				progressDialog.setMessage(response_message);
			}
		}
	};

	/**
	 * when activity is resumed
	 */
	public void onResume() {
		super.onResume();

		ShopApp.log("CheckSyncUp", "In onResume of registration activity");

		((ShopApp) getApplication()).getMyLocation(context);

		// Marks this screen as the current, unpaused one; the receiver's action is derived from
		// the activity name stored here.
		ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "registration");
		ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "N");

		ShopApp.log("CheckSyncUp", "onResume Session activity is " + ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
		// The filter action is the stored value, "registration", so only broadcasts with that
		// action reach mMessageReceiver.
		context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ShopApp.log("CheckSyncUp", "In onDestroy of registration activity");

		// Clears the current-screen markers so other code no longer treats this screen as active.
		ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "");
		ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "");

		ShopApp.log("CheckSyncUp", "onDestroy Session activity is " + ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
		context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
		// unregisterReceiver removes every filter registered for mMessageReceiver, including those
		// added in onResume and on the line above.
		context.unregisterReceiver(mMessageReceiver);
	}

	/**
	 * when activity is paused
	 */
	@Override
	protected void onPause() {
		super.onPause();

		ShopApp.log("CheckSyncUp", "In onPause of registration activity");

		// Keeps the screen name but marks it paused; the receiver stays registered while paused.
		ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "registration");
		ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "Y");

		ShopApp.log("CheckSyncUp", "onPause Session activity is " + ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
	}
}
