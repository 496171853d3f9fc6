/*
 * Stand-in for Google Maps' Marker (part of the map renderer stand-in, see GoogleMap). Its info
 * window is the view that the map's InfoWindowAdapter gives when it is shown.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private View infoWindow;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Nothing is drawn, so a marker's rotation and visibility are not kept. */
    public void setRotation(float rotation) {
    }

    public void setVisible(boolean visible) {
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
    }

    /** The open info window's view, or null while none is shown or no adapter gives one. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
