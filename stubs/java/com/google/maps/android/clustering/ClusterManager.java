// Stand-in for android-maps-utils' ClusterManager (com.google.maps.android.clustering). The real one draws
// only on a live Google map; this one keeps its items and, on cluster(), groups them on a grid of 100 dp
// cells at the stand-in GoogleMap's current zoom (each cell's items at their mean position) and hands the
// groups to its renderer, which puts them on the map as markers (a group of at least 4 as one cluster
// marker by default). Clustering runs at once on the calling thread. Set it as the map's camera-idle
// listener to re-cluster when the zoom changes, and as its marker-click listener for the click listeners.
// getItems() is a stand-in-only accessor.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    /** Grid cell edge in world units (a 256-unit tile at zoom 0), i.e. dp on screen. */
    private static final double CELL_SIZE = 100.0;

    public interface OnClusterClickListener<T extends ClusterItem> {
        /** True when the click was consumed. */
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        /** True when the click was consumed. */
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private float lastZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public boolean addItems(Collection<T> newItems) {
        return items.addAll(newItems);
    }

    public boolean removeItem(T item) {
        return items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Stand-in only: the items added, in order. */
    public Collection<T> getItems() {
        return Collections.unmodifiableList(new ArrayList<T>(items));
    }

    /** Drops the old renderer's markers, then renders the current items through the new one. */
    public void setRenderer(ClusterRenderer<T> renderer) {
        if (this.renderer != null) {
            this.renderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        }
        this.renderer = renderer;
        cluster();
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    /** Groups the items at the map's current zoom and renders the groups. */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        lastZoom = zoom;
        double scale = 256.0 * Math.pow(2, zoom);
        Map<String, List<T>> cells = new LinkedHashMap<String, List<T>>();
        for (T item : items) {
            LatLng p = item.getPosition();
            long cx = (long) Math.floor(worldX(p.longitude) * scale / CELL_SIZE);
            long cy = (long) Math.floor(worldY(p.latitude) * scale / CELL_SIZE);
            String key = cx + ":" + cy;
            List<T> cell = cells.get(key);
            if (cell == null) {
                cell = new ArrayList<T>();
                cells.put(key, cell);
            }
            cell.add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        for (List<T> cell : cells.values()) {
            clusters.add(new ItemGroup<T>(cell));
        }
        renderer.onClustersChanged(clusters);
    }

    /** Re-clusters when the zoom changed since the last clustering. */
    @Override
    public void onCameraIdle() {
        if (Float.compare(map.getCameraPosition().zoom, lastZoom) != 0) {
            cluster();
        }
    }

    /** Hands a click on one of the renderer's markers to the cluster or item click listener. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        s = Math.max(-0.9999, Math.min(0.9999, s));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** One grid cell's items, at their mean position. */
    private static final class ItemGroup<T extends ClusterItem> implements Cluster<T> {
        private final List<T> members;
        private final LatLng position;

        ItemGroup(List<T> members) {
            this.members = Collections.unmodifiableList(new ArrayList<T>(members));
            double lat = 0;
            double lng = 0;
            for (T item : members) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            this.position = new LatLng(lat / members.size(), lng / members.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }

        @Override
        public String toString() {
            return "Cluster{" + position + ", size=" + members.size() + "}";
        }
    }
}
