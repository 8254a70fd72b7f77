/*
 * Shows the details of one location, picked by the intent extras "LocId", "distance" and a
 * download id. After the base setup and a permission request, getData loads the details: from the
 * location API when the download id is zero, or from the local database through DBWorker when it
 * is not. fillData then shows or hides each section to match the model. The map, the audio player
 * and the image pagers all read the shared locationDetails field. The map shows a marker only once
 * both the GoogleMap and the details exist. After 1.5 s a snapshot bitmap replaces the live map,
 * and the audio timer runs on a Handler loop every 100 ms.
 */
package ge.lemondo.guideu.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.adapters.ArrayAdapterForRecycleView;
import ge.lemondo.guideu.ui.adapters.ImageSliderPagerAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.PagerContainer;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.GetLocationDetailsResponse;
import io.swagger.client.model.LocationDetailsImageModel;
import io.swagger.client.model.LocationDetailsModel;
import io.swagger.client.model.LocationDetailsWorkingHoursModel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Uses the Android lifecycle to forward events to the MapView and to stop the audio timer, and
 * implements OnMapReadyCallback so that onMapReady receives the map from getMapAsync.
 */
public class LocationsDetailsActivity extends BaseActivity implements OnMapReadyCallback, SurfaceHolder.Callback {

    private NestedScrollView layoutContent;
    private RelativeLayout layoutDiscount;
    private LinearLayout layoutDetailsContainer;
    private LinearLayout layoutWorkingHours;
    private LinearLayout layoutContactInfo;
    private LinearLayout layoutContactInfoDetails;
    private LinearLayout layoutNumber;
    private LinearLayout layoutMail;
    private LinearLayout layoutPriceRange;
    private LinearLayout layoutMenu;
    private LinearLayout layoutFB;
    private LinearLayout layoutWifi;
    private LinearLayout layoutTickets;
    private LinearLayout layoutTripAdvisor;
    private LinearLayout layoutAudio;
    private LinearLayout layoutWeb;
    private CustomTextView txtMarkAsSeen;
    private ImageView imgBookmark;
    private ImageView mapSnapshotImageView;
    private ImageView btnExpandWorkingHurs;
    private ImageView btnExpandContact;
    private CustomTextView txtWeb;
    private CustomTextView txtNumber;
    private CustomTextView txtMail;
    private CustomTextView txtDiscountInfo;
    private CustomTextView txtDiscountTitle;
    private CustomTextView txtDiscount;
    /**
     * Distance taken from the "distance" extra; the default 0 makes fillData hide the distance
     * label instead of printing it.
     */
    private double distance;
    private CustomTextView txtDescription;
    private CustomTextView txtName;
    private CustomTextView txtAddress;
    private CustomTextView txtDistance;
    /**
     * Mirrors the bookmark row in DBWorker for locId; the toolbar listener flips it, persists it
     * and redraws the icon through updateBookmark.
     */
    private boolean isBookmarked;
    /**
     * Mirrors the seen row in DBWorker for locId, in the same way as isBookmarked, redrawn by
     * updateSeen.
     */
    private boolean isSeen;
    private LinearLayout layoutGetDirections;
    private MapView mapView;
    private ViewPager pager;
    private ViewPager pagerGallery;
    private PagerContainer mContainer;
    private PagerContainer mContainerGallery;
    private ProgressBar progressBar;
    private RecyclerView workingHoursList;
    private ImageSliderPagerAdapter adapter;
    private ImageSliderPagerAdapter adapterGallery;
    /**
     * Stays null until getData assigns it, either from the API response or from DBWorker; fillData
     * and most click listeners dereference it.
     */
    private LocationDetailsModel locationDetails;
    /**
     * One list shared by both pager adapters, so fillData fills it once and both the inline slider
     * and the full-screen gallery show the same urls.
     */
    private List<String> _listOfImages;
    private TextView hotSaleTextView;
    private CustomTextView txtWifi;

    /**
     * Line count at which UIUtils.makeTextViewResizable collapses the description and adds the
     * "view more" text.
     */
    private int maxDescLines = 5;
    /**
     * Null until onMapReady runs; showPointOnMap does nothing while it is null.
     */
    private GoogleMap mMap;

