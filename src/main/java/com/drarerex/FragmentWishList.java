/*
 * Shows the user's wishlist of shops as a list read from the local database through
 * ShopApp.db.getWishList, sorted nearest first. onCreateView captures the context, then
 * onViewCreated finds the ListView and calls initComponentData and bindComponentData, which builds
 * a new CustomAdapter on every call. Each row acts on both the local database and the server: its
 * switch sends an alert flag, a tap opens the shop detail screen, and a confirmed swipe removes
 * the shop and rebinds the list. Server calls run as AsyncTasks that share loadFromNetwork,
 * downloadUrl and readIt for a plain GET, and they parse the JSON replies on the main thread in
 * onPostExecute.
 */
package com.drarerex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

public class FragmentWishList extends Fragment {
    private static final String TAG = "ShopListActivity";
    CustomAdapter customAdapter;
    ListView list_retailer;
    ImageView imageView;
    ArrayList<RowModelRetailer> menu_list;
    /**
     * Set in onCreateView from the container and used later for the adapter and for toasts in the
     * tasks' onPostExecute.
     */
    Context context = null;
    int size = 0;
    String str_segmentName = "";
    String str_subSegmentName = "";
    /**
     * Written by the swipe dialog's Yes handler with the id of the shop being removed.
     */
    String retaileridtodelete = "";

