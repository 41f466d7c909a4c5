/*
 * Builds one image page, typically for a pager: newInstance stores the position and URL in the
 * fragment's arguments, and onCreateView loads that URL into the page's ImageView with Picasso.
 * The static url_string is shared by all instances and is used only for logging.
 */
package com.drarerex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageTourFragment extends Fragment {
    /**
     * Static, so each newInstance call overwrites it and it holds the URL of the most recently
     * created page, not necessarily this one's.
     */
    static String url_string = "";
    static final String POSITION = "position";
    Context context = null;

    public static ImageTourFragment newInstance(int position, String url) {
        ShopApp.log("FragmentPos->" + position);
        ImageTourFragment pane = new ImageTourFragment();
        url_string = url;
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putString("url", url);
        pane.setArguments(args);
        return pane;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ShopApp.log("FragmentArgs->"+getArguments());
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.product_image_fragment, container, false);
        ImageView imageView = (ImageView) rootView
                .findViewById(R.id.productImage);
        ShopApp.log("fragment Image url is " + url_string);
        context = inflater.getContext();
        // The URL is read from the arguments rather than url_string, so each page shows its own
        // image; an empty URL leaves the layout's image in place.
        if (getArguments().getString("url").length() > 0) {
            Picasso.with(context)
                    .load(getArguments().getString("url")).
                    placeholder(R.drawable.shop).
                    error(R.drawable.shop)
                    .into(imageView);
        }
        return rootView;
    }

}
