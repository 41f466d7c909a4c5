/*
 * Shows the signed-in user's wishlisted shops as a list, nearest first. Each row can open the
 * shop's detail page, switch its alert on or off, or be swiped away to remove it. On the first
 * visit the session key "first_wishlist" is empty, so HTTPWishList fetches the wishlist, copies
 * each entry into the local database through ShopApp.db, marks the session and binds the list.
 * Later visits bind straight from the local database. Alert and removal changes are written
 * locally and sent as GET requests by small AsyncTasks that share loadFromNetwork. Back navigation
 * reads the previous-page session keys to pick the next screen.
 */
package com.drarerex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drarerex.gesture.SwipeDismissTouchListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds the wishlist ListView and the navigation drawer; it takes drawer callbacks
 * but ignores item selections.
 */
public class ActivityWishListTab extends ActionBarActivity implements
		NavigationDrawerCallbacks {
	public static final String TAG = "ActivityWishListTab";
	/**
	 * Set to the activity itself when the object is built; the adapter and the toasts use it as
	 * their Context.
	 */
	Context context = this;
	CustomAdapter customAdapter;
	ListView list_retailer;
	ArrayList<RowModelRetailer> menu_list;
	ImageButton imageView;
	int size = 0;
	ImageButton img_search;
	ImageButton  menuBackIcon;
	String str_segmentName = "", str_subSegmentName = "";
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private Toolbar mToolbar;
	/**
	 * Records the id of the last shop whose removal the user confirmed.
	 */
	String retaileridtodelete = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_list_tab);
		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before either branch below, because bindComponentData (here or from
		// onPostExecute) calls setAdapter on list_retailer, which is only looked up in
		// initComponentData.
		initComponentData();
		// Shows the data depending on status of data download
		if (ShopApp.get_session("first_wishlist").equals("")) {
			// The user id from the session is appended as the only query parameter.
			String myurl = ShopApp.url_user_wishlist + "?user_id="
					+ ShopApp.get_session("user_id");
			new HTTPWishList()
					.execute(new String[] { myurl });
		} else {
			bindComponentData();
		}
		// Navigation Drawer
		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		// The toolbar is hidden but is still passed to the drawer setup below.
		mToolbar.setVisibility(View.GONE);
		menuBackIcon = (ImageButton) findViewById(R.id.menuBackIcon);
		img_search = (ImageButton) findViewById(R.id.menuSearch);
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						ActivityWishListTab.this,
						Activity_Search_Page.class);
				ActivityWishListTab.this.startActivity(intent);
				// Finishing here means Back from the search page does not return to this list.
				ActivityWishListTab.this.finish();

			}
		});
		menuBackIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks are made in a fixed order. SESSION_PREVIOUS_PAGE "1" just finishes and
				// "2" opens the shop list. Otherwise the combined key "12" or "21" is cleared and
				// the shop list is opened, and anything else finishes. For example, previous page
				// "3" with combined "21" opens ActivityShopList and resets the combined key to "".
				String previous_page = ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE);
				if(previous_page.equals("1")) {
					finish();
				}
				
				else if (previous_page.equals("2")) {
					Intent intent = new Intent(
							ActivityWishListTab.this,
							ActivityShopList.class);
					ActivityWishListTab.this.startActivity(intent);
					ActivityWishListTab.this.finish();
				}
				
				else if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE).equals("12")) {
					// Clearing the combined key makes it redirect only once; a later back press
					// falls through to finish().
					ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE, "");
					Intent intent = new Intent(
							ActivityWishListTab.this,
							ActivityShopList.class);
					ActivityWishListTab.this.startActivity(intent);
					ActivityWishListTab.this.finish();
				}else if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE).equals("21")) {
					ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE, "");
					Intent intent = new Intent(
							ActivityWishListTab.this,
							ActivityShopList.class);
					ActivityWishListTab.this.startActivity(intent);
					ActivityWishListTab.this.finish();
				}
				else {
					finish();
				}
			}
		});
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_drawer);
		mNavigationDrawerFragment.setup(R.id.fragment_drawer,
				(DrawerLayout) findViewById(R.id.drawer), mToolbar);
		mNavigationDrawerFragment.setUserData(ShopApp.get_session("name"),
				ShopApp.get_session("email"),
				BitmapFactory.decodeResource(getResources(), R.drawable.action));
		// Makes sure the drawer starts closed whatever its saved state.
		mNavigationDrawerFragment.closeDrawer();
	}

	
	public void initComponentData() {
		menu_list = new ArrayList<RowModelRetailer>();
		// ----Listview-------
		list_retailer = (ListView) findViewById(R.id.list_wishlist_retailer);
		// The android.R.id.empty view is shown whenever the adapter's count is 0, for example
		// before the first download completes or after the last shop is removed.
		list_retailer.setEmptyView(findViewById(android.R.id.empty));
	}

	/**
	 * Each call builds a fresh adapter from ShopApp.db.getWishList(), so the list reflects the
	 * local database at that moment. menu_list is only reset here; the adapter does not read it.
	 */
	public void bindComponentData() {
		menu_list = null;
		menu_list = new ArrayList<RowModelRetailer>();	

		customAdapter = new CustomAdapter(context, ShopApp.db.getWishList());
		list_retailer.setAdapter(customAdapter);

	}

	// not required.
	@Override
	public void onNavigationDrawerItemSelected(int position) {

	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; the previous-page navigation, identical to the back
		// icon's, runs only when the drawer is already closed.
		if (mNavigationDrawerFragment.isDrawerOpen())
			mNavigationDrawerFragment.closeDrawer();
		else{
			String previous_page = ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE);
			if(previous_page.equals("1")) {
				finish();
			}
			
			else if (previous_page.equals("2")) {
				Intent intent = new Intent(
						ActivityWishListTab.this,
						ActivityShopList.class);
				ActivityWishListTab.this.startActivity(intent);
				ActivityWishListTab.this.finish();
			}
			
			else if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE).equals("12")) {
				ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE, "");
				Intent intent = new Intent(
						ActivityWishListTab.this,
						ActivityShopList.class);
				ActivityWishListTab.this.startActivity(intent);
				ActivityWishListTab.this.finish();
			}else if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE).equals("21")) {
				ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE, "");
				Intent intent = new Intent(
						ActivityWishListTab.this,
						ActivityShopList.class);
				ActivityWishListTab.this.startActivity(intent);
				ActivityWishListTab.this.finish();
			}
			else {
				finish();
			}	}
	}


	

	/**
	 * Adapter over the local wishlist rows. Its constructor sorts the given list in place by
	 * distance, and getView wires each row's own switch, click and swipe listeners.
	 */
	public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater = null;
		Context context;
		List<RowModelRetailer> rowItems;
		int selectcount = 0;

		public CustomAdapter(Context context, List<RowModelRetailer> rowItems) {
			this.context = context;
			this.rowItems = rowItems;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Sorts ascending by distance, so rows at 2.5, 0.8 and 1.2 km are shown as 0.8, 1.2,
			// 2.5. Collections.sort reorders the caller's list itself.
			Collections.sort(rowItems, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					RowModelRetailer p1 = (RowModelRetailer) o1;
					RowModelRetailer p2 = (RowModelRetailer) o2;
					return Double.compare(p1.getDistance(), p2.getDistance());
				}
			});
		}

		@Override
		public int getCount() {
			return rowItems.size();
		}

		@Override
		public Object getItem(int position) {
			return rowItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first element equal to the item, so the id equals the position
			// unless an equal element appears earlier in the list.
			return rowItems.indexOf(getItem(position));
		}

		/**
		 * Holds the row's views and the alert flag as it was when the row was bound.
		 */
		public class ViewHolder {
			public TextView txt_shopName, txt_line2, txt_line3, txt_line4,txt_retailer_id;
			public ImageView img_shop;
			public Switch chkAlert;
			boolean flag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View vi = convertView;
			// Rows are always inflated fresh; recycled views are not reused
			if (true) {
				vi = inflater.inflate(R.layout.list_row_wishlist, null);
				holder = new ViewHolder();
				holder.txt_shopName = (TextView) vi
						.findViewById(R.id.txt_shopName);
				holder.txt_line2 = (TextView) vi.findViewById(R.id.txt_line2);
				holder.txt_line3 = (TextView) vi.findViewById(R.id.txt_line3);
				holder.txt_line4 = (TextView) vi.findViewById(R.id.txt_line4);
				holder.txt_retailer_id = (TextView) vi.findViewById(R.id.txt_retailerId);
				holder.img_shop = (ImageView) vi
						.findViewById(R.id.person_photo2);
				holder.chkAlert = (Switch) vi.findViewById(R.id.chkCategory);
				vi.setTag(holder);
			}else{
				holder = (ViewHolder) vi.getTag();
			}

			// Declared final so the listeners below can update this row's flag.
			final RowModelRetailer row_pos = rowItems.get(position);
			holder.txt_shopName.setText(row_pos.getName());
			holder.txt_line2.setText(row_pos.getArea());
			// Speciality is shown only when it is longer than 4 characters; "Food" (length 4)
			// leaves txt_line3 as inflated from the layout.
			if(row_pos.getSpeciality().length() > 4) {
			holder.txt_line3.setText(row_pos.getSpeciality());
			}
			// The listeners below read the retailer id back from this TextView, so every action
			// uses the id bound to this row.
			holder.txt_retailer_id.setText(row_pos.getRetailer_id());
			// The double is concatenated as is, e.g. 1.5 gives "Distance 1.5 km".
			holder.txt_line4.setText("Distance " + row_pos.getDistance() + " km");
		
			// The checked state is set before any listener is attached, so binding a row does not
			// trigger an alert request.
			holder.chkAlert.setChecked(row_pos.isFlag());
			holder.flag = row_pos.isFlag();
			// A non-empty URL loads the remote image with the shop drawable as placeholder and
			// error image. An empty URL loads that drawable directly. In both cases the image is
			// resized to a square of img_deal_medium_hw, truncated from float to int.
			if(row_pos.getImg_url().toString().length() > 0) {
				Picasso.with(context)
				.load(row_pos.getImg_url().toString())
				.placeholder(R.drawable.shop)
				.error(R.drawable.shop)
			    .resize((int)(getResources().getDimension(R.dimen.img_deal_medium_hw)),
						(int)(getResources().getDimension(R.dimen.img_deal_medium_hw)))
			    .into(holder.img_shop);
			} else {
				Picasso.with(context)
				.load(R.drawable.shop)
				.placeholder(R.drawable.shop)
				.error(R.drawable.shop)
			    .resize((int)(getResources().getDimension(R.dimen.img_deal_medium_hw)),
						(int)(getResources().getDimension(R.dimen.img_deal_medium_hw)))
			    .into(holder.img_shop);
			}
			if (holder.flag) {
				holder.chkAlert.setChecked(true);
			} else {
				holder.chkAlert.setChecked(false);
			}
		
			// Every toggle first updates the row model, then sends is_alert Y or N to the server,
			// then writes the same flag locally through insert_user_alerts. The local write does
			// not wait for, or depend on, the server's reply.
			holder.chkAlert
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (holder.chkAlert.isChecked()) {
								row_pos.setFlag(true);
								String myurl1 = ShopApp.url_set_user_alert  + "?user_id="
										+ ShopApp.get_session("user_id") + "&retailer_id="
										+ holder.txt_retailer_id.getText().toString() + "&is_alert=Y";
								
								new HTTPAddAlertToWishList()
										.execute(new String[] { myurl1 });
								ShopApp.db.insert_user_alerts(
										holder.txt_retailer_id.getText().toString(),
										"Y");
							} else {
								row_pos.setFlag(false);
								String myurl1 = ShopApp.url_set_user_alert  + "?user_id="
										+ ShopApp.get_session("user_id") + "&retailer_id="
										+ holder.txt_retailer_id.getText().toString() + "&is_alert=N";
								new HTTPAddAlertToWishList()
										.execute(new String[] { myurl1 });
								ShopApp.db.insert_user_alerts(
										holder.txt_retailer_id.getText().toString(),
										"N");
							}
						}
					});
			// Before opening TempShopDetail, the row's id and name, tab index "0" and previous
			// page "3" are stored in the session. The activity is then finished.
			vi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
								ActivityWishListTab.this,
								TempShopDetail.class);
					ShopApp.set_session("retailer_id", holder.txt_retailer_id.getText().toString());
					ShopApp.set_session("retailer_name", holder.txt_shopName.getText().toString());
					ShopApp.set_session("tab_index_shop_detail", "0");
					ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "3");
					Log.i("com.myapps","Retailer Id sent to Shop details is " + holder.txt_retailer_id.getText().toString());
						ActivityWishListTab.this
								.startActivity(intent);
						ActivityWishListTab.this.finish();
				}
			});	
			// canDismiss returns true for every row, so any swipe ends in onDismiss, which asks
			// for confirmation in a dialog that cannot be cancelled by Back.
			vi.setOnTouchListener(new SwipeDismissTouchListener(vi, null,
				new SwipeDismissTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(Object token) {
						return true;
					}

					@Override
					public void onDismiss(View view, Object token) {
						  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					               CustomAdapter.this.context);
 
							// set title
							alertDialogBuilder.setTitle("Wishlist");
 
							// set dialog message
							alertDialogBuilder
								.setMessage("Remove shop from wishlist?")
								.setCancelable(false)
								.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// On Yes the shop is removed from the local database
										// first, then from the server, then the list is rebuilt
										// from the database. The row therefore disappears without
										// waiting for the server's response.
										retaileridtodelete = holder.txt_retailer_id.getText().toString();
										Toast.makeText(CustomAdapter.this.context, "Shop removed from Wishlist", Toast.LENGTH_SHORT).show();						
										// Remove shop from local db and server
										ShopApp.db.remove_user_wishlist(holder.txt_retailer_id.getText().toString(), "N");
										// The user id is appended straight after
										// url_remove_user_wishlist with no parameter name added
										// here, so the base string has to supply it.
										String myurl1 = ShopApp.url_remove_user_wishlist + ShopApp.get_session("user_id")
												+ "&retailer_id=" + holder.txt_retailer_id.getText().toString();
										new HTTPRemoveRetailerFromWishList().execute(new String[] { myurl1 });
										// Bind data in the listview
										bindComponentData();
										dialog.cancel();										
									}
								  })
								.setNegativeButton("No",new DialogInterface.OnClickListener() {
									// On No only the dialog is closed; the wishlist and database
									// are untouched.
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
					}				
			}));
			return vi;
		}

		@Override
		public void onClick(View v) {

		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	// Get the wishlist for the user
	private class HTTPWishList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String myfile = "";
			try {
				// On an IOException the result becomes a "Connection Error…" string. JSONObject
				// then rejects it in onPostExecute, which leads to the catch and the toast.
				myfile = loadFromNetwork(urls[0]);
			} catch (IOException e) {
				myfile = "Connection Error" + e.getMessage();
			}
			return myfile;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, result);
			try {
				JSONObject jsonRespObj = new JSONObject(result);
				// Only ErrorCode "1" stores entries and sets the flag. Any other code skips
				// straight to binding whatever the local database already holds.
				if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {
					JSONArray retailerArr = jsonRespObj
							.getJSONArray("Wishlist");
					int retailerLength = retailerArr.length();
					for (int i = 0; i < retailerLength; i++) {
						JSONObject retailerObj = retailerArr.getJSONObject(i);
						String retailerId = retailerObj
								.getString("retailer_id");
						String visitCount = retailerObj
								.getString("visit_count");
						String is_alert = retailerObj.getString("is_alert");
						// Each entry is stored with its visit count, its alert flag and "Y".
						ShopApp.db.insert_user_wishlist(retailerId, visitCount, is_alert, "Y");			
					}
					// Wishlist has been downloaded from server.
					ShopApp.set_session("first_wishlist", "Y");
				}
			} catch (JSONException e) {
				Log.i(TAG, "JSONException:" + e.getMessage().toString());
				Toast.makeText(context, "Connection problem",
						Toast.LENGTH_SHORT).show();
			}
			// Binding runs after success, after a non-"1" code and after a JSON failure alike, so
			// the list always ends up showing local data.
			bindComponentData();
		}
	}
	
	// Remove wishlist for the user
		private class HTTPRemoveRetailerFromWishList extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... urls) {
				String myfile = "";
				try {
					myfile = loadFromNetwork(urls[0]);
				} catch (IOException e) {
					myfile = "Connection Error" + e.getMessage();
				}
				return myfile;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i(TAG, result);
				try {
					JSONObject jsonRespObj = new JSONObject(result);
					// Only checks that the response carries an error code
					jsonRespObj.getString("ErrorCode");
				} catch (JSONException e) {
					Log.i(TAG, "JSONException:" + e.getMessage().toString());
					Toast.makeText(context, "Connection problem",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		
		// Set the alert flag of a wishlist shop for the user
		private class HTTPAddAlertToWishList extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... urls) {
				String myfile = "";
				try {
					myfile = loadFromNetwork(urls[0]);
				} catch (IOException e) {
					myfile = "Connection Error" + e.getMessage();
				}
				return myfile;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i(TAG, result);
				try {
					JSONObject jsonRespObj = new JSONObject(result);
					// Only checks that the response carries an error code
					jsonRespObj.getString("ErrorCode");
				} catch (JSONException e) {
					Log.i(TAG, "JSONException:" + e.getMessage().toString());
					Toast.makeText(context, "Connection problem",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}

	// ******************** Server Connection Begins
	// ************************************************//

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
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Waits up to 15 s to connect and 10 s between reads; a timeout surfaces as an
		// IOException.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		// HttpURLConnection throws an IOException here for HTTP error statuses (400 and up), so
		// error bodies are never read.
		return conn.getInputStream();
	}

	private String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {
		new InputStreamReader(stream, "UTF-8");
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			// This reader uses the platform default charset. readLine drops line terminators, so a
			// body sent on several lines is joined with no separator, which JSON parsing
			// tolerates.
			br = new BufferedReader(new InputStreamReader(stream));
			String line;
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

	// ******************** Server Connection Ends
	// ************************************************//

}// End of Activity
