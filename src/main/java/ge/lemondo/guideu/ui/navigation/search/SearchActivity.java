/*
 * Searches by name the locations already held by LocationsManager, shows the matches in a list,
 * and opens a match's details when it is tapped. onCreate copies all locations once into a private
 * list and binds the adapter to a second, filtered list, which the text watcher refills. The
 * watcher is attached in onStart and removed in onStop. A Timer debounces typing, so filtering
 * runs on the UI thread half a second after the last edit that leaves at least three characters.
 * Shorter queries empty the results and show the no-results label.
 */
package ge.lemondo.guideu.ui.navigation.search;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.activities.ILocation;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.adapters.LocationsListRecyclerViewAdapter;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.GetLocationsAllListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends AppCompatActivity implements RecyclerViewClickListener, ILocation {

    /**
     * The adapter was constructed with this instance, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<GetLocationsAllListModel> locationsFiltered = new ArrayList<>();
    /**
     * Full set of locations copied in onCreate; filterLocations only reads it.
     */
    private List<GetLocationsAllListModel> locations = new ArrayList<>();

    private ImageView materialSearchImageView, clearSearchImageView;
    private EditText searchEditText;
    private TextView noResultsLabel;
    /**
     * Replaced with a fresh Timer on every debounced edit, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer timer = new Timer();

    private String regionName;

    private InputMethodManager inputMethodManager;

    private Location currentLocation;

    private LocationsListRecyclerViewAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_search);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        materialSearchImageView = findViewById(R.id.iv_search_material);
        noResultsLabel = findViewById(R.id.tv_no_results_label);
        searchEditText = findViewById(R.id.et_search);
        clearSearchImageView = findViewById(R.id.iv_clear_search);
        RecyclerView searchRecyclerView = findViewById(R.id.rv_search_results);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        regionName = UIUtils.getRegionName();
        UIUtils.showActionBar(this, getSupportActionBar(), regionName, null, null, null, false);

        // The click handler checks this for null and then leaves out the distance extra.
        currentLocation = UIUtils.getLocation(getApplicationContext());

        adapter = new LocationsListRecyclerViewAdapter(locationsFiltered, this, this);
        searchRecyclerView.setAdapter(adapter);
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The locations are copied once here, so later changes to the manager's list are not seen
        // by this search.
        locations.addAll(LocationsManager.getInstance().getLocations(null, null));

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key only hides the keyboard; filtering is driven by the text watcher,
                // not by this action.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public Location getCurrentLocation() {
        return currentLocation;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adding the watcher here and removing it in onStop means edits made while the activity is
        // stopped schedule no filtering.
        searchEditText.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        searchEditText.removeTextChangedListener(mTextWatcher);
        // Drops a pending debounced filter so it cannot run against the views after the activity
        // stops.
        timer.cancel();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {

            // Example: "ab" shows the clear icon but is under three characters, so it takes the
            // short-query branch; "abc" schedules a filter.
            boolean shouldClearSearch = s.length() > 0;
            boolean showNoResultsError = s.length() < 3;

            if (shouldClearSearch) {

                clearSearchImageView.setVisibility(View.VISIBLE);
            } else {

                clearSearchImageView.setVisibility(View.GONE);
            }

            if (!showNoResultsError) {

                // Debounce: filter only after typing pauses for 500 ms
                timer.cancel();
                timer = new Timer();
                // The task reads the Editable only when it runs, so it filters the text the field
                // holds after the pause, not the text at scheduling time.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // This runs on the timer thread. The list is changed and the adapter
                        // notified on the UI thread through post, where the list is read.
                        boolean viewIsAttached;
                        // isAttachedToWindow exists only from KitKat on; on older releases the
                        // view is taken as attached.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            viewIsAttached = searchEditText.isAttachedToWindow();
                        } else {
                            viewIsAttached = true;
                        }

                        if (adapter !=null && searchEditText != null && viewIsAttached) {
                            searchEditText.post(new Runnable() {
                                @Override
                                public void run() {

                                    locationsFiltered.clear();
                                    locationsFiltered.addAll(filterLocations(s.toString().trim()));
                                    adapter.notifyDataSetChanged();

                                    // Labels are hidden only when something matched; with zero
                                    // matches they keep the visibility they already had.
                                    if (locationsFiltered.size() > 0) {

                                        noResultsLabel.setVisibility(View.GONE);
                                        materialSearchImageView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }, 500);
            } else {

                // A filter still pending for a longer query would refill the list.
                timer.cancel();
                locationsFiltered.clear();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Shown for any query under three characters, including an empty one, together
                // with the material search image.
                noResultsLabel.setVisibility(View.VISIBLE);
                materialSearchImageView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Case-insensitive substring match on the location name that keeps the order of the full list;
     * for example "old" matches "Old Bridge". The query is trimmed by the caller, so three spaces
     * become an empty string, which matches every entry.
     */
    private List<GetLocationsAllListModel> filterLocations(String query) {

        List<GetLocationsAllListModel> locationList = new ArrayList<>();

        for (int i = 0; i < locations.size(); i++) {

            if (locations.get(i).getLocationName().toLowerCase().contains(query.toLowerCase())) {
                locationList.add(locations.get(i));
            }
        }

        return locationList;
    }

    public void goBack(View view) {
        finish();
    }

    public void onClearSearch(View view) {

       // Setting empty text fires the watcher, which hides the clear icon and shows the no-results
       // label.
       searchEditText.setText("");
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {

        Intent detailsIntent = new Intent(this, LocationsDetailsActivity.class);
        detailsIntent.putExtra("LocId", adapter.getItem(position).getLocationId());

        // The distance uses the fix stored in onCreate, not a fresh one, and is added only when
        // that fix exists.
        if (currentLocation != null)
            detailsIntent.putExtra("distance", UIUtils.calculationByDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                    new LatLng(adapter.getItem(position).getLatitude(), adapter.getItem(position).getLongitude())));

        detailsIntent.putExtra(Constants.ConstStrings.REGION_NAME, regionName);
        this.startActivityForResult(detailsIntent, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
        // Replaces the default transition for the details screen with a right-to-left slide.
        overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }
}
