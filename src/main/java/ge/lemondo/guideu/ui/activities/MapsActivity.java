/*
 * Shows one place on a MapView under an info card and can draw a route to it from the user's
 * current location. readExtras fills the place fields from the Intent, falling back to the offline
 * download's stored details, and fillInfo and addPlaceMarker read those fields. When the map is
 * ready the camera centres on the place; requestRoute then sends a GET on a private Volley queue,
 * and drawRoute turns the answer into a polyline and fits the camera to it.
 * routeWaitsForPermission carries a route request across the permission dialog to
 * onRequestPermissionsResult. Lifecycle calls are forwarded to the MapView, and onDestroy cancels
 * pending route requests.
 */
package ge.lemondo.guideu.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.DirectionsJSONParser;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.LocationDetailsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One place on a full map with an info card (name, address, sale, poster). With "showDirection"
 * it also draws the route from the current location, fetched from a directions service that
 * answers Google-Directions-style JSON (read by DirectionsJSONParser).
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Preference (file "GuideU") holding the directions service's base URL, e.g.
     * "http://127.0.0.1:8080"; the request goes to base URL + DIRECTIONS_PATH.
     */
    public static final String DIRECTIONS_URL_PREFERENCE = "directions_url";
    /**
     * Used when the preference is missing or holds an empty string; getDirectionsBaseUrl applies
     * this fallback.
     */
    public static final String DEFAULT_DIRECTIONS_URL = "https://maps.googleapis.com";
    /**
     * Appended to the base URL after any trailing slashes are removed, so the path always has
     * exactly one leading slash.
     */
    public static final String DIRECTIONS_PATH = "/maps/api/directions/json";

    /**
     * Set in initProperties; the lifecycle overrides check it for null before forwarding.
     */
    private MapView mapView;
    private GoogleMap googleMap;
    private ImageView imgPoster;
    private CustomTextView txtName, txtAddress, txtSale, txtRouteInfo;
    private Button btnDirections;
    private ProgressBar routeProgressBar;

    /**
     * Key into LocationsManager's region icon map; 0 when neither the caller nor the download
     * supplies a category.
     */
    private int catId;
    private int locId;
    private String name, address, poster;
    /**
     * Null when the extra is missing or not an Integer; fillInfo shows the badge only for a value
     * above 0.
     */
    private Integer sale;
    /**
     * Default to Constants.MapValues when the Intent has no "LAT"/"LNG" extra and no stored
     * coordinates replace them.
     */
    private double lat, lng;
    private boolean showDirection;
    /**
     * 0 means no download, and in that case readExtras never consults DBWorker.
     */
    private long downloadId;

    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Set while the location permission is asked for a route, so the route follows the grant.
     */
    private boolean routeWaitsForPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Must run first, because the action bar title below and fillInfo both read the fields it
        // sets.
        readExtras();

        // A missing name gives an empty title rather than passing null.
        UIUtils.showActionBar(MapsActivity.this, getSupportActionBar(), name != null ? name : "", null, null, null, false);
        LMDApplication.getInstance().trackScreenView(Constants.ScreenNames.MAP_SCREEN);

        // The view fields must be set before fillInfo and the map calls below use them.
        initAll();
        fillInfo();

        // The map view receives each lifecycle call of this activity.
        mapView.onCreate(null);
        // onMapReady is called later, so the marker, camera and any automatic route wait until
        // then.
        mapView.getMapAsync(this);
        MapsInitializer.initialize(this);
    }

    /**
     * The callers put the numbers as boxed objects (Serializable); the typed getters read them
     * all the same. "sale" may be null, and "downloadId" is there only in offline mode.
     */
    private void readExtras() {
        Intent intent = getIntent();
        // Defaults of 0 are treated as "unknown" by the offline lookup below.
        catId = intent.getIntExtra("catId", 0);
        locId = intent.getIntExtra("locId", 0);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        poster = intent.getStringExtra("poster");
        Serializable saleExtra = intent.getSerializableExtra("sale");
        sale = saleExtra instanceof Integer ? (Integer) saleExtra : null;
        // hasExtra("LAT") is checked later rather than comparing against this default, so a caller
        // passing exactly the default still counts as having given coordinates.
        lat = intent.getDoubleExtra("LAT", Constants.MapValues.MAP_VIEW_LAT);
        lng = intent.getDoubleExtra("LNG", Constants.MapValues.MAP_VIEW_LNG);
        showDirection = intent.getBooleanExtra("showDirection", false);
        downloadId = intent.getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0);

        // Offline, whatever the caller left out is read from the download.
        if (downloadId != 0 && locId != 0 && (name == null || !intent.hasExtra("LAT"))) {
            LocationDetailsModel details = DBWorker.getLocationDetails(downloadId, locId);
            if (details != null) {
                if (name == null) name = details.getName();
                if (address == null) address = details.getAddress();
                if (sale == null) sale = details.getSalePercent();
                // Coordinates are taken only when the caller gave none and the download has both,
                // so a half-filled record never mixes with the default.
                if (!intent.hasExtra("LAT") && details.getLatitude() != null && details.getLongitude() != null) {
                    lat = details.getLatitude();
                    lng = details.getLongitude();
                }
                // Only the first category id is used. For example, ids [7, 3] give catId 7, which
                // picks the marker icon.
                if (catId == 0 && details.getCategoryIds() != null && details.getCategoryIds().size() > 0) {
                    catId = details.getCategoryIds().get(0);
                }
            }
        }
    }

    @Override
    void initProperties() {
        mapView = (MapView) findViewById(R.id.map_maps);
        imgPoster = (ImageView) findViewById(R.id.img_maps_poster);
        txtName = (CustomTextView) findViewById(R.id.txt_maps_name);
        txtAddress = (CustomTextView) findViewById(R.id.txt_maps_address);
        txtSale = (CustomTextView) findViewById(R.id.txt_maps_sale);
        txtRouteInfo = (CustomTextView) findViewById(R.id.txt_maps_route_info);
        btnDirections = (Button) findViewById(R.id.btn_maps_directions);
        routeProgressBar = (ProgressBar) findViewById(R.id.progress_maps_route);

        // The Georgian bold font is used for "ka"; every other language gets the semi-bold font.
        if (UIUtils.getLangString().equals("ka")) {
            btnDirections.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnDirections.setTypeface(UIUtils.fontSemiBold);
        }
    }

    @Override
    void setListeners() {
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MapsActivity.this, R.anim.click_fade_animation));
                // The same entry point as the automatic route in onMapReady, so a click also goes
                // through the permission and location checks.
                requestRoute();
            }
        });
    }

    private void fillInfo() {
        txtName.setText(name != null ? name : "");

        if (TextUtils.isEmpty(address)) {
            txtAddress.setVisibility(View.GONE);
        } else {
            txtAddress.setText(address);
        }

        // For example, sale 15 shows "-15%"; a sale of 0, a negative value or null hides the
        // badge.
        if (sale != null && sale > 0) {
            txtSale.setVisibility(View.VISIBLE);
            txtSale.setText("-" + sale + "%");
        } else {
            txtSale.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(poster)) {
            imgPoster.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(poster, imgPoster);
        }

        // Both start hidden; requestRoute, drawRoute and showRouteMessage reveal them later.
        txtRouteInfo.setVisibility(View.GONE);
        routeProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The marker is added before the camera move so that it is present in the first frame.
        addPlaceMarker();
        // Zoom level 14 centred on the place; drawRoute later replaces this view with the route's
        // bounds.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
        // Checked here because only now does googleMap exist; without permission the my-location
        // layer stays off until a grant arrives.
        enableMyLocation();

        // An automatic route is asked for only after the map exists, since drawRoute returns early
        // while googleMap is null.
        if (showDirection) {
            requestRoute();
        }
    }

    /**
     * The place's marker, with its category's home-region icon when one is known (the default pin
     * otherwise).
     */
    private void addPlaceMarker() {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(name);
        // With no icon for catId, including catId 0, the Maps default pin is left in place.
        BitmapDescriptor icon = LocationsManager.getInstance().mapIconsRegion.get(catId);
        if (icon != null) {
            markerOptions.icon(icon);
        }
        googleMap.addMarker(markerOptions);
    }

    private boolean hasLocationPermission() {
        // Either permission is enough: coarse alone still enables the my-location layer and route
        // requests.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void enableMyLocation() {
        // googleMap may still be null when a permission grant arrives before onMapReady;
        // onMapReady then calls this again.
        if (googleMap != null && hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    //region Route

    public static String getDirectionsBaseUrl() {
        // Read from the app preferences each time, so a changed URL applies to the next route
        // request.
        String url = LMDApplication.getInstance().getPreferences().getString(DIRECTIONS_URL_PREFERENCE, DEFAULT_DIRECTIONS_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_DIRECTIONS_URL;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Asks the directions service for the route from the current location to the place. Without
     * a known location nothing is asked: the permission is requested first, or the user is told.
     */
    private void requestRoute() {
        // When this gives null, no request is made at all; the permission dialog or a message
        // takes over.
        Location origin = UIUtils.getLocation(getApplicationContext());
        if (origin == null) {
            if (!hasLocationPermission()) {
                // The flag lets onRequestPermissionsResult know whether to continue with the route
                // once the user answers.
                routeWaitsForPermission = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        Constants.ConstValues.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                // Permission is granted but no location is available, so asking again would not
                // help.
                showRouteMessage(getString(R.string.maps_no_location));
            }
            return;
        }

        // Plain double-to-string keeps the decimal point whatever the locale.
        String url = getDirectionsBaseUrl() + DIRECTIONS_PATH
                + "?origin=" + origin.getLatitude() + "," + origin.getLongitude()
                + "&destination=" + lat + "," + lng;

        // The button stays disabled until either listener runs, so repeated taps cannot queue
        // overlapping requests.
        routeProgressBar.setVisibility(View.VISIBLE);
        btnDirections.setEnabled(false);

        // For example, an origin of 41.7,44.8 and a place at 42.0,43.5 give base +
        // "/maps/api/directions/json?origin=41.7,44.8&destination=42.0,43.5".
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routeProgressBar.setVisibility(View.GONE);
                btnDirections.setEnabled(true);
                drawRoute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                routeProgressBar.setVisibility(View.GONE);
                btnDirections.setEnabled(true);
                showRouteMessage(getString(R.string.maps_route_error));
            }
        });
        // The tag lets onDestroy cancel this request with cancelAll(this), so neither listener
        // runs after the activity is gone.
        request.setTag(this);
        getRequestQueue().add(request);
    }

    /**
     * Draws the first route of the answer as a line, shows its distance and duration when given,
     * and fits the camera to it.
     */
    private void drawRoute(String body) {
        // A response can arrive while the activity is closing, or in theory before the map exists;
        // in both cases nothing is drawn.
        if (googleMap == null || isFinishing()) {
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            showRouteMessage(getString(R.string.maps_route_error));
            return;
        }

        // A missing "status" defaults to "OK", so an answer without that field is still parsed;
        // any other status means no route.
        if (!"OK".equals(json.optString("status", "OK"))) {
            showRouteMessage(getString(R.string.maps_route_not_found));
            return;
        }

        // The parser yields routes as lists of point maps whose "lat" and "lng" values are read as
        // strings; only the first route is drawn.
        List<List<HashMap>> routes = new DirectionsJSONParser().parse(json);
        List<LatLng> points = new ArrayList<>();
        if (!routes.isEmpty()) {
            for (HashMap point : routes.get(0)) {
                try {
                    // A point that is not a string, is null or does not parse throws a
                    // RuntimeException and is skipped, while the rest of the route is kept.
                    points.add(new LatLng(Double.parseDouble((String) point.get("lat")), Double.parseDouble((String) point.get("lng"))));
                } catch (RuntimeException ignored) {
                    // a point without numbers is left out
                }
            }
        }

        // A polyline needs at least two points, so zero or one usable point counts as "not found"
        // rather than drawing nothing.
        if (points.size() < 2) {
            showRouteMessage(getString(R.string.maps_route_not_found));
            return;
        }

        // Drawn on a clean map, so asking again does not stack lines.
        googleMap.clear();
        // clear() also removes the place marker, so it is added again before the line.
        addPlaceMarker();

        PolylineOptions polylineOptions = new PolylineOptions()
                .width(UIUtils.dpToPx(5))
                .color(ContextCompat.getColor(this, R.color.cerulean));
        // The bounds cover every route point, plus the destination below, so both ends are in
        // view.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : points) {
            polylineOptions.add(point);
            bounds.include(point);
        }
        // Keeps the place inside the view even if the route's last point stops short of it.
        bounds.include(new LatLng(lat, lng));
        googleMap.addPolyline(polylineOptions);
        // 48 dp of padding keeps the line and the marker away from the map's edges.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), UIUtils.dpToPx(48)));

        // An empty summary leaves the route info line in whatever state it already had.
        String summary = routeSummary(json);
        if (!TextUtils.isEmpty(summary)) {
            txtRouteInfo.setVisibility(View.VISIBLE);
            txtRouteInfo.setText(summary);
        }
    }

    /**
     * "distance · duration" of the first route's first leg, from their "text" fields.
     */
    private String routeSummary(JSONObject json) {
        // Each opt call gives null for a missing or wrong-typed field, so any gap in the JSON path
        // ends with null rather than an exception.
        JSONArray routes = json.optJSONArray("routes");
        if (routes == null || routes.length() == 0) return null;
        JSONObject route = routes.optJSONObject(0);
        JSONArray legs = route != null ? route.optJSONArray("legs") : null;
        if (legs == null || legs.length() == 0) return null;
        JSONObject leg = legs.optJSONObject(0);
        if (leg == null) return null;

        JSONObject distance = leg.optJSONObject("distance");
        JSONObject duration = leg.optJSONObject("duration");
        String distanceText = distance != null ? distance.optString("text", "") : "";
        String durationText = duration != null ? duration.optString("text", "") : "";

        // For example, "12 km" and "20 mins" give "12 km · 20 mins"; with only one of them that
        // one is returned; with neither the result is "".
        if (distanceText.isEmpty()) return durationText;
        if (durationText.isEmpty()) return distanceText;
        return distanceText + " · " + durationText;
    }

    private void showRouteMessage(String message) {
        txtRouteInfo.setVisibility(View.VISIBLE);
        txtRouteInfo.setText(message);
        // The message is shown twice: in the card, where it stays, and in a long toast.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // No cache: a route depends on where the user is now.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // The queue's worker threads begin only after start(); onDestroy stops them again.
            requestQueue.start();
        }
        return requestQueue;
    }

    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the shared multiple-permissions request code is handled; any other code returns
        // after the superclass call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != Constants.ConstValues.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            return;
        }
        // The flag is read and cleared first, so a later grant that did not come from a route
        // request starts no route.
        boolean waited = routeWaitsForPermission;
        routeWaitsForPermission = false;
        // A grant always turns on the my-location layer, even when no route was waiting.
        if (hasLocationPermission()) {
            enableMyLocation();
            // Calls requestRoute again, which now passes the permission check and either sends the
            // request or reports that no location is known.
            if (waited) {
                requestRoute();
            }
        } else if (waited) {
            // A message is shown only if the denial answered a route request.
            showRouteMessage(getString(R.string.maps_no_location));
        }
    }

    @Override
    public void goBack(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a left-to-right slide-out.
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle call is passed on to the MapView, which the Maps library requires for a
        // MapView used outside a fragment.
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
        if (requestQueue != null) {
            // Pending tagged route requests are cancelled before the queue stops, so their
            // listeners never touch destroyed views.
            requestQueue.cancelAll(this);
            requestQueue.stop();
            // Cleared so any later getRequestQueue call would build and start a new queue.
            requestQueue = null;
        }
        if (mapView != null) {
            // Forwarded after the superclass call, like the other lifecycle callbacks in this
            // class.
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
