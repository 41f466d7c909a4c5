package com.drarerex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The shop's product images, one a page, opened at the image that was tapped (extra "image").
 */
public class Show_Product_Images extends AppCompatActivity {

    ViewPager pager_images;
    TextView txt_shop_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_product_images);

        @SuppressWarnings("unchecked")
        final ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("url");
        txt_shop_name = (TextView) findViewById(R.id.txt_shop_name);
        txt_shop_name.setText(getIntent().getStringExtra("shop_name"));

        pager_images = (ViewPager) findViewById(R.id.pager_images);
        pager_images.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageTourFragment.newInstance(position, urls.get(position));
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        // The tapped thumbnail carries its URL as content description.
        pager_images.setCurrentItem(Math.max(0, urls.indexOf(String.valueOf(getIntent().getCharSequenceExtra("image")))));
    }
}