    /**
     * The empty Bundle matters because onViewCreated builds the list only when getArguments() is
     * non-null, so a fragment created without arguments would show nothing.
     */
    public static FragmentWishList newInstance() {
        Bundle bundle = new Bundle();
        FragmentWishList fragment = new FragmentWishList();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();
        return inflater.inflate(R.layout.fragment_wish_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, list_retailer stays null and the list is never set up.
        if (args != null) {
            list_retailer = (ListView) view
                    .findViewById(R.id.list_wishlist_retailer);
            // The ListView shows the android.R.id.empty view whenever the adapter reports zero
            // rows, e.g. an empty wishlist.
            list_retailer.setEmptyView(view.findViewById(android.R.id.empty));
            initComponentData();
            bindComponentData();
        }
    }

    public void initComponentData() {
        menu_list = new ArrayList<RowModelRetailer>();

    }

    /**
     * Sizes a ListView to the sum of its rows so that it can sit inside a scrolling parent. Each
     * row is built through the adapter and measured with an unspecified height, reusing one view
     * across iterations. Dividers are added between rows, e.g. 3 rows of 100px with a 2px divider
     * give 300 + 2*2 = 304px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                    listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                view = listAdapter.getView(i, view, listView);
                // Only the first fresh view gets explicit LayoutParams; later iterations pass that
                // same view back to getView as convertView.
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            desiredWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Runs at start-up, after a retailer sync and after a removal. Rows always come from the
     * database, not from menu_list, so the new adapter reflects any local insert or delete made
     * just before.
     */
    public void bindComponentData() {

        menu_list = null;
        menu_list = new ArrayList<RowModelRetailer>();
        customAdapter = new CustomAdapter(context, ShopApp.db.getWishList());
        list_retailer.setAdapter(customAdapter);

    }

    /**
     * Returns the whole response body of a GET request. The stream is closed in finally even when
     * reading fails, and IOExceptions from connecting propagate to the caller's doInBackground.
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

    /**
     * Waits up to 15 s to connect and 10 s between reads. HttpURLConnection reports an error
     * status as an IOException from getInputStream, so the callers see an error page as a
     * connection error.
     */
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    /**
     * Joins all lines without separators, which suits a single JSON reply. An IOException while
     * reading is logged, and whatever text was read up to that point is returned.
     */
    private String readIt(InputStream stream, int len) throws IOException,
            UnsupportedEncodingException {
        InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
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
     * Fetches retailers from the server and copies them into the local database. If the download
     * fails, doInBackground returns "Connection Error..." text, which fails JSON parsing in
     * onPostExecute and leads to the toast.
     */
    private class HTTPRetailer extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String str = "Your oferts and coupons ";
            try {
                str = loadFromNetwork(urls[0]);
            } catch (IOException e) {
                str = "Connection Error" + e.getMessage();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            Log.i(TAG, str);

            JSONObject jsonRespObj;
            try {
                jsonRespObj = new JSONObject(str);

                // Only ErrorCode "1" stores rows. A missing key in any retailer makes getString
                // throw, which ends the loop at that retailer and skips the rebinding below.
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {
                    JSONArray retailerArr = jsonRespObj
                            .getJSONArray("RetailersList");
                    int retailerLength = retailerArr.length();
                    for (int i = 0; i < retailerLength; ++i) {
                        JSONObject retailerObj = retailerArr.getJSONObject(i);
                        String retailerId = retailerObj
                                .getString("retailer_id");
                        String segmentCode = retailerObj
                                .getString("segment_code");
                        String subSegmentCode = retailerObj
                                .getString("sub_segment_code");
                        String retailerType = retailerObj
                                .getString("retailer_type");
                        String branchCode = retailerObj
                                .getString("branch_code");
                        String branchName = retailerObj
                                .getString("branch_name");
                        String branchAddress = retailerObj
                                .getString("branch_address");
                        String addressInShort = retailerObj
                                .getString("address_in_short");
                        String branchArea = retailerObj.getString("branch_area");
                        String branchCity = retailerObj.getString("branch_city");
                        String searchKeywords = retailerObj
                                .getString("search_keywords");
                        String thumbnailLocation = retailerObj
                                .getString("thumbnail_location");
                        String imageLocation = retailerObj
                                .getString("image_location");
                        String tieup = retailerObj.getString("tieup");
                        String productsInShort = retailerObj
                                .getString("products_in_short");
                        String schemesInShort = retailerObj
                                .getString("schemes_in_short");
                        String latitude = retailerObj.getString("latitude");
                        String longitude = retailerObj.getString("longitude");

                        // Passes the 18 string fields in the order read from the JSON object; the
                        // argument order has to match the parameter order of
                        // insert_retailer_detail.
                        ShopApp.db.insert_retailer_detail(
                                retailerId,
                                segmentCode,
                                subSegmentCode,
                                retailerType,
                                branchCode,
                                branchName,
                                branchAddress,
                                addressInShort,
                                branchArea,
                                branchCity,
                                searchKeywords,
                                thumbnailLocation,
                                imageLocation,
                                tieup,
                                productsInShort,
                                schemesInShort,
                                latitude,
                                longitude
                        );
                    }

                }


                //get data from database and bind to list
                if (ShopApp.get_session("search").equals("Y")) {
                    // In search mode the search session keys are reset to "N" and "" and the list
                    // is not rebound; otherwise the segment names are cached and the list is
                    // rebuilt from the database.
                    String str_search_text = ShopApp.get_session("text");
                    ShopApp.set_session("search", "N");
                    ShopApp.set_session("text", "");
                } else {
                    str_segmentName = ShopApp.get_session("segmentName");
                    str_subSegmentName = ShopApp.get_session("subSegmentName");

                    bindComponentData();
                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
                Toast.makeText(context, "Connection problem",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Removal request sent after the local row is already deleted. The reply is parsed only so
     * that text that is not JSON, or has no ErrorCode, shows the "Connection problem" toast; a
     * successful reply changes nothing.
     */
    private class HTTPRemoveRetailerFromWishList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String str = "Your oferts and coupons ";
            try {
                str = loadFromNetwork(urls[0]);
            } catch (IOException e) {
                str = "Connection Error" + e.getMessage();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            Log.i(TAG, str);

            JSONObject jsonRespObj;
            try {
                jsonRespObj = new JSONObject(str);
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {

                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
                Toast.makeText(context, "Connection problem",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a row's alert switch state to the server after the local database has been updated. As
     * with removal, only a malformed reply has a visible effect (a toast).
     */
    private class HTTPAddAlertToWishList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String str = "Your oferts and coupons ";
            try {
                str = loadFromNetwork(urls[0]);
            } catch (IOException e) {
                str = "Connection Error" + e.getMessage();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            Log.i(TAG, str);

            JSONObject jsonRespObj;
            try {
                jsonRespObj = new JSONObject(str);
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {

                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
                Toast.makeText(context, "Connection problem",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Binds RowModelRetailer items to list_row_wishlist rows and attaches each row's switch, tap
     * and swipe behaviour, which calls back into the fragment's tasks and bindComponentData.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        int selectcount = 0;
        Context context;
        List<RowModelRetailer> rowItems;
        private LayoutInflater inflater = null;

        public CustomAdapter(Context context, List<RowModelRetailer> rowItems) {
            this.context = context;
            this.rowItems = rowItems;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Sorts the list passed in, in place, by ascending distance, e.g. distances 3.2, 0.5
            // and 1.0 display as 0.5, 1.0, 3.2.
            Collections.sort(rowItems, new Comparator() {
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
            // indexOf uses equals, so this gives the first position holding an equal item, which
            // is the position itself unless an earlier item is equal.
            return rowItems.indexOf(getItem(position));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi;
            ViewHolder holder;
            vi = convertView;
            // Rows are always inflated fresh; recycled views are not reused
            if (true) {
                vi = inflater.inflate(R.layout.list_row_wishlist, null);
                holder = new ViewHolder();
                holder.txt_shopName = (TextView) vi
                        .findViewById(R.id.txt_shopName);
                holder.txt_line2 = (TextView) vi
                        .findViewById(R.id.txt_line2);
                holder.txt_line3 = (TextView) vi
                        .findViewById(R.id.txt_line3);
                holder.txt_line4 = (TextView) vi
                        .findViewById(R.id.txt_line4);
                holder.txt_retailer_id = (TextView) vi
                        .findViewById(R.id.txt_retailerId);

                holder.img_shop = (ImageView) vi.findViewById(R.id.person_photo2);
                holder.chkAlert = (Switch) vi.findViewById(R.id.chkCategory);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The retailer id written into txt_retailer_id here is what the switch, tap and swipe
            // handlers read back later.
            final RowModelRetailer row_pos = rowItems.get(position);

            holder.txt_shopName.setText(row_pos.getName());
            holder.txt_line2.setText(row_pos.getArea());
            // The speciality shows only when it is longer than 4 characters, e.g. "Shoes" is shown
            // but "N/A" leaves the layout's own text.
            if (row_pos.getSpeciality().length() > 4) {
                holder.txt_line3.setText(row_pos.getSpeciality());
            }
            holder.txt_retailer_id.setText(row_pos.getRetailer_id());
            holder.txt_line4.setText("Distance " + row_pos.getDistance() + " km");
            // The checked state is set before the listener is attached below, so restoring it does
            // not send an alert request.
            holder.chkAlert.setChecked(row_pos.isFlag());
            holder.flag = row_pos.isFlag();
            // Rows with an empty image URL keep the layout's image. Otherwise Picasso shows the
            // shop drawable while loading and on failure, and resizes to the medium deal dimension
            // in both width and height.
            if (row_pos.getImg_url().toString().length() > 0) {
                Picasso.with(context)
                        .load(row_pos.getImg_url().toString()).
                        placeholder(R.drawable.shop).
                        error(R.drawable.shop).
                        resize((int) getResources().getDimension(R.dimen.img_deal_medium_hw),
                                (int) getResources().getDimension(R.dimen.img_deal_medium_hw))
                        .into(holder.img_shop);

            }
            if (holder.flag == true) {
                holder.chkAlert.setChecked(true);
            } else {
                holder.chkAlert.setChecked(false);
            }

            final ViewHolder holder1 = holder;

            holder.chkAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Each toggle updates the row model, so a rebuilt row shows the new state. It
                    // sends a GET such as url_set_user_alert?user_id=42&retailer_id=7&is_alert=Y
                    // and records the same Y or N in the local alerts table.
                    if (holder1.chkAlert.isChecked()) {
                        row_pos.setFlag(true);
                        //add alert to server
                        new HTTPAddAlertToWishList().execute(
                                ShopApp.url_set_user_alert +
                                        "?user_id=" + ShopApp.get_session("user_id") +
                                        "&retailer_id=" + holder1.txt_retailer_id.getText().toString() +
                                        "&is_alert=Y");

                        ShopApp.db.insert_user_alerts(holder1.txt_retailer_id.getText().toString(), "Y");
                    } else {
                        row_pos.setFlag(false);
                        //add alert to server
                        new HTTPAddAlertToWishList().execute(

                                ShopApp.url_set_user_alert +
                                        "?user_id=" + ShopApp.get_session("user_id") +
                                        "&retailer_id=" + holder1.txt_retailer_id.getText().toString() +
                                        "&is_alert=N");
                        ShopApp.db.insert_user_alerts(holder1.txt_retailer_id.getText().toString(), "N");
                    }
                }
            });


            // Session keys carry the retailer id and name, tab index 0 and previous page "3" to
            // TempShopDetail. The host activity is finished after the new one starts.
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TempShopDetail.class);
                    ShopApp.set_session("retailer_id", holder1.txt_retailer_id.getText().toString());
                    ShopApp.set_session("retailer_name", holder1.txt_shopName.getText().toString());
                    ShopApp.set_session("tab_index_shop_detail", "0");
                    ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "3");
                    Log.i("com.myapps", "Retailer Id sent to Shop details is " + holder1.txt_retailer_id.getText().toString());
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            // canDismiss returns true, so every row can be swiped. The dismiss callback shows a
            // confirmation that can't be cancelled with Back, so only Yes or No closes it.
            vi.setOnTouchListener(new SwipeDismissTouchListener(
                    vi,
                    null,
                    new SwipeDismissTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(Object token) {
                            return true;
                        }

                        @Override
                        public void onDismiss(View view, Object token) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FragmentWishList.this.getContext());
                            // set title
                            alertDialogBuilder.setTitle("Wishlist");
                            // set dialog message
                            alertDialogBuilder
                                    .setMessage("Remove shop from wishlist?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Removal runs in this order: local delete, server
                                            // request, then bindComponentData so the list is
                                            // rebuilt without the shop. The user id is appended
                                            // straight after url_remove_user_wishlist with no
                                            // parameter name in between.
                                            FragmentWishList.this.retaileridtodelete = holder1.txt_retailer_id.getText().toString();
                                            Toast.makeText(FragmentWishList.this.getContext(), "Shop removed from Wishlist",
                                                    Toast.LENGTH_SHORT).show();
                                            ShopApp.db.remove_user_wishlist(holder1.txt_retailer_id.getText().toString(), "N");
                                            new HTTPRemoveRetailerFromWishList().execute(
                                                    ShopApp.url_remove_user_wishlist +
                                                            ShopApp.get_session("user_id") +
                                                            "&retailer_id=" + holder1.txt_retailer_id.getText().toString()
                                            );
                                            bindComponentData();
                                            dialog.cancel();


                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // show it
                            alertDialog.show();


                        }
                    }));


            return vi;
        }


        @Override
        public void onClick(View v) {

        }


        /**
         * Caches the row's views. Because rows are inflated fresh, each holder belongs to one row,
         * and the listeners capture it as holder1.
         */
        public class ViewHolder {
            public TextView txt_shopName;
            public TextView txt_line2;
            public TextView txt_line3;
            public TextView txt_line4;
            public TextView txt_retailer_id;
            public Switch chkAlert;
            public ImageView img_shop;
            /**
             * Copy of the row model's flag at bind time, used to set the switch.
             */
            boolean flag;

        }

    }

}
