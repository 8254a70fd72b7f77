// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model): a line added to the stand-in
// GoogleMap. Keeps its options' values; setters redraw the map, remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes calls from any thread without a check, unlike Google Maps, which throws
 * IllegalStateException when a polyline is used off the main thread.
 */
public final class Polyline {

    private final String id;
    private final ShapeOwner owner;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean geodesic;
    private boolean visible;
    private float zIndex;
    private Object tag;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addPolyline. */
    public Polyline(String id, PolylineOptions options, ShapeOwner owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.geodesic = options.isGeodesic();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        changed();
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.removeShape(this);
        }
    }

    private void changed() {
        if (!removed) {
            owner.shapeChanged(this);
        }
    }
}
