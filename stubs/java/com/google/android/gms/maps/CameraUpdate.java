/*
 * Stand-in for Google Maps' CameraUpdate (part of the map renderer stand-in, see GoogleMap): the
 * camera position that moveCamera or animateCamera gives the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
