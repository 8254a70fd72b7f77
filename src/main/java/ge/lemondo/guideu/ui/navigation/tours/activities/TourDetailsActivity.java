/*
 * Shows one tour. It fetches the tour details for the tourId extra, stores the response in
 * LocationsManager as the current tour, sorts its stops by order number, and fills the header
 * texts and the stop list. A MapView shows a numbered marker for each stop, coloured by whether
 * the stop has been seen, and centres on the first stop. The map and the network reply can arrive
 * in either order, so both onMapReady and the response handler call readyMap. addMarkers waits
 * until both the map and a tour exist, while zoomToRegion geocodes the region name when no tour is
 * stored. Lifecycle callbacks are forwarded to the MapView.
 */
package ge.lemondo.guideu.ui.navigation.tours.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.tours.adapters.TourLocationsRecyclerViewAdapter;

import io.swagger.client.model.GetTourDetailsResponse;
import io.swagger.client.model.LocationDetailsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private RecyclerView tourLocaionsRecycler;
    private MapView mapView;
    private TextView startTextView, endTextView, locationsCountTextView, tourDurationTextView, tourDescriptionTextView;
    private FrameLayout loadingLayout;

    private TourLocationsRecyclerViewAdapter adapter;
    private OrderComparator orderComparator;
    private GoogleMap googleMap;
    private Location mLastLocation;
    private ImageView mapSnapshotImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tour_details);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById(R.id.map_view);
        // A null bundle means no saved map state is restored; getMapAsync delivers onMapReady
        // later.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        // Initialize the SDK
        MapsInitializer.initialize(this);

        mapSnapshotImageView = (ImageView)findViewById(R.id.iv_map_snapshot);
        mapSnapshotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapsIntent = new Intent(TourDetailsActivity.this, TourMapActivity.class);
                // Only the is_hiking flag, set to false, is passed; no tour id goes with it.
                mapsIntent.putExtra("is_hiking", false);
                startActivity(mapsIntent);
            }
        });

        loadingLayout = findViewById(R.id.layout_loading);
        startTextView = (TextView) findViewById(R.id.tv_tour_start_point);
        endTextView = (TextView) findViewById(R.id.tv_tour_end_point);
        locationsCountTextView = (TextView) findViewById(R.id.tv_tour_locations_count);
        tourDurationTextView = (TextView) findViewById(R.id.tv_tour_duration);
        tourDescriptionTextView = (TextView) findViewById(R.id.tv_tour_description);
        tourLocaionsRecycler = (RecyclerView) findViewById(R.id.tecycler_tour_locations);
        tourLocaionsRecycler.setLayoutManager(new LinearLayoutManager(this));
        orderComparator = new OrderComparator();

        // A missing extra gives 0, which is sent to the API unchanged.
        int tourId = getIntent().getIntExtra("tourId", 0);

        // Volley calls these listeners on the main thread, so views are updated directly; the
        // loading overlay is hidden on both success and error.
        LMDApplication.getInstance().tourApi.v1TourDetailsGet(UIUtils.getLangString(), tourId, new Response.Listener<GetTourDetailsResponse>() {
            @Override
            public void onResponse(GetTourDetailsResponse response) {

                loadingLayout.setVisibility(View.GONE);

                if (response.getSuccess()) {
                    LocationsManager.getInstance().setCurrentTour(response);
                    // OrderComparator puts stops that have an order number first, in ascending
                    // order.
                    Collections.sort(LocationsManager.getInstance().getCurrentTour().getLocations(), orderComparator);

                    // With no stops nothing is filled in: the title, texts and list stay as laid
                    // out, and readyMap is not called from here.
                    if (response.getLocations().size() > 0) {

                        setTitle(response.getName());
                        tourDescriptionTextView.setText(response.getDescription());
                        startTextView.setText(response.getLocations().get(0).getName());
                        // Start and end are the first and last entries of the list; with a single
                        // stop both show the same name.
                        endTextView.setText(response.getLocations().get(response.getLocations().size() - 1).getName());
                        // Example: five stops show the localised label, a colon, a space and 5.
                        locationsCountTextView.setText(getString(R.string.locationintour) + ": " + response.getLocations().size());
                        // The day count is placed between two localised strings with no separator
                        // added here.
                        tourDurationTextView.setText(getString(R.string.text_duration) + response.getDurationInDays() + getString(R.string.days));
                        adapter = new TourLocationsRecyclerViewAdapter(response.getLocations(), new RecyclerViewClickListener() {
                            @Override
                            public void recyclerViewListClicked(View v, int position) {

                                // The position is passed on unchanged, so it must match the stop's
                                // index in the tour's location list.
                                openTourLocation(position);
                            }
                        }, TourDetailsActivity.this);

                        tourLocaionsRecycler.setAdapter(adapter);

                        mLastLocation = getCurrentLocation();
                        // Handles the case where the map became ready before this reply arrived.
                        readyMap();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Markers are placed before the camera moves; both steps return early while googleMap is null.
     */
    private void readyMap() {
        addMarkers();
        zoomToRegion(true);
    }

    private void openTourLocation(int position) {
        Intent i = new Intent(this, TourLocationActivity.class);
        i.putExtra("position", position);
        // Forwards the download id from this activity's own intent, or 0 when it is absent.
        i.putExtra(Constants.ConstStrings.DOWNLOAD_ID, getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0));
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The Up arrow enabled in onCreate behaves like the back button.
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable, such as the round
     * number badge, is drawn to fill a new 100 by 100 ARGB_8888 bitmap.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        drawable.getIntrinsicWidth();
        drawable.getIntrinsicHeight();
        bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void addMarkers() {

        GetTourDetailsResponse currentTour = LocationsManager.getInstance().getCurrentTour();

        if (currentTour == null || googleMap == null) {
            return;
        }

        // Clearing first means the method can run from both onMapReady and the response without
        // duplicating markers.
        googleMap.clear();
        MarkerOptions markerOptions;

        for (int i = 0; i < currentTour.getLocations().size(); i++) {

            // A stop without coordinates has no marker; the others keep their numbers.
            if (currentTour.getLocations().get(i).getLatitude() == null || currentTour.getLocations().get(i).getLongitude() == null) continue;
            // Seen stops use the dark primary colour and unseen ones cerulean, looked up by
            // location id in DBWorker.
            int colour = DBWorker.locationIsSeen(currentTour.getLocations().get(i).getLocationId())
                    ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.cerulean);
            TextDrawable.IShapeBuilder builder = TextDrawable.builder();
            // Labels start at 1, so the stop at index 0 shows "1".
            Drawable drawable = builder.buildRound("" + (i + 1), colour);
            Bitmap bitmap = drawableToBitmap(drawable);

            // The snippet holds the 0-based index as text, one less than the label; for the third
            // stop the label is 3 and the snippet is 2.
            markerOptions = new MarkerOptions()
                    .position(new LatLng(currentTour.getLocations().get(i).getLatitude(), currentTour.getLocations().get(i).getLongitude()))
                    .title(currentTour.getLocations().get(i).getName())
                    .snippet("" + (i));

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            googleMap.addMarker(markerOptions);
        }
    }

    /**
     * MapView needs its host to forward onStart, onResume, onPause, onStop, onDestroy and
     * onLowMemory; each override below does so after the superclass call.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }

        System.gc();
    }

    /**
     * Reads a new location through UIUtils on every call and stores it in mLastLocation before
     * returning it.
     */
    public Location getCurrentLocation() {
        mLastLocation = UIUtils.getLocation(this);
        return mLastLocation;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The camera first goes to the fixed default centre and zoom from Constants; readyMap may
        // then move it to the tour or the region.
        CameraUpdate center =
                CameraUpdateFactory.newLatLng(new LatLng(Constants.MapValues.MAP_VIEW_LAT,
                        Constants.MapValues.MAP_VIEW_LNG));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(Constants.MapValues.MAP_ZOOM_LEVEL);

        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);

        // Stored before readyMap runs, because addMarkers and zoomToRegion return early while this
        // field is null.
        this.googleMap = googleMap;

        permissionGranted();
        readyMap();
    }

    /**
     * When fine location is not granted, addPermission puts it into response and a permission
     * request is made. Otherwise the my-location layer and its button are turned on.
     */
    private void permissionGranted()
    {
        List<String> permissions = new ArrayList<>();
        List<String> response = new ArrayList<>();
        if(!addPermission(response, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissions.add("fine location");
        if(response.size() > 0)
            ActivityCompat.requestPermissions(this, response.toArray(new String[response.size()]), Constants.ConstValues.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        else
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);

            googleMap.getUiSettings().setMyLocationButtonEnabled(true);


        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and no rationale should be shown, and true in every other case.
     */
    private boolean addPermission(List<String> permissionsList, String permission)
    {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsList.add(permission);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Centres the camera at zoom 15 on the first tour location. With no stored tour, it geocodes
     * the region name instead; a tour without locations, or whose first has no coordinates,
     * leaves the camera where it is.
     */
    private void zoomToRegion(boolean isHikingFirstLoad) {

        if (googleMap == null) {
            return;
        }

        // The name lookup can throw IOException, which is caught below and logged, leaving the
        // camera unchanged.
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;
        try {

            if (LocationsManager.getInstance().getCurrentTour() == null) {
                address = coder.getFromLocationName(UIUtils.getRegionName(), 1);

                // At most one result is asked for; an empty list leaves p1 null, so the camera
                // does not move.
                if (address.size() > 0) {
                    p1 = new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());
                }
            } else if (!LocationsManager.getInstance().getCurrentTour().getLocations().isEmpty()
                    && LocationsManager.getInstance().getCurrentTour().getLocations().get(0).getLatitude() != null
                    && LocationsManager.getInstance().getCurrentTour().getLocations().get(0).getLongitude() != null) {

                p1 = new LatLng(LocationsManager.getInstance().getCurrentTour().getLocations().get(0).getLatitude(), LocationsManager.getInstance().getCurrentTour().getLocations().get(0).getLongitude());
            }

            if (p1 != null) {
                CameraUpdate center = CameraUpdateFactory.newLatLng(p1);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                googleMap.moveCamera(center);
                googleMap.animateCamera(zoom);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts stops by ascending order number. Two stops without one compare equal, and
     * Collections.sort is stable, so they keep their relative order; for example 3, null, 1 sorts
     * to 1, 3, null.
     */
    private class OrderComparator implements Comparator<LocationDetailsModel> {

        // Locations without an order number go last
        @Override
        public int compare(LocationDetailsModel lhs, LocationDetailsModel rhs) {

            if (rhs.getOrderNo() == null && lhs.getOrderNo() == null) {
                return 0;
            }

            if (lhs.getOrderNo() == null) {
                return 1;
            }

            if (rhs.getOrderNo() == null) {
                return -1;
            }

            return lhs.getOrderNo().compareTo(rhs.getOrderNo());
        }
    }
}
