// Stand-in for android-maps-utils' DefaultClusterRenderer (com.google.maps.android.clustering.view): puts
// the groups the stand-in ClusterManager hands it on the stand-in GoogleMap as markers. Each time it is
// handed groups it removes the markers it added before and adds new ones through the protected hooks:
// a group for which shouldRenderAsCluster is true (at least getMinClusterSize() items, 4 by default)
// becomes one marker (onBeforeClusterRendered, then onClusterRendered); otherwise each item becomes a
// marker (onBeforeClusterItemRendered, then onClusterItemRendered). The default cluster icon is a round
// badge with the count in getColor(size).
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private final Context context;
    private final GoogleMap map;
    private final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();
    private int minClusterSize = 4;

    /** The manager hands this renderer its groups through onClustersChanged. */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker m : itemMarkers.keySet()) {
            m.remove();
        }
        for (Marker m : clusterMarkers.keySet()) {
            m.remove();
        }
        itemMarkers.clear();
        clusterMarkers.clear();

        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                clusterMarkers.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }

    @Override
    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }

    public int getMinClusterSize() {
        return minClusterSize;
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    /** True for groups of at least getMinClusterSize() items. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= minClusterSize;
    }

    /** Fills the options of a single item's marker: its title and snippet. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) {
            markerOptions.title(item.getTitle());
        }
        if (item.getSnippet() != null) {
            markerOptions.snippet(item.getSnippet());
        }
    }

    /** Fills the options of a cluster's marker: a round badge with the count, centred on the position. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(badge(cluster.getSize())));
        markerOptions.anchor(0.5f, 0.5f);
    }

    /** Called after a single item's marker was added. */
    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** Called after a cluster's marker was added. */
    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    /** The badge colour for a cluster of this size: from blue for small clusters to red for 300 and more. */
    protected int getColor(int clusterSize) {
        float size = Math.min(clusterSize, 300f);
        float hue = 220f * (1f - size / 300f);
        return Color.HSVToColor(new float[]{hue, 1f, 0.6f});
    }

    private Bitmap badge(int size) {
        float density = context.getResources().getDisplayMetrics().density;
        int edge = Math.max(1, Math.round(40 * density));
        Bitmap bitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = edge / 2f;
        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(getColor(size));
        canvas.drawCircle(r, r, r * 0.8f, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(r * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(size), r, r - (paint.ascent() + paint.descent()) / 2f, paint);
        return bitmap;
    }
}
