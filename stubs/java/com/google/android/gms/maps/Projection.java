/*
 * Stand-in for Google Maps' Projection (part of the map renderer stand-in, see GoogleMap): Web
 * Mercator pixels at the camera's zoom, with the camera target at screen point (0, 0).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * Ignores the camera's tilt, which the real projection takes into account.
     */
    public Point toScreenLocation(LatLng location) {
        double[] centre = world(camera.target), point = world(location);
        return new Point((int) Math.round((point[0] - centre[0]) * scale()),
                (int) Math.round((point[1] - centre[1]) * scale()));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] centre = world(camera.target);
        return fromWorld(centre[0] + point.x / scale(), centre[1] + point.y / scale());
    }

    private double scale() {
        return 256 * Math.pow(2, camera.zoom);
    }

    /** x and y of a point on the Web Mercator square, each 0 to 1, y growing southwards. */
    static double[] world(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return new double[]{(location.longitude + 180) / 360,
                0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
