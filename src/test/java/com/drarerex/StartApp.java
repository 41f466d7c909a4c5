package com.drarerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.drarerex.tour.ProductTour3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see the README): starts the app as the device would. The backend stand-in
 * runs on 127.0.0.1 with the seed data, the launcher activity starts, and the host follows every
 * activity and service the app starts; then the texts of the screen it ends on are printed and the
 * screen is written to target/screen.png. With -Dname=NAME a new user then registers under that
 * name and presses the tour's button, as a person would. Not named *Test, so the test command
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.Towns.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().backend(System.getProperty("data", AppHost.SEED)).location(18.5204, 73.8567, "Pune");
        try {
            host.start(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            Activity screen = host.settle(4000);
            String name = System.getProperty("name", "");
            if (screen instanceof RegistrationActivity && name.length() > 0) {
                ((EditText) screen.findViewById(R.id.edit_Name)).setText(name);
                screen.findViewById(R.id.buttonRegister).performClick();
                screen = host.settle(4000);
                if (screen instanceof ProductTour3Activity) {
                    screen.findViewById(R.id.btn_tour_start).performClick();
                    screen = host.settle(4000);
                }
            }
            View view = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : AppHost.texts(view)) System.out.println("  " + text);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Written: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
