/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google's maps SDK, which needs Google Play
 * services and Google's map tiles. Called members only: it keeps the markers, the open info
 * window and the camera, and writes them as text into the view of its SupportMapFragment, where
 * the real map would draw tiles, pins and the info window.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView canvas;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(TextView canvas) {
        this.canvas = canvas;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                draw();
            }
        });
        markers.add(marker);
        draw();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        draw();
    }

    private void draw() {
        StringBuilder text = new StringBuilder();
        if (cameraTarget != null) {
            text.append(String.format(java.util.Locale.US, "camera %.7f,%.7f zoom %.0f\n",
                    cameraTarget.latitude, cameraTarget.longitude, cameraZoom));
        }
        for (Marker marker : markers) {
            text.append(String.format(java.util.Locale.US, "marker %.7f,%.7f\n",
                    marker.getPosition().latitude, marker.getPosition().longitude));
            if (marker.isInfoWindowShown()) {
                text.append(marker.getTitle()).append('\n').append(marker.getSnippet()).append('\n');
            }
        }
        canvas.setText(text.toString());
    }
}
