/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google's maps SDK, which needs
 * Google Play services. Called members only: it names the image resource of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