    // Audio
    private CustomTextView txtTotalDuration;
    private CustomTextView txtCurrentDuration;
    /**
     * Null when the location has no audio url or its source could not be set; playAudio and
     * onDestroy check for null before use.
     */
    private MediaPlayer mplayer;
    private AudioManager audioManager;
    private SeekBar scrubber;
    /**
     * Created when the activity is constructed, so it posts mUpdateTimeTask on the main thread,
     * where the task can touch views.
     */
    private Handler mHandler = new Handler();
    private ImageView audioImageView;
    /**
     * Location id from the "LocId" extra (default 0), used as the key for the API call and for
     * every DBWorker bookmark and seen call.
     */
    private int locId;
    /**
     * Zero selects online mode (API data and streamed audio); any other value selects the offline
     * package stored under that id.
     */
    private long downloadId;


    /**
     * The order matters: the layout must exist before views are bound, and getData needs locId and
     * downloadId, which are read during setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations_details);
        this.initAll();
        // Passing false only asks for any missing permissions; it never starts the dialer.
        this.permissionGranted(false);
        getData();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // MapView needs each lifecycle event forwarded by its host; the null checks cover events
        // that arrive before the map view is bound.
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null)
            mapView.onStop();
        // Stops the 100 ms timer loop so it does not keep reposting itself while the screen is
        // stopped; starting playback again restarts it through updateProgressBar.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();

        // Frees the player's native resources; the field is not cleared afterwards.
        if (mplayer != null)
            mplayer.release();
    }

    /**
     * Binds views, reads the intent extras and loads the stored bookmark and seen flags, so the
     * icons are correct before any data arrives.
     */
    @Override
    void initProperties() {
        // The toolbar is built with an empty title here; fillData builds it again with the
        // location name.
        UIUtils.showActionBar(this, getSupportActionBar(), "", shareListener, bookmarkListener, null, false);
        LMDApplication.getInstance().trackScreenView("Location Details");

        // The bookmark icon lives in the toolbar's custom view, so it must be looked up again
        // whenever showActionBar rebuilds that view.
        imgBookmark = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.btn_bookmark);

