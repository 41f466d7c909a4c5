package com.drarerex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.ShopBackend;

/**
 * Plays the device's part for the tests and the start command: the backend stand-in on the app's
 * server_url port, a location, and the host's loop that runs each service the app starts, follows
 * each activity it starts, waits for its background tasks and delivers what they post.
 */
public class AppHost {

    public static final String SEED = "stubs/backend/seed.json";

    // AsyncTask.execute runs the tasks one at a time, as on a device.
    private final ThreadPoolExecutor tasks = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final List<Thread> serviceThreads = new ArrayList<>();
    private long clock = System.currentTimeMillis();
    public ShopBackend backend;
    public HttpServer refusing;
    public ActivityController<? extends Activity> current;
    public final List<Intent> outside = new ArrayList<>();

    public AppHost() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Towns.town = null;
        // Every device has an id of its own (registration sends it).
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public AppHost backend(String dataFile) throws Exception {
        backend = ShopBackend.start(8089, dataFile);
        return this;
    }

    /** A backend on the same port that answers every call with the contract's failure. */
    public AppHost refusing() throws IOException {
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"ErrorCode\":\"0\",\"Message\":\"Refused\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        return this;
    }

    public void stop() {
        if (backend != null) backend.stop();
        if (refusing != null) refusing.stop(0);
        tasks.shutdownNow();
    }

    /** Grants the app's permissions and gives the device a last known location. */
    public AppHost location(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
        return this;
    }

    /** As above, and the device's geocoder names the town there (needs @Config(shadows = AppHost.Towns.class)). */
    public AppHost location(double latitude, double longitude, String town) {
        Towns.town = town;
        return location(latitude, longitude);
    }

    /** The device's geocoder: every place lies in the town given to location(lat, lon, town). */
    @Implements(Geocoder.class)
    public static class Towns {
        static String town;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> out = new ArrayList<>();
            if (town != null) {
                out.add(new Address(Locale.getDefault()));
                out.get(0).setLocality(town);
            }
            return out;
        }
    }

    /** A logged-in user of the given city, as registration leaves one. */
    public static void loggedIn(String city) {
        ShopApp.set_session(ShopApp.SESSION_LOGIN, "Y");
        ShopApp.set_session(ShopApp.SESSION_CITY, city);
        ShopApp.set_session(ShopApp.SESSION_USER_ID, "907");
        ShopApp.set_session(ShopApp.SESSION_NAME, "Asha");
        ShopApp.set_session(ShopApp.SESSION_EMAIL, "asha@example.com");
        ShopApp.set_session("latitude", "18.52");
        ShopApp.set_session("longitude", "73.85");
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        if (current != null) leave();
        current = c;
        return c.get();
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    private void leave() {
        try {
            current.pause().stop();
            if (current.get().isFinishing()) current.destroy();
        } catch (RuntimeException e) {
            ShopApp.log("AppHost", "leaving " + current.get() + ": " + e);
        }
    }

    /** Delivers a broadcast the way the system would (a push, the network coming up). */
    public void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        settle(1000);
    }

    /**
     * Runs the host's loop until nothing has happened for quietMillis: what the main thread has
     * posted, the services and activities the app has started, and the background tasks.
     */
    public Activity settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 120000;
        while (System.currentTimeMillis() < end) {
            boolean busy = step();
            if (busy) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince >= quietMillis) break;
            else sleep(50);
        }
        return activity();
    }

    /** Waits for the background tasks alone: what they post to the main thread is not run yet. */
    public void background() {
        while (tasks.getCompletedTaskCount() < tasks.getTaskCount()) sleep(20);
    }

    private boolean step() {
        boolean busy = false;
        // The device's clock moves on with the host's (delayed posts, Picasso's batches).
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            runService(service);
            busy = true;
        }
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            follow(next);
            busy = true;
        }
        for (Thread t : new ArrayList<>(serviceThreads)) {
            if (t.isAlive()) busy = true;
            else serviceThreads.remove(t);
        }
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) busy = true;
        shadowOf(Looper.getMainLooper()).idle();
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void follow(Intent intent) {
        try {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                outside.add(intent);
                return;
            }
            start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(final Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            final Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                // IntentService hands each intent to onHandleIntent on its own worker thread.
                final Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        try {
                            handle.invoke(service, intent);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                serviceThreads.add(worker);
                worker.start();
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the screen shows, top to bottom. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
