/*
 * Shows one shop on a full-screen map. The map fragment loads asynchronously, so the marker and
 * camera are set only in onMapReady. The shop's coordinates and marker title come from session
 * values that must be written before this screen starts.
 */
package com.drarerex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The shop on a full-screen map, at the place TempShopDetail stored in the session before
 * starting this screen.
 */
public class MapDetail extends FragmentActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_detail);
        // getMapAsync returns at once; onMapReady runs later on the main thread, once the map can
        // take markers.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // If either session key was never set, get_session returns "" and parseDouble throws
        // NumberFormatException here, so the caller must store both coordinates first.
        LatLng shop = new LatLng(Double.parseDouble(ShopApp.get_session("lattitude_large")),
                Double.parseDouble(ShopApp.get_session("longitude_large")));
        map.addMarker(new MarkerOptions().position(shop)
                .title(ShopApp.get_session(ShopApp.SESSION_SHOP_ADDRESS_TO_MARKER)));
        // Zoom 16 frames a few streets around the marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(shop, 16));
    }
}
