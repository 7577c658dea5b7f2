/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google's maps SDK, which needs
 * Google Play services. Called members only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
