/*
 * Runs the home screen: a banner slider of retailers ordered by distance, a strip of category tabs
 * backed by fragments, a navigation drawer, toolbar buttons and a floating menu for filtering and
 * sorting. Most state moves through string values in ShopApp's session store. The filter and sort
 * handlers write their choices there and then call refreshData on every tab fragment, and the tab
 * listener stores the current tab index that those refresh loops read back. Tabs are built by
 * setupViewPager, either at once or after HTTPSegment has run in the background, so the handlers
 * that touch the pager return early while its adapter is still null. The lifecycle callbacks
 * record whether the screen is in front or paused, request a location update at most once every
 * thirty minutes, and listen for a broadcast that restarts the screen.
 */
package com.drarerex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.clans.fab.FloatingActionButton;
import com.drarerex.fab.FloatingActionMenu_MainPage;
import com.drarerex.slidingtabs.SlidingTabLayout;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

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
 * Acts as its own slider click and slider page listener, so displayBanner can register this
 * instance directly.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationDrawerCallbacks, BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, ContentFragment.OnFragmentInteractionListener {
    public static final String TAG = "MainActivity";
    public MainActivity() {

    }
    /**
     * Floating menu that holds the filter and sort buttons. Each action closes it, and the back
     * key closes it before doing anything else.
     */
    FloatingActionMenu_MainPage menu1 = null;
    /**
     * Replaced each time a filter sub-dialog opens or its search text changes. The area and deal
     * dialogs share this one field.
     */
    CustomAdapter customAdapter;
    ImageButton mainDrawer, mainWishlist, mainLocation, mainSetting,menuJiliNameLogo;
    ListView list_filter_area, list_filter_deals;
    EditText edit_search, edtSearch_filterArea, edtSearch_filterDeals;
    /**
     * Filled by CustomAdapter.getView with each row model it draws, and reset whenever a
     * sub-dialog opens. The area and deal dialogs both use it, and their Finish buttons read the
     * checked flags only from the rows gathered here.
     */
    ArrayList<RowModelFilterArea> area_list;
    ArrayList<RowModelFilterArea> deals_list;
    private Toolbar mToolbar;
    FloatingActionButton fab_filter;
    FloatingActionButton fab_sortArea;
    FloatingActionButton fab_sortDeals;
    /**
     * Stays null until setupViewPager runs, which may happen only after HTTPSegment finishes, so
     * the click handlers test the adapter before using either field.
     */
    ViewPager mViewPager = null;
    SampleFragmentPagerAdapter sampleFragmentPagerAdapter = null;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Holds one entry per category tab, in display order. The pager adapter and the tab colorizer
     * both read it. setupViewPager appends to it, so each run adds a full set of tabs.
     */
    private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();
    /**
     * Refers to this activity. It is used for toasts, for the location request and for registering
     * the broadcast receiver.
     */
    Context context;
    ImageView imageView;
    SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the handler for every thread in the process that has no handler of its own. Each
        // new instance of this activity replaces it with a handler bound to that instance.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MainActivity.this));
        setContentView(R.layout.activity_main);
        // Records which screen is in front and that it is not paused. onResume and onPause keep
        // the same pair of keys current, and the receiver's filter action is read back from
        // SESSION_ACTIVITY.
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY, "mainActivity");
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "N");
        context = MainActivity.this;

        menu1 = (FloatingActionMenu_MainPage) findViewById(R.id.menu1);
        // A tap outside the open menu closes it.
        menu1.setClosedOnTouchOutside(true);
        fab_filter = (FloatingActionButton) findViewById(R.id.fab_filter);
        fab_sortArea = (FloatingActionButton) findViewById(R.id.fab_sort_area);
        fab_sortDeals = (FloatingActionButton) findViewById(R.id.fab_sort_deals);

        // Only one sort button is visible at a time, and each click swaps them. When
        // SESSION_SORT_MAIN holds "Y" the area-sort button shows; any other value shows the
        // deal-sort button.
        if (ShopApp.get_session(ShopApp.SESSION_SORT_MAIN).equalsIgnoreCase("Y")) {
            fab_sortArea.setVisibility(View.VISIBLE);
            fab_sortDeals.setVisibility(View.GONE);
        } else {
            fab_sortArea.setVisibility(View.GONE);
            fab_sortDeals.setVisibility(View.VISIBLE);

        }

        // The same two calls on menu1 are repeated after a filter is applied.
        menu1.changeImageIcon();

        menu1.refreshDrawableState();

        // The filter icon shows the applied state when either stored filter string is non-empty.
        // The Apply handler repeats this test.
        if (ShopApp.get_session("main_area").length() > 0 ||
                ShopApp.get_session("main_dealTypes").length() > 0) {
            fab_filter.setImageResource(R.drawable.filter_applied);
        } else {
            fab_filter.setImageResource(R.drawable.filter);
        }


        fab_filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        fab_sortArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching back to the other order clears both sort_deals and SESSION_SORT_MAIN,
                // then swaps which button is visible.
                fab_sortArea.setVisibility(View.GONE);
                fab_sortDeals.setVisibility(View.VISIBLE);
                ShopApp.set_session("sort_deals", "");
                ShopApp.set_session(ShopApp.SESSION_SORT_MAIN,"");
                Toast.makeText(context, "Sorted successfully", Toast.LENGTH_SHORT).show();
                menu1.close(true);
                Log.i(TAG,"current tab is "+ShopApp.get_session("session_current_tab"));

                if (sampleFragmentPagerAdapter == null) return; // tabs not built yet (HTTPSegment)
                // Refreshes the current tab first and then every other tab. For example, with
                // three tabs and the current tab at 1, the order is 1, 0, 2. instantiateItem
                // returns the fragment the manager already holds for a position, or builds one
                // through getItem.
                int cnt = sampleFragmentPagerAdapter.getCount();
                ContentFragment myFragment = (ContentFragment) sampleFragmentPagerAdapter
                        .instantiateItem(mViewPager, ShopApp.get_Intsession("session_current_tab"));
                myFragment.refreshData();
                for (int i = 0; i < cnt; i++) {
                    if (i != ShopApp.get_Intsession("session_current_tab")) {
                         myFragment = (ContentFragment) sampleFragmentPagerAdapter
                                .instantiateItem(mViewPager, i);
                        myFragment.refreshData();
                    }
                }

            }
        });

        fab_sortDeals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fab_sortDeals.setVisibility(View.GONE);
                fab_sortArea.setVisibility(View.VISIBLE);
                // Choosing the deal sort also sets from_Filter_Main, alongside the sort_deals
                // flag.
                ShopApp.set_session("from_Filter_Main", "Y");
                ShopApp.set_session("sort_deals", "Y");
                Toast.makeText(context, "Sorted successfully", Toast.LENGTH_SHORT).show();
                menu1.close(true);

                if (sampleFragmentPagerAdapter == null) return; // tabs not built yet (HTTPSegment)
                int cnt = sampleFragmentPagerAdapter.getCount();
                ContentFragment myFragment = (ContentFragment) sampleFragmentPagerAdapter
                        .instantiateItem(mViewPager, ShopApp.get_Intsession("session_current_tab"));
                myFragment.refreshData();

                for (int i = 0; i < cnt; i++) {
                    if (i != ShopApp.get_Intsession("session_current_tab")) {
                        myFragment = (ContentFragment) sampleFragmentPagerAdapter
                                .instantiateItem(mViewPager, i);
                        myFragment.refreshData();
                    }

                }
            }
        });

        mainDrawer = (ImageButton) findViewById(R.id.menuDrawerIcon);
        menuJiliNameLogo = (ImageButton) findViewById(R.id.menuJiliNameLogo);
        mainWishlist = (ImageButton) findViewById(R.id.menuWishlistIcon);
        mainLocation = (ImageButton) findViewById(R.id.menuLocation);
        mainSetting = (ImageButton) findViewById(R.id.menuSetting);
        // Keeps the soft keyboard hidden whenever this window takes focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The drawer icon and the logo both toggle the drawer. mNavigationDrawerFragment is
        // assigned later in onCreate, before any click can be delivered.
        mainDrawer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNavigationDrawerFragment.isDrawerOpen()) {
                    mNavigationDrawerFragment.closeDrawer();
                } else
                    mNavigationDrawerFragment.openDrawer();
            }
        });

        menuJiliNameLogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNavigationDrawerFragment.isDrawerOpen()) {
                    mNavigationDrawerFragment.closeDrawer();
                } else
                    mNavigationDrawerFragment.openDrawer();
            }
        });

        mainWishlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wishlist, search and banner-detail navigations all store "1" under
                // SESSION_PREVIOUS_PAGE before they start the next screen.
                ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "1");
                Intent i = new Intent(MainActivity.this,
                        ActivityWishListTab.class);
                startActivity(i);
            }
        });
        mainLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "1");
                Intent i = new Intent(MainActivity.this,
                        Activity_Search_Page.class);
                startActivity(i);
            }
        });

        mainSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup is inflated fresh on each click and anchored to the settings button.
                PopupMenu popup = new PopupMenu(MainActivity.this, mainSetting);
                popup.getMenuInflater().inflate(R.menu.setting_menu,
                        popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by their text form against fixed titles. If a title in
                        // the menu resource changes, its branch stops matching and the click does
                        // nothing.
                        if (item.toString().equals("Profile")) {
                            Intent I = new Intent(MainActivity.this,
                                    Profile_Activity.class);
                            startActivity(I);
                        } else if (item.toString().equals("Share App")) {

                            // Lists every activity that accepts plain-text ACTION_SEND and builds
                            // an explicit intent for each one, all carrying the same message text.
                            List<Intent> targetShareIntents = new ArrayList<Intent>();
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                            if(!resInfos.isEmpty()){
                                System.out.println("Have package");
                                for(ResolveInfo resInfo : resInfos){
                                    String packageName = resInfo.activityInfo.packageName;
                                    Log.i("Package Name", packageName);
                                    // Only packages whose name contains this string also get a
                                    // subject line.
                                    if(packageName.contains("com.google.android.gm")){
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, "Hey, \nDownload Jili and discover awesome shops around you, click on\nhttps://play.google.com/store/apps/details?id=com.drarerex&hl=en");
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Jili, a discovery app for shops and deals around us");
                                        intent.setPackage(packageName);
                                        targetShareIntents.add(intent);
                                    }else {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, "Hey, \nDownload Jili and discover awesome shops around you, click on\nhttps://play.google.com/store/apps/details?id=com.drarerex&hl=en");
                                        intent.setPackage(packageName);
                                        targetShareIntents.add(intent);
                                    }
                                }
                                if(!targetShareIntents.isEmpty()){
                                    System.out.println("Have Intent");
                                    // The first explicit intent becomes the chooser's base target.
                                    // The rest go into EXTRA_INITIAL_INTENTS, so every resolved
                                    // activity is offered in the chooser.
                                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Jili with friends");
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                                    startActivity(chooserIntent);
                                }else{
                                    System.out.println("Do not Have Intent");
                                }
                            }
                        } else if (item.toString().equals("About Us")) {
                            Intent I = new Intent(MainActivity.this,
                                    AboutUs_Activity.class);
                            startActivity(I);
                        } else if (item.toString().equals(
                                "Terms and Conditions")) {
                            Intent I = new Intent(MainActivity.this,
                                    TermsCondition_Activity.class);
                            startActivity(I);
                        }

                        else if (item.toString().equals("Rate this App")) {

                            // Tries the store app's scheme first. If no activity can handle it,
                            // the catch below opens the same page by web address.
                            Uri uri = Uri
                                    .parse("market://details?id=com.drarerex&hl=en");
                            Intent goToMarket = new Intent(
                                    Intent.ACTION_VIEW, uri);
                            // The store page opens as a separate document task and is not kept in
                            // this task's back history.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            try {

                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.drarerex&hl=en")));
                            }
                        }

                        // Returns true for every item, so the click counts as handled even when no
                        // title matched.
                        return true;
                    }
                });
                popup.show();
            }
        });

        // When the record check reports true, the tabs are built only after HTTPSegment has run;
        // otherwise they are built now from what the database already holds.
        if(ShopApp.db.check_table_record_count("tbl_sub_segment")) {
            new HTTPSegment().execute();
        }else{
            setupViewPager();
        }

        // Banners come from the local database at once and do not wait for any network call.
        displayBanner();

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // The toolbar is hidden but is still installed as the action bar and passed to the drawer
        // setup.
        mToolbar.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);

        // The drawer fragment is looked up through the platform FragmentManager, while the tab
        // fragments use the support manager.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer,
                (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        // The drawer header shows the name and email stored in the session, with a bundled
        // drawable as its picture.
        mNavigationDrawerFragment.setUserData(ShopApp.get_session("name"),
                ShopApp.get_session("email"),
                BitmapFactory.decodeResource(getResources(), R.drawable.home));
        // The screen always opens with the drawer closed.
        mNavigationDrawerFragment.closeDrawer();

        // Tapping this image runs the same share flow as the Share App menu item.
        imageView = (ImageView)findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                List<Intent> targetShareIntents = new ArrayList<Intent>();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                if(!resInfos.isEmpty()){
                    System.out.println("Have package");
                    for(ResolveInfo resInfo : resInfos){
                        String packageName = resInfo.activityInfo.packageName;
                        Log.i("Package Name", packageName);
                        if(packageName.contains("com.google.android.gm")){
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, "Hey, \nDownload Jili and discover awesome shops around you, click on\nhttps://play.google.com/store/apps/details?id=com.drarerex&hl=en");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Jili, a discovery app for shops and deals around us");
                            intent.setPackage(packageName);
                            targetShareIntents.add(intent);
                        }else {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, "Hey, \nDownload Jili and discover awesome shops around you, click on\nhttps://play.google.com/store/apps/details?id=com.drarerex&hl=en");
                            intent.setPackage(packageName);
                            targetShareIntents.add(intent);
                        }
                    }
                    if(!targetShareIntents.isEmpty()){
                        System.out.println("Have Intent");
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Jili with friends");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }else{
                        System.out.println("Do not Have Intent");
                    }
                }
            }
        });
        // The tabs may be filled later, by HTTPSegment; the strip itself is in the layout already.
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // SlidingTabLayout passes page events from its ViewPager on to this listener. Because the
        // tab view is the same object whichever path builds the tabs, the listener also applies to
        // tabs added later by HTTPSegment.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored as a string; the refresh loops read it back through
                // get_Intsession.
                ShopApp.set_session("session_current_tab", position + "");
                ContentFragment myFragment = (ContentFragment) sampleFragmentPagerAdapter
                        .instantiateItem(mViewPager, position);
                // Only the newly selected page gets refreshFragment. The filter and sort handlers
                // call refreshData instead.
                myFragment.refreshFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onFragmentInteraction(int section_number) {
        // Only shows a toast with the section number it was given.
        Toast.makeText(this, "onFragmentInteraction" + section_number, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one tab per category and attaches the pager to the tab strip. It must run on the main
     * thread, which is why HTTPSegment calls it from onPostExecute.
     */
    private void setupViewPager() {
        ShopApp.log("In setupview pager");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The map's keys become tab titles, in the map's iteration order. Its values are not used
        // here.
        LinkedHashMap<String, String> lhm = ShopApp.db.getSlidingCategoryList();
        Set<String> keys = lhm.keySet();
        for (String key : keys) {
            // Every tab gets the same indicator colour. Its divider value is a colour resource id,
            // not a colour.
            mTabs.add(new SamplePagerItem(key, Color.parseColor("#E14025"), android.R.color.transparent));
        }
        sampleFragmentPagerAdapter = new SampleFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(sampleFragmentPagerAdapter);
        // This finds the same view that onCreate already stored, so the page listener set there
        // stays attached.
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout
                .setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                    @Override
                    public int getIndicatorColor(int position) {
                        // Positions beyond mTabs fall back to the default red indicator and a
                        // transparent divider; known tabs get a white divider.
                        return mTabs.size() > position ? mTabs.get(position)
                                .getIndicatorColor() : Color.parseColor("#E14025");
                    }

                    @Override
                    public int getDividerColor(int position) {
                        return mTabs.size() > position ? Color.WHITE : Color.TRANSPARENT;
                    }
                });
    }
    /**
     * Configures the slider and fills it from the banners the database returns, closest first. It
     * falls back to two bundled images when no banner yields a retailer entry.
     */
    public void displayBanner() {
        mDemoSlider = (SliderLayout) findViewById(R.id.sample_output);
        mDemoSlider.setFocusable(true);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays on screen for 6000 ms before the slider moves on.
        mDemoSlider.setDuration(6000);
        // Slider page changes reach this activity's onPageSelected, which only logs them.
        mDemoSlider.addOnPageChangeListener(MainActivity.this);
        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
        List<DTOBanner> dtoBanner = ShopApp.db.getFrontBannerLocationwise();

        try {
            // Sorts in ascending order of distance. For example, banners at distances 5, 2 and 8
            // end up in the order 2, 5, 8. Equal distances compare as 0, and since the sort is
            // stable they keep their relative order.
            Collections.sort(dtoBanner, new Comparator() {
                public int compare(Object o1, Object o2) {
                    DTOBanner p1 = (DTOBanner) o1;
                    DTOBanner p2 = (DTOBanner) o2;
                    return p1.getDistance() < p2.getDistance() ? -1 : (p1.getDistance() == p2.getDistance() ? 0 : 1);
                }
            });
        } catch (Exception e) {
            // If sorting throws, the list keeps the order the database gave it.
            ShopApp.log("Exception raised " + e.getMessage());
        }

        // Keys are retailer ids, and the LinkedHashMap keeps first-insertion order. A repeated id
        // keeps its first position but takes the later URL. For example, (r1, a), (r2, b), (r1, c)
        // gives r1→c, r2→b.
        for (int j = 0; j < dtoBanner.size(); j++) {
            DTOBanner dtoBanner1 = dtoBanner.get(j);
            lhm.put(dtoBanner1.getRetailer_id(), dtoBanner1.getImg_url());
        }

        // Bundled banners carry an empty "extra", which onSliderClick treats as not clickable.
        if (lhm.size() == 0) {
            int[] bannerArray;
            bannerArray = new int[]{
                    R.drawable.banner1,
                    R.drawable.banner2
                };

            for (int i = 0; i < bannerArray.length; i++) {
                TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                    textSliderView.description("")
                            .image(bannerArray[i])
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(this);
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle()
                            .putString("extra", "");
                    mDemoSlider.addSlider(textSliderView);
            }
        } else {
            // Remote banners store their retailer id in "extra" so that a click can open that
            // retailer's detail screen.
            Set<String> keys = lhm.keySet();
            for (String key : keys) {
                TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                textSliderView.description("")
                        .image(lhm.get(key))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", key);
                mDemoSlider.addSlider(textSliderView);
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public void onBackPressed() {

        // Back first closes the floating menu, then the drawer. Only when both are closed does it
        // leave the screen.
        if (menu1.isOpened()) {

            menu1.close(true);
        } else if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }

        else
            super.onBackPressed();

    }

    private class HTTPCurrentDeals extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {

                return "Connection Error" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Deals:" + result);
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {
                    JSONArray dealsArr = jsonRespObj
                            .getJSONArray("Current Deals");
                    int dealsLength = dealsArr.length();
                    for (int i = 0; i < dealsLength; i++) {
                        JSONObject dealsObj = dealsArr.getJSONObject(i);
                        String dealId = dealsObj.getString("id");
                        String dealTypeId = dealsObj.getString("deal_type_id");
                        String retailerId = dealsObj.getString("retailer_id");
                        String segmentCode = dealsObj.getString("segment_code");
                        String cardSize = dealsObj.getString("card_size");
                        String image_url = dealsObj.getString("image_url");
                        String deal_text_line_1 = dealsObj.getString("deal_text_line_1");
                        String deal_text_line_2 = dealsObj.getString("deal_text_line_2");
                        String deal_text_line_3 = dealsObj.getString("deal_text_line_3");
                        String deal_text_line_4 = dealsObj.getString("deal_text_line_4");
                        String latitude = dealsObj.getString("lattitude");
                        String longitude = dealsObj.getString("longitude");
                        String expiry_date = dealsObj.getString("expiry_date");
                        String is_deleted = dealsObj.getString("is_deleted");

                        ShopApp.db.insert_top_deals(dealId, retailerId,
                                segmentCode, cardSize, image_url,
                                deal_text_line_1, deal_text_line_2,
                                deal_text_line_3, deal_text_line_4, latitude,
                                longitude, expiry_date, is_deleted, "N",
                                dealTypeId);

                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
            }
        }
    }

    private class HTTPBanner extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {

                return "Connection Error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Banner:" + result);
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                if (jsonRespObj.getString("ErrorCode").toString().equals("1")) {
                    JSONArray bannerArr = jsonRespObj.getJSONArray("Front Banner");
                    int bannerLength = bannerArr.length();
                    for (int i = 0; i < bannerLength; i++) {
                        JSONObject bannerObj = bannerArr.getJSONObject(i);
                        String bannerId = bannerObj.getString("id");
                        String retailerId = bannerObj.getString("retailer_id");
                        String segmentCode = bannerObj.getString("segment_code");
                        String subSegmentCode = bannerObj.getString("sub_segment_code");
                        String bannerImageLocation = bannerObj.getString("banner_image_location");
                        String front = bannerObj.getString("front");
                        String inside = bannerObj.getString("inside");
                        String lattitude = bannerObj.getString("lattitude");
                        String longitude = bannerObj.getString("longitude");
                        String is_active = bannerObj.getString("is_active");
                        String is_deleted = bannerObj.getString("is_deleted");
                        ShopApp.db.insert_banner(bannerId, retailerId, segmentCode, subSegmentCode, bannerImageLocation, front, inside, lattitude, longitude, is_active, is_deleted);
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.getMessage().toString());
            }
            displayBanner();
            if (ShopApp.db.getTopDealsCount()) {
                new HTTPCurrentDeals().execute(ShopApp.url_current_deals +
                        ShopApp.get_session("city")+"&last_update=2015-11-02%2007:08:15");

            }
        }
    }

    /**
     * Runs ShopApp's segment fetch off the main thread, then builds the tabs on the main thread.
     */
    private class HTTPSegment extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The record check is repeated here, in the background, before calling
                // get_city_segment_server_data.
                if(ShopApp.db.check_table_record_count("tbl_sub_segment")) {
                    ShopApp.get_city_segment_server_data("2000-12-12");
                }
            } catch (Exception e) {
            }
            // Exceptions are swallowed and the result is always an empty string, so onPostExecute
            // always builds tabs from whatever the database holds.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            setupViewPager();

        }
    }
    /**
     * Pages are ContentFragments created from mTabs. The page count and titles follow mTabs as it
     * stands at call time.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // FragmentPagerAdapter calls this only when no fragment exists yet for that position,
            // so each position builds its fragment once while the manager keeps it.
            return mTabs.get(i).createFragment();

        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
    }
    /**
     * Holds, unchanged after construction, a tab's title and colours, and passes them on when its
     * fragment is created.
     */
    static class SamplePagerItem {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;

        SamplePagerItem(CharSequence title, int indicatorColor,
                        int dividerColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        Fragment createFragment() {
            return ContentFragment.newInstance(mTitle, mIndicatorColor, mDividerColor);
        }

        CharSequence getTitle() {
            return mTitle;
        }

        int getIndicatorColor() {
            return mIndicatorColor;
        }

        int getDividerColor() {
            return mDividerColor;
        }
    }

    /**
     * Shows the filter dialog with an area checkbox and a deal-type checkbox. Checking either box
     * opens a sub-dialog that picks values into a session string, and Apply turns the boxes' state
     * into session flags and refreshes every tab.
     */
    public void showFilterPopup() {
        final Dialog dialog1 = new Dialog(MainActivity.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.filter_main_page);
        dialog1.show();
        dialog1.setCancelable(true);
        // Back cancels the dialog but an outside touch does not. Cancelling leaves the session
        // values as the checkbox listeners and sub-dialogs last wrote them.
        dialog1.setCanceledOnTouchOutside(false);

        Button btn_submit = (Button) dialog1.findViewById(R.id.btnApply);
        final CheckBox checkArea = (CheckBox) dialog1.findViewById(R.id.checkArea);
        final CheckBox checkDeals = (CheckBox) dialog1.findViewById(R.id.checkDeals);

        // The boxes are pre-checked before their listeners are attached, so restoring the stored
        // state does not open a sub-dialog.
        if (ShopApp.get_session("main_area").length() > 0) {
            checkArea.setChecked(true);
        } else {
            checkArea.setChecked(false);
        }

        if (ShopApp.get_session("main_dealTypes").length() > 0) {
            checkDeals.setChecked(true);
        } else {
            checkDeals.setChecked(false);
        }

        // Checking opens the area picker. Unchecking clears the three area flags, while main_area
        // itself is cleared only by Apply.
        checkArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (checkArea.isChecked()) {

                    ShopApp.set_session("from_Filter_Main", "Y");
                    ShopApp.set_session("Previous_Area_Main", "Y");
                    ShopApp.set_session("Area_Main", "Y");

                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.white);
                    dialog.setContentView(R.layout.filter_area);

                    edtSearch_filterArea = (EditText) dialog
                            .findViewById(R.id.edit_filter_area);
                    list_filter_area = (ListView) dialog
                            .findViewById(R.id.list_filter_area);

                    Button btnFinish = (Button) dialog.findViewById(R.id.btnSubmit_filter_area);

                    // Reset here, then refilled by getView as rows are drawn, so Finish sees only
                    // the rows shown since this dialog opened.
                    area_list = new ArrayList<RowModelFilterArea>();

                    customAdapter = new CustomAdapter(MainActivity.this,
                            ShopApp.db.getFilterArea());
                    list_filter_area.setAdapter(customAdapter);

                    edtSearch_filterArea.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // Each keystroke builds a new adapter over the search results.
                            // area_list is not cleared, so rows drawn for earlier text remain
                            // candidates when Finish runs.
                            customAdapter = new CustomAdapter(MainActivity.this,
                                    ShopApp.db.getFilterAreaBySearch(s));
                            list_filter_area.setAdapter(customAdapter);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();

                    btnFinish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rebuilds main_area from the checked rows, joined with "', '". For
                            // example, checked areas A and B give A', 'B.
                            ShopApp.set_session("main_area", "");
                            int length = area_list.size();
                            Log.i("Length", "Length: " + length);
                            if (checkArea.isChecked()) {
                                for (int i = 0; i < length; i++) {
                                    Log.i("Length", "In for loop ");
                                    if (area_list.get(i).getFlag().equals(true)) {
                                        Log.i("Length", "In if of btnAction flag ");
                                        if (ShopApp.get_session("main_area").length() > 0) {
                                            Log.i("Length", "In if of btnAction ");
                                            ShopApp.set_session("main_area",
                                                    ShopApp.get_session("main_area") + "', '" + area_list.get(i).getArea());
                                        } else {
                                            Log.i("Length", "In else of btnAction ");
                                            ShopApp.set_session("main_area", area_list.get(i).getArea());
                                        }
                                    }
                                }
                            }
                            // Unchecking here fires checkArea's listener, which clears the three
                            // area flags.
                            if (ShopApp.get_session("main_area").equals("")) {

                                checkArea.setChecked(false);
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Only the flag keys are cleared here.
                    ShopApp.set_session("from_Filter_Main", "");
                    ShopApp.set_session("Previous_Area_Main", "");
                    ShopApp.set_session("Area_Main", "");
                }
            }
        });

        checkDeals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (checkDeals.isChecked()) {

                    ShopApp.set_session("from_Filter_Main", "Y");
                    ShopApp.set_session("Previous_Deals_Main", "Y");
                    ShopApp.set_session("Deals_Main", "Y");

                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.white);
                    dialog.setContentView(R.layout.filter_deal_types);

                    edtSearch_filterDeals = (EditText) dialog.findViewById(R.id.edit_filter_deals);
                    list_filter_deals = (ListView) dialog.findViewById(R.id.list_filter_deals);

                    Button btnFinishDeals = (Button) dialog.findViewById(R.id.btnSubmit_filter_deals);

                    // The deal picker reuses area_list and customAdapter, so opening it discards
                    // whatever the area picker had gathered.
                    area_list = new ArrayList<RowModelFilterArea>();

                    customAdapter = new CustomAdapter(MainActivity.this,
                            ShopApp.db.getFilterDeals());
                    list_filter_deals.setAdapter(customAdapter);

                    edtSearch_filterDeals.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            customAdapter = new CustomAdapter(MainActivity.this,
                                    ShopApp.db.getFilterDealsBySearch(s));
                            list_filter_deals.setAdapter(customAdapter);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();

                    btnFinishDeals.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Stores each checked row's retailer id value rather than its
                            // displayed text, joined the same way. For example, ids 3 and 7 give
                            // 3', '7.
                            ShopApp.set_session("main_dealTypes", "");
                            int length = area_list.size();
                            Log.i("Length", "Length: " + length);
                            if (checkDeals.isChecked()) {
                                for (int i = 0; i < length; i++) {
                                    Log.i("Length", "In for loop ");
                                    if (area_list.get(i).getFlag().equals(true)) {
                                        Log.i("Length", "In if of btnAction flag ");
                                        if (ShopApp.get_session("main_dealTypes").length() > 0) {
                                            Log.i("Length", "In if of btnAction ");
                                            ShopApp.set_session("main_dealTypes",
                                                    ShopApp.get_session("main_dealTypes") + "', '" + area_list.get(i).getRetailer_id());
                                        } else {
                                            Log.i("Length", "In else of btnAction ");
                                            ShopApp.set_session("main_dealTypes", area_list.get(i).getRetailer_id());
                                        }
                                    }
                                }
                            }
                            // An empty result unchecks the box, which fires its listener and
                            // clears the deal flags.
                            if (ShopApp.get_session("main_dealTypes").equals("")) {
                                checkDeals.setChecked(false);

                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    ShopApp.set_session("from_Filter_Main", "");
                    ShopApp.set_session("Previous_Deals_Main", "");
                    ShopApp.set_session("Deals_Main", "");
                }
            }
        });

        // Turns the checkbox state into session flags, clears any filter string whose box is
        // unchecked, refreshes every tab and closes the dialog.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (checkArea.isChecked()) {

                    ShopApp.set_session("from_Filter_Main", "Y");
                    ShopApp.set_session("Previous_Area_Main", "Y");
                    ShopApp.set_session("Area_Main", "Y");
                } else {
                    ShopApp.set_session("from_Filter_Main", "");
                    ShopApp.set_session("Previous_Area_Main", "");
                    ShopApp.set_session("Area_Main", "");
                    // An unchecked box also drops the stored area list, so that filter no longer
                    // applies.
                    ShopApp.set_session("main_area", "");
                }

                if (checkDeals.isChecked()) {

                    ShopApp.set_session("from_Filter_Main", "Y");
                    ShopApp.set_session("Previous_Deals_Main", "Y");
                    ShopApp.set_session("Deals_Main", "Y");
                } else {
                    ShopApp.set_session("from_Filter_Main", "");
                    ShopApp.set_session("Previous_Deals_Main", "");
                    ShopApp.set_session("Deals_Main", "");
                    ShopApp.set_session("main_dealTypes", "");
                }

                // A box that is checked but has no stored values is unchecked here. Its listener
                // then clears the flags again.
                if (ShopApp.get_session("main_area").equals("")) {

                    checkArea.setChecked(false);
                    ShopApp.set_session("Previous_Area_Main", "");
                    ShopApp.set_session("Area_Main", "");
                }

                if (ShopApp.get_session("main_dealTypes").equals("")) {

                    checkDeals.setChecked(false);
                    ShopApp.set_session("Previous_Deals_Main", "");
                    ShopApp.set_session("Deals_Main", "");

                }

                // Set to "Y" after the per-filter branches, so it is "Y" whatever those branches
                // wrote.
                ShopApp.set_session("from_Filter_Main", "Y");

                Toast.makeText(context, "Filtered successfully",
                        Toast.LENGTH_SHORT).show();

                menu1.changeImageIcon();

                menu1.refreshDrawableState();

                menu1.close(true);

                // Same test as in onCreate, run against the values just stored.
                if (ShopApp.get_session("main_area").length() > 0 ||
                        ShopApp.get_session("main_dealTypes").length() > 0) {
                    fab_filter.setImageResource(R.drawable.filter_applied);
                } else {
                    fab_filter.setImageResource(R.drawable.filter);
                }
                Log.i(TAG,"current tab is "+ShopApp.get_session("session_current_tab"));

                if (sampleFragmentPagerAdapter == null) return; // tabs not built yet (HTTPSegment)
                // Same refresh order as the sort handlers: the current tab first, then each other
                // tab.
                int cnt = sampleFragmentPagerAdapter.getCount();
                ContentFragment myFragment = (ContentFragment) sampleFragmentPagerAdapter
                        .instantiateItem(mViewPager, ShopApp.get_Intsession("session_current_tab"));
                myFragment.refreshData();
                for (int i = 0; i < cnt; i++) {
                    if (i != ShopApp.get_Intsession("session_current_tab")) {
                        myFragment = (ContentFragment) sampleFragmentPagerAdapter
                                .instantiateItem(mViewPager, i);
                        myFragment.refreshData();
                    }
                }
                dialog1.dismiss();
            }
        });
    }

    /**
     * Lists RowModelFilterArea rows with a checkbox each, and writes each checkbox change straight
     * into the row model's flag. That flag is what the filter dialogs' Finish buttons read.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

        List<RowModelFilterArea> rowItems;
        Context context;
        private LayoutInflater inflater = null;
        int selectcount = 0;

        public CustomAdapter(Context context, List<RowModelFilterArea> rowItems) {
            this.context = context;
            this.rowItems = rowItems;

            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Returns the first index of an equal item. This is the position itself unless an
            // equal item appears earlier in the list.
            return rowItems.indexOf(getItem(position));
        }

        /**
         * Stored in each row view's tag; checked and flag copy the model's values at bind time.
         */
        public class ViewHolder {
            public TextView retailer_id;
            public CheckBox filter_area;
            public Boolean flag;
            public String checked = "";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            View vi = convertView;

            // Every row is inflated anew; converted views are not reused.
            if (true) {

                vi = inflater.inflate(R.layout.list_row_filter_area, null);
                holder = new ViewHolder();
                holder.retailer_id = (TextView) vi.findViewById(R.id.filter_retailer_id);
                holder.filter_area = (CheckBox) vi.findViewById(R.id.checkFilterArea);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Binds the checkbox label to the area, the hidden text to the retailer id, and the
            // check state to the model's flag.
            final RowModelFilterArea row_pos = rowItems.get(position);
            holder.filter_area.setText(row_pos.getArea());
            holder.checked = row_pos.getChecked();
            holder.retailer_id.setText(row_pos.getRetailer_id());
            holder.flag = row_pos.getFlag();
            // The flag is unboxed here, so a row model must carry a non-null flag.
            if (holder.flag) {
                holder.filter_area.setChecked(true);
            } else {
                holder.filter_area.setChecked(false);
            }

            // Attached after the initial setChecked on a freshly inflated view, so binding does
            // not write back into the model.
            holder.filter_area
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (holder.filter_area.isChecked()) {
                                row_pos.setFlag(true);

                            } else {
                                row_pos.setFlag(false);
                            }
                        }
                    });
            // A tap anywhere on the row toggles its checkbox, which runs the listener above and
            // updates the flag.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.filter_area.performClick();
                }
            });
            // contains relies on RowModelFilterArea's equals to keep each row from being added
            // again when it is redrawn.
            if (!area_list.contains(row_pos))
                area_list.add(row_pos);
            return vi;
        }

        @Override
        public void onClick(View arg0) {

        }
    }




    private String loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;

        try {
            stream = downloadUrl(urlString);
            return readIt(stream, 500);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }

    // Reads an InputStream and converts it to a String.
    private String readIt(InputStream stream, int len) throws IOException,
            UnsupportedEncodingException {
        new InputStreamReader(stream, "UTF-8");
        BufferedReader br = null;
        String line;
        StringBuilder sb = new StringBuilder();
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
        return sb.toString();
    }
    /**
     * Stops the banner rotation while the screen is not visible.
     */
    @Override
    protected void onStop() {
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
        if (!slider.getBundle().get("extra").toString().equals("")) {
            ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "1");
            Intent I = new Intent(MainActivity.this, TempShopDetail.class);
            ShopApp.set_session("retailer_id", slider.getBundle().get("extra") + "");
            ShopApp.set_session("retailer_name", "");
            ShopApp.set_session("tab_index_shop_detail", "0");
            startActivity(I);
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

    /**
     * Requests a new location at most once every thirty minutes, stamps the time, and re-registers
     * the broadcast receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        long previous_time = 0;
        long time= System.currentTimeMillis();


        // On the first run no time is stored, so the current time is saved and a location is
        // requested at once.
        if(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_TIME).equals("")){

            ShopApp.set_session(ShopApp.SESSION_PREVIOUS_TIME,""+time);
            ((ShopApp)getApplication()).getMyLocation(context);
        }
        else{
            previous_time= Long.parseLong(ShopApp.get_session(ShopApp.SESSION_PREVIOUS_TIME));
        }
        Log.i("mainActivitytotime","Current time is"+time);
        Log.i("mainActivitytotime","Previous time is"+previous_time);

        // For example, a stored 1,000,000 ms and a current 2,900,000 ms differ by 1,900,000, which
        // is above 1,800,000, so a new location is requested and the stamp moves to now.
        if(time-previous_time > 30*60*1000){
            ((ShopApp)getApplication()).getMyLocation(context);
            ShopApp.set_session(ShopApp.SESSION_PREVIOUS_TIME,""+time);
        }
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY,"mainActivity");
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "N");
        // The filter's action is the SESSION_ACTIVITY value set just above, so broadcasts sent
        // with that action reach mMessageReceiver.
        context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the paused flag records that this screen is neither in front nor paused.
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED,"");
        context.registerReceiver(mMessageReceiver, new IntentFilter(ShopApp.get_session(ShopApp.SESSION_ACTIVITY)));
        context.unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY,"mainActivity");
        // Marks this screen as paused while keeping it recorded as the current activity.
        ShopApp.set_session(ShopApp.SESSION_ACTIVITY_PAUSED, "Y");
    }

    /**
     * Reads response_code and response_message from the broadcast. Only a "1" code paired with
     * "ChangeCity" triggers any action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String response_code = intent.getStringExtra("response_code");
            String response_message = intent.getStringExtra("response_message");
            if(response_code.equals("0")){

            }
            if(response_code.equals("1")){
                if(response_message.equals("ChangeCity")){
                    // Starts a fresh instance and finishes this one, so onCreate rebuilds the tabs
                    // and banners from the database.
                    Intent intent1 = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent1);
                    MainActivity.this.finish();
                }
            }
        }
    };
}
