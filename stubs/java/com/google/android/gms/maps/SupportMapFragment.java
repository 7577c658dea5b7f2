/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of Google's maps SDK, which needs
 * Google Play services and Google's map tiles. Called members only: a Fragment whose view is a
 * plain text area, and whose getMapAsync calls back on the main thread with a GoogleMap that
 * writes its markers, open info window and camera into that view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView canvas = new TextView(inflater.getContext());
        map = new GoogleMap(canvas);
        return canvas;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            post(callback);
        }
        waiting.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            post(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
