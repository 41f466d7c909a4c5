/*
 * Shows the stored user profile in editable fields with a city spinner, and posts edits to the
 * registration endpoint. onCreate styles the window and wires the back icon, then initComponents
 * loads the saved details from ShopApp.db and fills the spinner, and initComponentListeners
 * attaches the click and selection handlers. The register button validates input, copies the
 * fields into the str_ fields and starts HTTPRegister, whose background step reads those fields.
 * On ErrorCode "1", its onPostExecute writes the local record and session values and returns to
 * MainActivity. HTTPCity downloads a city list into the database and rebinds the spinner through
 * the shared listCity and cityAdapter fields.
 */
package com.drarerex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Activity extends AppCompatActivity {

    /**
     * Both tasks log under this tag, and its leading space is part of the tag text.
     */
    private static final String TAG = " Profile_Activity";
    private EditText edit_Name, edit_Email, edit_Mobile;
    private Button buttonRegister;
    /**
     * The str_ fields are taken from the widgets on the register click on the main thread and read
     * later by HTTPRegister.doInBackground on a worker thread, so the request sends the values as
     * they were at the click.
     */
    private String str_Name = "";
    private String str_Email = "";
    private String str_Mobile = "";

    private String str_City = "";
    /**
     * The field initializer runs when the instance is constructed, so context always refers to
     * this activity.
     */
    private Context context = Profile_Activity.this;
    private Toolbar mToolbar;
    private Spinner spinnerCity;
    ImageView menuBackIcon;
    ArrayList<String> listCity = new ArrayList<String>();
    ArrayAdapter<String> cityAdapter;

    /**
     * userDetails holds the map from ShopApp.db.getUserDetails; city keeps the saved city so the
     * spinner can preselect it and onPostExecute can tell whether a different city was chosen.
     */
    LinkedHashMap<String, String> userDetails = null;
    String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_);

        // Status bar colouring runs only on API 22 and up. setStatusBarColor takes effect only
        // when the window draws system bar backgrounds and is not translucent, hence the two flag
        // changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // The toolbar is hidden but still installed as the support action bar; the visible back
        // control is menuBackIcon.
        mToolbar.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);

        menuBackIcon = (ImageView) findViewById(R.id.menuBackIcon);
        menuBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity and finishes this activity, so this screen is removed rather
                // than kept beneath it.
                Intent mainIntent = new Intent(Profile_Activity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });


        // Order matters: initComponents assigns spinnerCity and buttonRegister, which
        // initComponentListeners then attaches handlers to.
        initComponents();
        initComponentListeners();
    }

    private void initComponents() {
        // Get references to UI widgets
        edit_Name = (EditText) findViewById(R.id.edit_Name1);
        edit_Email = (EditText) findViewById(R.id.edit_Email1);
        edit_Mobile = (EditText) findViewById(R.id.edit_Mobile1);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity1);
        buttonRegister = (Button) findViewById(R.id.buttonRegister1);

        // get the saved user details
        userDetails = ShopApp.db.getUserDetails();
        Log.i("com.myapps.material", " Value of lhm getting from getUserDetails " + userDetails);
        // Expects getUserDetails to return a map with name, email_id and mobile_no set; a null map
        // or a missing key throws a NullPointerException at get or toString.
        String name = userDetails.get("name");
        String email = userDetails.get("email_id");
        String mobile = userDetails.get("mobile_no");
        // Stored in the field rather than a local because the spinner binding and the post-update
        // change check both compare against it.
        city = userDetails.get("city");
        edit_Name.setText(name.toString());
        edit_Email.setText(email.toString());
        edit_Mobile.setText(mobile.toString());
        spinnerCity.setSelected(true);
        // Must follow the assignment of city, since the binding uses indexOf(city) to choose the
        // starting position.
        bindComponenetData();

    }

    /**
     * Same binding as bindComponenetData except for the platform activity_list_item row layout.
     */
    private void bindComponent() {
        listCity = ShopApp.db.getCityList();
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.activity_list_item, listCity);
        spinnerCity.setAdapter(cityAdapter);
        int pos = listCity.indexOf(city);
        if (pos != -1) {
            spinnerCity.setSelection(pos, true);
            TextView selectedView = (TextView) spinnerCity.getChildAt(0);  //0 for the selected item view of the spinner
            // set text color
            if (selectedView != null)
                selectedView.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    private void initComponentListeners() {

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Handle Register button click event: validate input and send the profile update.*/
                if (edit_Name.getText().toString().length() == 0) {
                    Toast.makeText(context, "Please enter name", Toast.LENGTH_SHORT).show();
                } else {
                    str_Name = edit_Name.getText().toString();
                    str_Email = edit_Email.getText().toString();
                    str_Mobile = edit_Mobile.getText().toString();
                    // getSelectedItem returns null when the city adapter is empty, so this line
                    // requires at least one city in the list.
                    str_City = spinnerCity.getSelectedItem().toString();
                    // Connectivity is checked before the format checks, so with no connection only
                    // the connection message appears, even for a malformed email.
                    if (((ShopApp) getApplication()).isInternetAvailable()) {
                        // Email and mobile are optional: a check rejects a value only when it is
                        // non-empty and fails validation, because both operands of & must be true.
                        // An empty email with an empty or valid mobile goes straight to the
                        // request.
                        if (!ShopApp.isValidMail(str_Email) & str_Email.length() != 0) {
                            Toast.makeText(context, "Please enter valid mail", Toast.LENGTH_SHORT).show();
                            edit_Email.requestFocus();
                        } else if (!ShopApp.isValidMobile(str_Mobile) & str_Mobile.length() != 0) {
                            Toast.makeText(context, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                            edit_Mobile.requestFocus();
                        } else {

                            (new HTTPRegister()).execute();

                        }
                    } else {
                        Toast.makeText(context, "Please check your internet connection...Try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The handler only recolours the selected view; the chosen city is read again from
                // the spinner on the register click.
                if (position != AdapterView.INVALID_POSITION) {
                    String locationName = spinnerCity.getSelectedItem().toString();
                    TextView selectedView = (TextView) spinnerCity.getChildAt(0);  //0 for the selected item view of the spinner
                    // set text color
                    if (selectedView != null)
                        selectedView.setTextColor(getResources().getColor(R.color.text_color));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Reloads the list from the database on every call and replaces both listCity and cityAdapter,
     * so HTTPCity can call it after inserting rows to show them. Example: list [A, B, C] with
     * saved city B gives pos 1 and the spinner shows B; a saved city Z gives -1, so the spinner
     * stays on A and no colour is set here.
     */
    private void bindComponenetData() {
        // set city spinner for selection
        listCity = ShopApp.db.getCityList();
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listCity);
        spinnerCity.setAdapter(cityAdapter);
        int pos = listCity.indexOf(city);
        if (pos != -1) {
            spinnerCity.setSelection(pos, true);
            // A spinner's child 0 is the view showing the current item, but it is null before the
            // spinner has been laid out, hence the null check.
            TextView selectedView = (TextView) spinnerCity.getChildAt(0);  //0 for the selected item view of the spinner
            // set text color
            if (selectedView != null)
                selectedView.setTextColor(getResources().getColor(R.color.text_color));
        }
    }


    /**
     * Opens a GET connection and reads the whole body. The finally block closes the stream even if
     * reading fails, while an IOException from connecting propagates to the caller.
     */
    private String loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        String str = "";
        try {
            stream = downloadUrl(urlString);
            str = readIt(stream, 500);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }

    private InputStream downloadUrl(String urlString) throws IOException {
        java.net.URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Read timeout is 10 s and connect timeout 15 s; exceeding either throws
        // SocketTimeoutException, an IOException, which the tasks turn into "Connection Error"
        // text.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        // For HTTP error statuses, HttpURLConnection.getInputStream throws an IOException instead
        // of returning a stream.
        return conn.getInputStream();
    }

    /**
     * Reads lines until end of stream and appends them without separators, e.g. "{\"a\":" and "1}"
     * become "{\"a\":1}", which still parses as JSON. A read error is printed and the text read so
     * far is returned. Closing br also closes the given stream.
     */
    private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            String line;
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return new String(sb);
    }

    /**
     * Posts the profile as a form-encoded body and handles the JSON reply on the main thread.
     */
    private class HTTPRegister extends AsyncTask<String, Void, String> {
        /**
         * Initialized when the task object is created on the main thread, then used in the
         * background to read the device's ANDROID_ID.
         */
        ContentResolver cr = getContentResolver();

        @Override
        protected String doInBackground(String... urls) {
            String resp = "";

            try {
                java.net.URL url = new URL(ShopApp.url_registration);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Example: name "Ann Lee", mobile "98", empty email and city "X" give
                // "name=Ann+Lee&mobile_no=98&email_id=&default_city=X&alternate_city=X&device_id=...&gcm_id=...".
                // URLEncoder turns a space into + and an & inside a value into %26, so no value
                // can split the pairs.
                StringBuilder sb = new StringBuilder();
                sb.append(URLEncoder.encode("name", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(str_Name.toString(), "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("mobile_no", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(str_Mobile.toString(), "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("email_id", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(str_Email.toString(), "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("default_city", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(str_City, "UTF-8"));
                sb.append("&");
                // The same selected city is sent as both default_city and alternate_city.
                sb.append(URLEncoder.encode("alternate_city", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(str_City, "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("device_id", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(Settings.Secure.getString(cr,
                        Settings.Secure.ANDROID_ID), "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("gcm_id", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(((ShopApp) getApplication()).regid, "UTF-8"));

                // getOutputStream opens the connection itself, and the body is flushed and closed
                // before the response stream is read.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(String.valueOf(sb));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                resp = readIt(conn.getInputStream(), 500);
            } catch (IOException e) {
                // This text is not JSON, so onPostExecute fails to parse it and shows the
                // "Connection problem" toast.
                resp = "Connection Error" + e.getMessage();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i(TAG, result);

            // Convert String to json object
            JSONObject jsonRespObj;
            try {
                jsonRespObj = new JSONObject(result);
                String errorCode = jsonRespObj.getString("ErrorCode").toString();
                // Only the string "1" counts as success; any other value leaves the screen open
                // with no message, and a missing ErrorCode key throws JSONException, which leads
                // to the "Connection problem" toast.
                if (errorCode.equals("1")) {

                    // Reads the widgets again rather than the str_ fields, so any edits made while
                    // the request ran are what get stored locally, together with the User_id from
                    // the reply.
                    ShopApp.db.update_user(edit_Name.getText().toString(),
                            edit_Email.getText().toString(), edit_Mobile.getText().toString(),
                            spinnerCity.getSelectedItem().toString(), jsonRespObj.getString("User_id").toString()
                    );
                    Toast.makeText(Profile_Activity.this, "Profile Updated Successfully.", Toast.LENGTH_SHORT).show();
                    ShopApp.set_session(ShopApp.SESSION_NAME, edit_Name.getText().toString());
                    ShopApp.set_session(ShopApp.SESSION_EMAIL, edit_Email.getText().toString());
                    ShopApp.set_session(ShopApp.SESSION_MOBILE, edit_Mobile.getText().toString());
                    // A changed city becomes the session city and its data is fetched.
                    if (!city.equals(spinnerCity.getSelectedItem().toString())) {
                        ShopApp.set_session(ShopApp.SESSION_CITY, spinnerCity.getSelectedItem().toString());
                        // The service gets the action android.intent.action.SYNC and the extra
                        // Flag=ChangeCity. Because the comparison is against the city loaded at
                        // start, choosing the same city again starts nothing.
                        startService(new Intent("android.intent.action.SYNC", null, Profile_Activity.this, AppService.class).putExtra("Flag", "ChangeCity"));
                    }

                    Intent mainIntent = new Intent(Profile_Activity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();

                }

            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
                Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The caller passes the URL as the first argument, so at least one is required. A reply such
     * as {"ErrorCode":"1","city":[{"city":"A"},{"city":"B"}]} inserts A then B through
     * insert_city, then rebinds the spinner.
     */
    private class HTTPCity extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String resp = "";

            try {
                resp = loadFromNetwork(urls[0]);
            } catch (IOException e) {
                resp = "Connection Error" + e.getMessage();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i(TAG, result);

            // Convert String to json object
            JSONObject jsonRespObj;
            try {
                jsonRespObj = new JSONObject(result);
                String errorCode = jsonRespObj.getString("ErrorCode").toString();
                if (errorCode.equals("1")) {
                    JSONArray cityArr = jsonRespObj.getJSONArray("city");
                    int totalLength = cityArr.length();

                    for (int i = 0; i < totalLength; i++) {
                        JSONObject cityObj = cityArr.getJSONObject(i);
                        String City = cityObj.getString("city");
                        ShopApp.db.insert_city(City);
                    }

                    bindComponenetData();

                }

            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
                Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does the same as the back icon: it opens MainActivity and finishes this
        // screen instead of the default back behaviour.
        Intent mainIntent = new Intent(Profile_Activity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }


}
