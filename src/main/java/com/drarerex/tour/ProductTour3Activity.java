/*
 * Shows a swipeable pager of image pages, one per entry in TOUR_IMAGES, each built by
 * ImageTourFragment from an android.resource URI of that drawable. Beside it is a start button
 * that opens MainActivity and finishes this screen, so going back from the main screen does not
 * return to the tour.
 */
package com.drarerex.tour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.drarerex.ImageTourFragment;
import com.drarerex.MainActivity;
import com.drarerex.R;

/**
 * The tour shown once after registration: a few pages of the app's pictures, then on to the
 * main screen.
 */
public class ProductTour3Activity extends AppCompatActivity {

    /**
     * The array's order is the page order, and getCount reads its length, so adding a drawable
     * here adds a page with no other change.
     */
    static final int[] TOUR_IMAGES = {R.drawable.banner1, R.drawable.banner2, R.drawable.shop};

    ViewPager pager_tour;
    Button btn_tour_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tour);

        pager_tour = (ViewPager) findViewById(R.id.pager_tour);
        // FragmentStatePagerAdapter can drop pages that are off screen and rebuild them later
        // through getItem, so getItem must build a page again from its position alone.
        pager_tour.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // ImageTourFragment loads its "url" with Picasso, which also reads app resources.
                return ImageTourFragment.newInstance(position,
                        "android.resource://" + getPackageName() + "/" + TOUR_IMAGES[position]);
            }

            @Override
            public int getCount() {
                return TOUR_IMAGES.length;
            }
        });

        btn_tour_start = (Button) findViewById(R.id.btn_tour_start);
        btn_tour_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProductTour3Activity.this, MainActivity.class));
                // finish removes the tour from the back stack once MainActivity is started.
                finish();
            }
        });
    }
}
