package com.drarerex;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an uncaught exception with the screen it was installed from, then hands it on to the
 * default handler it replaced.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String screen;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandler(Activity activity) {
        screen = activity.getClass().getSimpleName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Every screen installs a new one: keep the original handler, not a chain of these.
        defaultHandler = current instanceof ExceptionHandler
                ? ((ExceptionHandler) current).defaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        ShopApp.log("ExceptionHandler", screen + " (" + thread.getName() + "): " + stackTrace);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, exception);
        }
    }
}
