/*
 * Shows a list of shops (DTORetailer rows from the local database ShopApp.db) with a banner slider
 * on top, and routes each button, row and banner to other screens. onCreate chooses a path: when
 * ShopApp.db.getShopListCount() returns true, HTTPRetailerNew fetches retailers for the session
 * city, stores them and then binds the list; otherwise it binds straight from the database. The
 * binding depends on the session keys "search", "text", "from_Filter", "segmentName" and
 * "subSegmentName", and CustomAdapter orders rows by distance, optionally grouping them first.
 * Leaving this screen clears or updates these session keys and finishes the activity. onResume
 * registers the broadcast receiver and onPause unregisters it.
 */
package com.drarerex;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the drawer callback and as the slider's click and page listener,
 * which is why the empty interface methods further down exist.
 */
public class ActivityShopList extends ActionBarActivity implements NavigationDrawerCallbacks, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * The toolbar is hidden, but it is still installed as the support action bar and handed to the
     * drawer setup.
     */
    private Toolbar mToolbar;

    /**
     * Replaced by every bind; its getCount() supplies the number shown in txt_subSegment.
     */
    CustomAdapter customAdapter;
    ArrayList<DTORetailer> menu_list;
    ListView list_retailer;
    Context context;
    TextView txt_toolbar_title;
    TextView txt_subSegment;
    ImageView imageView;
    int size = 0;


    /**
     * Copied from the session just before bindComponentData runs, which reads both names; the
     * sub-segment name also labels the row count.
     */
    String str_segmentName = "";
    String str_subSegmentName = "";

    /**
     * Built by displayBanner; onStop stops its auto cycling and onRestart starts it again.
     */
    SliderLayout mDemoSlider;
    public static final String TAG = "ActivityShopList";

    ImageButton menuJiliNameLogo;
    ImageButton mainLocation;
    ImageButton mainDrawer;
    ImageButton mainWishlist;
    ImageButton mainSetting;
    ImageView img_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs ExceptionHandler as the process-wide default, so it handles uncaught exceptions
        // on any thread that has no handler of its own, including the AsyncTask threads below.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_shop_list1);


        context = this;

        list_retailer = (ListView)findViewById(R.id.list_retailer);
        // The ListView shows this view in place of the rows whenever its adapter is null or has
        // zero rows, for example when a fetch fails before any adapter is set.
        list_retailer.setEmptyView(findViewById(android.R.id.empty));
        txt_toolbar_title = (TextView)findViewById(R.id.txt_toolbar_title);
        txt_subSegment = (TextView)findViewById(R.id.txt_subSegment);

        menuJiliNameLogo = (ImageButton)findViewById(R.id.menuJiliNameLogo);
        // A GONE view takes no clicks, so the listener set on it below has no effect while it
        // stays hidden.
        menuJiliNameLogo.setVisibility(View.GONE);

        mainDrawer = (ImageButton)findViewById(R.id.menuDrawerIcon);
        // The drawer icon is reused as a back button: it shows the back drawable, and its click
        // returns to MainActivity.
        mainDrawer.setImageResource(R.drawable.back);

        mainWishlist = (ImageButton)findViewById(R.id.menuWishlistIcon);
        mainLocation = (ImageButton)findViewById(R.id.menuLocation);
        mainSetting= (ImageButton)findViewById(R.id.menuSetting);
        imageView = (ImageView)findViewById(R.id.imageView);

        menuJiliNameLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityShopList.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mainDrawer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resetting these three keys makes the next onCreate of this screen take the
                // segment path: it checks for "Y" in "search", and "from_Filter" is only tested
                // for "Y".
                ShopApp.set_session("search","N");
                ShopApp.set_session("text","");
                ShopApp.set_session("from_Filter", "");

                Intent intent = new Intent(ActivityShopList.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mainWishlist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Records where the wishlist was entered from: a previous page of "1" stores "12"
                // and "2" stores "21" in the combined key; any other value leaves the combined key
                // unchanged. The previous page then becomes "2" in every case.
                if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE).equals("1"))
                {
                    ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE,"12");
                }
                else if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE).equals("2"))
                {
                    ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE_COMBINE,"21");
                }
                ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE,"2");
                Intent intent = new Intent(ActivityShopList.this,ActivityWishListTab.class);
                startActivity(intent);
                finish();

            }
        });

        mainLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityShopList.this,Activity_Search_Page.class);
                startActivity(intent);
                finish();
            }
        });


        mainSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is anchored to the settings button. Its items are told apart by the
                // text of their titles, so a title changed in setting_menu stops matching here.
                final PopupMenu popup = new PopupMenu(ActivityShopList.this, mainSetting);
                popup.getMenuInflater().inflate(R.menu.setting_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        if(item.toString().equals("Profile")){
                            Intent I = new Intent(ActivityShopList.this, Profile_Activity.class);
                            startActivity(I);
                            finish();
                        }else if(item.toString().equals("Share App") ){
                            String subject = "Jili, a discovery app for shops and deals around us";
                            String body = "Hey, \nDownload Jili and discover awesome shops around you, click on\nhttps://play.google.com/store/apps/details?id=com.drarerex&hl=en";

                            // Holds one explicit ACTION_SEND intent per installed activity that
                            // accepts text/plain, so the chooser can list each of them as a
                            // separate target.
                            List<Intent> targetShareIntents=new ArrayList<Intent>();


                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            // Finds every activity that can receive the plain-text share intent
                            // built above.
                            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

                            // When no activity accepts the share, nothing is shown to the user.
                            if (!resInfos.isEmpty()) {
                                System.out.println("Have package");
                                for (ResolveInfo resInfo : resInfos) {
                                    String packageName = resInfo.activityInfo.packageName;
                                    Log.i("Package Name", packageName);
                                    // Gmail also gets a subject line
                                    if (packageName.contains("com.google.android.gm")) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, body);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                        intent.setPackage(packageName);
                                        targetShareIntents.add(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, body);
                                        intent.setPackage(packageName);
                                        targetShareIntents.add(intent);
                                    }
                                }
                                // Worked case: with three matching apps, the first intent becomes
                                // the chooser's base target and the other two go into
                                // EXTRA_INITIAL_INTENTS. Removing index 0 keeps the base target
                                // from appearing twice.
                                if (!targetShareIntents.isEmpty()) {
                                    System.out.println("Have Intent");
                                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Jili with friends");
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
                                    startActivity(chooserIntent);
                                } else {
                                    System.out.println("Do not Have Intent");
                                }
                            }

                        }else if(item.toString().equals("About Us") ){
                            Intent I = new Intent(ActivityShopList.this, AboutUs_Activity.class);
                            startActivity(I);
                            finish();
                        }else if(item.toString().equals("Terms and Conditions") ){
                            Intent I = new Intent(ActivityShopList.this, TermsCondition_Activity.class);
                            startActivity(I);
                            finish();
                        }else if(item.toString().equals("Rate this App") ){
                            // Tries the store's market: URI first; these flags open it as a
                            // separate document in its own task, with no history entry.
                            Uri uri = Uri.parse("market://details?id=com.drarerex&hl=en");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(goToMarket);
                            }catch (ActivityNotFoundException e){
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse( "http://play.google.com/store/apps/details?id=com.drarerex&hl=en")));
                            }
                        }
                        // Returns true for every item, including unmatched titles, so the popup
                        // treats each click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

        txt_toolbar_title.setVisibility(View.VISIBLE);

        // This branch chooses between fetching from the server and binding from the database; the
        // fetch path binds later, in HTTPRetailerNew.onPostExecute.
        if (ShopApp.db.getShopListCount()) {
            // The request URL is the shop-list base URL plus the session city, followed by fixed
            // last-update parameters for retailers and retailer segments.
            new HTTPRetailerNew().execute(new String[]{ShopApp.url_shop_list_new + ShopApp.get_session("city") + "&retailers_last_update=2015-10-28&retailer_seg_last_update=2015-10-28"});
         }
        else
         {
            // Resets menu_list before either binding path runs.
            initComponentData();
            if (ShopApp.get_session("search").equals("Y")) {

                String str_search = ShopApp.get_session("text");
                // Filter path: the filter icon changes to its applied state and the rows come from
                // getFilteredShopList(). Example: a search text of "shoes" with 4 matching rows
                // labels the list "shoes(4)".
                if(ShopApp.get_session("from_Filter").equals("Y"))
                {
                    imageView.setImageResource(R.drawable.filter_applied);
                    customAdapter = new CustomAdapter(context, ShopApp.db.getFilteredShopList());
                    list_retailer.setAdapter(customAdapter);
                    // Sizes the ListView to its content after the adapter is set, because the
                    // helper measures the adapter's rows.
                    setListViewHeightBasedOnChildren(list_retailer);
                    txt_subSegment.setText(str_search + "(" + customAdapter.getCount() + ")");
                }
                else {
                    filterComponentData(str_search);
                }
                // The search text goes on a second line of the title.
                txt_toolbar_title.setText("Results for \n " + str_search);

            } else {
                str_segmentName = ShopApp.get_session("segmentName");
                str_subSegmentName = ShopApp.get_session("subSegmentName");
                txt_toolbar_title.setText(str_segmentName);

                bindComponentData();
            }

          }

        // The banner is built on both paths, without waiting for a fetch that may still be
        // running.
        displayBanner();

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setVisibility(View.GONE);

        setSupportActionBar(mToolbar);

        // The drawer fragment must be set up here, because onBackPressed asks it whether the
        // drawer is open.
        mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout)findViewById(R.id.drawer), mToolbar);
        mNavigationDrawerFragment.setUserData(ShopApp.get_session("name"), ShopApp.get_session("email"), BitmapFactory.decodeResource(getResources(), R.drawable.home));
        // The drawer starts closed.
        mNavigationDrawerFragment.closeDrawer();

        // Looks the filter icon up again, then makes it open Filter_shop after recording this
        // screen as page "2".
        imageView = (ImageView)findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "2");
                Intent intent = new Intent(context,Filter_shop.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Gives menu_list a new, empty list; both binding paths call this first.
     */
    public void initComponentData() {

        menu_list = new ArrayList<DTORetailer>();

    }

    /**
     * Search path: the adapter is built from getFilterShopList(str_search), the ListView is sized
     * to fit every row, and the label reads the text plus the row count, for example "cafe(3)".
     */
    public void filterComponentData(String str_search) {
        menu_list = null;
        menu_list = new ArrayList<DTORetailer>();


        for(int i=0 ;i <= 10;i++){
        }

        customAdapter = new CustomAdapter(context,ShopApp.db.getFilterShopList(str_search));
        list_retailer.setAdapter(customAdapter);
        setListViewHeightBasedOnChildren(list_retailer);
        txt_subSegment.setText(str_search + "(" + customAdapter.getCount() + ")");
    }


    /**
     * Measures every row the adapter produces and sets the ListView's height to their sum plus the
     * dividers, so the list takes its full content height instead of scrolling itself. Example:
     * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        // Uses the list's current width in UNSPECIFIED mode as the width spec for measuring each
        // row.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back in as the convertView; the adapter in this file
            // inflates a new row on every call anyway.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            // An UNSPECIFIED height lets each row report its natural height, which is then added
            // to the total.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n − 1 dividers between them, which is why the divider height is multiplied
        // by getCount() − 1.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Configures the slider with a 6000 ms slide duration, then fills it with one slide per
     * retailer from the stored location banners, nearest first, or with two bundled images when
     * none are stored.
     */
    public void displayBanner() {
        mDemoSlider = (SliderLayout)findViewById(R.id.sample_output);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(6000);
        mDemoSlider.addOnPageChangeListener(this);
        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
        List<DTOBanner> dtoBanner = ShopApp.db.getInsideBannerLocationwise();
        try {
            // Sorts the banners by ascending distance: a smaller distance returns -1, so it comes
            // first. If sorting throws, the exception is logged and the list is used in whatever
            // order it then has.
            Collections.sort(dtoBanner, new Comparator() {
                public int compare(Object o1, Object o2) {

                    DTOBanner p1 = (DTOBanner) o1;
                    DTOBanner p2 = (DTOBanner) o2;
                    return p1.getDistance() < p2.getDistance() ? -1 : (p1.getDistance() == p2.getDistance() ? 0 : 1);

                }
            });
        }catch (Exception e){
            ShopApp.log("Exception raised "+e.getMessage());
        }
        String retailr_id="";
        String image_url="";
        // A LinkedHashMap keyed by retailer id keeps the first insertion order but the last value.
        // Example: A(1.2 km, url1), B(0.5 km, url2), A(3.0 km, url3) sort to B, A, A and give
        // B→url2 then A→url3.
        for(int j=0;j<dtoBanner.size();j++){
            DTOBanner dtoBanner1 = dtoBanner.get(j);
            retailr_id=dtoBanner1.getRetailer_id();
            image_url = dtoBanner1.getImg_url();
            lhm.put(retailr_id, image_url);
        }

        if(lhm.size() == 0)
        {
            // No banners stored: show the bundled default images
            int arr[]={R.drawable.banner1,R.drawable.banner2};
            for(int i=0;i<2;i++){
                TextSliderView textSliderView = new TextSliderView(this);
                textSliderView
                        .description("")
                        .image(arr[i])
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                // Default slides carry an empty "extra", so onSliderClick ignores clicks on them.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra","");
                mDemoSlider.addSlider(textSliderView);
            }
        }
        else {

            Set<String> keys = lhm.keySet();
            for(String key : keys){
                TextSliderView textSliderView = new TextSliderView(this);
                // Banner images are scaled CenterInside, so the whole image stays visible; the
                // default images use CenterCrop.
                textSliderView
                        .description("")
                        .image(lhm.get(key))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // Stores the retailer id that onSliderClick reads to open that retailer's details.
                textSliderView.getBundle().putString("extra",key);

                mDemoSlider.addSlider(textSliderView);
            }
        }

    }

    /**
     * Drawer item selections are ignored on this screen.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it clears the search state the same way the
        // back icon does and returns to MainActivity.
        if (mNavigationDrawerFragment.isDrawerOpen())
            mNavigationDrawerFragment.closeDrawer();
        else {

            ShopApp.set_session("search","N");
            ShopApp.set_session("text","");
            ShopApp.set_session("from_Filter","");

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Downloads the URL and reads the whole body into one string; the finally block closes the
     * stream even when reading throws.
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
     * GET with a 15 s connect timeout and a 10 s read timeout. The caller gets the open input
     * stream and must close it.
     */
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }

    /**
     * Joins the body line by line without separators, so line breaks are dropped: "a\nb" becomes
     * "ab". A read error is printed, and the text read up to that point is returned.
     */
    private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        new InputStreamReader(stream, "UTF-8");
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {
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


    @Override
    protected void onStop() {
        // Stops the slider's timer while the screen is not visible; onRestart starts it again.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mDemoSlider.startAutoCycle();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Only slides whose "extra" holds a retailer id react to a click. The detail screen reads
        // the id, an empty name and tab index "0" from the session, and this screen is recorded as
        // previous page "2".
        if(!slider.getBundle().get("extra").toString().equals("")){
            Intent I = new Intent(ActivityShopList.this,TempShopDetail.class);
            ShopApp.set_session("retailer_id",slider.getBundle().get("extra").toString());
            ShopApp.set_session("retailer_name","");
            ShopApp.set_session("tab_index_shop_detail","0");
            ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "2");
            startActivity(I);
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onResume() {
        super.onResume();

        // SESSION_ACTIVITY is set to "mainActivity" and read straight back as the action name, so
        // the receiver gets broadcasts whose action is that string.
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "mainActivity");
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "N");
        context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the paused flag that onResume and onPause set to "N" and "Y".
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "");

        context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
        context.unregisterReceiver(mMessageReceiver);
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Marks this screen as backgrounded. The receiver is unregistered here, as onResume
        // registers it again.
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "shopList");
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "Y");
        context.unregisterReceiver(mMessageReceiver);
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the status code and message from the broadcast and shows both in a toast.
            String status = intent.getStringExtra("response_code");
            String message = intent.getStringExtra("response_message");

            Toast.makeText(context,"Status:"+status+"\nMessage:"+message, Toast.LENGTH_SHORT).show();
            if(status.equals("0"))
            {
            }

            // Only status "1" together with the message "ChangeCity" does anything: it restarts
            // this activity so that onCreate runs again.
            if (status.equals("1")) {
                if(message.equals("ChangeCity")) {
                    // Reload the list for the newly selected city
                    Intent intent1 = new Intent(ActivityShopList.this, ActivityShopList.class);
                    startActivity(intent1);
                    finish();
                }
            }
        }
    };

    /**
     * Segment path: it needs str_segmentName and str_subSegmentName to be set beforehand. When
     * "from_Filter" is "Y", rows come from getFilteredShopList() and the filter icon shows as
     * applied; otherwise they come from getShopList(segment, sub-segment). The label shows the
     * sub-segment name with the row count.
     */
    public void bindComponentData() {
        menu_list = null;
        menu_list = new ArrayList<DTORetailer>();


        Log.i("Filter Status","Filtered Status "+ShopApp.get_session("from_Filter"));
        if(ShopApp.get_session("from_Filter").equals("Y"))
        {
            imageView.setImageResource(R.drawable.filter_applied);
            customAdapter = new CustomAdapter(context, ShopApp.db.getFilteredShopList());
            list_retailer.setAdapter(customAdapter);
            txt_subSegment.setText(str_subSegmentName + "(" + customAdapter.getCount() + ")");
        }
        else {
            customAdapter = new CustomAdapter(context, ShopApp.db.getShopList(str_segmentName, str_subSegmentName));
            list_retailer.setAdapter(customAdapter);

            txt_subSegment.setText(str_subSegmentName + "(" + customAdapter.getCount() + ")");
        }
        setListViewHeightBasedOnChildren(list_retailer);
    }

    /**
     * Adapter whose constructor fixes the row order once. When SESSION_SORT is "Y", rows are split
     * into a matching group and an other group by the radio flags, each group is sorted by
     * distance, and the groups are joined. Otherwise the given list is sorted by distance.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<DTORetailer> rowItems = new ArrayList<DTORetailer>();
        int selectcount = 0;
        private LayoutInflater inflater = null;
        Context context;

        /**
         * Example with "Radio_Tieup" set to "Y": A(tieup Y, 3 km), B(N, 1 km) and C(Y, 2 km)
         * become C, A, B, since the matching group comes first even when an other row is nearer.
         */
        public CustomAdapter(Context context, ArrayList<DTORetailer> rowItems) {
            this.context = context;
            ArrayList<DTORetailer> matchingRows = new ArrayList<DTORetailer>();
            ArrayList<DTORetailer> otherRows = new ArrayList<DTORetailer>();
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(ShopApp.get_session(ShopApp.SESSION_SORT).equals("Y"))
            {
                // Matching retailers first, then the rest, each group by distance
                if(ShopApp.get_session("Radio_Tieup").equals("Y"))
                {
                    for(int i =0; i < rowItems.size();i++)
                    {
                        DTORetailer dt = rowItems.get(i);
                        if(dt.getTieup().equals("Y"))
                            matchingRows.add(dt);
                        else
                            otherRows.add(dt);
                    }
                }
                if(ShopApp.get_session("Radio_Megastore").equals("Y"))
                {
                    for(int i =0; i < rowItems.size();i++)
                    {
                        DTORetailer dt = rowItems.get(i);
                        // Rows whose retailer_type is "M" go in the first group.
                        if(dt.getRetailer_type().equals("M"))
                            matchingRows.add(dt);
                        else
                            otherRows.add(dt);
                    }
                }
                try {
                    // Both groups use the same ascending-distance comparison; an exception is
                    // logged and the groups are kept in whatever order they then have.
                    Collections.sort(matchingRows, new Comparator() {
                        public int compare(Object o1, Object o2) {

                            DTORetailer p1 = (DTORetailer) o1;
                            DTORetailer p2 = (DTORetailer) o2;
                            return p1.getDistance() < p2.getDistance() ? -1 : (p1.getDistance() == p2.getDistance() ? 0 : 1);

                        }
                    });
                    Collections.sort(otherRows, new Comparator() {
                        public int compare(Object o1, Object o2) {

                            DTORetailer p1 = (DTORetailer) o1;
                            DTORetailer p2 = (DTORetailer) o2;
                            return p1.getDistance() < p2.getDistance() ? -1 : (p1.getDistance() == p2.getDistance() ? 0 : 1);
                        }
                    });
                }catch (Exception e){
                    ShopApp.log("Exception raised "+e.getMessage());
                }
                // The matching rows come before the other rows, whatever their distances.
                this.rowItems.addAll(matchingRows);
                this.rowItems.addAll(otherRows);
                // Clearing the flag makes the grouped order apply once; the next adapter built
                // uses plain distance order.
                ShopApp.set_session(ShopApp.SESSION_SORT, "");
            }
            else
            {
                try {
                    // Sorts the caller's list in place.
                    Collections.sort(rowItems, new Comparator() {
                        public int compare(Object o1, Object o2) {

                            DTORetailer p1 = (DTORetailer) o1;
                            DTORetailer p2 = (DTORetailer) o2;
                            return p1.getDistance() < p2.getDistance() ? -1 : (p1.getDistance() == p2.getDistance() ? 0 : 1);
                        }
                    });
                }catch (Exception e){
                    ShopApp.log("Exception raised "+e.getMessage());
                }
                // In this branch the adapter keeps the caller's list object; the sort branch
                // copies rows into its own list instead.
                this.rowItems = rowItems;
            }
        }

        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public Object getItem(int i) {
            return rowItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // indexOf returns the first position holding an equal element, which is i unless an
            // equal element appears earlier in the list.
            return rowItems.indexOf(getItem(i));
        }

        /**
         * Holds the row's views after a single findViewById each; it is stored as the row's tag.
         */
        public class ViewHolder {
            public TextView txt_shopName;
            public TextView txt_line2;
            public TextView txt_line3;
            public TextView txt_line4;
            public TextView retailer_id;
            public ImageView img_shop;
            public ImageView img_tieup;

        }

        /**
         * Fills one row with the name, area, speciality, distance and hidden retailer id, a tie-up
         * badge and an image loaded by Picasso. It also sets the click handler that opens the shop
         * and the long-click handler that adds it to the wishlist.
         */
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            View vi = view;
            ViewHolder holder;
            int j = 0;
            // A fresh row is always inflated
            if (j == 0) {
                vi = inflater.inflate(R.layout.list_row_retailer, null);
                holder = new ViewHolder();

                holder.txt_shopName = (TextView) vi.findViewById(R.id.txt_shopName);
                holder.txt_line2 = (TextView) vi.findViewById(R.id.txt_line2);
                holder.txt_line3 = (TextView) vi.findViewById(R.id.txt_line3);
                holder.txt_line4 = (TextView) vi.findViewById(R.id.txt_line4);
                holder.img_shop = (ImageView) vi.findViewById(R.id.person_photo2);
                holder.retailer_id = (TextView) vi.findViewById(R.id.txt_retailerId);
                holder.img_tieup = (ImageView)vi.findViewById(R.id.img_tieup);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            DTORetailer row_pos = rowItems.get(i);
            holder.txt_shopName.setText(row_pos.getName());
            holder.txt_line2.setText(row_pos.getArea());
            // The speciality is shown only when it is longer than four characters: "Shoes" is
            // shown and "Bags" is not, which leaves the freshly inflated line at its layout
            // default.
            if(row_pos.getSpeciality().length() > 4)
                holder.txt_line3.setText(row_pos.getSpeciality());
            // Example: a distance of 2.5 is shown as "Distance 2.5 km".
            holder.txt_line4.setText("Distance " + row_pos.getDistance() + " km");
            holder.retailer_id.setText(row_pos.getRetailer_id());

            // The badge is shown only for tieup "Y"; for other rows it keeps the visibility set in
            // the layout.
            if(row_pos.getTieup().equals("Y"))
            {
                holder.img_tieup.setVisibility(View.VISIBLE);
            }

            // With a non-empty URL Picasso loads it, showing the shop drawable while loading and
            // on error; otherwise the shop drawable itself is loaded. Both are resized to a square
            // img_deal_medium_hw pixels on each side.
            if(row_pos.getImg_url().toString().length() > 0)
            {
                Picasso
                        .with(context)
                        .load(row_pos.getImg_url().toString())
                        .placeholder(R.drawable.shop)
                        .error(R.drawable.shop)
                        .resize((int)getResources().getDimension(R.dimen.img_deal_medium_hw), (int)getResources().getDimension(R.dimen.img_deal_medium_hw))
                        .into(holder.img_shop);
            }
            else
            {
                Picasso
                        .with(context)
                        .load(R.drawable.shop)
                        .placeholder(R.drawable.shop)
                        .error(R.drawable.shop)
                        .resize((int)getResources().getDimension(R.dimen.img_deal_medium_hw), (int)getResources().getDimension(R.dimen.img_deal_medium_hw))
                        .into(holder.img_shop);
            }


            // The listeners read the retailer id and name back from this row's TextViews through
            // this final copy.
            final ViewHolder holder1 = holder;
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Puts the retailer id and name, tab index "0" and previous page "2" in the
                    // session for TempShopDetail, then finishes this screen.
                    Intent I = new Intent(ActivityShopList.this,TempShopDetail.class);
                    ShopApp.set_session("retailer_id", holder1.retailer_id.getText().toString());
                    ShopApp.set_session("retailer_name",holder1.txt_shopName.getText().toString());
                    ShopApp.set_session("tab_index_shop_detail", "0");
                    ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "2");
                    Log.i("com.myapps", "Retailer Id sent to Shop details is " + holder1.retailer_id.getText().toString());
                    startActivity(I);
                    finish();
                }
            });

            // Saves the retailer to the local wishlist, then posts it to the server on a
            // background thread. The toast appears before either step runs, and returning true
            // consumes the long press so the click handler does not run as well.
            vi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.i("com.myapps","Retailer Id sent to Add WishList is "+holder1.retailer_id.getText().toString());
                    Toast.makeText(ActivityShopList.this,"Added to Wishlist", Toast.LENGTH_SHORT).show();
                    ShopApp.db.insert_user_wishlist(holder1.retailer_id.getText().toString(), "18", "Y", "N");
                    new HTTPRetailerToWishList(holder1.retailer_id.getText().toString()).execute(new String[]{});
                    return true;
                }
            });




            return vi;
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Posts one retailer to the server wishlist off the UI thread. An exception is turned into an
     * error string that onPostExecute discards, so the user sees no failure.
     */
    private class HTTPRetailerToWishList extends AsyncTask<String, Void, String> {

        String retailerId="";
        /**
         * The retailer id is captured when the task is created; execute() is called with no
         * parameters.
         */
        public HTTPRetailerToWishList(String retailer_id) {
            retailerId = retailer_id;
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = "";

            try {

                ShopApp.post_wishlist_to_server(ShopApp.get_session("user_id"), retailerId.toString(), "11");

            } catch (Exception e) {
                responseString = "Connection Error"+e.getMessage();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Downloads the city's retailer list on a background thread, then on the UI thread stores
     * every retailer, deal, image and segment in the database and binds the list.
     */
    private class HTTPRetailerNew extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String responseString = "";

            // A failed request returns "Connection Error" plus the message. That text is not JSON,
            // so onPostExecute's parse throws and its catch shows "Connection problem".
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
            } catch (IOException e) {
                responseString = "Connection Error"+e.getMessage();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
           Log.i("ActivityShopList",result);
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                // Only ErrorCode "1" is processed; any other code leaves the list without an
                // adapter, so the empty view stays visible.
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {

                    JSONArray retailerArr = jsonRespObj.getJSONArray("Retailer");
                    int retailerLength = retailerArr.length();
                    // A field missing from any retailer throws JSONException. That stops the loop
                    // and skips the bind, while retailers stored earlier stay in the database.
                    for (int i = 0; i < retailerLength; i++) {
                        JSONObject retailerObj = retailerArr.getJSONObject(i);
                        String retailerId = retailerObj.getString("id");
                        String retailer_type = retailerObj.getString("retailer_type");
                        String logo_image = retailerObj.getString("logo_image");
                        String branchName = retailerObj.getString("branch_name");
                        String addressInShort = retailerObj.getString("address_in_short");
                        String branchArea = retailerObj.getString("branch_area");
                        String tieup = retailerObj.getString("tieup");
                        String products_in_short = retailerObj.getString("products_in_short");
                        String schemesInShort = retailerObj.getString("schemes_in_short");
                        String searchKeywords = retailerObj.getString("search_keywords");
                        String active = retailerObj.getString("active");
                        String latitude = retailerObj.getString("latitude");
                        String longitude = retailerObj.getString("longitude");
                        String is_deleted = retailerObj.getString("is_deleted");
                        String contactNo = retailerObj.getString("contact_no");
                        String branch_address = retailerObj.getString("branch_address");
                        String speciality = retailerObj.getString("speciality");
                        String exchangeTiming = retailerObj.getString("exchange_timing");
                        String paymentMode = retailerObj.getString("payment_mode");
                        String averageReview = retailerObj.getString("AverageRating").toString();
                        String brachTiming = retailerObj.getString("branch_timing");

                        // Stores the retailer with the session city attached, alongside the fields
                        // read above.
                        ShopApp.db.insert_new_retailer_detail(retailerId, retailer_type, logo_image, branchName, addressInShort, branchArea
                                , tieup, schemesInShort, searchKeywords, active, latitude, longitude, is_deleted
                                , ShopApp.get_session(ShopApp.SESSION_CITY), "N", products_in_short, contactNo
                                , branch_address, speciality, exchangeTiming, paymentMode, averageReview, brachTiming, "N");

                        JSONObject deals = retailerObj.getJSONObject("deals");
                        String status = deals.getString("Status");
                        // Deal types are cleared and rebuilt only when Status is "Y"; otherwise
                        // this retailer's stored deals are left untouched.
                        if(status.equals("Y")) {
                            JSONArray dealsarray = deals.getJSONArray("Deals");

                            int dealsArrayLength = dealsarray.length();
                            ShopApp.db.delete_retailer_deal_type(retailerId);
                            for (int j = 0; j < dealsArrayLength; j++) {
                                JSONObject dealsObj = dealsarray.getJSONObject(j);
                                String deal_id1 = dealsObj.getString("id");
                                String final_text1 = dealsObj.getString("final_text");
                                String valid_from1 = dealsObj.getString("valid_from");
                                String valid_till1 = dealsObj.getString("valid_till");
                                String is_deleted1 = dealsObj.getString("is_deleted");
                                String deal_type_id1 = dealsObj.getString("deal_type_id");

                                // Each deal adds its deal type link as well as the deal row
                                // itself.
                                ShopApp.db.insert_retailer_deal_type(deal_type_id1, retailerId);
                                ShopApp.db.insert_retailer_deals(retailerId, deal_id1, final_text1, valid_from1
                                        , valid_till1, is_deleted1, "N", deal_type_id1);
                            }
                        }

                        // Images are always deleted before RetailerLocation is read, so this
                        // retailer's stored images are exactly those in the current response.
                        ShopApp.db.delete_product_images(retailerId);
                        JSONArray imgArr = retailerObj.getJSONArray("RetailerLocation");
                        int imgLength = imgArr.length();
                        for (int k = 0; k < imgLength; k++) {
                            JSONObject imgObj = imgArr.getJSONObject(k);
                            String segment_code = imgObj.getString("segment_code");
                            String sub_segment_code = imgObj.getString("sub_segment_code");
                            String thumbnail_location = imgObj.getString("thumbnail_location");
                            String image_location = imgObj.getString("image_location");
                            ShopApp.db.insert_product_images(retailerId, segment_code, sub_segment_code
                                    , thumbnail_location, image_location, ShopApp.get_session(ShopApp.SESSION_CITY));
                        }
                        JSONArray retSegArr = retailerObj.getJSONArray("retailer_segments");
                        int retSegLength = retSegArr.length();
                        for (int j = 0; j < retSegLength; j++) {
                            JSONObject retSegObj = retSegArr.getJSONObject(j);
                            String segment_code = retSegObj.getString("segment_code");
                            String sub_segment_code = retSegObj.getString("sub_segment_code");
                            String is_active = retSegObj.getString("is_active");
                            String is_deleted1 = retSegObj.getString("is_deleted");

                            // Segment rows are inserted with the session city and are not cleared
                            // first.
                            ShopApp.db.insert_retailer_segmnet(retailerId, segment_code, sub_segment_code
                                    , is_active, is_deleted1, ShopApp.get_session(ShopApp.SESSION_CITY));
                        }
                    }
                    // Set to "N" only after every retailer has been stored, then the list is bound
                    // using the same search-or-segment choice as onCreate.
                    ShopApp.set_session(ShopApp.SESSION_SHOP_LIST, "N");
                    initComponentData();
                    if (ShopApp.get_session("search").equals("Y")) {
                        filterComponentData(ShopApp.get_session("text"));
                    }
                    else {
                        str_segmentName = ShopApp.get_session("segmentName");
                        str_subSegmentName = ShopApp.get_session("subSegmentName");

                        bindComponentData();
                    }
                }
            } catch (JSONException e) {
                Log.i("ActivityShopList","JSONException:"+e.getMessage().toString());
                Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same fetch as HTTPRetailerNew, but it reads a flat "RetailersList" where each entry carries
     * its segment codes and image paths, and it stores them through insert_retailer_detail.
     */
    private class HTTPRetailer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String responseString = "";

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
            } catch (IOException e) {
                responseString = "Connection Error"+e.getMessage();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("ActivityShopList",result);
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                // Any ErrorCode other than "1" stores nothing and leaves the list as it is.
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {

                    JSONArray retailerArr = jsonRespObj.getJSONArray("RetailersList");
                    int retailerLength = retailerArr.length();
                    for (int i = 0; i < retailerLength; i++) {
                        JSONObject retailerObj = retailerArr.getJSONObject(i);
                        String retailerId = retailerObj.getString("retailer_id");
                        String segmentCode = retailerObj.getString("segment_code");
                        String subSegmentCode = retailerObj.getString("sub_segment_code");
                        String retailerType = retailerObj.getString("retailer_type");
                        String branchCode = retailerObj.getString("branch_code");
                        String branchName = retailerObj.getString("branch_name");
                        String branchAddress = retailerObj.getString("branch_address");
                        String addressInShort = retailerObj.getString("address_in_short");
                        String branchArea = retailerObj.getString("branch_area");
                        String branchCity = retailerObj.getString("branch_city");
                        String searchKeywords = retailerObj.getString("search_keywords");
                        String thumbnailLocation = retailerObj.getString("thumbnail_location");
                        String imageLocation = retailerObj.getString("image_location");
                        String tieup = retailerObj.getString("tieup");
                        String productsInShort = retailerObj.getString("products_in_short");
                        String schemesInShort = retailerObj.getString("schemes_in_short");
                        String latitude = retailerObj.getString("latitude");
                        String longitude = retailerObj.getString("longitude");
                        ShopApp.db.insert_retailer_detail(retailerId, segmentCode, subSegmentCode, retailerType, branchCode, branchName, branchAddress, addressInShort, branchArea
                                , branchCity, searchKeywords, thumbnailLocation, imageLocation, tieup, productsInShort, schemesInShort, latitude, longitude);

                    }
                    initComponentData();
                    if (ShopApp.get_session("search").equals("Y")) {
                        filterComponentData(ShopApp.get_session("text"));

                        // Clears the search state after filtering, so the next entry to this
                        // screen takes the segment path.
                        ShopApp.set_session("search", "N");
                        ShopApp.set_session("text", "");
                    } else {
                        str_segmentName = ShopApp.get_session("segmentName");
                        str_subSegmentName = ShopApp.get_session("subSegmentName");

                        bindComponentData();
                    }
                }
            } catch (JSONException e) {
                Log.i("ActivityShopList", "JSONException:" + e.getMessage().toString());
                Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
