// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move made by
// CameraUpdateFactory. It holds what it was given and works out the new CameraPosition when the stand-in
// GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int TARGET = 0;
    static final int TARGET_ZOOM = 1;
    static final int ZOOM_TO = 2;
    static final int ZOOM_BY = 3;
    static final int BOUNDS = 4;
    static final int POSITION = 5;

    private final int kind;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final CameraPosition position;

    CameraUpdate(int kind, LatLng target, float zoom, LatLngBounds bounds, int padding, CameraPosition position) {
        this.kind = kind;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.position = position;
    }

    /** The camera after this update, for a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        switch (kind) {
            case TARGET:
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            case TARGET_ZOOM:
                return new CameraPosition(target, GoogleMap.clampZoom(zoom), current.tilt, current.bearing);
            case ZOOM_TO:
                return new CameraPosition(current.target, GoogleMap.clampZoom(zoom), current.tilt, current.bearing);
            case ZOOM_BY:
                return new CameraPosition(current.target, GoogleMap.clampZoom(current.zoom + zoom),
                        current.tilt, current.bearing);
            case BOUNDS:
                return fit(current, width, height, density);
            default:
                return position;
        }
    }

    /** Centres the bounds and picks the largest zoom at which they fit inside the padding. */
    private CameraPosition fit(CameraPosition current, int width, int height, float density) {
        double x1 = GoogleMap.worldX(bounds.southwest.longitude);
        double x2 = GoogleMap.worldX(bounds.northeast.longitude);
        double y1 = GoogleMap.worldY(bounds.northeast.latitude);
        double y2 = GoogleMap.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(GoogleMap.latitudeOf((y1 + y2) / 2), GoogleMap.longitudeOf((x1 + x2) / 2));
        double tile = GoogleMap.TILE_SIZE * density;
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double dx = Math.abs(x2 - x1);
        double dy = Math.abs(y2 - y1);
        double zoomX = dx > 0 ? Math.log(w / (dx * tile)) / Math.log(2) : GoogleMap.MAX_ZOOM;
        double zoomY = dy > 0 ? Math.log(h / (dy * tile)) / Math.log(2) : GoogleMap.MAX_ZOOM;
        float fitted = GoogleMap.clampZoom((float) Math.min(zoomX, zoomY));
        return new CameraPosition(centre, fitted, current.tilt, current.bearing);
    }
}
