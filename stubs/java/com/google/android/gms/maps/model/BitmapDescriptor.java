/*
 * Stand-in for Google Maps' BitmapDescriptor (part of the map renderer stand-in, see GoogleMap):
 * a marker's image, as a drawable resource id or as a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
