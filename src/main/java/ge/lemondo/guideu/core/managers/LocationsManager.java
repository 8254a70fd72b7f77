/*
 * Holds the app's in-memory location and category lists as a lazily created singleton and answers
 * filtered lookups over them. setLocations replaces the location list, notifies the language
 * listener and clears the updating flag. The getters filter by category and by a region key, which
 * is the city id instead of the region id when the IS_CITY preference is true. Category lookups
 * search the top-level list and one level of child categories. The public icon maps are only
 * declared here, for other code to fill and read.
 */
package ge.lemondo.guideu.core.managers;

import com.google.android.gms.maps.model.BitmapDescriptor;

import ge.lemondo.guideu.core.events.LanguageChangedListener;
import ge.lemondo.guideu.core.models.Bookmark;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.Constants;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.GetLocationsAllListModel;
import io.swagger.client.model.GetTourDetailsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationsManager {
    private static LocationsManager instance;

    private List<GetLocationsAllListModel> locations = new ArrayList<GetLocationsAllListModel>();

    private List<CategoryResponseListModel> categories = new ArrayList<CategoryResponseListModel>();

    private GetTourDetailsResponse currentTour;

    public Map<Integer, BitmapDescriptor> mapIcons = new HashMap<Integer, BitmapDescriptor>();
    public Map<Integer, BitmapDescriptor> mapIconsRegion = new HashMap<Integer, BitmapDescriptor>();

    public Map<Integer, BitmapDescriptor> mapIconsSeen = new HashMap<Integer, BitmapDescriptor>();

    private LanguageChangedListener languageChangedListener;

    private Boolean isLocationsUpdating = false;

    public static LocationsManager getInstance() {
        if (instance == null) {
            instance = new LocationsManager();
        }
        return instance;
    }


    /**
     * A null categoryId returns the backing list itself, not a copy. Otherwise a location is kept
     * when its category ids contain categoryId and either regionId is null, its region key equals
     * regionId, or the key is 0. A missing id gives key 0, so such locations appear under every
     * region. Example: categoryId 5 with regionId 3 keeps a location with categories [5, 7] and
     * key 0 or 3, and drops one with key 4.
     */
    public List<GetLocationsAllListModel> getLocations(Integer categoryId, Integer regionId) {
        if (categoryId == null) {
            return locations;
        }
        List<GetLocationsAllListModel> newLocations = new ArrayList<GetLocationsAllListModel>();
        for (GetLocationsAllListModel loc : locations) {
            int locRegion = 0;
            if (loc.getRegionId() == null)
                locRegion = 0;
            else
                locRegion = loc.getRegionId();
            if (Utils.getValue(Constants.ConstStrings.IS_CITY, false)) {
                if (loc.getCityId() == null)
                    locRegion = 0;
                else
                    locRegion = loc.getCityId();
            }
            if (loc.getCategoryIds() != null && loc.getCategoryIds().contains(categoryId)) {
                if (regionId == null || locRegion == regionId || locRegion == 0) {
                    newLocations.add(loc);
                }
            }
        }
        return newLocations;
    }

    /**
     * Unlike getLocations, key 0 is no wildcard here: a location with no region (or city) id only
     * matches regionId 0. A null regionId returns the backing list.
     */
    public List<GetLocationsAllListModel> getLocationsByRegions(Integer regionId) {
        if (regionId == null) {
            return locations;
        }
        List<GetLocationsAllListModel> newLocations = new ArrayList<GetLocationsAllListModel>();
        for (GetLocationsAllListModel loc : locations) {
            int locRegion;
            if (loc.getRegionId() == null)
                locRegion = 0;
            else
                locRegion = loc.getRegionId();
            if (Utils.getValue(Constants.ConstStrings.IS_CITY, false)) {
                if (loc.getCityId() == null)
                    locRegion = 0;
                else
                    locRegion = loc.getCityId();
            }
            if (locRegion == regionId) {
                newLocations.add(loc);
            }
        }
        return newLocations;
    }

    /**
     * The result follows the order of the stored locations, not of locIds. Each bookmark gets
     * download id 0, and ids with no stored location are dropped.
     */
    public List<Bookmark> getBookmarkedLocations(List<Integer> locIds) {
        List<Bookmark> result = new ArrayList<Bookmark>();
        for (GetLocationsAllListModel loc : locations) {
            if (locIds.contains(loc.getLocationId())) {
                Bookmark bookmark = new Bookmark();
                bookmark.setLocation(loc);
                bookmark.setDownloadId(0);
                result.add(bookmark);
            }
        }
        return result;
    }

    public void setLocations(List<GetLocationsAllListModel> l) {
        // Clearing the old list also empties it for any caller still holding the reference that
        // getLocations returned for a null filter.
        if (this.locations != null)
            this.locations.clear();
        this.locations = l;
        // The listener fires after the new list is set, so it reads fresh data; the updating flag
        // is reset after that.
        if (languageChangedListener != null)
            languageChangedListener.onLanguageChanged();
        this.setLocationsUpdating(false);
    }

    public void setCurrentTour(GetTourDetailsResponse currentTour) {
        this.currentTour = currentTour;
    }

    public GetTourDetailsResponse getCurrentTour() {
        return currentTour;
    }

    public void setCategories(List<CategoryResponseListModel> categories) {
        this.categories = categories;
    }

    public List<CategoryResponseListModel> getCategories() {
        return categories;
    }

    public GetLocationsAllListModel getLocationById(int id) {
        for (GetLocationsAllListModel loc : locations) {
            if (loc.getLocationId() == id) {
                return loc;
            }
        }
        return null;
    }

    public String getCategoryIconById(int id) {
        for (CategoryResponseListModel cat : categories) {
            if (cat.getId() == id) {
                return cat.getIconUrl();
            }
        }
        return null;
    }

    /**
     * Returns the first match, checking each top-level category and then its direct children.
     * Grandchildren are not searched, and null means no match.
     */
    public CategoryResponseListModel getCategoryById(int id) {
        for (CategoryResponseListModel cat : categories) {
            if (cat.getId() == id) {
                return cat;
            }
            if (cat.getChildCategories() != null && cat.getChildCategories().size() > 0) {
                for (CategoryResponseListModel chCat : cat.getChildCategories()) {
                    if (chCat.getId() == id) {
                        return chCat;
                    }
                }
            }
        }
        return null;
    }

    public void setLanguageChangedListener(LanguageChangedListener languageChangedListener) {
        this.languageChangedListener = languageChangedListener;
    }

    public Boolean getLocationsUpdating() {
        return isLocationsUpdating;
    }

    public void setLocationsUpdating(Boolean locationsUpdating) {
        isLocationsUpdating = locationsUpdating;
    }

    /**
     * Both lists must be non-empty, so a loaded location list without categories still counts as
     * no data.
     */
    public boolean haveData() {
        return categories.size() > 0 && locations.size() > 0;
    }
}
