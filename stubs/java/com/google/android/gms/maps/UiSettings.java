/*
 * Stand-in for Google Maps' UiSettings (part of the map renderer stand-in, see GoogleMap): keeps
 * which map controls and gestures the app turned on or off.
 */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Only the last starts true; Google Maps starts compass and toolbar on.
     */
    private boolean zoomControlsEnabled, compassEnabled, mapToolbarEnabled, rotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
