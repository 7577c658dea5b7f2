/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google's maps SDK, which needs Google
 * Play services. Called members only: a marker on the stand-in map, whose info window (title and
 * snippet) the map shows once showInfoWindow is called.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private boolean infoWindowShown = false;

    /** onChange lets the map redraw when the info window opens. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
