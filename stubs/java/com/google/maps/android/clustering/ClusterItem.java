// Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering): an item that the
// stand-in ClusterManager places and groups. Exactly getPosition, getTitle and getSnippet.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
