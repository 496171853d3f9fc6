/*
 * Stand-in for Google Maps' CameraUpdateFactory (part of the map renderer stand-in, see
 * GoogleMap). newLatLngBounds centres the bounds and takes the largest zoom at which they fit
 * the given size less the padding on each side, in Web Mercator pixels (256 for the world at
 * zoom 0), up to the maximum zoom of 21.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom, 0));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double[] sw = Projection.world(bounds.southwest);
        double[] ne = Projection.world(bounds.northeast);
        LatLng centre = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
        double fit = Math.min((width - 2 * padding) / (256 * (ne[0] - sw[0])),
                (height - 2 * padding) / (256 * (sw[1] - ne[1])));
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2));
        return new CameraUpdate(new CameraPosition(centre, zoom, 0));
    }
}
