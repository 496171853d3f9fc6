/*
 * Stand-in for Google Maps' MarkerOptions (part of the map renderer stand-in, see GoogleMap).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The text under the title in the default info window, which the stand-in never draws. */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Where the icon sits on the position; the stand-in draws nothing, so it has no effect. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
