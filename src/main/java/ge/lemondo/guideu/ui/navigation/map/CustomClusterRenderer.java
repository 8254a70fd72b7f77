/*
 * Draws clustered map markers. Single items get a category icon from LocationsManager's icon maps,
 * and clusters get a round badge with their item count. The icon for an item is picked by
 * priority: seen first, then a match with the saved region or city, then the default icon. The
 * item is set as the marker's tag once the marker exists, so code handling a marker can get it
 * back.
 */
package ge.lemondo.guideu.ui.navigation.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.navigation.map.entities.MapMarkerEntity;

public class CustomClusterRenderer  extends DefaultClusterRenderer<MapMarkerEntity>{

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<MapMarkerEntity> clusterManager) {

        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapMarkerEntity item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(createBitmapDescriptorFor(item));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapMarkerEntity> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        // Round badge showing the number of items in the cluster.
        TextDrawable drawable = TextDrawable.builder().buildRound("" + cluster.getItems().size(), getColor(cluster.getItems().size() ));
        Bitmap bitmap = drawableToBitmap(drawable);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

    }
    /**
     * A BitmapDrawable's own bitmap is returned as it is; any other drawable is painted into a new
     * bitmap.
     */
    public Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // The size is fixed at 100 by 100 pixels, whatever the drawable's intrinsic size.
        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private BitmapDescriptor createBitmapDescriptorFor(MapMarkerEntity item) {
        // All three icon maps are keyed by the first category id, so getCategoryIds() must not be
        // null or empty.
        BitmapDescriptor iconRegion = LocationsManager.getInstance().mapIconsRegion.get(item.getCategoryIds().get(0));
        BitmapDescriptor iconSeen = LocationsManager.getInstance().mapIconsSeen.get(item.getCategoryIds().get(0));

        int regionID = 0;
        // A null region id counts as 0.
        if(item.getRegionId() != null)
             regionID = item.getRegionId();

        // When the IS_CITY preference is true, the city id replaces the region id entirely, and a
        // null city also gives 0.
        if (Utils.getValue(Constants.ConstStrings.IS_CITY, false)){
            regionID = item.getCityId() != null ? item.getCityId() : 0;
        }

        BitmapDescriptor icon = LocationsManager.getInstance().mapIcons.get(item.getCategoryIds().get(0));

        // If no REGION_ID is stored, it counts as 1. For example, regionID 4 with stored REGION_ID
        // 4 gives the region icon, and regionID 0 never matches the default of 1.
        if( regionID == Utils.getValue(Constants.ConstStrings.REGION_ID, 1))
            icon = iconRegion;

        // Checked last so a seen location overrides a region match; this is a database lookup each
        // time an item is rendered.
        if(DBWorker.locationIsSeen(item.getLocationId()))
            icon = iconSeen;

        return icon;
    }

    @Override
    protected void onClusterItemRendered(MapMarkerEntity clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        marker.setTag(clusterItem);
    }
}
