package com.dradetor.mobile.library.data;

import com.google.android.gms.maps.model.LatLng;

/**
 * A campus on the map: its position, the marker title and the address shown under it.
 */
public class HospMapItem {
    private LatLng latLng;
    private String title;
    private String address;

    public HospMapItem(LatLng latLng, String title, String address) {
        this.latLng = latLng;
        this.title = title;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }
}
