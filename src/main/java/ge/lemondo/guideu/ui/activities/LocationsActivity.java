/*
 * Shows the locations of one category for the stored region or city, or from a saved download, and
 * lets the user list discounted places, sort by distance, open a place's details, or download the
 * category for offline use. onCreate reads the intent extras, decides whether the category is
 * already downloaded and sets up the action bar. It then loads the list through getData, unless
 * LocationsManager is still updating, in which case it shows a progress bar until
 * onLanguageChanged loads the list. The adapter holds locationsFiltered itself, so getData,
 * filterlist and the sort buttons rebuild that list in place from locations and then notify the
 * adapter. currentLocation may start as null and is filled in by the first GPS fix; the distance
 * sort, the details intent and getCurrentLocation all read it.
 */
package ge.lemondo.guideu.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.events.ImageDownloadedListener;
import ge.lemondo.guideu.core.events.LanguageChangedListener;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.managers.MyDownloadManager;
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.adapters.LocationsListRecyclerViewAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.DownloadLocationsResponse;
import io.swagger.client.model.GetLocationsAllListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registered with LocationsManager as its language listener in onCreate, and handed to the list
 * adapter.
 */
public class LocationsActivity extends BaseActivity implements RecyclerViewClickListener, ImageDownloadedListener, LanguageChangedListener, ILocation {

    private RecyclerView                          locationList;
    private LocationsListRecyclerViewAdapter      adapter;
    private Button                                btnViewAll, btnDiscounts, btnCloseTome;
    /**
     * isDiscounts and isCloseToMe decide what filterlist builds, and both start off. isDownloaded
     * stops the download button from starting a second request while it is true.
     */
    private boolean                               isViewAll = true, isDiscounts = false, isCloseToMe = false, isFromDownloads = false, isDownloaded = false;
    /**
     * The full list from the last getData call. The list filters always rebuild from it.
     */
    private List<GetLocationsAllListModel>        locations = new ArrayList<>();
    /**
     * The adapter keeps this exact instance, so it must be cleared and refilled, never reassigned.
     */
    private List<GetLocationsAllListModel>        locationsFiltered = new ArrayList<>();
    private OrderComparator                       orderComparator;
    private int                                   catId;
    /**
     * Stays 0 unless the screen was opened for a saved download. It is passed on to the details
     * screen.
     */
    private long                                  downloadId;
    private String                                categoryName;
    private String                                placeName;
    private ImageView                             imgDownload;
    private Location                              currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        LocationsManager.getInstance().setLanguageChangedListener(this);

        orderComparator = new OrderComparator();

        // May be null when no location is known yet. In that case the user is asked to turn on
        // location settings.
        currentLocation = UIUtils.getLocation(getApplicationContext());

        if (currentLocation == null) {
            showLocationPrompt();
        }

        isFromDownloads = getIntent().getBooleanExtra("isDownload", false);

        initAll();

