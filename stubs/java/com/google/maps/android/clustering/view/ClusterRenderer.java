// Stand-in for android-maps-utils' ClusterRenderer (com.google.maps.android.clustering.view): what the
// stand-in ClusterManager renders through. Only the members the manager calls.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /** Replaces what is on the map with these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster a marker of this renderer stands for, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The single item a marker of this renderer stands for, or null. */
    T getClusterItem(Marker marker);
}
