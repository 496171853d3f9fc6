/*
 * Stand-in for Google Maps' OnMapReadyCallback (part of the map renderer stand-in, see
 * GoogleMap): what SupportMapFragment.getMapAsync hands the map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