        audioImageView = (ImageView) findViewById(R.id.playButton);
        audioImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio(view);
            }
        });
        mapView = (MapView) findViewById(R.id.map_details);
        mapSnapshotImageView = (ImageView) findViewById(R.id.iv_map_snapshot);
        // getMapAsync only schedules onMapReady, so calling this before the extras are read is
        // fine; showPointOnMap waits for both the map and the data.
        getMap();
        // Missing extras default to 0, which for downloadId means online mode and for distance
        // means no distance label.
        locId = getIntent().getIntExtra("LocId", 0);
        distance = getIntent().getDoubleExtra("distance", 0);
        downloadId = getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0);

        txtCurrentDuration = (CustomTextView) findViewById(R.id.txtCurrentDuration);
        txtTotalDuration = (CustomTextView) findViewById(R.id.txtTotalDuration);
        txtDescription = (CustomTextView) findViewById(R.id.locationd_details_description);
        txtName = (CustomTextView) findViewById(R.id.txt_location_details_name);
        txtAddress = (CustomTextView) findViewById(R.id.txt_location_details_address);
        txtDistance = (CustomTextView) findViewById(R.id.txt_locaiton_details_distance);
        txtMarkAsSeen = (CustomTextView) findViewById(R.id.txt_mark_as_seen);
        layoutContent = (NestedScrollView) findViewById(R.id.layout_details_content);
        layoutAudio = (LinearLayout) findViewById(R.id.audio_layout);
        layoutGetDirections = (LinearLayout) findViewById(R.id.layout_get_direction);
        layoutDiscount = (RelativeLayout) findViewById(R.id.layout_discount);
        txtDiscountInfo = (CustomTextView) findViewById(R.id.txt_discount_info);
        txtDiscountTitle = (CustomTextView) findViewById(R.id.txt_discount_title);
        txtDiscount = (CustomTextView) findViewById(R.id.txt_discount);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Created before both adapters so that they hold the same list object and later additions
        // reach both.
        _listOfImages = new ArrayList<>();
        mContainer = (PagerContainer) findViewById(R.id.pager_container);
        pager = mContainer.getViewPager();

        // Creating Adapter
        adapter = new ImageSliderPagerAdapter(this, _listOfImages, false);
        pager.setAdapter(adapter);


        // The limit is read from the adapter's count at this point, while the image list is still
        // empty.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setClipChildren(true);
        // Tapping the slider opens the full-screen gallery container; onBackPressed closes it
        // before leaving the screen.
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerGallery.setVisibility(View.VISIBLE);
            }
        });
        TabLayout tabLayoutForDots = (TabLayout) findViewById(R.id.tabDots);
        // Ties the dot indicator tabs to the slider pages.
        tabLayoutForDots.setupWithViewPager(pager, true);

        mContainerGallery = (PagerContainer) findViewById(R.id.pager_container_for_gallery);

        pagerGallery = mContainerGallery.getViewPager();

        // Creating Adapter
        adapterGallery = new ImageSliderPagerAdapter(this, _listOfImages, true);
        pagerGallery.setAdapter(adapterGallery);


        // As with the inline slider, the limit is read while the shared list is still empty.
        pagerGallery.setOffscreenPageLimit(adapterGallery.getCount());
        pagerGallery.setClipChildren(true);

        layoutWorkingHours = (LinearLayout) findViewById(R.id.layout_working_hours);
        layoutContactInfo = (LinearLayout) findViewById(R.id.layout_contact_info);
        layoutContactInfoDetails = (LinearLayout) findViewById(R.id.layout_contact_info_details);
        layoutMenu = (LinearLayout) findViewById(R.id.layout_menu);
        layoutWifi = (LinearLayout) findViewById(R.id.layout_wifi);
        layoutTickets = (LinearLayout) findViewById(R.id.layout_tickets);
        layoutNumber = (LinearLayout) findViewById(R.id.layout_details_contact_number);
        layoutMail = (LinearLayout) findViewById(R.id.layout_details_contact_mail);
        layoutWeb = (LinearLayout) findViewById(R.id.layout_details_contact_web);
        layoutFB = (LinearLayout) findViewById(R.id.layout_facebook);
        layoutTripAdvisor = (LinearLayout) findViewById(R.id.layout_tripadvisor);
        layoutPriceRange = (LinearLayout) findViewById(R.id.layout_price_range);
        txtWifi = (CustomTextView) findViewById(R.id.txt_wifi_password);
        txtNumber = (CustomTextView) findViewById(R.id.txt_details_contact_number);
        txtMail = (CustomTextView) findViewById(R.id.txt_details_contact_mail);
        txtWeb = (CustomTextView) findViewById(R.id.txt_details_contact_web);
        workingHoursList = (RecyclerView) findViewById(R.id.location_details_working_hours_list);
        btnExpandWorkingHurs = (ImageView) findViewById(R.id.btn_expand_working_hours);
        btnExpandContact = (ImageView) findViewById(R.id.btn_expand_contact);

        // Reads the persisted flags for this location so that updateBookmark and updateSeen draw
        // the stored state straight away.
        isBookmarked = DBWorker.locationIsBookMarked(locId);
        isSeen = DBWorker.locationIsSeen(locId);

        hotSaleTextView = (TextView) findViewById(R.id.text_hot_sale);

        updateBookmark();
        updateSeen();
    }

    /**
     * Each section header toggles its content's visibility and swaps the arrow icon; the link rows
     * hand their url to openUrl.
     */
    @Override
    void setListeners() {
        layoutWorkingHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list's visibility is the only state, so the icon always follows it: visible
                // shows the collapse arrow, gone shows the expand arrow.
                if (workingHoursList.getVisibility() == View.VISIBLE) {
                    workingHoursList.setVisibility(View.GONE);
                    btnExpandWorkingHurs.setImageResource(R.drawable.expand_more);
                } else {
                    workingHoursList.setVisibility(View.VISIBLE);
                    btnExpandWorkingHurs.setImageResource(R.drawable.collapse_more);
                }
            }
        });
        layoutContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutContactInfoDetails.getVisibility() == View.VISIBLE) {
                    layoutContactInfoDetails.setVisibility(View.GONE);
                    btnExpandContact.setImageResource(R.drawable.expand_more);
                } else {
                    layoutContactInfoDetails.setVisibility(View.VISIBLE);
                    btnExpandContact.setImageResource(R.drawable.collapse_more);
                }
            }
        });
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fillData hides this row when the menu link is null.
                openUrl(locationDetails.getMenuLink());
            }
        });
        layoutTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fillData hides this row when the tickets link is null.
                openUrl(locationDetails.getTicketsLink());
            }
        });
        layoutFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(locationDetails.getFacebookPage());
            }
        });
        layoutTripAdvisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(locationDetails.getTripAdvisorPage());
            }
        });
        layoutWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(locationDetails.getWebPage());
            }
        });
        layoutMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mailto ACTION_SENDTO with an empty subject and body, sent through a chooser so
                // the user picks the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", locationDetails.getEmail(), null));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email"));
            }
        });
        layoutNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true dials only when no permission has to be requested; if a request is
                // made, nothing is dialed from here.
                permissionGranted(true);
            }
        });
        layoutWifi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the password exactly as the row shows it, not as stored in the model.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", txtWifi.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(LocationsDetailsActivity.this, getText(R.string.password_copied), Toast.LENGTH_LONG).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // Opens MapsActivity with directions on; nothing happens if the details have not loaded
        // yet.
        layoutGetDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocationsDetailsActivity.this, MapsActivity.class);
                view.startAnimation(AnimationUtils.loadAnimation(LocationsDetailsActivity.this, R.anim.click_fade_animation));

                // Only the first category id is sent, if there is one; the map screen uses it as the
                // marker category. The download id is added only in offline mode so the map can load
                // offline data too.
                if (locationDetails != null) {
                    if (locationDetails.getCategoryIds() != null && locationDetails.getCategoryIds().size() > 0)
                        intent.putExtra("catId", locationDetails.getCategoryIds().get(0));
                    intent.putExtra("name", locationDetails.getName());
                    intent.putExtra("address", locationDetails.getAddress());
                    intent.putExtra("sale", locationDetails.getSalePercent());
                    intent.putExtra("poster",
                            (locationDetails.getImageGallery() != null && locationDetails.getImageGallery().size() > 0) ? locationDetails.getImageGallery().get(0).getImageUrl() : "");
                    intent.putExtra("LAT", locationDetails.getLatitude());
                    intent.putExtra("LNG", locationDetails.getLongitude());
                    intent.putExtra("locId", locationDetails.getLocationId());
                    intent.putExtra("showDirection", true);
                    if (downloadId != 0) {
                        intent.putExtra("downloadId", downloadId);
                    }
                    // Started for a result under the shared maps request code.
                    startActivityForResult(intent, Constants.ConstValues.MAPS_ACTIVITY_REQUEST_CODE);
                }

            }
        });

        // Closes this screen with RESULT_OK and no data, leaving the caller to react to the
        // discount tap.
        layoutDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        txtMarkAsSeen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, then stores or deletes the DB row to match, raises the
                // shared UPDATE_MAP flag and redraws the icon.
                isSeen = !isSeen;
                view.startAnimation(AnimationUtils.loadAnimation(LocationsDetailsActivity.this, R.anim.click_fade_animation));
                if (isSeen)
                    DBWorker.saveSeen(locId);
                else
                    DBWorker.deleteSeenObject(locId);

                Constants.ConstValues.UPDATE_MAP = true;
                updateSeen();
            }
        });
    }

    /**
     * Shares one fixed link as plain text through a chooser; the link does not depend on the
     * location shown.
     */
    public View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animation));
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://blog.example/en/");
            startActivity(Intent.createChooser(sharingIntent, "Share "));
        }
    };

    /**
     * Flips the bookmark flag, stores or deletes the DB row to match, and redraws the toolbar
     * icon; unlike the seen toggle, it does not set UPDATE_MAP.
     */
    public View.OnClickListener bookmarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isBookmarked = !isBookmarked;
            if (isBookmarked)
                DBWorker.saveBookMark(locId);
            else
                DBWorker.deleteBookmark(locId);

            updateBookmark();
        }
    };


    /**
     * Goes through onBackPressed, so a back tap closes an open gallery before it leaves the
     * screen.
     */
    @Override
    public void goBack(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
        onBackPressed();
    }

    /**
     * Stores the map, turns off panning and zooming so it acts as a still preview, and places the
     * marker if the details arrived first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The my-location layer is switched off explicitly, and only when both location
        // permissions are granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }

        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // Details filled in before the map was ready are placed now.
        if (locationDetails != null && locationDetails.getLatitude() != null && locationDetails.getLongitude() != null)
            showPointOnMap(locationDetails.getLatitude(), locationDetails.getLongitude());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The first back press closes an open full-screen gallery. Otherwise playing audio is paused
     * and the screen leaves with a left-to-right slide.
     */
    @Override
    public void onBackPressed() {
        if (mContainerGallery.getVisibility() == View.VISIBLE) {
            mContainerGallery.setVisibility(View.GONE);
        } else {
            if (mplayer != null && mplayer.isPlaying())
                mplayer.pause();
            super.onBackPressed();
            overridePendingTransition(R.anim.none,
                    R.anim.left_to_right_out);
        }
    }

    /**
     * Draws the seen state as the top compound drawable of the "mark as seen" text.
     */
    private void updateSeen() {

        if (isSeen) {
            txtMarkAsSeen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.icon_seen_marked), null, null);
        } else {
            txtMarkAsSeen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.icon_seen_unmarked), null, null);
        }
    }

    /**
     * Needs imgBookmark bound from the current toolbar custom view; fillData looks it up again
     * before calling this.
     */
    private void updateBookmark() {
        if (isBookmarked) {
            imgBookmark.setImageResource(R.drawable.icon_bookmark_selected);
        } else {
            imgBookmark.setImageResource(R.drawable.icon_bookmark);
        }
    }

    private void openUrl(String loc) {
        try {
            if (!loc.startsWith("http://") && !loc.startsWith("https://"))
                loc = "http://" + loc;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(loc));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
        }

    }

    /**
     * Online mode shows the shared progress UI and waits for the API callback; offline mode reads
     * the model from DBWorker synchronously and fills the views at once.
     */
    public void getData() {
        if (downloadId == 0) {
            UIUtils.showProgressBar(this, false);
            // The request carries the current language string and locId; both callbacks run later,
            // after this method has returned.
            LMDApplication.getInstance().locationApi.v1LocationDetailsGet(UIUtils.getLangString(), locId, new Response.Listener<GetLocationDetailsResponse>() {
                @Override
                public void onResponse(GetLocationDetailsResponse response) {
                    if (response == null) {
                        return;
                    }
                    layoutContent.setVisibility(View.VISIBLE);
                    locationDetails = response.getLocation();
                    fillData();
                    // fillData places the point only when both coordinates are non-null. This call
                    // repeats it on the online path, under the same condition.
                    if (locationDetails.getLatitude() != null && locationDetails.getLongitude() != null)
                        showPointOnMap(locationDetails.getLatitude(), locationDetails.getLongitude());
                    showProgress(false);
                    UIUtils.hideProgressBar();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the raw VolleyError text in a toast and hides the progress UI; the
                    // content stays as it was.
                    Toast.makeText(LocationsDetailsActivity.this, "Error" + error, Toast.LENGTH_LONG).show();
                    UIUtils.hideProgressBar();
                }
            });
        } else {
            locationDetails = DBWorker.getLocationDetails(downloadId, locId);
            layoutContent.setVisibility(View.VISIBLE);
            fillData();
        }
    }

    /**
     * Toggles between the inline spinner and the content scroll view; true shows only the spinner,
     * false shows only the content.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a non-null locationDetails and runs once per load. Each section is shown, filled or
     * hidden according to which model fields are null.
     */
    public void fillData() {

        // Rebuilds the toolbar with the location name; the bookmark icon view is replaced, so it
        // is looked up and redrawn again.
        UIUtils.showActionBar(this, getSupportActionBar(), locationDetails.getName(), shareListener, bookmarkListener, null, false);
        imgBookmark = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.btn_bookmark);
        updateBookmark();
        // Show hot sale
        if (locationDetails.getHotSale()) {
            hotSaleTextView.setVisibility(View.VISIBLE);
        } else {
            hotSaleTextView.setVisibility(View.GONE);
        }
        // Description
        if (locationDetails.getDescr() != null) {
            // From API 24 the compact HTML mode is used; older versions fall back to the
            // single-argument fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                txtDescription.setText(Html.fromHtml(locationDetails.getDescr(), Html.FROM_HTML_MODE_COMPACT));

            } else {
                txtDescription.setText(Html.fromHtml(locationDetails.getDescr()));
            }

            // Collapses the description to maxDescLines lines and adds a "view more" expander.
            UIUtils.makeTextViewResizable(txtDescription, maxDescLines, getString(R.string.view_more), true, getBaseContext());
        }
        // Images
        if (locationDetails.getImageGallery() != null) {
            List<LocationDetailsImageModel> imageGallery = locationDetails.getImageGallery();
            // Sorts the model's own list in place by ascending orderNo; for example, orderNo 3, 1,
            // 2 becomes 1, 2, 3, so the first slide is orderNo 1.
            Collections.sort(imageGallery, new GallerySortComparator());

            for (LocationDetailsImageModel image : imageGallery) {
                // Urls are appended to the shared list without clearing it first, and both
                // adapters are then notified.
                _listOfImages.add(image.getImageUrl());
            }
            adapter.notifyDataSetChanged();
            // Images for gallery
            adapterGallery.notifyDataSetChanged();
        }

        // Location Map
        if (locationDetails.getLatitude() != null && locationDetails.getLongitude() != null) {
            // Places the marker only if the map is already ready; otherwise onMapReady places it
            // later.
            showPointOnMap(locationDetails.getLatitude(), locationDetails.getLongitude());
        }

        // Audio
        if (locationDetails.getAudioUrl() != null) {
            // The player and its listeners exist only when there is an audio url; otherwise the
            // audio row is hidden.
            audioItems();
        } else
            layoutAudio.setVisibility(View.GONE);

        // Discount
        if (locationDetails.getSalePercent() != null) {
            // The sale percent is shown with a % sign. The background is the accent colour when
            // the shared HAVE_CARD flag is set, and red when it is not.
            txtDiscount.setText(locationDetails.getSalePercent() + "%");
            if (Constants.ConstValues.HAVE_CARD) {
                layoutDiscount.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else
                layoutDiscount.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        } else {
            layoutDiscount.setVisibility(View.GONE);
        }

        // Working Hours
        if (locationDetails.getWorkingHours() != null) {
            // Removes closed days from the model's list itself, so the list kept in
            // locationDetails changes too; for example, 7 entries with 2 non-working days leave 5
            // rows.
            Iterator<LocationDetailsWorkingHoursModel> iterator = locationDetails.getWorkingHours().iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().getIsWorkingDay())
                    iterator.remove();
            }
            // If every day was removed, or the list was empty, the whole working-hours section is
            // hidden.
            if (locationDetails.getWorkingHours().size() > 0) {
                ArrayAdapterForRecycleView recycleViewAdapter = new ArrayAdapterForRecycleView(locationDetails.getWorkingHours(), getApplicationContext());
                workingHoursList.setAdapter(recycleViewAdapter);
            } else
                layoutWorkingHours.setVisibility(View.GONE);
        } else
            layoutWorkingHours.setVisibility(View.GONE);

        // Price range
        if (locationDetails.getPriceRangeFrom() == null) {
            // Only the null check decides here; the layout is hidden when there is no lower bound,
            // and no range text is set in this method.
            layoutPriceRange.setVisibility(View.GONE);
        }

        //Tickets
        if (locationDetails.getTicketsLink() == null) {
            layoutTickets.setVisibility(View.GONE);
        }

        // Menu
        if (locationDetails.getMenuLink() == null) {
            layoutMenu.setVisibility(View.GONE);
        }

        // Wifi password
        if (locationDetails.getWifiPassword() != null) {
            txtWifi.setText(locationDetails.getWifiPassword());
        } else
            layoutWifi.setVisibility(View.GONE);

        if (locationDetails.getFacebookPage() == null) {
            layoutFB.setVisibility(View.GONE);
        }

        // Tripadvisor
        if (locationDetails.getTripAdvisorPage() == null) {
            layoutTripAdvisor.setVisibility(View.GONE);
        }

        // Contact Details
        if (locationDetails.getPhone() == null && locationDetails.getEmail() == null && locationDetails.getWebPage() == null) {
            // The contact section is hidden only when all three of phone, email and web page are
            // null; otherwise each non-null one is made visible and filled.
            layoutContactInfo.setVisibility(View.GONE);
        } else {
            if (locationDetails.getPhone() != null) {
                layoutNumber.setVisibility(View.VISIBLE);
                txtNumber.setText(locationDetails.getPhone());
            }
            if (locationDetails.getEmail() != null) {
                layoutMail.setVisibility(View.VISIBLE);
                txtMail.setText(locationDetails.getEmail());
            }
            if (locationDetails.getWebPage() != null) {
                layoutWeb.setVisibility(View.VISIBLE);
                txtWeb.setText(locationDetails.getWebPage());
            }
        }

        // Name
        txtName.setText(locationDetails.getName());
        // Address
        txtAddress.setText(locationDetails.getAddress());
        // Distance
        if (distance != 0) {
            // "##.##" prints at most two decimals with no trailing zeros; for example, 3.14159
            // becomes "3.14" and 2.5 becomes "2.5", followed by the miles_away text.
            DecimalFormat df2 = new DecimalFormat("##.##");
            txtDistance.setText(df2.format(distance) + getString(R.string.miles_away));
        } else
            txtDistance.setVisibility(View.GONE);


    }

    /**
     * Does nothing until the map is ready. It clears earlier markers first, so a location without
     * a category or icon ends with an empty map.
     */
    private void showPointOnMap(double lat, double lng) {
        if (mMap != null) {
            mMap.clear();
            final LatLng latLng = new LatLng(lat, lng);
            if (locationDetails == null || locationDetails.getCategoryIds() == null || locationDetails.getCategoryIds().size() == 0) {
                return;
            }

            // The icon is looked up by the first category id in the region icon map; with no icon
            // for that id, no marker is added.
            BitmapDescriptor mapIcon = LocationsManager.getInstance().mapIconsRegion.get(locationDetails.getCategoryIds().get(0));

            if (mapIcon == null)
                return;

            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(mapIcon));

            m.setVisible(true);
            // Zoom 12 centred on the point, set without animation so the delayed snapshot captures
            // the final view.
            mMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 12.0F));

            // After 1500 ms the map is captured as a bitmap that replaces the live MapView.
            // Tapping the image opens MapsActivity with directions off and the same extras as the
            // directions row.
            mapSnapshotImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            mapSnapshotImageView.setVisibility(View.VISIBLE);
                            mapView.setVisibility(View.GONE);
                            mapSnapshotImageView.setImageBitmap(bitmap);
                            mapSnapshotImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(LocationsDetailsActivity.this, MapsActivity.class);
                                    if (locationDetails != null) {
                                        if (downloadId != 0) {
                                            intent.putExtra("downloadId", downloadId);
                                        }
                                        intent.putExtra("catId", locationDetails.getCategoryIds().get(0));
                                        intent.putExtra("name", locationDetails.getName());
                                        intent.putExtra("address", locationDetails.getAddress());
                                        intent.putExtra("sale", locationDetails.getSalePercent());
                                        intent.putExtra("poster",
                                                (locationDetails.getImageGallery() != null && locationDetails.getImageGallery().size() > 0) ? locationDetails.getImageGallery().get(0).getImageUrl() : "");
                                        intent.putExtra("locId", locationDetails.getLocationId());
                                        intent.putExtra("LAT", locationDetails.getLatitude());
                                        intent.putExtra("LNG", locationDetails.getLongitude());
                                        intent.putExtra("showDirection", false);
                                        startActivityForResult(intent, Constants.ConstValues.MAPS_ACTIVITY_REQUEST_CODE);
                                        overridePendingTransition(R.anim.right_to_left_in,
                                                R.anim.none);
                                    }
                                }
                            });
                        }
                    });
                }
            }, 1500);

        }
    }


    /**
     * Builds a request list of the storage and phone permissions that are not yet granted and asks
     * for them together. Dialing happens only when the list is empty and callAfterGrant is true.
     */
    private void permissionGranted(boolean callAfterGrant) {

        List<String> msgPermissions = new ArrayList<>();
        List<String> permissions = new ArrayList<>();
        // A label is added when addPermission returns false, which happens only for a permission
        // that is not granted and has no rationale to show.
        boolean isDenied = !addPermission(permissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isDenied) {
            msgPermissions.add("Write external storage");
        }
        isDenied = !addPermission(permissions, android.Manifest.permission.CALL_PHONE);
        if (isDenied) {
            msgPermissions.add("Call phone");
        }

        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), Constants.ConstValues.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        if (callAfterGrant) {
            callTo();
        }
    }

    /**
     * Returns true when the permission is already granted. Otherwise it adds the permission to the
     * list and returns whether the system wants a rationale shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return true;
    }

    /**
     * Orders gallery images by ascending orderNo, so the server or database ordering decides slide
     * order; fillData uses it.
     */
    private class GallerySortComparator implements Comparator<LocationDetailsImageModel> {

        @Override
        public int compare(LocationDetailsImageModel o1, LocationDetailsImageModel o2) {
            return o1.getOrderNo().compareTo(o2.getOrderNo());
        }
    }

    /**
     * Creates the MapView with no saved state and asks for the map, which arrives in onMapReady.
     * MapsInitializer makes the camera and bitmap descriptor factories usable.
     */
    private void getMap() {
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(this);

    }


    /**
     * ACTION_DIAL opens the dialer with the number prefilled; without the CALL_PHONE grant the
     * method returns and nothing opens.
     */
    private void callTo() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + locationDetails.getPhone()));
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;
        startActivity(intent);
    }

    /**
     * Toggles the player and swaps the icon of the tapped view, which must be an ImageView.
     * Starting also restarts the timer loop; pausing leaves the loop running.
     */
    public void playAudio(View view) {

        if (mplayer == null)
            return;

        if (mplayer.isPlaying()) {
            mplayer.pause();
            ((ImageView) view).setImageResource(R.drawable.play);
        } else {
            mplayer.start();
            updateProgressBar();
            ((ImageView) view).setImageResource(R.drawable.pause);
        }
    }

    private void audioItems() {
        if (downloadId == 0) {
            // Online audio is prepared asynchronously. The scrubber is wired only in onPrepared,
            // so it does nothing until the stream is ready; a source that cannot be set hides the
            // audio row.
            mplayer = new MediaPlayer();
            try {
                mplayer.setDataSource(this, Uri.parse(locationDetails.getAudioUrl()));
                mplayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mplayer.release();
                mplayer = null;
                layoutAudio.setVisibility(View.GONE);
                return;
            }
        } else {
            // Offline audio is a file in the app's podcasts directory, named from the location id
            // and the language the download was made in. It is prepared asynchronously as well, so
            // the listener below still fires; without the file the audio row is hidden.
            mplayer = new MediaPlayer();
            try {
                // The file path is the app's external podcasts directory plus a name built from
                // the location id and the language recorded for this download.
                mplayer.setDataSource(getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + "/" + UIUtils.getAudioName(locationDetails.getLocationId(), DBWorker.getDownloadLanguage(downloadId)));
                mplayer.prepareAsync();
            } catch (IOException e) {
                mplayer.release();
                mplayer = null;
                layoutAudio.setVisibility(View.GONE);
                return;
            }
        }
        // Fetched here but not used elsewhere in this class.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Runs only after prepareAsync finishes. Until then the scrubber has no listener and its
        // maximum is not set.
        mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mplayer != null) {
                    scrubber = (SeekBar) findViewById(R.id.scrubber);
                    //Get the length of the media
                    int duration = mplayer.getDuration();
                    // The scrubber works in milliseconds: its maximum is the track length and its
                    // progress is the playback position.
                    scrubber.setMax(duration);
                    // A one-element array lets the anonymous listener write a value that outlives
                    // the call; for example, 50% buffered of a 200000 ms track stores 100000.
                    final int[] bufferingLevel = new int[1];
                    mplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            bufferingLevel[0] = (int) (mplayer.getDuration() * (percent / 100.0));
                        }
                    });
                    scrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Stops timer updates while the thumb is dragged, so the loop does not
                            // move it back under the finger.
                            mHandler.removeCallbacks(mUpdateTimeTask);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            mHandler.removeCallbacks(mUpdateTimeTask);
                            int totalDuration = mplayer.getDuration();
                            int currentPosition = seekBar.getProgress();

                            // forward or backward to certain seconds
                            mplayer.seekTo(currentPosition);

                            // update timer progress again
                            updateProgressBar();
                        }
                    });

                }

            }
        });
    }



    /**
     * Removing any pending post before posting keeps a single 100 ms loop, even when this method
     * is called several times.
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each run shows the total and current times, moves the scrubber to the position in
     * milliseconds, and posts itself again after 100 ms. The loop ends only through
     * removeCallbacks in onStop, at the start of a drag, or in updateProgressBar.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mplayer.getDuration();
            long currentDuration = mplayer.getCurrentPosition();

            // Displaying Total Duration time
            txtTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            txtCurrentDuration.setText("" + Utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar

            getProgressPercentage(currentDuration, totalDuration);
            int progress;
            if (scrubber != null) {
                progress = mplayer.getCurrentPosition();
                scrubber.setProgress(progress);
            }

            // Run this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }

    };

    /**
     * Truncates both times to whole seconds before dividing, then truncates the percentage; for
     * example, 45500 ms of 180000 ms becomes 45 s of 180 s, which gives 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }

    /**
     * The SurfaceHolder callbacks below have empty bodies; this class does no surface work.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Opens the full-screen gallery, the same as tapping the inline slider; back closes it again.
     */
    public void showGallery() {
        mContainerGallery.setVisibility(View.VISIBLE);
    }
}
