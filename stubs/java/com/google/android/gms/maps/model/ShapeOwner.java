// Stand-in only (no counterpart in Google Maps): the link from a Marker or Polyline of the stand-in
// GoogleMap back to that map, so that remove() and setters reach it and it redraws.
package com.google.android.gms.maps.model;

public interface ShapeOwner {

    /** Drops the shape from the map. */
    void removeShape(Object shape);

    /** A shape changed; redraw. */
    void shapeChanged(Object shape);
}
