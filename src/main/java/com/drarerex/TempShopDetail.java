/*
 * Shows one shop's detail screen. On start it resolves the retailer id from the launching intent
 * or the session, then binds the name, info, deals, segment images, banners and map from the local
 * database. Background tasks then refresh the shop details and page through reviews, writing
 * results to the database or the shared review list and rebinding views on the main thread, so
 * cached data shows first and server data replaces it. A floating action menu drives the wishlist,
 * call, message, navigation, share and rating actions. Session values such as page_no and
 * lattitude_large carry state between steps and to other screens.
 */
package com.drarerex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.drarerex.expandable.ExpandableTextMore;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.drarerex.gesture.PercentVisibleLayout;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback and banner slider listener, so getMapAsync(this) and
 * addOnPageChangeListener(this) route back into onMapReady and onPageSelected in this class.
 */
public class TempShopDetail extends FragmentActivity implements OnMapReadyCallback, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    ListView list_offer,list_review;
    TextView txt_retailer_tagline;
    TextView txt_brands,txt_products,txt_offer;
    ExpandableTextMore txt_segments;
    ExpandableTextMore txt_brand_list;
    TextView    txt_timing;
    TextView    txt_contact;
    TextView  txt_exchnage_timing;
    RatingBar   avgRatingBar;
    TextView  txt_retailer_speciality,txt_address,txt_review;
    TextView txt_retailer_name,txt_toolbar_title,txt_payment_mode;
    /**
     * Shop coordinates parsed in bindComponentData. They stay 0 when parsing fails, and the map
     * marker, the map click handlers and the navigate button all read them.
     */
    double latitude=0,longitude = 0;
    /**
     * Review text and rating captured when the rating dialog is submitted. HTTPReview reads both
     * in the background and again in its result step, so they must be set before that task starts.
     */
    String strReview = "", strRating = "0";
    public static final String TAG = "TempShopDetail";
    FloatingActionButton fab_navigate, fab_call, fab_message, fab_review_rate, fab_share, fab_wishlist_remove,fab_wishlist;
    RecyclerView        recycler_offer;
    ReviewAdapter        reviewAdapter;
    OfferListAdapter       offerAdapter;
    /**
     * Assigned in onCreate before any adapter, toast or Picasso call uses it.
     */
    Context context = null;
    double avgRating;
    Button buttonLoadMore;
    /**
     * Reviews shown in list_review. HTTPReviews appends each fetched page and HTTPReview updates
     * or appends the user's own entry; each ReviewAdapter keeps this same list object.
     */
    ArrayList<DTOReview> arrReview;
    /**
     * arrDeals is the list read from the database; arrOffer is the copy handed to the offer
     * adapter.
     */
    ArrayList<DTOffer> arrDeals,arrOffer;
    ArrayList<DTOffer> arrTotalOffers;
    private Toolbar mToolbar;
    private GoogleMap mMap;
    ImageView img_tieup;
    SliderLayout mDemoSlider;
    RatingBar ratingBar;
    EditText edtReview;
    Dialog dialog1;
    String retailer_id = "";
    private OfferAdapter mAdapter;
    ImageButton menuBackIcon;
    ImageButton mainSetting;
    ImageButton mainLocation;
    /**
     * Number of deals found by the last bindComponentDeals call, shown in the offers heading.
     */
    int size=0;
    /**
     * Holds every floating action button; each action closes it, and the first back press closes
     * it when it is open.
     */
    FloatingActionMenu menu1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, including those in
        // initComponentData.
        setContentView(R.layout.activity_temp_shop_detail);
        menu1 = (FloatingActionMenu) findViewById(R.id.menu1);
        menu1.setClosedOnTouchOutside(true);
        context = this;
        // Session values reset on each visit: the map coordinates go back to 0 and review paging
        // restarts at page 1, which the first HTTPReviews request below reads.
        ShopApp.set_session("lattitude_large", "0");
        ShopApp.set_session("longitude_large", "0");
        ShopApp.set_session("page_no", "1");
        ShopApp.set_session("review","");

        // Extras take priority; when the activity starts without any extras, the retailer id comes
        // from the session value retailer_id instead.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.i(TAG, "In if of bundle check ");
            retailer_id = ShopApp.get_session("retailer_id");
        } else {
            Log.i(TAG, "In else of bundle check with retailer id "+bundle.getString("retailer_id"));
            retailer_id = bundle.getString("retailer_id");
        }

        // Views must be looked up before listeners are attached and before the bind calls, because
        // all of them use the fields that initComponentData sets.
        initComponentData();
        initComponentListeners();

        // This first binding uses only what is already in the local database; HTTPShopDetails
        // repeats the last three bind calls once fresh data has been stored.
        displayBanner();
        bindComponentData();
        bindComponentDeals();
        bindComponentProductImages();

        //**************************Code to Track Lauch of Shop Detail Page*****************************************//////
        String current_date_time = ShopApp.get_today_date_time();
        // For user 42 and retailer 7 the event label reads UserID:42__RetailerID:7, and it is sent
        // with the current date and time.
        String str = "UserID:"+ShopApp.get_session("user_id")+"__RetailerID:"+retailer_id;
        ShopApp.log("TempShopDetail","Str->"+str+"----"+current_date_time);

        ((ShopApp) getApplication()).trackEvent("ShopDetailPage",str,current_date_time);

        ShopApp.log(ShopApp.url_shop_details+retailer_id+"&user_id="+ShopApp.get_session("user_id"));
        // The details request is sent only when this database check returns true; otherwise the
        // cached data bound above stays as it is.
        if(ShopApp.db.getShopDetailsCount(retailer_id)){
            new HTTPShopDetails().execute(ShopApp.url_shop_details+retailer_id+"&user_id="+ShopApp.get_session("user_id"));
        }

        // Reviews are always requested, starting with the page number reset above. Each successful
        // response advances page_no, so the load-more button fetches the next page.
        new HTTPReviews().execute(ShopApp.url_more_review+"retailer_id="+retailer_id+"&page_no="+ShopApp.get_session("page_no"));

    }

    /**
     * Looks up views and resets the offer, deal and review lists to empty. It binds no data, so it
     * can run before anything is read from the database.
     */
    public void initComponentData() {

        recycler_offer = (RecyclerView) findViewById(R.id.recycler_offer);
        fab_wishlist = (FloatingActionButton) findViewById(R.id.fab_wishlist);
        fab_navigate = (FloatingActionButton) findViewById(R.id.fab_navigate);
        fab_call = (FloatingActionButton) findViewById(R.id.fab_call);
        fab_message = (FloatingActionButton) findViewById(R.id.fab_message);
        fab_review_rate = (FloatingActionButton) findViewById(R.id.fab_review_rate);
        fab_share = (FloatingActionButton) findViewById(R.id.fab_share);
        fab_wishlist_remove = (FloatingActionButton) findViewById(R.id.fab_wishlist_remove);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // The toolbar stays hidden on this screen; txt_toolbar_title gets its text from the
        // visibility listener in initComponentListeners.
        mToolbar.setVisibility(View.GONE);

        menuBackIcon			= (ImageButton) findViewById(R.id.menuBackIcon);
        buttonLoadMore 			= (Button) findViewById(R.id.buttonLoadMore);
        // Load-more stays hidden until a review response shows that more pages remain.
        buttonLoadMore.setVisibility(View.GONE);
        list_review  = (ListView) findViewById(R.id.list_reviews);

        arrOffer 	= new ArrayList<DTOffer>();
        arrDeals	= new ArrayList<DTOffer>();
        arrTotalOffers	= new ArrayList<DTOffer>();
        arrReview   = new ArrayList<>();

        txt_offer           = (TextView) findViewById(R.id.txt_offer);
        txt_segments        = (ExpandableTextMore)findViewById(R.id.txt_segments);
        txt_products        = (TextView) findViewById(R.id.txt_products);
        txt_brands          = (TextView) findViewById(R.id.txt_brands);
        txt_brand_list        = (ExpandableTextMore)findViewById(R.id.txt_brand_list);
        txt_retailer_tagline = (TextView) findViewById(R.id.txt_retailer_tagline);
        txt_timing          = (TextView) findViewById(R.id.txt_timing);
        txt_exchnage_timing  = (TextView) findViewById(R.id.txt_exchangetiming);
        txt_payment_mode     = (TextView) findViewById(R.id.txt_paymnetMode);
        txt_contact          = (TextView) findViewById(R.id.txt_contact);
        txt_retailer_speciality  = (TextView) findViewById(R.id.txt_retailer_speciality);
        txt_address         = (TextView) findViewById(R.id.txt_address);
        txt_review             = (TextView) findViewById(R.id.txt_review);
        txt_retailer_name      = (TextView) findViewById(R.id.txt_retailer_name);
        txt_toolbar_title      = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_toolbar_title.setSelected(true);
        avgRatingBar = (RatingBar)findViewById(R.id.averageRatingBar);
        mainSetting             = (ImageButton) findViewById(R.id.menuSetting);
        mainLocation             = (ImageButton)findViewById(R.id.menuSearch);

        img_tieup = (ImageView) findViewById(R.id.img_tieup);
    }

    /**
     * Attaches the handlers for load-more, the floating actions, the toolbar buttons and the
     * settings popup. Each handler reads retailer_id and the bound text views when it is clicked,
     * so it uses whatever the latest bind wrote.
     */
    public void initComponentListeners() {
        buttonLoadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requests the page named by page_no, which HTTPReviews advanced after the
                // previous page; the new reviews are appended to arrReview rather than replacing
                // it.
                new HTTPReviews().execute(ShopApp.url_more_review+"retailer_id="+retailer_id+"&page_no="+ShopApp.get_session("page_no"));

            }
        });

        PercentVisibleLayout mCustomLayout = (PercentVisibleLayout) findViewById(R.id.custom_layout);
        mCustomLayout.setOnVisibilityPercentChangedListener(new PercentVisibleLayout.OnVisibilityPercentChanged() {
            @Override
            public void onVisibilityChange(int fromHeight, int fromWidth, int percentageHeight, int percentageWidth) {
                // Only a reported fromHeight of 6 puts the shop name into the toolbar title; every
                // other value clears it.
                if (fromHeight == 6) {
                    txt_toolbar_title.setText(txt_retailer_name.getText().toString());
                } else {

                    txt_toolbar_title.setText("");

                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

        }

        // Swaps the buttons and updates the local wishlist first, then tells the server. The
        // server's reply only matters when it is not JSON, which shows a connection toast.
        fab_wishlist_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fab_wishlist.setVisibility(View.VISIBLE);
                fab_wishlist_remove.setVisibility(View.GONE);
                Toast.makeText(context, "Shop removed from wishlist",Toast.LENGTH_SHORT).show();
                ShopApp.db.remove_user_wishlist(retailer_id, "N");
                menu1.close(true);

                //update to server
                new HTTPRemoveRetailerFromWishList().execute(ShopApp.url_remove_user_wishlist+ShopApp.get_session("user_id")+"&retailer_id="+retailer_id);

            }
        });
        //*******************************Add to wishlist*****************************************************************//
        fab_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fab_wishlist.setVisibility(View.GONE);
                fab_wishlist_remove.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Shop added to wishlist",Toast.LENGTH_SHORT).show();
                // The shop is stored locally with fixed code arguments before the server request,
                // and HTTPRetailerToWishList sends its own fixed code.
                ShopApp.db.insert_user_wishlist(retailer_id, "18", "Y", "N");
                menu1.close(true);
                //update to server
                new HTTPRetailerToWishList(retailer_id).execute();


            }
        });

        // Navigation is hidden from the menu, but its handler stays wired; the map and its marker
        // open the same screen with the same session values.
        fab_navigate.setVisibility(View.GONE);
        //*******************************Onclick listener to fab navigation*****************************************************************//
        fab_navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates travel through the session rather than intent extras, so they
                // are written just before MapDetail starts.
                ShopApp.set_session("lattitude_large", latitude + "");
                ShopApp.set_session("longitude_large", longitude + "");
                Intent intent = new Intent(TempShopDetail.this, MapDetail.class);
                menu1.close(true);
                startActivity(intent);
            }
        });

        //*******************************Code to open intent to share various options*****************************************************************//
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menu1.close(true);

                // Builds one explicit intent for each app that handles a plain-text send, so each
                // target can get its own text. The first becomes the chooser's main intent and the
                // rest are offered as initial intents.
                List<Intent> targetShareIntents = new ArrayList<Intent>();
                //SETUP INTENTS
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                PackageManager pm = getPackageManager();
                // When no app matches, nothing further happens and no chooser opens.
                List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

                if (!resInfos.isEmpty()) {

                    System.out.println("Have package");
                    for (ResolveInfo resInfo : resInfos) {

                        String packageName = resInfo.activityInfo.packageName;
                        Log.i("Package Name", packageName);
                        // Apps whose package name contains this prefix get both the body and a
                        // subject; all others get only the body.
                        if (packageName.contains("com.google.android.gm")) {
                            // Gmail also gets a subject line
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            // The offer text is read from the database once for each app in the
                            // loop. Any text longer than two characters counts as having offers.
                            String offersToSend = ShopApp.db.getOffersList(retailer_id);
                            // Picks the body from what is present. Offers and speciality are added
                            // as sections when they have text; a non-empty address only selects a
                            // branch and never appears in the text. For example, offers with an
                            // empty speciality and a filled address give the greeting, the offers
                            // section and the download line.
                            if(offersToSend.length() > 2 && txt_retailer_speciality.getText().toString().length() > 0 && txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");

                            }
                            else if(offersToSend.length() > 2 && txt_retailer_speciality.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");

                            }
                            else if(offersToSend.length() > 2 && txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            else if(txt_retailer_speciality.getText().toString().length() > 0 && txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }

                            else if(txt_retailer_speciality.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            else if(txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            else if(offersToSend.length() > 2 ){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }

                            else if(offersToSend.length() < 2 && txt_retailer_speciality.getText().toString().length() < 1 && txt_address.getText().toString().length() < 1){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }


                            intent.putExtra(Intent.EXTRA_SUBJECT, "Deals on Jili for "+txt_retailer_name.getText().toString());
                            intent.setPackage(packageName);

                            targetShareIntents.add(intent);
                        } else {

                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            // Same text ladder as the branch above, without a subject line.
                            String offersToSend = ShopApp.db.getOffersList(retailer_id);

                            if(offersToSend.length() > 2 && txt_retailer_speciality.getText().toString().length() > 0 && txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");

                            }
                            else if(offersToSend.length() > 2 && txt_retailer_speciality.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");

                            }
                            else if(offersToSend.length() > 2 && txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            else if(txt_retailer_speciality.getText().toString().length() > 0 && txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }

                            else if(txt_retailer_speciality.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nShop speciality : "+txt_retailer_speciality.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            else if(txt_address.getText().toString().length() > 0){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            else if(offersToSend.length() > 2 ){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDeals and Offers : "+offersToSend+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }

                            else if(offersToSend.length() < 2 && txt_retailer_speciality.getText().toString().length() < 1 && txt_address.getText().toString().length() < 1){
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey, just found amazing deals on Jili at "+txt_retailer_name.getText().toString()+", "+txt_retailer_tagline.getText().toString()+"\n\nDownload Jili and discover awesome shops around you, click on https://play.google.com/store/apps/details?id=com.drarerex");
                            }
                            // The package is set alongside the component, which pins the intent to
                            // exactly the activity that was resolved.
                            intent.setPackage(packageName);
                            targetShareIntents.add(intent);
                        }
                    }
                    if (!targetShareIntents.isEmpty()) {
                        System.out.println("Have Intent");
                        // remove(0) takes the first intent out so it is not offered twice. With
                        // four apps found, one becomes the chooser target and three go into
                        // EXTRA_INITIAL_INTENTS.
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share shop and offers");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    } else {
                        System.out.println("Do not Have Intent");
                    }
                }
            }
        });




        //*******************************Code to Call the shop*****************************************************************//
        fab_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                menu1.close(true);
                // Contact text that is only whitespace counts as empty because of the trim, and it
                // shows Unable to call instead of starting a call.
                if (txt_contact.getText().toString().trim().length() > 0) {
                    try {
                        // ACTION_CALL places the call directly. Any exception while starting it,
                        // such as a SecurityException for a missing call permission, is caught and
                        // shown as a failure toast.
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                        phoneIntent.setData(Uri.parse("tel:" + txt_contact.getText().toString()));
                        startActivity(phoneIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Call failed, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Unable to call", Toast.LENGTH_SHORT).show();
            }
        });

        fab_message.setImageDrawable(getResources().getDrawable(R.drawable.message));
        // Messaging is hidden from the menu, but its handler stays wired.
        fab_message.setVisibility(View.GONE);
        //*******************************Code to message the shop*****************************************************************//
        fab_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (txt_contact.getText().toString().trim().length() > 0) {
                    menu1.close(true);
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens a messaging app addressed to the shop's contact number with a
                        // literal body text; the vnd.android-dir/mms-sms type routes this VIEW
                        // intent to an SMS app.
                        sendIntent.putExtra("sms_body", "body");
                        sendIntent.putExtra("address", txt_contact.getText().toString());
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "SMS failed, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to send sms", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //******************************code to open dialog box for Review and Ratings********************************************
        fab_review_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu1.close(true);
                rateShop();
            }
        });

        menuBackIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Makes the same choice as onBackPressed: when the database reports true for this
                // shop, the review prompt comes first and its buttons decide whether to go back.
                if(ShopApp.db.getReviewStatus(retailer_id))
                    showReviewAlert();
                else
                    goToBackPage();
            }
        });
        mainLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search page and finishes this screen, so pressing back on the search
                // page does not return here.
                Intent intent = new Intent(TempShopDetail.this,Activity_Search_Page.class);
                startActivity(intent);
                finish();
            }
        });

        mainSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(TempShopDetail.this, mainSetting);
                // Menu items are matched by their displayed title text, so changing a title in
                // setting_menu stops its branch from running.
                popup.getMenuInflater().inflate(R.menu.setting_menu, popup.getMenu());//this is the menu resource

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.toString().equals("Profile")) {
                            Intent I = new Intent(TempShopDetail.this, Profile_Activity.class);
                            startActivity(I);
                            finish();
                        } else if (item.toString().equals("Share App")) {
                            // Uses the same per-app share pattern as the shop share, but with a
                            // fixed invitation text for the app.
                            List<Intent> targetShareIntents = new ArrayList<Intent>();
                            //SETUP INTENTS
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            PackageManager pm = getPackageManager();
                            List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
                            if (!resInfos.isEmpty()) {
                                System.out.println("Have package");
                                for (ResolveInfo resInfo : resInfos) {
                                    String packageName = resInfo.activityInfo.packageName;
                                    Log.i("Package Name", packageName);
                                    if (packageName.contains("com.google.android.gm")) {
                                        // Gmail also gets a subject line
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, "Hey, " + "\nDownload Jili and discover awesome shops around you, click on\n" + "https://play.google.com/store/apps/details?id=com.drarerex&hl=en");
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Jili, a discovery app for shops and deals around us");
                                        intent.setPackage(packageName);
                                        targetShareIntents.add(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, "Hey, " + "\nDownload Jili and discover awesome shops around you, click on\n" + "https://play.google.com/store/apps/details?id=com.drarerex&hl=en");
                                        intent.setPackage(packageName);
                                        targetShareIntents.add(intent);
                                    }
                                }
                                if (!targetShareIntents.isEmpty()) {
                                    System.out.println("Have Intent");
                                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Jili with friends");
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                                    startActivity(chooserIntent);
                                } else {
                                    System.out.println("Do not Have Intent");
                                }
                            }
                        } else if (item.toString().equals("About Us")) {
                            Intent I = new Intent(TempShopDetail.this, AboutUs_Activity.class);
                            startActivity(I);
                            finish();
                        } else if (item.toString().equals("Terms and Conditions")) {
                            Intent I = new Intent(TempShopDetail.this, TermsCondition_Activity.class);
                            startActivity(I);
                            finish();
                        } else if (item.toString().equals("Rate this App")) {
                            Uri uri = Uri.parse("market://details?id=com.drarerex&hl=en");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // The store page opens in its own document task and is not kept in
                            // history. If no app handles the market scheme, the web page is opened
                            // instead.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.drarerex&hl=en")));
                            }
                        }
                        // Returning true marks every click as handled, including titles that match
                        // no branch.
                        return true;
                    }
                });

                popup.show();

            }
        });

    }

    //SESSION_PREVIOUS_PAGE: 1 just closes, 2 goes to the shop list, 3 goes to the wishlist tab
    private void goToBackPage(){
        // A launch from a notification takes priority: the flag is cleared so later visits use
        // previous_page, and the screen just closes. Any previous_page value other than 1, 2 or 3
        // does nothing and leaves the screen open.
        String previous_page = ShopApp.get_session(ShopApp.SESSION_PREVIOUS_PAGE);
        if(ShopApp.get_session("From_notification").equals("Y"))
        {
            ShopApp.set_session("From_notification", "");
            finish();
        }
        else {
            if (previous_page.equals("1")) {
                finish();
            } else if (previous_page.equals("2")) {
                Intent intent = new Intent(this, ActivityShopList.class);
                startActivity(intent);
                finish();
            } else if (previous_page.equals("3")) {
                Intent intent = new Intent(this, ActivityWishListTab.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Opens the rating dialog, prefilled with the user's saved rating and comment when the
     * database has one for this shop. Submit validates the rating, marks the shop reviewed and
     * starts HTTPReview.
     */
    private void rateShop(){
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.review_rating_dialog);

        // An empty map means no saved rating, and the dialog then starts blank.
        LinkedHashMap<String, String> lhm = ShopApp.db.get_user_retailer_rating(ShopApp.get_session(ShopApp.SESSION_USER_ID),retailer_id);

        dialog1.show();
        dialog1.setCancelable(true);
        // Back cancels the dialog, but touches outside it do not.
        dialog1.setCanceledOnTouchOutside(false);

        ratingBar = (RatingBar) dialog1.findViewById(R.id.ratingBar);
        edtReview = (EditText) dialog1.findViewById(R.id.edtReview);

        if(lhm.size()>0) {
            edtReview.setText(lhm.get("comment"));
            try {
                // A stored rating that does not parse as a float is logged, and the bar keeps its
                // default.
                ratingBar.setRating(Float.parseFloat(lhm.get("rating")));
            }catch(Exception e){
                ShopApp.log("ExceptionUserRev",""+e.getMessage());
            }
        }
        ratingBar.setClickable(true);
        ratingBar.setFocusableInTouchMode(true);
        ratingBar.setFocusable(true);

        Button btn_submit = (Button) dialog1.findViewById(R.id.btnReviewRating);
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The rating is truncated to an int before the check, so half a star (0.5) counts
                // as 0 and is rejected, while 1.0 or more passes.
                if ((int) ratingBar.getRating() == 0) {
                    Toast.makeText(TempShopDetail.this, "Please Rate us", Toast.LENGTH_SHORT).show();
                } else {

                    // These fields must be set before HTTPReview starts, because both its
                    // background step and its result step read them.
                    strReview = edtReview.getText().toString();
                    strRating = ratingBar.getRating() + "";
                    // The reviewed flag is set locally before the server answers, so it stays Y
                    // even if the upload fails.
                    ShopApp.db.update_retailer_is_reviewed(retailer_id,"Y");
                    new HTTPReview().execute(); //send data to server
                    Toast.makeText(TempShopDetail.this, "Review submitted.", Toast.LENGTH_SHORT).show();
                    dialog1.dismiss();
                }
            }
        });
    }

    //******************************code to show alert in dialog box for Review and Ratings********************************************
    public void showReviewAlert(){
        // The positive button opens rateShop. The negative one sets the reviewed flag to Y when
        // the checkbox is ticked, then leaves through goToBackPage.
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.review_alert_dialog);

        ShopApp.db.get_user_retailer_rating(ShopApp.get_session(ShopApp.SESSION_USER_ID),retailer_id);

        dialog1.show();
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(false);


        // dialog1 is replaced by this dialog, and rateShop replaces it again after the positive
        // button dismisses this one; each handler dismisses its own dialog before the next step
        // runs.
        Button btn_reject = (Button) dialog1.findViewById(R.id.btnNegative);
        Button btn_submit = (Button) dialog1.findViewById(R.id.btnPositive);
        final CheckBox checkBox = (CheckBox)dialog1.findViewById(R.id.checkDontShow);

        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog1.dismiss();
                rateShop();
            }
        });

        btn_reject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                if(checkBox.isChecked()) {
                    ShopApp.db.update_retailer_is_reviewed(retailer_id, "Y");
                }
                goToBackPage();
            }
        });
    }

    /**
     * Fills the info section from the local database: wishlist buttons, segments, brands, retailer
     * info, coordinates and average rating. It runs at start and again after HTTPShopDetails
     * stores fresh details, so every value it writes is overwritten on each call.
     */
    public void bindComponentData(){

        // The session's shop name is shown first, and it is replaced below when the stored branch
        // name is non-empty.
        txt_retailer_name .setText (ShopApp.get_session("retailer_name"));




        // Hides the add button when the shop is already in the local wishlist; otherwise hides the
        // remove button.
        if(ShopApp.db.check_retailer_in_wishlist(retailer_id))
            fab_wishlist.setVisibility(View.GONE);
        else
            fab_wishlist_remove.setVisibility(View.GONE);

        txt_segments.setText(ShopApp.db.getRetailerSegments(retailer_id));

        String brandText = ShopApp.db.getRetailerBrands(retailer_id);
        ShopApp.log("TempShopDetail","Brands text is "+brandText);

        // A literal null string from the database is treated like an empty brand list.
        if(TextUtils.isEmpty(brandText) || brandText.equalsIgnoreCase("null")) {
            txt_brand_list .setText ("No Specific Brands");
        }
        else{
            txt_brand_list.setText (brandText);
        }

        LinkedHashMap<String, String> lhm = ShopApp.db.get_retailer_info(retailer_id);


        txt_retailer_speciality.setText(lhm.get("speciality"));

        // An empty or blank tagline hides the view instead of leaving an empty line.
        if(lhm.get("tagline").toString().trim().length()>0)
        {
            txt_retailer_tagline.setText(lhm.get("tagline"));
        }
        else
        {
            txt_retailer_tagline.setVisibility(View.GONE);
        }

        // Only the exact value Y shows the tie-up image.
        if(lhm.get("tieup").toString().equals("Y")){
            img_tieup.setVisibility(View.VISIBLE);
        }
        else
            img_tieup.setVisibility(View.GONE);
        txt_timing.setText(lhm.get("timing"));
        txt_contact.setText(lhm.get("contactNo"));
        txt_exchnage_timing.setText(lhm.get("exchangetiming"));
        txt_address.setText(lhm.get("branchAddress"));
        txt_payment_mode.setText(lhm.get("paymentMode"));
        if(lhm.get("branchName").toString().length()>0){
            txt_retailer_name .setText(lhm.get("branchName").toString());
        }
        // The map is requested only after both coordinates parse. If either parse fails, both are
        // reset to 0 and getMapAsync is never called, so no marker appears.
        try {
            latitude = Double.parseDouble(lhm.get("latitude"));
            longitude = Double.parseDouble(lhm.get("longitude"));

            ShopApp.log("lhmlatitude", "" + latitude);
            ShopApp.log("lhmlongitude", "" + longitude);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }catch(Exception e){
            latitude = 0;
            longitude = 0;
            ShopApp.log("FragmentLocation",""+e.getMessage());
        }
        // A missing or unparsable average rating shows as 0 stars.
        avgRating = 0;
        try {
            avgRating = Double.parseDouble(lhm.get("averageRating"));
        }catch(Exception e){
            ShopApp.log("avgRatingException",""+e.getMessage());
            avgRating = 0;
        }
        avgRatingBar.setRating((float) avgRating);
    }

    /**
     * Rebuilds the horizontal strip of segment images; removeAllViews runs first, so the second
     * call after the details refresh does not double the images.
     */
    private void bindComponentProductImages(){

        LinearLayout productImagesLayout = (LinearLayout) findViewById(R.id.linear);

        productImagesLayout.removeAllViews();

        // arrImages is final so that the click listeners can pass the whole list to the image
        // viewer.
        final ArrayList<String> arrImages  = ShopApp.db.get_segment_icon(retailer_id);

        int imageCount = arrImages.size();


        for(int i=0;i < imageCount;i++)
        {


            ImageView  imgPresent= new ImageView(this);

            // Each image is a square of the product_img_height dimension; its bounds, layout size
            // and Picasso resize all use that value.
            imgPresent.setMaxWidth((int)getResources().getDimension(R.dimen.product_img_height));
            imgPresent.setMinimumWidth((int)getResources().getDimension(R.dimen.product_img_height));
            imgPresent.setMaxHeight((int)getResources().getDimension(R.dimen.product_img_height));
            imgPresent.setMinimumHeight((int)getResources().getDimension(R.dimen.product_img_height));
            // The view id is the position in the list, so the ids start again from 0 on each
            // rebuild.
            imgPresent.setId(i);
            imgPresent.setPadding(2, 2, 2, 2);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.product_img_height), (int)getResources().getDimension(R.dimen.product_img_height));
            buttonLayoutParams.setMargins(10, 0, 10, 10);
            imgPresent.setLayoutParams(buttonLayoutParams);
            // The image address is stored as the content description, and the click handler later
            // sends it as the image extra.
            imgPresent.setContentDescription(arrImages.get(i));

            imgPresent.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
            imgPresent.setImageDrawable(getResources().getDrawable(R.drawable.shop));

            productImagesLayout.addView(imgPresent);
            imgPresent.setScaleType(ImageView.ScaleType.FIT_XY);
            // Empty entries keep the shop drawable, with no load and no click handler; Picasso
            // shows the same drawable while loading and on error.
            if(arrImages.get(i).toString().length()>0) {
                Picasso.with(context).load(arrImages.get(i).toString()).placeholder(R.drawable.shop).error(R.drawable.shop).resize((int)getResources().getDimension(R.dimen.product_img_height),(int)getResources().getDimension(R.dimen.product_img_height)).into(imgPresent);
                // Only addresses containing http open the viewer. It receives the tapped view's
                // screen position and size, the tapped image's address, the full list and the shop
                // name.
                if(arrImages.get(i).toString().contains("http")) {
                    imgPresent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, Show_Product_Images.class);

                            ImageView imageView = (ImageView) view;

                            int[] screenLocation = new int[2];
                            imageView.getLocationOnScreen(screenLocation);

                            intent.putExtra("left", screenLocation[0]).
                                    putExtra("top", screenLocation[1]).
                                    putExtra("width", imageView.getWidth()).
                                    putExtra("height", imageView.getHeight()).
                                    putExtra("title", "").
                                    putExtra("image", view.getContentDescription()).
                                    putExtra("url",arrImages).
                                    putExtra("shop_name", txt_retailer_name.getText().toString());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    //Code To display the offers details of each shop

    private void bindComponentDeals() {
        list_offer = (ListView) findViewById(R.id.list_offer);
        // A new arrOffer is built on every call, so rebinding replaces the rows instead of adding
        // to them.
        arrOffer 	= new ArrayList<DTOffer>();
        // Expired deals are deleted before the list is read, so the count and the rows cover only
        // the deals that remain.
        ShopApp.db.delete_expired_deals(retailer_id);
        arrDeals = ShopApp.db.getListOfDealsRetailer(retailer_id);
        size = arrDeals.size();

        for(int i=0;i<arrDeals.size();i++)
        {
            arrOffer.add(arrDeals.get(i));

        }

        // With three stored deals the heading reads Offers and Deals(3).
        txt_offer.setText("Offers and Deals("+size+")");

        offerAdapter = new OfferListAdapter(context, arrOffer);
        list_offer.setAdapter(offerAdapter);
        // Sizes the offer list to show every row at once; this helper and
        // setListViewHeightBasedOnChildren differ only in their log tag.
        setReviewListViewHeightBasedOnChildren(list_offer);

    }
    private void bindComponentReview() {


        // clear() empties the list object that the current adapter still holds, before the field
        // is pointed at the list the database returns.
        arrReview.clear();

        arrReview = ShopApp.db.getRetailerReviews(retailer_id);
        // With no stored reviews the heading reads No Reviews and load-more is hidden.
        if(arrReview.size()==0)
        {
            txt_review.setText("No Reviews");
            buttonLoadMore.setVisibility(View.GONE);
        }
        else
        {
            buttonLoadMore.setVisibility(View.VISIBLE);

        }
        reviewAdapter = new ReviewAdapter(context,  arrReview);
        list_review.setAdapter(reviewAdapter);
        setListViewHeightBasedOnChildren(list_review);

    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers between
     * rows. For example, three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px. Any
     * exception is logged and the height stays as it was.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            // Rows are measured at most as wide as the list, so long texts wrap as they will be
            // shown. Before the first layout pass that width is 0, and the width is left open.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);

            View listItem = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // The previous row view is passed back as the convert view, although the adapters
                // here inflate a new row anyway.
                listItem = listAdapter.getView(i, listItem, listView);
                // Only the first row gets explicit layout params, built with the width spec.
                if(i ==0)
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }catch(Exception e){
            Log.e("ListViewOfferE", ""+e.getMessage());
        }
    }

    /**
     * Measures exactly like setListViewHeightBasedOnChildren, with only the log tag changed; it is
     * used for the offer list.
     */
    public static void setReviewListViewHeightBasedOnChildren(ListView listView) {

        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);

            View listItem = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                listItem = listAdapter.getView(i, listItem, listView);
                if(i ==0)
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }catch(Exception e){
            Log.e("ListViewReviwE",""+e.getMessage());
        }

    }
    /**
     * Adapter over the shared review list. It keeps the reference it is given, so later changes to
     * arrReview appear after notifyDataSetChanged or when a new adapter is set.
     */
    public class ReviewAdapter extends BaseAdapter implements OnClickListener{

        Context context;
        List<DTOReview> rowItems;

        int selectcount=0;

        private LayoutInflater inflater=null;
        public ReviewAdapter(Context context,List<DTOReview> rowItems ) {
            this.context=context;
            this.rowItems=rowItems;
            inflater = ( LayoutInflater )this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {

            return rowItems.size();
        }

        public Object getItem(int position) {
            return rowItems.get(position);
        }


        public long getItemId(int position) {
            // indexOf looks the item up again with equals, so the id is its position unless an
            // earlier entry is equal to it.
            return rowItems.indexOf(getItem(position));
        }


        public class ViewHolder{
            public ExpandableTextView txt_person_review;
            public TextView            txt_person_name;
            public RatingBar ratingUser;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null ;
            View vi=convertView;

            // a fresh row is always inflated
            if(true)
            {
                // Inflating with a null parent drops the layout params that the row layout's root
                // declares.
                vi = inflater.inflate(R.layout.list_row_review, null);
                holder=new ViewHolder();
                holder.txt_person_review	= (ExpandableTextView)vi.findViewById(R.id.expand_text_view);
                holder.txt_person_name	= (TextView)vi.findViewById(R.id.txt_person_name);
                holder.ratingUser 	=(RatingBar)vi.findViewById(R.id.ratingBar);
                vi.setTag(holder);
            }
            else
                holder=(ViewHolder)vi.getTag();

            DTOReview row_pos = rowItems.get(position);
            Log.i("rowItems_size:", "" + rowItems.size());
            holder.txt_person_review.setText(row_pos.getReview());
            holder.txt_person_name .setText(row_pos.getName());
            // Showing a row written by the signed-in user also sets the shop's reviewed flag to Y,
            // so rendering the list writes to the database.
            if(ShopApp.get_session(ShopApp.SESSION_USER_ID).equalsIgnoreCase(row_pos.getUserId())) {
                ShopApp.db.update_retailer_is_reviewed(retailer_id,"Y");
            }

            holder.ratingUser.setRating((float)row_pos.getRating());

            vi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return vi;

        }

        @Override
        public void onClick(View arg0) {

        }

    }

    /**
     * Adapter for the offer rows. Each getView inflates a new row and fills three lines from the
     * DTOffer, with the title font on the first line and the subtitle font on the other two.
     */
    public class OfferListAdapter extends BaseAdapter implements OnClickListener{

        Context context;
        List<DTOffer> rowItems;

        int selectcount=0;

        private LayoutInflater inflater=null;
        public OfferListAdapter(Context context,List<DTOffer> rowItems ) {
            this.context=context;
            this.rowItems=rowItems;
            inflater = ( LayoutInflater )this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {

            return rowItems.size();
        }

        public Object getItem(int position) {
            return rowItems.get(position);
        }


        public long getItemId(int position) {
            // Same indexOf lookup as the review adapter: the position of the first equal entry.
            return rowItems.indexOf(getItem(position));
        }


        public class ViewHolder{
            public  TextView txt_line1;
            public TextView txt_line2;
            public TextView txt_line3;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null ;

            DTOffer row_pos = rowItems.get(position);
            View vi=inflater.inflate(R.layout.list_row_offer, null);
            holder=new ViewHolder();

            holder.txt_line1		=(TextView)vi.findViewById(R.id.txt_line1);
            holder.txt_line2=(TextView)vi.findViewById(R.id.txt_line2);
            holder.txt_line3=(TextView)vi.findViewById(R.id.txt_line3);

            vi.setTag(holder);

            holder.txt_line1.setText(row_pos.getFirst_text());
            ShopApp.set_title_font(context, holder.txt_line1);
            ShopApp.set_sub_title_font(context, holder.txt_line2);
            ShopApp.set_sub_title_font(context,holder.txt_line3);
            holder.txt_line2.setText(row_pos.getSecond_text());
            holder.txt_line3.setText(row_pos.getThird_text());

            return vi;

        }

        @Override
        public void onClick(View arg0) {

        }

    }

    /**
     * RecyclerView version of the offer row binding. It uses the activity's context field for
     * fonts and counts a null list as zero items.
     */
    class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.MyViewHolder> {

        List<DTOffer> rowItems;


        public OfferAdapter(List<DTOffer> rowItems) {

            this.rowItems = rowItems;

        }


        public int getCount() {

            return rowItems.size();
        }

        public Object getItem(int position) {

            return rowItems.get(position);
        }


        @Override
        public long getItemId(int position) {

            return rowItems.indexOf(getItem(position));
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches each row itself.
            View vi= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_offer, viewGroup, false);

            return new MyViewHolder(vi);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int i) {

            DTOffer row_pos = rowItems.get(i);


            holder.txt_line1.setText(row_pos.getFirst_text());
            ShopApp.set_title_font(context,holder.txt_line1);

            ShopApp.set_sub_title_font(context, holder.txt_line2);
            ShopApp.set_sub_title_font(context, holder.txt_line3);

            holder.txt_line2.setText(row_pos.getSecond_text());
            holder.txt_line3.setText(row_pos.getThird_text());

        }

        @Override
        public int getItemCount() {
            return (null != rowItems ? rowItems.size() : 0);        }

        /**
         * Caches the three text views once per row, so binding does not look them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{


            public TextView txt_line1;
            public TextView txt_line2;
            public TextView txt_line3;

            public MyViewHolder(View vi) {
                super(vi);
                txt_line1 = (TextView) vi.findViewById(R.id.txt_line1);
                txt_line2 = (TextView) vi.findViewById(R.id.txt_line2);
                txt_line3 = (TextView) vi.findViewById(R.id.txt_line3);

            }
        }
    }

    /**
     * Downloads the URL with a GET and returns the body as one string. The stream is closed in
     * finally, and an IOException from connecting reaches the caller.
     */
    private String loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        String str="";

        try {
            stream = downloadUrl(urlString);
            str = readIt(stream, 500);


        }finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }
    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // A server that accepts the connection but sends nothing fails after 10 seconds; one that
        // cannot be reached fails after 15.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        // getInputStream throws for error status codes, so a failed request surfaces as an
        // IOException.
        return conn.getInputStream();
    }

    /**
     * Configures the slider, then adds one slide for each stored banner, or two bundled drawables
     * when the database has none.
     */
    public void displayBanner(){
        mDemoSlider = (SliderLayout)findViewById(R.id.sample_output);

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 6000 ms (6 seconds) before auto-cycling moves to the next.
        mDemoSlider.setDuration(6000);
        mDemoSlider.addOnPageChangeListener(this);

        ShopApp.log("TempShopDetail","retailer_id send to get banner list is "+retailer_id);
        LinkedHashMap<String,String> lhm  = ShopApp.db.getShopBanner(retailer_id);
        ShopApp.log("TempShopDetail","banner list for retailer id  "+retailer_id+" is "+lhm);
        // Banner addresses are looked up by the keys 0 to length-1 as strings; a map holding three
        // banners is read as 0, 1 and 2.
        int length=lhm.size();
        if(length == 0){ //if No banner is present set banner with default image
            // The default drawables use CenterCrop, and stored banners use CenterInside.
            int[] resourceArray = new int[]{R.drawable.banner1,R.drawable.banner2};
            for(int i=0;i<2;i++){
                TextSliderView textSliderView = new TextSliderView(this);
                textSliderView.description("")
                        .image(resourceArray[i])
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra","");
                mDemoSlider.addSlider(textSliderView);
            }
        }
        else {
            for (int i = 0; i < length; i++) {

                TextSliderView textSliderView = new TextSliderView(this);
                textSliderView
                        .description("")
                        .image(lhm.get("" + i))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // Each slide's bundle keeps its image address under extra; the default slides
                // store an empty string.
                textSliderView.getBundle()
                        .putString("extra", lhm.get("" + i));

                mDemoSlider.addSlider(textSliderView);
            }
        }
        mDemoSlider.requestFocus();

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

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

    // Reads an InputStream and converts it to a String.
    private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        // Joins the lines without separators, so a body of a, newline, b comes back as ab. A read
        // error is logged, and whatever was read before it is returned.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            // InputStreamReader without a charset uses the platform default, which on Android is
            // UTF-8.
            br = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.i(TAG,"brIOException:"+e.getMessage().toString());
        }finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.i(TAG,"brfinalIOException:"+e.getMessage().toString());
                }
            }
        }

        return new String(sb);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        try {
            // One marker at the parsed coordinates, titled with the session shop name and the
            // bound address; the address is also stored under SESSION_SHOP_ADDRESS_TO_MARKER.
            MarkerOptions mark = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(ShopApp.get_session("retailer_name") + ", " + txt_address.getText().toString());
            ShopApp.set_session(ShopApp.SESSION_SHOP_ADDRESS_TO_MARKER,txt_address.getText().toString());
            map.addMarker(mark);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    ShopApp.set_session("lattitude_large", latitude + "");
                    ShopApp.set_session("longitude_large", longitude + "");
                    Intent intent = new Intent(TempShopDetail.this, MapDetail.class);
                    startActivity(intent);

                    // Returning false lets the map also run its default marker behaviour, showing
                    // the info window and centering on the marker, while the detail map opens.
                    return false;
                }
            });
            // A tap anywhere on the map opens the same detail screen as the marker, with the same
            // session coordinates.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    ShopApp.set_session("lattitude_large", latitude + "");
                    ShopApp.set_session("longitude_large", longitude + "");
                    Intent intent = new Intent(TempShopDetail.this, MapDetail.class);
                    startActivity(intent);
                }
            });



            // Zoom level 16 frames the shop at street scale; any exception in this method is only
            // logged.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));

        }catch(Exception e){
            ShopApp.log("Log:"+e.getMessage());
        }


    }
    // Fetches a page of reviews for the shop

    private class HTTPReviews extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urls) {

            // params comes from the execute() call: params[0] is the url.
            String str="Connection Error";
            // On any IOException the result stays Connection Error, which is not JSON, so
            // onPostExecute ends in its JSONException branch and the screen is left unchanged.
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urls[0])
                        .build();
                str = client.newCall(request).execute().body().string();
            } catch (IOException e) {
            }
            return str;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.i("com.myapps","Reviews:"+result);

            String AverageRating = "";
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                // Only ErrorCode 1 counts as success; any other code hides load-more.
                if(jsonRespObj.getString("ErrorCode").toString().equals("1")){

                    AverageRating = jsonRespObj.getString("AverageRating").toString();
                    JSONArray reviewArr = jsonRespObj.getJSONArray("Reviews");
                    int reviewLength = reviewArr.length();

                    // Each review on the page is appended to arrReview, so earlier pages stay in
                    // the list.
                    for (int i = 0; i < reviewLength; i++) {
                        JSONObject reviewObj = reviewArr.getJSONObject(i);

                        String user_id = reviewObj.getString("user_id");
                        String user_name = reviewObj.getString("user_name");
                        String review = reviewObj.getString("review");
                        Double rating = Double.parseDouble(reviewObj.getString("rating"));

                        DTOReview reviewItem = new DTOReview(user_id,user_name,review,rating);
                        arrReview.add(reviewItem);
                    }

                    ShopApp.set_session("total_page_count", jsonRespObj.getString("PageCount").toString());

                    txt_review.setText("Reviews");
                    // A new adapter is built over the grown list, and the height is measured again
                    // so that every loaded review shows.
                    reviewAdapter = new ReviewAdapter(context, arrReview);
                    list_review.setAdapter(reviewAdapter);
                    setListViewHeightBasedOnChildren(list_review);

                    // The page comparison is done on strings before page_no advances. With
                    // PageCount 3, pages 1 and 2 leave load-more visible, page 3 hides it, and
                    // page_no ends at 4.
                    if(ShopApp.get_session("total_page_count").equals(ShopApp.get_session("page_no"))){
                        buttonLoadMore.setVisibility(View.GONE);
                    }else{
                        buttonLoadMore.setVisibility(View.VISIBLE);
                    }
                    int pageNo = Integer.parseInt(ShopApp.get_session("page_no"));
                    pageNo++;
                    ShopApp.set_session("page_no",""+pageNo);
                } else {
                    buttonLoadMore.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.i("com.myapps","JSONException:"+e.getMessage().toString());
            }

            try {
                // The average rating is shown and stored only when the response included one.
                if(AverageRating.length()>0) {
                    avgRatingBar.setRating(Float.parseFloat(AverageRating));
                    ShopApp.db.update_average_rating(retailer_id, AverageRating);
                }
            } catch (Exception e) {
                Log.i("com.myapps","avgRatingBarException:"+e.getMessage().toString());
            }

        }

    }

    // Fetch all the data for a  particular place
    private class HTTPShopDetails extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // params comes from the execute() call: params[0] is the url.
            String str="Connection Error";
            // Same fetch as HTTPReviews; a network failure leaves Connection Error and falls into
            // the JSONException branch.
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urls[0])
                        .build();
                str = client.newCall(request).execute().body().string();
            } catch (IOException e) {
            }
            return str;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Stores the response in the database, then rebinds from it. The bind calls run even
            // when parsing fails, and the screen then shows whatever the database already held.
            Log.i("com.myapps","Details:"+result);
            String AverageRating = "", tagline="", contactEmail="", contactNo="", contactMobile="";
            String branch_address="", speciality="", branchTiming="";
            String paymentMode="", exchangeTiming="", latitude="", longitude="";
            String tieup="";
            try {
                // getString and getJSONArray throw when a key is missing, so one absent field
                // stops the rest of the parsing, including the later sections.
                JSONObject jsonRespObj = new JSONObject(result);
                if(jsonRespObj.getString("ErrorCode").toString().equals("1")){

                    JSONArray retailerArr = jsonRespObj.getJSONArray("RetailersList");
                    AverageRating = jsonRespObj.getString("AverageRating").toString();
                    int retailerLength = retailerArr.length();
                    // Each retailer entry is stored with the response's shared average rating and
                    // the session city.
                    for (int i = 0; i < retailerLength; i++) {
                        JSONObject retailerObj = retailerArr.getJSONObject(i);

                        tagline = retailerObj.getString("tagline");
                        contactEmail = retailerObj.getString("contact_email");
                        contactNo = retailerObj.getString("contact_no");
                        contactMobile = retailerObj.getString("contact_mobile");
                        branch_address = retailerObj.getString("branch_address");
                        speciality = retailerObj.getString("speciality");
                        branchTiming = retailerObj.getString("branch_timing");
                        paymentMode = retailerObj.getString("payment_mode");
                        exchangeTiming = retailerObj.getString("exchange_timing");
                        latitude = retailerObj.getString("latitude");
                        longitude = retailerObj.getString("longitude");
                        tieup = retailerObj.getString("tieup");

                        ShopApp.db.insert_shopDetails(retailer_id,tagline,contactEmail,contactNo,contactMobile,
                                branch_address,speciality,branchTiming,paymentMode,exchangeTiming,latitude,longitude,AverageRating,ShopApp.get_session(ShopApp.SESSION_CITY),tieup,"N");
                    }
                    JSONArray reviewArr = jsonRespObj.getJSONArray("RetailerReviews");
                    int reviewLength = reviewArr.length();

                    // Server reviews go to the database, and one belonging to the signed-in user
                    // sets the reviewed flag. They do not touch arrReview, which only HTTPReviews
                    // and HTTPReview fill.
                    for (int i = 0; i < reviewLength; i++) {
                        JSONObject reviewObj = reviewArr.getJSONObject(i);
                        String user_id = reviewObj.getString("user_id");
                        String user_name = reviewObj.getString("user_name");
                        String review_comment = reviewObj.getString("review_comment");
                        String rating = reviewObj.getString("rating");
                        ShopApp.db.insert_reviews(user_id,retailer_id,user_name,review_comment,rating,"Y");
                        if(ShopApp.get_session(ShopApp.SESSION_USER_ID).equalsIgnoreCase(user_id))
                            ShopApp.db.update_retailer_is_reviewed(retailer_id,"Y");

                    }

                    // Existing product images are deleted before the response's images are
                    // inserted, so the table holds exactly the latest set.
                    ShopApp.db.delete_product_images(retailer_id);

                    JSONArray imgArr = jsonRespObj.getJSONArray("RetailerLocation");
                    int imgLength = imgArr.length();

                    for (int i = 0; i < imgLength; i++) {
                        JSONObject imgObj = imgArr.getJSONObject(i);
                        String image_location = imgObj.getString("image_location");
                        String deleted = imgObj.getString("is_deleted");
                        String last_update = imgObj.getString("last_update");
                        ShopApp.db.insert_product_images(retailer_id,deleted,last_update,"",image_location, ShopApp.get_session(ShopApp.SESSION_CITY));
                    }
                    JSONObject deals = jsonRespObj.getJSONObject("deals");
                    String status = deals.getString("Status");
                    String deal_id, final_text, valid_from, valid_till, is_deleted, deal_type_id;
                    // Deals are stored only when Status is Y. Deal types are then cleared first,
                    // and each deal adds its type and its row. Any other status leaves the stored
                    // deals as they are.
                    if(status.equals("Y")) {
                        JSONArray dealsarray = deals.getJSONArray("Deals");
                        int dealsArrayLength = dealsarray.length();

                        ShopApp.db.delete_retailer_deal_type(retailer_id);
                        for (int i = 0; i < dealsArrayLength; i++) {
                            JSONObject dealsObj = dealsarray.getJSONObject(i);
                            deal_id = dealsObj.getString("id");
                            final_text = dealsObj.getString("final_text");
                            valid_from = dealsObj.getString("valid_from");
                            valid_till = dealsObj.getString("valid_till");
                            is_deleted = dealsObj.getString("is_deleted");
                            deal_type_id = dealsObj.getString("deal_type_id");
                            ShopApp.db.insert_retailer_deal_type(deal_type_id, retailer_id);
                            ShopApp.db.insert_retailer_deals(retailer_id, deal_id, final_text, valid_from, valid_till, is_deleted, "N", deal_type_id);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.i("com.myapps","JSONException:"+e.getMessage().toString());
            }

            /*
            **Bind component binds the data to layout***/
            bindComponentData();
            bindComponentDeals();
            bindComponentProductImages();

        }

        /**
         * Same download and read steps as the activity's own helpers, except that read errors are
         * printed as stack traces instead of logged.
         */
        private String loadFromNetwork(String urlString) throws IOException {
            InputStream stream = null;
            String str="";

            try {
                stream = downloadUrl(urlString);
                str = readIt(stream, 500);


            }finally {
                if (stream != null) {
                    stream.close();
                }
            }
            return str;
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
            // Starts the query
            conn.connect();
            return conn.getInputStream();
        }

        // Reads an InputStream and converts it to a String.
        private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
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
            }finally {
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

    }
    /**
     * Posts the dialog's review and rating to the server. The result step updates the average
     * rating, the local review table and arrReview.
     */
    private class HTTPReview extends AsyncTask<String, Void, String> {

        ContentResolver cr = getContentResolver();

        @Override
        protected String doInBackground(String... urls) {

            Log.i(TAG,"review is "+strReview.toString());
            Log.i(TAG,"rating is "+strRating.toString());
            Log.i(TAG,"retailer id is "+retailer_id);
            Log.i(TAG,"user id is "+ShopApp.get_session("user_id"));
            String str="Connection Error";
            try {

                URL url = new URL(ShopApp.url_retailer_review);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                // POST with output enabled, so that the form body can be written to the request.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Builds a URL-encoded form body. For example, a review of Nice shop with rating
                // 4.0 ends the body with review_comment=Nice+shop&rating=4.0.
                StringBuilder result = new StringBuilder();
                result.append(URLEncoder.encode("user_id", "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(ShopApp.get_session("user_id"), "UTF-8"));
                result.append("&");
                result.append(URLEncoder.encode("retailer_id", "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(retailer_id, "UTF-8"));
                result.append("&");
                result.append(URLEncoder.encode("review_comment", "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(strReview.toString(), "UTF-8"));
                result.append("&");
                result.append(URLEncoder.encode("rating", "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(strRating.toString(), "UTF-8"));
                // The body is written before connect(); getOutputStream already opens the
                // connection, so the later connect() call has no further effect.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(String.valueOf(result));
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                InputStream stream = conn.getInputStream();
                str = readIt(stream, 500);

            } catch (IOException e) {
                // This error text is not JSON, so onPostExecute takes its JSONException branch.
                str = "Connection Error " + e.getMessage();
            }
            return str;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, result);

            String AverageRating = "";
            String userName = ShopApp.get_session("name");
            String userId = ShopApp.get_session("user_id");

            // ErrorCode 1 stores the review locally with flag Y. A reply that is not JSON stores
            // it with flag N and shows a toast. Any other code stores nothing.
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                if(jsonRespObj.getString("ErrorCode").toString().equals("1")){
                    AverageRating = jsonRespObj.getString("AverageRating").toString();
                    ShopApp.db.insert_reviews(userId,retailer_id,userName,strReview.toString(),strRating.toString(),"Y");
                }
            } catch (JSONException e) {
                Log.i(TAG,"JSONException:"+e.getMessage().toString());
                Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
                ShopApp.db.insert_reviews(userId,retailer_id,userName,strReview.toString(),strRating.toString(),"N");
            }

            try {
                if(AverageRating.length()>0) {
                    avgRatingBar.setRating(Float.parseFloat(AverageRating));
                    ShopApp.db.update_average_rating(retailer_id, AverageRating);
                }
            } catch (Exception e) {
                Log.i("com.myapps","avgRatingBarException:"+e.getMessage().toString());
            }

            // flag stays true unless an entry in arrReview already belongs to this user. A match
            // is updated in place; otherwise one new entry is appended and a new adapter is built.
            boolean flag=true;
            int reviewSize = arrReview.size();
            Log.i(TAG,"reviewSize:"+reviewSize);
            for(int i=0;i<reviewSize;i++){
                if(arrReview.get(i).getUserId().equals(userId)){
                    flag = false;
                    arrReview.get(i).setRating(Double.parseDouble(strRating.toString()));
                    arrReview.get(i).setReview(strReview);
                    reviewAdapter.notifyDataSetChanged();
                }
                Log.i(TAG+":"+i,arrReview.get(i).getUserId()+"_flag_"+flag);
            }
            if(flag) {
                Log.i(TAG+":", "if");
                DTOReview dto = new DTOReview(userId, userName, strReview.toString(), Double.parseDouble(strRating.toString()));
                arrReview.add(dto);
                reviewAdapter = new ReviewAdapter(context, arrReview);
                list_review.setAdapter(reviewAdapter);
                setListViewHeightBasedOnChildren(list_review);
            }

        }

    }

    /**
     * Sends the removal as a GET through loadFromNetwork. The reply only matters when it is not
     * JSON, including after a connection error, when a toast is shown.
     */
    private class HTTPRemoveRetailerFromWishList extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // params comes from the execute() call: params[0] is the url.

            String str="";

            try {
                str = loadFromNetwork(urls[0]);
            } catch (IOException e) {
                str="Connection Error"+e.getMessage();
            }

            return str;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            Log.i(TAG, result);
            try {
                JSONObject jsonRespObj = new JSONObject(result);
                if(jsonRespObj.getString("ErrorCode").toString().equals("1")){

                }
            } catch (JSONException e) {
                Log.i(TAG,"JSONException:"+e.getMessage().toString());
                Toast.makeText(context, "Connection problem", Toast.LENGTH_SHORT).show();
            }


        }

    }
    /**
     * Captures the retailer id when created, then posts through ShopApp.post_wishlist_to_server
     * with a fixed code. Errors become a string that onPostExecute ignores.
     */
    private class HTTPRetailerToWishList extends AsyncTask<String, Void, String> {

        String retailerId = "";
        public HTTPRetailerToWishList(String retailer_id) {
            retailerId = retailer_id;
        }

        @Override
        protected String doInBackground(String... urls) {
            String str = "";
            try {
                ShopApp.post_wishlist_to_server(ShopApp.get_session("user_id"), retailerId.toString(), "11");
            } catch (Exception e) {
                str = "Connection Error" + e.getMessage();
            }
            return str;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

        }
    }

    @Override
    public void onBackPressed() {

        // An open floating menu takes the first back press. Otherwise the review flag chooses
        // between the review prompt and goToBackPage.
        if(menu1.isOpened()) {
            menu1.close(true);
        }
        else {
            if(ShopApp.db.getReviewStatus(retailer_id))
                showReviewAlert();
            else
                goToBackPage();
        }
    }

    @Override
    protected void onStop() {
        // Auto-cycling is stopped while the activity is not visible, and starts again in onRestart.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mDemoSlider.startAutoCycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
