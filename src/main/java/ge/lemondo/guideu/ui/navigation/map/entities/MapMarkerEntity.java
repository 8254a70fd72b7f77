/*
 * Adapts a location list model into an item that the map clustering library can place. The
 * position is built from the record's latitude and longitude, the title is its location name, and
 * there is no snippet. An entity starts empty, and setItem copies fields from a list model so the
 * getters have values to return.
 */
package ge.lemondo.guideu.ui.navigation.map.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import io.swagger.client.model.GetLocationsAllListModel;

public class MapMarkerEntity extends GetLocationsAllListModel implements ClusterItem {

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on every call, so it follows any later change to the latitude and
        // longitude fields.
        return new LatLng(getLatitude(),getLongitude());
    }

    @Override
    public String getTitle() {
        return getLocationName();
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Copies fourteen fields one by one from the given model; any field not listed here keeps
     * whatever value this entity already had.
     */
    public void setItem(GetLocationsAllListModel location) {
        setCityId(location.getCityId());
        setCategoryIds(location.getCategoryIds());
        setAddress(location.getAddress());
        setCountryId(location.getCountryId());
        setHasAudio(location.getHasAudio());
        setHotSale(location.getHotSale());
        setImageUrl(location.getImageUrl());
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        setLocationId(location.getLocationId());
        setLocationName(location.getLocationName());
        setRegionId(location.getRegionId());
        setSalePercent(location.getSalePercent());
        setShareUrl(location.getShareUrl());
    }
}