        // Defaults to 0 when the extra is absent. It selects the category for the download check,
        // the data and the download request.
        catId = getIntent().getIntExtra("CatId", 0);
        categoryName = getIntent().getStringExtra(Constants.ConstStrings.CATEGORY_NAME);
        downloadId = getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0);

        placeName = UIUtils.getRegionName();

        // In the download view, or for a download opened from the downloads list, the place name
        // comes from the intent instead of the stored region.
        if (Constants.ConstValues.IS_DOWNLOAD_VIEW || isFromDownloads) {
            placeName = getIntent().getStringExtra(Constants.ConstStrings.REGION_NAME);
        }

        // The check is done per region or city id (default 1), language and category.
        isDownloaded = DBWorker.downloadExist(Utils.getValue(Constants.ConstStrings.REGION_ID, 1), UIUtils.getLangId(), catId,
                Utils.getValue(Constants.ConstStrings.IS_CITY, false));

        // The title is the place and category joined by a comma, for example "Tbilisi,Museums".
        // downloadListener is attached to the action bar's download button.
        UIUtils.showActionBar(this, getSupportActionBar(), placeName + "," + categoryName, null, null, downloadListener, true);

        // The action bar's custom view is only in place after showActionBar, so this lookup has to
        // come after that call.
        imgDownload = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.btn_download);

        if (isDownloaded) {
            imgDownload.setImageResource(R.drawable.icon_appbar_download_selected);
        }

        // A saved download counts as downloaded so that the button does nothing. Because this runs
        // after the icon step, it does not change the icon.
        if (downloadId != 0) {
            isDownloaded = true;
        }

        LMDApplication.getInstance().trackScreenView("Lotations");

        // A saved download is read from the local database, so it does not wait for
        // LocationsManager to finish updating.
        if (isFromDownloads || !LocationsManager.getInstance().getLocationsUpdating()) {
            getData();
        } else {
            UIUtils.showProgressBar(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the details screen reports success, this screen also returns RESULT_OK and closes,
        // so the result passes down the back stack.
        if (requestCode == Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Does nothing once isDownloaded is true. Otherwise it asks the server for the category's file
     * list and total size, shows a confirm dialog, and on confirm saves the data and starts the
     * media downloads.
     */
    public View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            view.startAnimation(AnimationUtils.loadAnimation(LocationsActivity.this, R.anim.click_animation));

            if (!isDownloaded) {

                final Downloads downloadObj = new Downloads();

                // The stored REGION_ID goes into the city slot or the region slot depending on
                // IS_CITY, and the other slot is set to 0.
                if (Utils.getValue(Constants.ConstStrings.IS_CITY, false)) {
                    downloadObj.setCityId(Utils.getValue(Constants.ConstStrings.REGION_ID, 1));
                    downloadObj.setRegionId(0);
                } else {
                    downloadObj.setRegionId(Utils.getValue(Constants.ConstStrings.REGION_ID, 1));
                    downloadObj.setCityId(0);
                }

                downloadObj.setPlaceName(UIUtils.getRegionName());
                downloadObj.setLanguageId(UIUtils.getLangId());
                // The category is looked up again for the name. Both lookups expect catId to be a
                // category that LocationsManager knows.
                downloadObj.setPosterUrl(LocationsManager.getInstance().getCategoryById(catId).getPosterUrl());
                downloadObj.setCategoryName(LocationsManager.getInstance().getCategoryById(catId).getName());
                downloadObj.setCategoryId(catId);

                UIUtils.showProgressBar(LocationsActivity.this, false);
                // This sends downloadObj's region id, which is 0 when the place is a city, and the
                // city id in the city slot.
                LMDApplication.getInstance().locationApi.v1LocationDownloadGet(UIUtils.getLangString(), downloadObj.getRegionId(),
                        downloadObj.getCityId() != 0 ? downloadObj.getCityId() : null, catId, new Response.Listener<DownloadLocationsResponse>() {
                    @Override
                    public void onResponse(final DownloadLocationsResponse response) {
                        UIUtils.hideProgressBar();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LocationsActivity.this);
                        View dialogLayout = getLayoutInflater().inflate(R.layout.download_alert_view, null);
                        alertDialog.setView(dialogLayout);
                        CustomTextView mbText = (CustomTextView) dialogLayout.findViewById(R.id.txt_mb);
                        CustomTextView wifiText = (CustomTextView) dialogLayout.findViewById(R.id.txt_download_with_wifi);
                        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_alert_cancel);
                        Button btnDownload = (Button) dialogLayout.findViewById(R.id.btn_alert_download);

                        WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // This checks only whether Wi-Fi is switched on, not whether it is
                        // connected. When it is off, the text warns that mobile data will be used.
                        if (manager.isWifiEnabled()) {
                            // Converts bytes to megabytes with two decimals, for example 5242880 /
                            // 1048576 gives "5.00". String.format uses the default locale, so the
                            // decimal separator can be a comma.
                            mbText.setText(String.format("%.2f", (double)response.getFileSizeSum() / (1024 * 1024)) + " " + getString(R.string.mb_of_your_storage));
                            wifiText.setVisibility(View.GONE);
                        } else {
                            mbText.setText(String.format("%.2f", (double)response.getFileSizeSum() / (1024 * 1024)) + " " + getString(R.string.mb_of_your_storage_and_internet));
                            wifiText.setVisibility(View.VISIBLE);
                        }

                        // The buttons are wired after show(). Both close over the dialog and the
                        // response.
                        final AlertDialog dialog = alertDialog.create();
                        // Back or a tap outside cancels like the cancel button.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                isDownloaded = false;
                            }
                        });
                        dialog.show();

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                isDownloaded = false;
                            }
                        });

                        btnDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog closes before the space check, so a failure is
                                // reported only by a toast.
                                dialog.dismiss();

                                ((ImageView)view).setImageResource(R.drawable.icon_appbar_download_selected);

                                // Compares the total byte size from the server with the available
                                // storage. If there is too little room, the icon and the flag are
                                // reset so the user can try again.
                                if (UIUtils.checkMemory(response.getFileSizeSum())) {
                                    ((ImageView)view).setImageResource(R.drawable.icon_appbar_download_selected);

                                    // An id greater than 0 means the download row was stored. The
                                    // data and the media downloads hang off that id, and for any
                                    // other id nothing more is saved or fetched.
                                    long id = DBWorker.saveDownload(downloadObj);

                                    if (id > 0) {
                                        // Categories are stored first and the locations second,
                                        // under the new download id. Then the audio and image
                                        // downloads start. The image download gets this activity,
                                        // which implements ImageDownloadedListener.
                                        DBWorker.saveCategories(LocationsManager.getInstance().getCategories());
                                        DBWorker.saveLocations(response.getLocations(), id);
                                        MyDownloadManager.getInstance().downloadAudios(response.getLocations());
                                        MyDownloadManager.getInstance().downloadImages(LocationsActivity.this, id);
                                    }
                                } else {
                                    ((ImageView)view).setImageResource(R.drawable.icon_appbar_download);
                                    isDownloaded = false;
                                    Toast.makeText(LocationsActivity.this, R.string.not_enough_space, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIUtils.hideProgressBar();
                        isDownloaded = false;
                        // The toast shows the error's string form after "Error".
                        Toast.makeText(LocationsActivity.this, "Error" + error, Toast.LENGTH_LONG).show();
                    }
                });
                // Set as soon as the request is sent, before any response arrives, so another tap
                // cannot start a second request. A failed request, a cancelled dialog or too little
                // room sets it back to false.
                isDownloaded = true;
            }
        }
    };

    @Override
    void initProperties() {
        locationList = (RecyclerView) findViewById(R.id.lits_of_locations);
        // The adapter is bound to locationsFiltered, not to locations, so it shows whatever the
        // filters leave.
        adapter = new LocationsListRecyclerViewAdapter(locationsFiltered, this, this);
        locationList.setAdapter(adapter);

        locationList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        btnViewAll = (Button) findViewById(R.id.btn_view_all);
        // The view-all button is hidden, so its listener can only run if the button is made
        // visible elsewhere.
        btnViewAll.setVisibility(View.GONE);
        btnCloseTome = (Button) findViewById(R.id.btn_close_to_me);
        btnDiscounts = (Button) findViewById(R.id.btn_discounts);

        // This hides the progress bar at setup. getData and onLanguageChanged take care of it
        // later.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        setTypefaces();
    }

    @Override
    void setListeners() {
        btnViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeButtonView(v, isViewAll);
                isViewAll = !isViewAll;

            }
        });

        btnCloseTome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a known location, a tap only asks for location settings and leaves the
                // flag unchanged.
                if (currentLocation != null) {
                    // The flag is toggled before the button is painted, so blue means the sort is
                    // on.
                    isCloseToMe = !isCloseToMe;

                    changeButtonView(v, isCloseToMe);

                    if (locations == null || currentLocation == null) {
                        return;
                    }

                    // The sort works on the current contents, so a discounts-only list stays
                    // filtered and is just reordered by distance.
                    if (isCloseToMe) {
                        Collections.sort(locationsFiltered, new DistanceComparator());
                    } else if (isDiscounts) {
                        // Discounts keep their own order, as filterlist builds it.
                        filterlist();
                    } else {
                        // Switching the distance sort off with discounts off restores the
                        // order-number sort.
                        Collections.sort(locationsFiltered, orderComparator);
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    showLocationPrompt();
                }
            }
        });

        btnDiscounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterlist rebuilds the list from this flag and also applies the distance sort
                // if it is on.
                isDiscounts = !isDiscounts;
                changeButtonView(v, isDiscounts);
                filterlist();
            }
        });

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The GPS listeners are registered only if fine location permission was already granted
        // when this runs. A later grant does not register them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // On the first GPS fix, a missing location is filled in and the rows are redrawn. The
            // list is not re-sorted here. The GpsStatus listener is the way below API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.registerGnssStatusCallback(new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        onFirstGpsFix();
                    }
                });
            } else {
                locationManager.addGpsStatusListener(new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_FIRST_FIX:
                                onFirstGpsFix();
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only while no location is known. It reads a location again and redraws the rows. A
     * known location is not replaced, and the list order is left as it is.
     */
    private void onFirstGpsFix() {
        if (currentLocation == null) {
            currentLocation = UIUtils.getLocation(getApplicationContext());

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays the click animation on the tapped view, then goes back with the same slide-out
     * transition as the system back button.
     */
    @Override
    public void goBack(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {

        // The item is taken from the adapter by position, so it matches the filtered and sorted
        // order on screen.
        Intent intent = new Intent(LocationsActivity.this, LocationsDetailsActivity.class);
        intent.putExtra("LocId", adapter.getItem(position).getLocationId());

        if (currentLocation != null) {
            // The distance extra is added only when a location is known, so the details screen has
            // to handle it being absent.
            intent.putExtra("distance", UIUtils.calculationByDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLng(adapter.getItem(position).getLatitude(), adapter.getItem(position).getLongitude())));
        }

        // The download id and place name are passed on so the details screen works in the same
        // online or offline mode.
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, downloadId);
        intent.putExtra(Constants.ConstStrings.REGION_NAME, placeName);
        // Sent with LOCATION_DETAILS_REQUEST_CODE, which onActivityResult checks to close this
        // screen in turn.
        startActivityForResult(intent, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }

    @Override
    public void onImagesDownloaded(long downloadId, boolean isDownloaded, int count) {
        // Only a finished download shows the toast. The download id and count are not used here.
        if (isDownloaded) {
            Toast.makeText(this, "Data Downloaded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the progress bar shown while LocationsManager was updating, reloads the list, and
     * applies the active filters to the new data.
     */
    @Override
    public void onLanguageChanged() {
        UIUtils.hideProgressBar();
        getData();
        // The reloaded list keeps the discounts and close-to-me filters that are on.
        filterlist();
    }

    /**
     * Clears both lists, fills locations from one source and copies it into locationsFiltered
     * sorted by order number. A saved download is read from the database by downloadId and catId.
     * The download view takes the manager's locations with no region. Otherwise the stored
     * REGION_ID is used, defaulting to 1. No filters are applied here.
     */
    private void getData() {
        locations.clear();
        locationsFiltered.clear();

        if(Constants.ConstValues.IS_DOWNLOAD_VIEW || isFromDownloads) {
            if (isFromDownloads) {
                locations.addAll(DBWorker.getLocation(0, 0, downloadId, catId));
                locationsFiltered.addAll(locations);
            } else {
                locations.addAll(LocationsManager.getInstance().getLocations(catId, null));
                locationsFiltered.addAll(locations);
            }
        } else {
            locations.addAll(LocationsManager.getInstance().getLocations(catId, Utils.getValue(Constants.ConstStrings.REGION_ID, 1)));
            locationsFiltered.addAll(locations);
        }

        Collections.sort(locationsFiltered, orderComparator);
        adapter.notifyDataSetChanged();

        // The empty-state view is shown when there are no locations. This method never hides it.
        if (locations.size() == 0) {
            findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    public void setTypefaces() {
        // The Georgian interface ("ka") gets the bold Georgian font, and every other language gets
        // the semi-bold font.
        if (UIUtils.getLangString().equals("ka")) {
            btnCloseTome.setTypeface(UIUtils.fontBoldGeorgian);
            btnDiscounts.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnCloseTome.setTypeface(UIUtils.fontSemiBold);
            btnDiscounts.setTypeface(UIUtils.fontSemiBold);
        }
    }

    /**
     * Blue means the option is on and gray means it is off.
     */
    private void changeButtonView(View view, boolean isClicked) {
        if (isClicked) {
            view.setBackgroundResource(R.drawable.blue_round_background);
        } else {
            view.setBackgroundResource(R.drawable.gray_round_background);
        }
    }

    /**
     * Sorts by ascending order number and puts items without one last. Two items without a number
     * are treated as equal, and Collections.sort is stable, so their order is kept. Example:
     * numbers 3, null, 1 become 1, 3, null.
     */
    public class OrderComparator implements Comparator<GetLocationsAllListModel> {
        @Override
        public int compare(GetLocationsAllListModel lhs, GetLocationsAllListModel rhs) {

            if ((rhs.getOrderNo() == null) && lhs.getOrderNo() == null) {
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

    /**
     * Sorts nearest first by the distance from currentLocation, which must not be null. Distances
     * are recomputed on every comparison. Example: places 2.5 and 0.8 away sort as 0.8, then 2.5.
     */
    public class DistanceComparator implements Comparator<GetLocationsAllListModel> {
        @Override
        public int compare(GetLocationsAllListModel lhs, GetLocationsAllListModel rhs) {
            double distance1 = UIUtils.calculationByDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLng(lhs.getLatitude(), lhs.getLongitude()));
            double distance2 = UIUtils.calculationByDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLng(rhs.getLatitude(), rhs.getLongitude()));

            if (distance1 < distance2) {
                return -1;
            }

            if (distance1 > distance2) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Returns the location used for distances. It is null until a location is known.
     */
    @Override
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Inserts the item before the first entry with a strictly lower sale percent, which keeps the
     * list in descending order. Items with an equal percent go after the ones already there.
     * Example: with [30, 10], adding 20 gives [30, 20, 10], and adding another 10 puts it after
     * the first 10. The caller adds only items whose percent is not null.
     */
    private void addBydiscount(GetLocationsAllListModel item) {
        for (int i = 0; i < locationsFiltered.size(); i++) {
            if (item.getSalePercent() > locationsFiltered.get(i).getSalePercent()) {
                locationsFiltered.add(i, item);
                return;
            }
        }

        locationsFiltered.add(item);
    }

    /**
     * Rebuilds locationsFiltered from locations. With discounts on, it keeps only items with a
     * sale percent, highest first; with discounts off, it keeps all items in order-number order.
     * If the distance sort is on and a location is known, it then reorders the result by distance.
     */
    private void filterlist() {
        locationsFiltered.clear();

        if (isDiscounts) {
            for (GetLocationsAllListModel item : locations) {
                if (item.getSalePercent() != null) {
                    addBydiscount(item);
                }
            }
        } else {
            locationsFiltered.addAll(locations);
            Collections.sort(locationsFiltered, orderComparator);
        }

        if (isCloseToMe) {
            if (currentLocation != null) {
                Collections.sort(locationsFiltered, new DistanceComparator());
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Asks Play services whether the device settings allow high-accuracy location. If they do not,
     * it shows the system dialog for turning location on. This only changes settings and does not
     * read a location. The dialog's result comes back with request code 1000, which
     * onActivityResult does not handle.
     */
    private void showLocationPrompt() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                }).build();

        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // These intervals only describe the request whose settings are checked. No location
        // updates are requested here.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Asks Play services to always show the dialog when a change is needed.
        builder.setAlwaysShow(true);

        LocationSettingsRequest settingsRequest = builder.build();

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                // The client served only this check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(
                                    LocationsActivity.this,
                                    1000);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }
}
