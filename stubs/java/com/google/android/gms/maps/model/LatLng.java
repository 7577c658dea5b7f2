/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of Google's maps SDK (play-services-maps),
 * which needs Google Play services and Google's map tiles. Called members only: a position in
 * degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
