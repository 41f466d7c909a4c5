/*
 * Covers the app's start, registration, the first download, the tour and the flags AppService is
 * started with. The host runs the backend with the seed data and places the phone at Mumbai's
 * coordinates under the town name Mumbai, with AppHost.Towns among the shadows. Some tests launch
 * Splash as the launcher would and follow it to the screen it settles on. Others drive
 * RegistrationActivity directly, and flag() starts AppService and collects the reports it
 * broadcasts.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.daimajia.slider.library.SliderLayout;
import com.drarerex.tour.ProductTour3Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start, registration, the first download, the tour and AppService's flags, on the host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Towns.class)
public class StartJobsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The phone sits in Mumbai, while loggedIn users are in Pune, so GPS city and chosen city
        // differ.
        host = new AppHost().backend(AppHost.SEED).location(19.0760, 72.8777, "Mumbai");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void launch() {
        host.start(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static String dialogText() {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @SuppressWarnings("unchecked")
    private Activity register(Activity screen, String name, String email, String mobile) {
        Spinner cities = (Spinner) screen.findViewById(R.id.spinnerCity);
        // The city is chosen by its position in the spinner's adapter, so Mumbai must be among the
        // backend's cities.
        cities.setSelection(((ArrayAdapter<String>) cities.getAdapter()).getPosition("Mumbai"));
        ((EditText) screen.findViewById(R.id.edit_Name)).setText(name);
        ((EditText) screen.findViewById(R.id.edit_Email)).setText(email);
        ((EditText) screen.findViewById(R.id.edit_Mobile)).setText(mobile);
        screen.findViewById(R.id.buttonRegister).performClick();
        // The screen in front after registering: the tour on success, or the same screen on
        // refusal.
        return host.settle(500);
    }

    @Test
    public void newUserGoesToRegistrationWithTheBackendsCitiesAndThenTheGpsCity() {
        launch();
        Activity screen = host.settle(1500);
        assertTrue(screen instanceof RegistrationActivity);
        // The backend offers two cities when the registration screen first opens.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinnerCity)).getCount());
        // The place is known by now (the first list may come sooner): the next visit chooses its town.
        screen = host.start(RegistrationActivity.class, null);
        // Once the location is known, a fresh registration screen preselects the GPS town, Mumbai.
        assertEquals("Mumbai", ((Spinner) screen.findViewById(R.id.spinnerCity)).getSelectedItem());
    }

    @Test
    public void registeredUserSyncsWithProgressThenMain() {
        AppHost.loggedIn("Pune");
        // The update table is filled before launch, and the launch then syncs behind a progress
        // dialog.
        ShopApp.get_update_master_data("2000-10-10 00:00:00");
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Fetching Shops & Deals", dialogText());
        Activity screen = host.settle(500);
        assertTrue(screen instanceof MainActivity);
        // The progress dialog is dismissed by the time MainActivity is in front.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // check_table_record_count on tbl_banner reads false after the sync, as after each
        // download in this class.
        assertFalse(ShopApp.db.check_table_record_count("tbl_banner"));
    }

    @Test
    public void registeredUserWithoutNetworkIsToldThenMain() {
        AppHost.loggedIn("Pune");
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start shows a toast instead of syncing and still goes on to
        // MainActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals("Please enable internet connection to sync data", ShadowToast.getTextOfLatestToast());
        assertTrue(host.settle(500) instanceof MainActivity);
    }

    @Test
    public void registrationRefusesMissingNameAndMalformedEmailOrMobile() {
        Activity screen = host.start(RegistrationActivity.class, null);
        host.settle(500);
        register(screen, "", "asha@example.com", "9876543210");
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        register(screen, "Asha", "asha@example", "9876543210");
        assertEquals("Please enter valid mail", ShadowToast.getTextOfLatestToast());
        register(screen, "Asha", "asha@example.com", "98765");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        // None of the three refusals sets the login session, and the registration screen stays in
        // front.
        assertEquals("", ShopApp.get_session(ShopApp.SESSION_LOGIN));
        assertTrue(host.activity() == screen);
    }

    @Test
    public void registrationWithTheBackendRefusingOffersTheDefaultCityAndSaysSo() throws Exception {
        host.backend.stop();
        // With the backend stopped and connections refused, the city list falls back to Pune.
        host.refusing();
        Activity screen = host.start(RegistrationActivity.class, null);
        host.settle(500);
        assertEquals("Pune", ((Spinner) screen.findViewById(R.id.spinnerCity)).getSelectedItem());
        ((EditText) screen.findViewById(R.id.edit_Name)).setText("Asha");
        ((EditText) screen.findViewById(R.id.edit_Email)).setText("asha@example.com");
        ((EditText) screen.findViewById(R.id.edit_Mobile)).setText("9876543210");
        screen.findViewById(R.id.buttonRegister).performClick();
        host.settle(500);
        // A failed registration dismisses its progress dialog, toasts "Connection problem" and
        // leaves the user logged out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
        assertEquals("", ShopApp.get_session(ShopApp.SESSION_LOGIN));
    }

    @Test
    public void registrationStoresTheUserDownloadsThenTourThenMainWithTheCitysTabsAndBanners() {
        Activity screen = host.start(RegistrationActivity.class, null);
        host.settle(500);
        screen = register(screen, "Asha", "asha@example.com", "9876543210");
        // Registration shows the download's progress and then opens the tour, storing login "Y",
        // the chosen city and the user's name.
        assertEquals("Fetching Shops & Deals", dialogText());
        assertTrue(screen instanceof ProductTour3Activity);
        assertEquals("Y", ShopApp.get_session(ShopApp.SESSION_LOGIN));
        assertEquals("Mumbai", ShopApp.get_session(ShopApp.SESSION_CITY));
        assertEquals("Asha", ShopApp.db.getUserDetails().get("name"));
        assertFalse(ShopApp.db.check_table_record_count("tbl_banner"));

        screen.findViewById(R.id.btn_tour_start).performClick();
        screen = host.settle(500);
        assertTrue(screen instanceof MainActivity);
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains("Home"));
        SliderLayout banners = (SliderLayout) screen.findViewById(R.id.sample_output);
        // After the tour, MainActivity shows the Home tab and its banner slider, whose current
        // banner carries "201" as its "extra".
        assertEquals("201", banners.getCurrentSlider().getBundle().getString("extra"));
    }

    /** Starts AppService with the flag as the app does; returns the reports it sent to a screen. */
    private List<Intent> flag(String flag) {
        // The intent is explicit to AppService, with the mode in the "Flag" extra.
        Intent it = new Intent("android.intent.action.SYNC", null, AppHost.app(), AppService.class);
        AppHost.app().startService(it.putExtra("Flag", flag));
        host.settle(500);
        List<Intent> reports = new ArrayList<>();
        // getBroadcastIntents returns every broadcast sent so far in the test, and only those
        // carrying "response_code" count as reports.
        for (Intent sent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (sent.hasExtra("response_code")) reports.add(sent);
        }
        return reports;
    }

    @Test
    public void firstTimeDownloadsTheCityAndTellsRegistration() {
        AppHost.loggedIn("Pune");
        List<Intent> sent = flag("FirstTime");
        // The first report goes to the "registration" action with the message "BannerMaster", and
        // the retailer-master session key becomes "Y".
        assertEquals("registration", sent.get(0).getAction());
        assertEquals("BannerMaster", sent.get(0).getStringExtra("response_message"));
        assertEquals("Y", ShopApp.get_session(ShopApp.SESSION_RETAILER_MASTER));
        assertFalse(ShopApp.db.check_table_record_count("tbl_banner"));
    }

    @Test
    public void changeCityRefetchesAndRestartsTheMainScreen() {
        AppHost.loggedIn("Pune");
        Activity main = host.start(MainActivity.class, null);
        host.settle(500);
        // The city is switched in the session before ChangeCity runs, so the fetch uses Mumbai.
        ShopApp.set_session(ShopApp.SESSION_CITY, "Mumbai");
        List<Intent> sent = flag("ChangeCity");
        assertEquals("mainActivity", sent.get(0).getAction());
        assertEquals("ChangeCity", sent.get(0).getStringExtra("response_message"));
        assertFalse(ShopApp.db.check_table_record_count("tbl_banner"));
        // ChangeCity replaces the main screen with a new instance that again shows Home.
        assertNotSame(main, host.activity());
        assertTrue(AppHost.texts(host.activity().getWindow().getDecorView()).contains("Home"));
    }

    @Test
    public void getUpdateMasterFillsTheUpdateTable() {
        AppHost.loggedIn("Pune");
        flag("getUpdateMaster");
        // The seed data fills the update table with 10 rows.
        assertEquals(10, ShopApp.db.get_update_table().size());
    }

    @Test
    public void locationNotesThePlaceAndItsTown() {
        AppHost.loggedIn("Pune");
        flag("Location");
        assertEquals("Mumbai", ShopApp.get_session(ShopApp.SESSION_GPS_CITY));
        // The Location flag stores the GPS town and the latitude with six decimals, so 19.0760 is
        // stored as "19.076000".
        assertEquals("19.076000", ShopApp.get_session("latitude"));
    }
}
