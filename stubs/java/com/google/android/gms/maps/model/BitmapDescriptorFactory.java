/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google's maps SDK,
 * which needs Google Play services. Called members only.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
