// Stand-in for Google Play services (Maps), which cannot be had here: the map keeps its markers
// and camera target and shows them as plain text in the map fragment's view. A tap on the view
// is a map click (at the camera target); a tap on a marker's line is a marker click.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final LinearLayout view;
    private final TextView cameraText;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        cameraText = new TextView(view.getContext());
        view.addView(cameraText);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(cameraTarget);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        TextView markerText = new TextView(view.getContext());
        markerText.setText(marker.getTitle() + " " + marker.getPosition());
        markerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(markerText);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraText.setText("Camera " + cameraTarget + " zoom " + update.zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
