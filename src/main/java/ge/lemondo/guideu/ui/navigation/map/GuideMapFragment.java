package ge.lemondo.guideu.ui.navigation.map;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.map.adapters.CategoriesFilterGridViewAdapter;
import ge.lemondo.guideu.ui.navigation.map.entities.MapMarkerEntity;
import ge.lemondo.guideu.ui.observer.MyFragmentObserver;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.GetLocationsAllListModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * Map tab: every loaded location as a clustered marker (icons by category, home region and seen
 * state), a category filter, and a "where to get a card" mode that shows only the places selling
 * the discount card. Tapping a place opens its details.
 */
public class GuideMapFragment extends Fragment implements MyFragmentObserver, OnMapReadyCallback {

    /**
     * The category of the places that sell the discount card. Like every category list of the
     * app, the filter leaves it out; its places are shown only in "where to get a card" mode.
     */
    public static final int CARD_SALE_POINTS_CATEGORY_ID = 23;

    private View rootView;
    private MapView mapView;
    private GoogleMap googleMap;
    private ClusterManager<MapMarkerEntity> clusterManager;

    private View filterLayout;
    private GridView filterGridView;
    private CategoriesFilterGridViewAdapter filterAdapter;
    private TextView filterButton, showAllButton;
    private final List<CategoryResponseListModel> filterCategories = new ArrayList<>();
    /**
     * Categories chosen in the filter. Empty means every category is shown.
     */
    private final Set<Long> selectedCategoryIds = new HashSet<>();

    private View whereToGetLayout;
    private TextView whereToGetTextView, whereToGetCloseView;
    private boolean whereToGetCardMode;
    /**
     * Whether the camera has been moved onto the sale points since the mode was entered.
     */
    private boolean salePointsInView;

    public GuideMapFragment() { // required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) context).addDataObservable(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide_map, container, false);

        mapView = (MapView) rootView.findViewById(R.id.map_guide);
        // The map view receives each lifecycle call of this fragment.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());

        filterLayout = rootView.findViewById(R.id.layout_map_filter);
        filterGridView = (GridView) rootView.findViewById(R.id.grid_map_categories_filter);
        filterButton = (TextView) rootView.findViewById(R.id.btn_map_filter);
        showAllButton = (TextView) rootView.findViewById(R.id.btn_map_filter_show_all);
        whereToGetLayout = rootView.findViewById(R.id.layout_where_to_get_card);
        whereToGetTextView = (TextView) rootView.findViewById(R.id.txt_where_to_get_card);
        whereToGetCloseView = (TextView) rootView.findViewById(R.id.btn_where_to_get_card_close);

        filterAdapter = new CategoriesFilterGridViewAdapter(getActivity(), R.layout.layout_filter_category_item, filterCategories, this);
        filterGridView.setAdapter(filterAdapter);

        setListeners();
        fillFilterCategories();

        return rootView;
    }

