/*
 * Shows a tour's stops on a Google map, taking the tour either from LocationsManager's current
 * tour or, for a hiking tour, from a tour-details request whose result then becomes the current
 * tour. The map arrives through getMapAsync and the hiking tour through a network callback, in
 * either order; both paths end in drawTour, which returns until tour and googleMap are both set,
 * so whichever comes second does the drawing. onResume redraws as well, and cameraPlaced keeps
 * those redraws from moving the camera again. A marker tap passes the stop's index to
 * TourLocationActivity, which reads the same current tour.
 */
package ge.lemondo.guideu.ui.navigation.tours.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.GetTourDetailsResponse;
import io.swagger.client.model.LocationDetailsModel;
import io.swagger.client.model.TourTrailModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A tour's stops on a full map as numbered markers (seen stops darker). A hiking tour is loaded
 * here by its "tourId" and also gets its trail, a line through the trail points; otherwise the
 * tour already stored by TourDetailsActivity is shown. Tapping a stop opens it.
 */
public class TourMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private MapView mapView;
    private GoogleMap googleMap;
    private FrameLayout loadingLayout;
    private TextView infoTextView, descriptionTextView, errorTextView;

    /**
     * Read once from the "is_hiking" extra; it picks between loading by id and using the stored
     * tour, and decides whether the trail line is drawn.
     */
    private boolean isHiking;
    /**
     * Null until the request succeeds, or for good when no current tour was stored; drawTour and
     * openTourLocation both check for that.
     */
    private GetTourDetailsResponse tour;
    /**
     * Set on the first draw that places at least one marker, so later redraws keep the user's pan
     * and zoom.
     */
    private boolean cameraPlaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_map);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingLayout = (FrameLayout) findViewById(R.id.layout_tour_map_loading);
        infoTextView = (TextView) findViewById(R.id.tv_tour_map_info);
        descriptionTextView = (TextView) findViewById(R.id.tv_tour_map_description);
        errorTextView = (TextView) findViewById(R.id.tv_tour_map_error);

        mapView = (MapView) findViewById(R.id.map_tour);
        // The map view receives each lifecycle call of this activity.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(this);

        isHiking = getIntent().getBooleanExtra("is_hiking", false);

        if (isHiking) {
            // A missing extra gives 0, and the request is still sent with that id.
            loadTour(getIntent().getIntExtra("tourId", 0));
        } else {
            // The stored tour is read at once, so the loading overlay is not needed.
            loadingLayout.setVisibility(View.GONE);
            tour = LocationsManager.getInstance().getCurrentTour();
            if (tour == null) {
                // With no tour, only the error text shows; drawTour then returns early and the map
                // stays on the country view set in onMapReady.
                showError();
            } else {
                showTourInfo();
            }
        }
    }

    /**
     * Hiking tours have no details screen, so the tour is fetched here and becomes the current
     * tour that the stop screens read.
     */
    private void loadTour(int tourId) {
        loadingLayout.setVisibility(View.VISIBLE);
        LMDApplication.getInstance().tourApi.v1TourDetailsGet(UIUtils.getLangString(), tourId, new Response.Listener<GetTourDetailsResponse>() {
            @Override
            public void onResponse(GetTourDetailsResponse response) {
                // The overlay is hidden on every outcome, including a rejected response.
                loadingLayout.setVisibility(View.GONE);

                // A null success flag counts as failure, as do null locations.
                if (response != null && Boolean.TRUE.equals(response.getSuccess()) && response.getLocations() != null) {
                    // Sorted in place before it is stored, so marker numbers and the positions
                    // handed to TourLocationActivity both follow the order number.
                    Collections.sort(response.getLocations(), new OrderComparator());
                    // Must happen before any marker tap, because openTourLocation ignores taps
                    // unless the stored tour is this very object.
                    LocationsManager.getInstance().setCurrentTour(response);
                    tour = response;
                    showTourInfo();
                    // If the map is not ready yet this returns at once, and onMapReady draws
                    // instead.
                    drawTour();
                } else {
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                // Transport, HTTP and parse failures all end in the same message.
                showError();
            }
        });
    }

    private void showTourInfo() {
        errorTextView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(tour.getName())) {
            setTitle(tour.getName());
        }

        // Counts every stop, including those without coordinates, so it can exceed the number of
        // markers.
        int count = tour.getLocations() != null ? tour.getLocations().size() : 0;
        String info = getString(R.string.locationintour) + ": " + count;
        if (tour.getDurationInDays() != null) {
            // The duration is joined straight to the label and the day text, with no separator
            // added, after three spaces.
            info += "   " + getString(R.string.text_duration) + tour.getDurationInDays() + getString(R.string.days);
        }
        infoTextView.setText(info);

        if (TextUtils.isEmpty(tour.getDescription())) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            // The description comes as HTML.
            descriptionTextView.setVisibility(View.VISIBLE);
            // toString keeps only the text, dropping formatting; trim removes the whitespace the
            // conversion can leave at the ends.
            descriptionTextView.setText(Html.fromHtml(tour.getDescription()).toString().trim());
        }
    }

    private void showError() {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(R.string.tour_map_no_data);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // The country until the stops are drawn.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Constants.MapValues.MAP_VIEW_LAT, Constants.MapValues.MAP_VIEW_LNG),
                Constants.MapValues.MAP_ZOOM_LEVEL));

        // Either permission turns on the location dot and button; without both, they stay off and
        // no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // drawTour puts the stop index in each marker's tag; a marker without an Integer
                // tag returns false so the map's default click handling applies.
                Object position = marker.getTag();
                if (position instanceof Integer) {
                    openTourLocation((Integer) position);
                    // Returning true consumes the tap, so no info window opens and the camera does
                    // not move.
                    return true;
                }
                return false;
            }
        });

        // Draws now if the tour is already present, which is always the case for a stored tour.
        drawTour();
    }

    /**
     * Numbered markers for the stops (the tag holds the stop's index in the tour), the trail of a
     * hiking tour, and on the first draw a camera that shows all stops. Does nothing until both
     * the tour and the map are there.
     */
    private void drawTour() {
        if (tour == null || googleMap == null || tour.getLocations() == null) {
            return;
        }

        // Removes all earlier markers and the trail, so redraws from onResume do not stack
        // duplicates.
        googleMap.clear();

        List<LocationDetailsModel> locations = tour.getLocations();
        PolylineOptions trail = new PolylineOptions()
                .width(UIUtils.dpToPx(4))
                .color(ContextCompat.getColor(this, R.color.colorAccent));
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        LatLng firstPoint = null;
        // Counts only the markers placed; it chooses the camera move below.
        int drawn = 0;

        for (int i = 0; i < locations.size(); i++) {
            LocationDetailsModel location = locations.get(i);
            if (location.getLatitude() == null || location.getLongitude() == null) {
                // A skipped stop keeps its number: if the second stop has no coordinates, the
                // markers read 1 and 3.
                continue;
            }
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

            // Seen stops use the dark primary colour and the rest use cerulean, as on the details
            // screen.
            int colour = location.getLocationId() != null && DBWorker.locationIsSeen(location.getLocationId())
                    ? ContextCompat.getColor(this, R.color.colorPrimaryDark)
                    : ContextCompat.getColor(this, R.color.cerulean);
            // The label is 1-based while the tag and snippet are 0-based, so the third stop shows
            // "3" and opens position 2.
            Drawable drawable = TextDrawable.builder().buildRound("" + (i + 1), colour);

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(point)
                    .title(location.getName())
                    .snippet("" + i)
                    .icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(drawable))));
            if (marker != null) {
                marker.setTag(i);
            }

            bounds.include(point);
            if (firstPoint == null) {
                firstPoint = point;
            }
            drawn++;
        }

        if (isHiking) {
            // Trail points are joined in list order; they are not added to the bounds, so the
            // camera fits the stops only.
            for (TourTrailModel trailPoint : tour.getTrails()) {
                trail.add(new LatLng(trailPoint.getLatitude(), trailPoint.getLongitude()));
            }
            googleMap.addPolyline(trail);
        }

        if (!cameraPlaced && drawn > 0) {
            cameraPlaced = true;
            // One stop would give bounds of zero size, so it zooms to a fixed level 15 on that
            // point; two or more are fitted with 48 dp padding.
            if (drawn == 1) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 15));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), UIUtils.dpToPx(48)));
            }
        }
    }

    private void openTourLocation(int position) {
        // TourLocationActivity pages through the current tour, which must be this one.
        if (tour == null || LocationsManager.getInstance().getCurrentTour() != tour) {
            return;
        }
        Intent intent = new Intent(this, TourLocationActivity.class);
        intent.putExtra("position", position);
        // The download id is passed through from this activity's own intent, as 0 when absent.
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0));
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }

    /**
     * Bitmap drawables are returned as they are. Any other drawable is drawn onto a new 32 dp
     * square bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int size = UIUtils.dpToPx(32);
        // ARGB_8888 keeps the transparent corners around the round marker.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds fill the bitmap, so the drawable is scaled to 32 dp whatever its own size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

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
        // Stops marked as seen on the stop screens change colour.
        drawTour();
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
    }

    /**
     * Order number ascending; stops without one go last.
     */
    private static class OrderComparator implements Comparator<LocationDetailsModel> {
        @Override
        public int compare(LocationDetailsModel lhs, LocationDetailsModel rhs) {
            // Two stops without an order number count as equal; Collections.sort is stable, so
            // they keep the order the server sent.
            if (lhs.getOrderNo() == null && rhs.getOrderNo() == null) {
                return 0;
            }
            if (lhs.getOrderNo() == null) {
                return 1;
            }
            if (rhs.getOrderNo() == null) {
                return -1;
            }
            // Plain ascending order, so order numbers 2 and 5 place the stop numbered 2 first.
            return lhs.getOrderNo().compareTo(rhs.getOrderNo());
        }
    }
}
