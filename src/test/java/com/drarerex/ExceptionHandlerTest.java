package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The handler logs an uncaught exception and hands it on to the handler it replaced, once. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    @Test
    public void logsAndHandsOnToTheReplacedHandler() throws InterruptedException {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handed = new ArrayList<Throwable>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
            Activity screen = Robolectric.buildActivity(Activity.class).get();
            // Two screens install one each, as MainActivity and ActivityShopList do.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(screen));
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(screen));
            RuntimeException boom = new RuntimeException("boom");
            // It escapes a worker thread, as one from a background task would.
            Thread worker = new Thread(() -> { throw boom; }, "worker");
            worker.start();
            worker.join();

            assertEquals(1, handed.size());
            assertEquals(boom, handed.get(0));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExceptionHandler");
            assertEquals(1, logs.size());
            assertTrue(logs.get(0).msg.startsWith("Activity (worker): java.lang.RuntimeException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
