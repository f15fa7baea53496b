/* Stand-in for Google Maps' MarkerOptions (play-services-maps needs Google Play services on a device). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return title + " @ " + position;
    }
}
