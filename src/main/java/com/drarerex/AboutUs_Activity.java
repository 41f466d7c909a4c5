/*
 * Shows the about page; its back button opens the main screen and closes this one.
 */
package com.drarerex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class AboutUs_Activity extends AppCompatActivity {

    ImageButton img_about_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        img_about_back = (ImageButton) findViewById(R.id.img_about_back);
        // Back returns to the main screen, as on the terms page.
        img_about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent I = new Intent(AboutUs_Activity.this, MainActivity.class);
                startActivity(I);
                // Finishing here keeps this screen off the back stack, so pressing back on the
                // main screen that was just started does not return to the about page.
                finish();
            }
        });
    }
}
