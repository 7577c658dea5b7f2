/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google's maps SDK, which needs Google
 * Play services. Called members only: where the camera goes and at which zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