    private void setListeners() {
        filterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is the category id.
                if (!selectedCategoryIds.remove(id)) {
                    selectedCategoryIds.add(id);
                }
                filterAdapter.notifyDataSetChanged();
                reloadMarkers();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategoryIds.clear();
                filterAdapter.notifyDataSetChanged();
                filterLayout.setVisibility(View.GONE);
                reloadMarkers();
            }
        });

        whereToGetCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setShowWhereToGetCard(false);
                }
                refreshMode();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (getActivity() == null) {
            return;
        }
        googleMap = map;

        // The whole country at first; markers of the home region stand out by their icon.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Constants.MapValues.MAP_VIEW_LAT, Constants.MapValues.MAP_VIEW_LNG),
                Constants.MapValues.MAP_ZOOM_LEVEL));

        enableMyLocation();

        clusterManager = new ClusterManager<>(getActivity(), googleMap);
        clusterManager.setRenderer(new CustomClusterRenderer(getActivity(), googleMap, clusterManager));
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapMarkerEntity>() {
            @Override
            public boolean onClusterItemClick(MapMarkerEntity item) {
                openLocation(item);
                return true;
            }
        });

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapMarkerEntity>() {
            @Override
            public boolean onClusterClick(Cluster<MapMarkerEntity> cluster) {
                // Zooms in on the places of the tapped group.
                List<MapMarkerEntity> items = new ArrayList<>(cluster.getItems());
                zoomTo(items);
                return true;
            }
        });

        refreshMode();
    }

    //region Members used by MainActivity and the filter adapter

    /**
     * True when the category is chosen in the filter (CategoriesFilterGridViewAdapter highlights
     * those cells).
     */
    public boolean checkFIlterItemId(long categoryId) {
        return selectedCategoryIds.contains(categoryId);
    }

    /**
     * Applies the host's "where to get a card" flag: shows or hides the banner and the filter,
     * draws the matching markers and, on entering the mode, moves the camera onto the sale points.
     */
    public void refreshMode() {
        if (rootView == null) {
            return;
        }
        boolean wasInMode = whereToGetCardMode;
        whereToGetCardMode = getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isShowWhereToGetCard();

        whereToGetLayout.setVisibility(whereToGetCardMode ? View.VISIBLE : View.GONE);
        filterButton.setVisibility(whereToGetCardMode ? View.GONE : View.VISIBLE);
        if (whereToGetCardMode) {
            filterLayout.setVisibility(View.GONE);
        }

        if (!whereToGetCardMode && wasInMode) {
            salePointsInView = false;
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Constants.MapValues.MAP_VIEW_LAT, Constants.MapValues.MAP_VIEW_LNG),
                        Constants.MapValues.MAP_ZOOM_LEVEL));
            }
        }

        reloadMarkers();
    }

    /**
     * Draws the markers again from LocationsManager with the current filter and mode. This also
     * takes in seen-state changes, so it clears UPDATE_MAP.
     *
     * @return the places to show (they are drawn once the map is ready)
     */
    public List<MapMarkerEntity> reloadMarkers() {
        List<MapMarkerEntity> items = buildItems();
        if (clusterManager == null) {
            return items;
        }
        Constants.ConstValues.UPDATE_MAP = false;
        clusterManager.clearItems();
        clusterManager.addItems(items);
        clusterManager.cluster();

        if (whereToGetCardMode) {
            whereToGetTextView.setText(items.isEmpty() ? R.string.map_no_sale_points : R.string.map_where_to_get_card);
        }

        // On entering "where to get a card" mode the camera goes to the sale points, as soon as
        // both the map and the places are there.
        if (whereToGetCardMode && !salePointsInView && !items.isEmpty()) {
            zoomTo(items);
            salePointsInView = true;
        }
        return items;
    }

    /**
     * Turns on the my-location layer once the location permission is held.
     */
    public void enableMyLocation() {
        if (googleMap == null || getActivity() == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    //endregion

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof ObserverTypeEnum) || rootView == null) {
            return;
        }

        if (data.equals(ObserverTypeEnum.GOT_CATEGORIES) || data.equals(ObserverTypeEnum.GOT_DATA)
                || data.equals(ObserverTypeEnum.LANGUAGE_CHANGED)) {
            fillFilterCategories();
        }

        if (data.equals(ObserverTypeEnum.LANGUAGE_CHANGED)) {
            filterButton.setText(R.string.map_filter);
            showAllButton.setText(R.string.map_filter_show_all);
            whereToGetTextView.setText(R.string.map_where_to_get_card);
            whereToGetCloseView.setText(R.string.map_close);
            if (whereToGetCardMode) {
                reloadMarkers();
            }
        }

        if (data.equals(ObserverTypeEnum.GOT_CATEGORIES) || data.equals(ObserverTypeEnum.GOT_LOCATIONS)
                || data.equals(ObserverTypeEnum.GOT_DATA) || data.equals(ObserverTypeEnum.GOT_CATEGORIES_2)) {
            reloadMarkers();
        }
    }

    /**
     * Filter cells: the top-level categories without the card sale points. Choices of categories
     * that are gone are dropped.
     */
    private void fillFilterCategories() {
        filterCategories.clear();
        Set<Long> present = new HashSet<>();
        List<CategoryResponseListModel> categories = LocationsManager.getInstance().getCategories();
        if (categories != null) {
            for (CategoryResponseListModel category : categories) {
                if (category.getId() != null && category.getId() != CARD_SALE_POINTS_CATEGORY_ID) {
                    filterCategories.add(category);
                    present.add(category.getId().longValue());
                }
            }
        }
        selectedCategoryIds.retainAll(present);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * The places to draw. Places without coordinates or categories are skipped (the renderer picks
     * the icon by the first category). In "where to get a card" mode only the sale points are
     * kept; otherwise the sale points are left out and the filter applies, where a chosen category
     * also takes in its child categories.
     */
    private List<MapMarkerEntity> buildItems() {
        List<MapMarkerEntity> items = new ArrayList<>();
        List<GetLocationsAllListModel> locations = LocationsManager.getInstance().getLocations(null, null);
        if (locations == null) {
            return items;
        }

        Set<Integer> wanted = selectedCategoriesWithChildren();

        for (GetLocationsAllListModel location : locations) {
            if (location.getLatitude() == null || location.getLongitude() == null
                    || location.getCategoryIds() == null || location.getCategoryIds().isEmpty()) {
                continue;
            }

            boolean isSalePoint = location.getCategoryIds().contains(CARD_SALE_POINTS_CATEGORY_ID);

            if (whereToGetCardMode) {
                if (!isSalePoint) {
                    continue;
                }
            } else {
                if (isSalePoint && location.getCategoryIds().size() == 1) {
                    continue;
                }
                if (!wanted.isEmpty() && !containsAny(location.getCategoryIds(), wanted)) {
                    continue;
                }
            }

            MapMarkerEntity entity = new MapMarkerEntity();
            entity.setItem(location);
            items.add(entity);
        }
        return items;
    }

    private Set<Integer> selectedCategoriesWithChildren() {
        Set<Integer> wanted = new HashSet<>();
        for (Long id : selectedCategoryIds) {
            wanted.add(id.intValue());
            CategoryResponseListModel category = LocationsManager.getInstance().getCategoryById(id.intValue());
            if (category != null && category.getChildCategories() != null) {
                for (CategoryResponseListModel child : category.getChildCategories()) {
                    if (child.getId() != null) {
                        wanted.add(child.getId());
                    }
                }
            }
        }
        return wanted;
    }

    private boolean containsAny(List<Integer> categoryIds, Set<Integer> wanted) {
        for (Integer id : categoryIds) {
            if (wanted.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the camera so that all the given places are in view; a single place is shown at
     * street level.
     */
    private void zoomTo(List<MapMarkerEntity> items) {
        if (googleMap == null || items.isEmpty()) {
            return;
        }
        if (items.size() == 1) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(items.get(0).getPosition(), 15));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MapMarkerEntity item : items) {
            builder.include(item.getPosition());
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), UIUtils.dpToPx(48)));
    }

    /**
     * Opens the place's details with the extras the other lists send. Started through the
     * activity, so a discount tap there (RESULT_OK) switches MainActivity to the card tab.
     */
    private void openLocation(MapMarkerEntity item) {
        if (getActivity() == null || item.getLocationId() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LocationsDetailsActivity.class);
        intent.putExtra("LocId", item.getLocationId().intValue());

        Location currentLocation = UIUtils.getLocation(getActivity().getApplicationContext());
        if (currentLocation != null) {
            LatLng me = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            intent.putExtra("distance", UIUtils.calculationByDistance(me, item.getPosition()));
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, mainActivity.getDownloadId());
        intent.putExtra(Constants.ConstStrings.REGION_NAME, mainActivity.getRegionName());

        getActivity().startActivityForResult(intent, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Places marked as seen elsewhere change their icons.
        if (isVisibleToUser && Constants.ConstValues.UPDATE_MAP && clusterManager != null) {
            reloadMarkers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        if (Constants.ConstValues.UPDATE_MAP && clusterManager != null) {
            reloadMarkers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = null;
        googleMap = null;
        clusterManager = null;
        rootView = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
