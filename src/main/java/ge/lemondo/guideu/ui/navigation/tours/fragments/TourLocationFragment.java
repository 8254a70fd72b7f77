/*
 * Shows the details of one stop in the current tour and plays its audio guide. onCreate picks the
 * stop from LocationsManager's current tour by the "position" argument. onCreateView then keeps
 * the inflated root in resView, binds views in initProperties, wires clicks in setListeners, and
 * fills them in fillData, in that order. The map arrives later through onMapReady, which places a
 * numbered marker and swaps the live map for a still snapshot. Audio comes from the stop's URL, or
 * from a local file when a download id was passed, and a Handler loop refreshes the timers and
 * scrubber while it plays.
 */
package ge.lemondo.guideu.ui.navigation.tours.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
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
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.MapsActivity;
import ge.lemondo.guideu.ui.adapters.ArrayAdapterForRecycleView;
import ge.lemondo.guideu.ui.adapters.ImageSliderPagerAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.PagerContainer;
import ge.lemondo.guideu.ui.helpers.UIUtils;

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
 * Implements OnMapReadyCallback so that getMap can pass this fragment to getMapAsync. The
 * SurfaceHolder.Callback methods are empty.
 */
public class TourLocationFragment extends Fragment implements OnMapReadyCallback, SurfaceHolder.Callback {


    /**
     * Null until initProperties runs, so every lifecycle forwarder checks it before forwarding.
     */
    private MapView mapView;

    /**
     * Assigned only inside onPrepared, so it is null until the player is prepared; mUpdateTimeTask
     * checks for that.
     */
    private SeekBar scrubber;
    /**
     * Stays null when the stop has no audio or setDataSource failed; playAudio and pauseAudio then
     * do nothing. onDestroy releases it.
     */
    private MediaPlayer mplayer;
    private ImageView audioImageView;
    private CustomTextView txtDescription, txtCurrentDuration, txtTotalDuration;
    private int maxDescLines = 5;
    private AudioManager audioManager;
    /**
     * Index of this stop in the current tour's location list, also shown as the marker label
     * position + 1.
     */
    private int position;

    private CustomTextView txtName, txtAddress, txtDistance, txtDiscountTitle, txtDiscountInfo, txtDiscount, txtMarkAsSeen;

    private ViewPager pager;
    private PagerContainer mContainer;
    private ImageSliderPagerAdapter adapter;
    private ViewPager pagerGallery;
    private ImageSliderPagerAdapter adapterGallery;
    private PagerContainer  mContainerGallery;

    private LinearLayout layoutGetDirections;
    private LinearLayout layoutAudio;
    private RelativeLayout layoutDiscount;

    private LinearLayout layoutWorkingHours, layoutContactInfo, layoutContactInfoDetails, layoutMenu, layoutTickets, layoutWifi, layoutNumber, layoutMail, layoutWeb, layoutFB, layoutTripAdvisor, layoutPriceRange;
    private RecyclerView workingHoursList;

    private CustomTextView txtWifi, txtNumber, txtMail, txtWeb;

    /**
     * Both image pagers are given this same list, so the URLs that fillData appends show up in
     * both once they are notified.
     */
    private List<String> _listOfImages;

    private ImageView btnExpandWorkingHurs, btnExpandContact;

    /**
     * Root of the inflated layout, read by the private findViewById helper; it must be set before
     * initProperties runs.
     */
    View resView;

    private NestedScrollView layoutContent;
    private LinearLayout layoutDetailsContainer;
    private ImageView imgBookmark;
    private TextView hotSaleTextView;

    /**
     * Loaded from DBWorker in initProperties; isSeen is flipped by the mark-as-seen button and
     * decides which label updateSeen shows.
     */
    private boolean isBookmarked, isSeen;

    /**
     * Zero means the audio is streamed from its URL; any other value selects the downloaded file
     * and is passed on to MapsActivity.
     */
    private long downloadId;

    private LocationDetailsModel locationDetails;

    /**
     * Null until onMapReady, so showPointOnMap returns early when it is called before that.
     */
    private GoogleMap mMap;

    /**
     * Stores only the position. The download id that onCreate reads is not set here, so it falls
     * back to 0 (streaming) unless the caller adds it to the arguments.
     */
    public static TourLocationFragment newInstance(int position) {
        Bundle args = new Bundle();
        TourLocationFragment fragment = new TourLocationFragment();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_locations_details, container, false);
        // Must come before initProperties, because every lookup there goes through resView.
        resView = rootView;
        initProperties();
        setListeners();
        layoutContent.setVisibility(View.VISIBLE);
        // Runs after the views and listeners exist, since it dereferences the fields that
        // initProperties bound.
        fillData();
        return rootView;
    }

    private ProgressBar progressBar;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so locationDetails is ready when the views are
        // filled. The arguments must hold "position".
        position = getArguments().getInt("position");
        downloadId = getArguments().getLong(Constants.ConstStrings.DOWNLOAD_ID, 0);
        // position must be a valid index into the current tour's location list.
        locationDetails = LocationsManager.getInstance().getCurrentTour().getLocations().get(position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView requires each host lifecycle call to be forwarded to it; the null check covers
        // calls made before the view was built.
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
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Frees the native player, and setting the field to null stops later playAudio or
        // pauseAudio calls from using it.
        if (mplayer != null) {
            mplayer.release();
            mplayer = null;
        }
    }


    /**
     * Applies the stop's data to the bound views, hiding each section whose source field is null
     * or empty. The map point and the audio player are only started from here.
     */
    public void fillData() {

        if(locationDetails.getHotSale()) {
            hotSaleTextView.setVisibility(View.VISIBLE);
        } else {
            hotSaleTextView.setVisibility(View.GONE);
        }

        // FROM_HTML_MODE_LEGACY is only available from API 24 (N); older devices use the
        // single-argument form.
        if (locationDetails.getDescr() != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                txtDescription.setText(Html.fromHtml(locationDetails.getDescr(), Html.FROM_HTML_MODE_LEGACY));
            else
                txtDescription.setText(Html.fromHtml(locationDetails.getDescr()));
        }
        if (locationDetails.getImageGallery() != null) {
            List<LocationDetailsImageModel> list = locationDetails.getImageGallery();
            // Sorts the model's own gallery list in place by ascending orderNo, so images numbered
            // 3, 1, 2 appear as 1, 2, 3 in both pagers.
            Collections.sort(list, new GallerySortComparator());
            for (LocationDetailsImageModel item : list) {
                _listOfImages.add(item.getImageUrl());
            }
            // Both adapters wrap _listOfImages, so each is notified for its pager to pick up the
            // appended URLs.
            adapter.notifyDataSetChanged();
            adapterGallery.notifyDataSetChanged();
        }
        if (locationDetails.getLatitude() != null && locationDetails.getLongitude() != null) {
            // Draws nothing while mMap is null; onMapReady places the point then.
            showPointOnMap(locationDetails.getLatitude(), locationDetails.getLongitude());
        }
        if(locationDetails.getAudioUrl() != null){
            audioItems();
        }
        else{
            layoutAudio.setVisibility(View.GONE);
        }
        if (locationDetails.getSalePercent() != null) {
            // Appends a percent sign to the value, so 15 is shown as "15%".
            txtDiscount.setText(locationDetails.getSalePercent() + "%");
            // The discount badge uses the accent colour when HAVE_CARD is set and red otherwise.
            if (Constants.ConstValues.HAVE_CARD)
                layoutDiscount.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            else
                layoutDiscount.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else layoutDiscount.setVisibility(View.GONE);

        if (locationDetails.getWorkingHours() != null) {
            // Only working days are listed
            Iterator itr = locationDetails.getWorkingHours().iterator();
            while (itr.hasNext()) {
                LocationDetailsWorkingHoursModel x = (LocationDetailsWorkingHoursModel) itr.next();
                // Non-working days are removed through the iterator, which avoids a
                // ConcurrentModificationException. The removal changes the model's stored list,
                // not a copy.
                if (!x.getIsWorkingDay())
                    itr.remove();
            }
            // If every day was removed, the list is now empty and the whole working-hours section
            // is hidden.
            if (locationDetails.getWorkingHours().size() > 0) {
                ArrayAdapterForRecycleView workingHoursAdapter = new ArrayAdapterForRecycleView(locationDetails.getWorkingHours(), getActivity().getApplicationContext());
                workingHoursList.setAdapter(workingHoursAdapter);
            } else {
                layoutWorkingHours.setVisibility(View.GONE);
            }

        } else {
            layoutWorkingHours.setVisibility(View.GONE);
        }
        // Each optional row is hidden when its field is null. Its click listener in setListeners
        // reads the same field.
        if (locationDetails.getPriceRangeFrom() == null) {
            layoutPriceRange.setVisibility(View.GONE);
        }
        if (locationDetails.getTicketsLink() == null) {
            layoutTickets.setVisibility(View.GONE);
        }
        if (locationDetails.getMenuLink() == null) {
            layoutMenu.setVisibility(View.GONE);
        }
        if (locationDetails.getWifiPassword() != null)
            txtWifi.setText(locationDetails.getWifiPassword());
        else
            layoutWifi.setVisibility(View.GONE);
        if (locationDetails.getFacebookPage() == null) {
            layoutFB.setVisibility(View.GONE);

        }
        if (locationDetails.getTripAdvisorPage() == null) {
            layoutTripAdvisor.setVisibility(View.GONE);
        }
        // The contact section is hidden only when phone, email and web page are all null.
        // Otherwise each row that has a value is made visible and filled.
        if (locationDetails.getPhone() == null && locationDetails.getEmail() == null && locationDetails.getWebPage() == null) {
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

        txtName.setText(locationDetails.getName());
        txtAddress.setText(locationDetails.getAddress());


        // UIUtils.getLocation may return null, and that case is covered by the check below.
        Location location = UIUtils.getLocation(getActivity().getApplicationContext());
        // Without a known device location or stop coordinates the distance text keeps its layout
        // default. A computed distance of exactly 0 hides the field. With "##.##", 3.14159 is
        // shown as "3.14".
        if (location != null && locationDetails.getLatitude() != null && locationDetails.getLongitude() != null) {
            double distance = UIUtils.calculationByDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(locationDetails.getLatitude(), locationDetails.getLongitude()));
            if (distance != 0)
                txtDistance.setText(new DecimalFormat("##.##").format(distance) + getString(R.string.miles_away));
            else
                txtDistance.setVisibility(View.GONE);
        }


    }

    /**
     * mapView.onCreate must come before getMapAsync, which later calls onMapReady on this
     * fragment. MapsInitializer prepares the factory classes, such as BitmapDescriptorFactory,
     * that the marker code uses.
     */
    private void getMap() {
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());
    }

    /**
     * Binds every view field through resView and reads the bookmark and seen flags from DBWorker.
     * It must run before setListeners and fillData, which use these fields.
     */
    void initProperties() {
        LMDApplication.getInstance().trackScreenView("Location Details");

        mapView = (MapView) findViewById(R.id.map_details);
        // Starts the asynchronous map load right away. onMapReady may arrive after fillData has
        // run.
        getMap();
        audioImageView = (ImageView) findViewById(R.id.playButton);
        audioImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(v);
            }
        });


        mapSnapshotImageView = (ImageView) findViewById(R.id.iv_map_snapshot);
        txtCurrentDuration = (CustomTextView) findViewById(R.id.txtCurrentDuration);
        txtTotalDuration = (CustomTextView) findViewById(R.id.txtTotalDuration);
        txtDescription = (CustomTextView) findViewById(R.id.locationd_details_description);
        txtName = (CustomTextView) findViewById(R.id.txt_location_details_name);
        txtAddress = (CustomTextView) findViewById(R.id.txt_location_details_address);
        txtDistance = (CustomTextView) findViewById(R.id.txt_locaiton_details_distance);
        txtMarkAsSeen = (CustomTextView)findViewById(R.id.txt_mark_as_seen);
        layoutContent = (NestedScrollView) findViewById(R.id.layout_details_content);
        layoutAudio = (LinearLayout) findViewById(R.id.audio_layout);
        layoutGetDirections = (LinearLayout) findViewById(R.id.layout_get_direction);
        layoutDiscount = (RelativeLayout) findViewById(R.id.layout_discount);
        txtDiscountInfo = (CustomTextView) findViewById(R.id.txt_discount_info);
        txtDiscountTitle = (CustomTextView) findViewById(R.id.txt_discount_title);
        txtDiscount = (CustomTextView) findViewById(R.id.txt_discount);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Created before both adapters so that they share this one list instance.
        _listOfImages = new ArrayList<>();
        mContainer = (PagerContainer) findViewById(R.id.pager_container);
        pager = mContainer.getViewPager();

        adapter = new ImageSliderPagerAdapter(getActivity(), _listOfImages, false);
        pager.setAdapter(adapter);
        // The limit uses the adapter count at this moment, before fillData has added any image
        // URLs.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setClipChildren(true);
        // Tapping the image pager reveals the full gallery container that is bound a few lines
        // below.
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerGallery.setVisibility(View.VISIBLE);
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.tabDots);
        // The second argument keeps the dot tabs in step when the adapter's data changes.
        tabs.setupWithViewPager(pager, true);

        mContainerGallery = (PagerContainer) findViewById(R.id.pager_container_for_gallery);
        pagerGallery = mContainerGallery.getViewPager();
        adapterGallery = new ImageSliderPagerAdapter(getActivity(), _listOfImages, true);
        pagerGallery.setAdapter(adapterGallery);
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

        // Both flags are looked up by location id. locationDetails must already be set, which
        // onCreate guarantees.
        isBookmarked = DBWorker.locationIsBookMarked(locationDetails.getLocationId());
        isSeen = DBWorker.locationIsSeen(locationDetails.getLocationId());

        hotSaleTextView = (TextView)findViewById(R.id.text_hot_sale);

        updateBookmark();
        updateSeen();
    }

    /**
     * Attaches click handlers to the views bound in initProperties. The expandable sections toggle
     * in place, the link rows open a browser or other app, and the rest change stored state.
     */
    void setListeners() {
        // Each tap flips the list between VISIBLE and GONE and swaps the arrow icon to match.
        layoutWorkingHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                if (layoutContactInfoDetails.getVisibility() == View.VISIBLE) {
                    layoutContactInfoDetails.setVisibility(View.GONE);
                    btnExpandContact.setImageResource(R.drawable.expand_more);
                } else {
                    layoutContactInfoDetails.setVisibility(View.VISIBLE);
                    btnExpandContact.setImageResource(R.drawable.collapse_more);
                }
            }
        });
        // The menu, tickets, Facebook, TripAdvisor and web rows all go through openUrl, which adds
        // a scheme when it is missing.
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(locationDetails.getMenuLink());
            }
        });
        layoutTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(locationDetails.getTicketsLink());
            }
        });
        layoutFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(locationDetails.getFacebookPage());
            }
        });
        layoutTripAdvisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(locationDetails.getTripAdvisorPage());
            }
        });
        layoutWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(locationDetails.getWebPage());
            }
        });
        layoutMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds a mailto URI with the address as its encoded
                // scheme-specific part. The chooser lets the user pick an email app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", locationDetails.getEmail(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email"));
            }
        });
        layoutNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials when the permissions are granted; otherwise only requests them.
                permissionGranted(true);
            }
        });
        // Copies the password as shown in txtWifi rather than re-reading the model. Returning
        // false leaves the long press unconsumed.
        layoutWifi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", txtWifi.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getText(R.string.password_copied), Toast.LENGTH_LONG).show();
                return false;
            }
        });
        layoutGetDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.click_fade_animation);
                v.startAnimation(animation);
                // The extras give MapsActivity the stop's coordinates, id, labels and
                // showDirection=true, so it opens in directions mode.
                if (locationDetails != null) {
                    intent.putExtra("LAT", locationDetails.getLatitude());
                    intent.putExtra("LNG", locationDetails.getLongitude());
                    intent.putExtra("locId", locationDetails.getLocationId());
                    intent.putExtra("showDirection", true);
                    // catId takes the first category id when there is one; the poster is the first
                    // gallery image, or empty without a gallery.
                    if (locationDetails.getCategoryIds() != null && locationDetails.getCategoryIds().size() > 0)
                        intent.putExtra("catId", locationDetails.getCategoryIds().get(0));
                    intent.putExtra("name", locationDetails.getName());
                    intent.putExtra("address", locationDetails.getAddress());
                    intent.putExtra("sale", locationDetails.getSalePercent());
                    intent.putExtra("poster", locationDetails.getImageGallery() != null && locationDetails.getImageGallery().size() > 0 ? locationDetails.getImageGallery().get(0).getImageUrl() : "");
                    // The download id is passed on only when this stop plays from a downloaded
                    // file.
                    if (downloadId != 0)
                        intent.putExtra("downloadId", downloadId);

                    // Started for a result under MAPS_ACTIVITY_REQUEST_CODE, so the reply goes to
                    // the request's onActivityResult handling.
                    startActivityForResult(intent, Constants.ConstValues.MAPS_ACTIVITY_REQUEST_CODE);
                }
            }
        });
        layoutDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the discount badge ends the host activity with RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        txtMarkAsSeen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, then saves or deletes the seen record to match it. After
                // either change it sets the shared UPDATE_MAP flag and refreshes the label.
                isSeen = !isSeen;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.click_fade_animation);
                view.startAnimation(animation);
                if (isSeen) {
                    DBWorker.saveSeen(locationDetails.getLocationId());
                } else {
                    DBWorker.deleteSeenObject(locationDetails.getLocationId());
                }
                Constants.ConstValues.UPDATE_MAP = true;
                updateSeen();
            }
        });

    }

    /**
     * Toggles between pause and play and swaps the icon of v, which must be an ImageView (the play
     * button). Starting playback also restarts the progress loop.
     */
    public void playAudio(View v) {
        if (mplayer == null)
            return;
        if (mplayer.isPlaying()) {
            mplayer.pause();
            ((ImageView) v).setImageResource(R.drawable.play);
        } else {
            mplayer.start();
            updateProgressBar();
            ((ImageView) v).setImageResource(R.drawable.pause);
        }
    }

    /**
     * Builds a new MediaPlayer for this stop's audio, either streamed from the URL or read from
     * the downloaded file. On IOException it frees the player and hides the audio row. On success
     * it sets up the scrubber when preparation completes and fetches the AudioManager.
     */
    private void audioItems() {

        // A view made again for the same stop makes a new player, so the old one is released.
        if (mplayer != null) mplayer.release();
        // downloadId of 0 selects streaming; any other value selects the local file.
        if(downloadId == 0) {
            // Stream from the network
            mplayer = new MediaPlayer();
            try {
                mplayer.setDataSource(getActivity(), Uri.parse(locationDetails.getAudioUrl()));
                // prepareAsync returns at once. Duration and seeking are only usable inside
                // onPrepared. An IOException from setDataSource releases the player and hides the
                // audio row, as for a missing downloaded file.
                mplayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
                mplayer.release();
                mplayer = null;
                layoutAudio.setVisibility(View.GONE);
                return;
            }
        } else {
            // Play the downloaded file
            String audioPath = UIUtils.getAudioName(locationDetails.getLocationId(), DBWorker.getDownloadLanguage(downloadId));

            // The file is looked up in the app's external podcasts directory under the name that
            // UIUtils.getAudioName builds from the location id and the download's language.
            String audioPathFull = getActivity().getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + "/" + audioPath;

            // Prepared asynchronously, so the listener below still fires; without the file the
            // audio row is hidden.
            mplayer = new MediaPlayer();
            try {
                mplayer.setDataSource(audioPathFull);
                mplayer.prepareAsync();
            } catch (IOException e) {
                mplayer.release();
                mplayer = null;
                layoutAudio.setVisibility(View.GONE);
                return;
            }
        }

        mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                /** Init Player proprietes */
                if (mplayer != null) {

                    // The scrubber is found only after preparation, because its maximum depends on
                    // the duration.
                    scrubber = (SeekBar) findViewById(R.id.scrubber);
                    // The maximum is the duration in milliseconds, so scrubber progress values are
                    // positions in milliseconds.
                    scrubber.setMax(mplayer.getDuration());

                    // A one-element array lets the anonymous listener write a value that stays
                    // visible outside it.
                    final int[] buffering = new int[1];
                    mplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int i) {
                            // Turns the buffered percentage into milliseconds: 50 % of a 200000 ms
                            // track gives 100000.
                            int possition = (int) ((i / 100.0) * mplayer.getDuration());
                            buffering[0] = possition;
                        }
                    });

                    scrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Stops the update loop while the user drags, so that the timer does
                            // not move the thumb under the finger.
                            mHandler.removeCallbacks(mUpdateTimeTask);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            mHandler.removeCallbacks(mUpdateTimeTask);
                            int totalDuration = mplayer.getDuration();
                            int currentPosition = seekBar.getProgress();
                            // Seeks to the millisecond position where the thumb was released, then
                            // restarts the loop. If the player is paused, the loop's first run
                            // sees it is not playing and stops.
                            mplayer.seekTo(currentPosition);
                            updateProgressBar();
                        }
                    });
                }

            }
        });
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Pauses only a player that is actually playing and resets the button icon. It is a no-op when
     * there is no player.
     */
    public void pauseAudio() {
        if (mplayer != null) {
            if (mplayer.isPlaying()) {
                audioImageView.setImageResource(R.drawable.play);
                mplayer.pause();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * every tick runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Schedules the first tick 100 ms from now; later ticks are scheduled by mUpdateTimeTask
     * itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each run refreshes the two time labels and the scrubber, then reschedules itself 100 ms
     * later, but only while the player is playing. Pausing or reaching the end therefore ends the
     * loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mplayer != null) {
                if (mplayer.isPlaying()) {
                    long totalDuration = mplayer.getDuration();
                    long currentDuration = mplayer.getCurrentPosition();
                    txtTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
                    txtCurrentDuration.setText("" + Utils.milliSecondsToTimer(currentDuration));
                    int progress = getProgressPercentage(currentDuration, totalDuration);
                    // The scrubber stays null until onPrepared has run.
                    if (scrubber != null)
                        scrubber.setProgress(mplayer.getCurrentPosition());

                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    /**
     * Truncates both values to whole seconds before dividing. For example, 45500 ms of 180000 ms
     * gives 45 / 180 = 0.25, returned as 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Clears the map and adds a round marker labelled with the stop number, then centres the
     * camera at zoom 14. After 1500 ms it snapshots the map and replaces the MapView with that
     * image. It returns early, without a marker, when the map is not ready, the stop has no
     * category ids, or no bitmap could be made.
     */
    private void showPointOnMap(double latitude, double longitude) {
        if (mMap != null) {
            mMap.clear();
        }
        else {
            return;
        }
        final LatLng latLng = new LatLng(latitude, longitude);

        if (locationDetails != null && locationDetails.getCategoryIds() != null && locationDetails.getCategoryIds().size() != 0) {
            // The label is the 1-based stop number, so position 0 shows "1".
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("" + (position + 1), getResources().getColor(R.color.cerulean));

            Bitmap bitmap = drawableToBitmap(drawable);
            if(bitmap == null)
                return;
            mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap))).setVisible(true);
        } else {
            return;
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

        // Replace the live map with a static snapshot once it has rendered
        mapSnapshotImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The snapshot is delivered asynchronously; only then is the live map swapped for
                // the still image.
                mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        mapSnapshotImageView.setVisibility(View.VISIBLE);
                        // Hiding the MapView leaves only the snapshot on screen, and the snapshot
                        // now handles taps.
                        mapView.setVisibility(View.GONE);
                        mapSnapshotImageView.setImageBitmap(bitmap);
                        // Opens MapsActivity with showDirection=false. getCategoryIds().get(0) is
                        // reached only after the marker branch above found at least one category
                        // id.
                        mapSnapshotImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), MapsActivity.class);

                                if (locationDetails != null) {
                                    intent.putExtra("showDirection", false);
                                    intent.putExtra("LAT", locationDetails.getLatitude());
                                    intent.putExtra("LNG", locationDetails.getLongitude());
                                    intent.putExtra("catId", locationDetails.getCategoryIds().get(0));
                                    intent.putExtra("name", locationDetails.getName());
                                    intent.putExtra("address", locationDetails.getAddress());
                                    intent.putExtra("sale", locationDetails.getSalePercent());
                                    intent.putExtra("poster", locationDetails.getImageGallery() != null && locationDetails.getImageGallery().size() > 0 ? locationDetails.getImageGallery().get(0).getImageUrl() : "");
                                    if (downloadId != 0)
                                        intent.putExtra("downloadId", downloadId);
                                    intent.putExtra("locId", locationDetails.getLocationId());

                                    startActivityForResult(intent, Constants.ConstValues.MAPS_ACTIVITY_REQUEST_CODE);
                                    // Starts the slide-in animation for the opened screen.
                                    getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
                                }
                            }
                        });
                    }
                });
            }
        }, 1500);


    }


    /**
     * Stores the map and turns it into a fixed preview: with location permission held, the
     * my-location layer is turned off, and scroll and zoom gestures are disabled.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // setMyLocationEnabled requires a location permission, so it is called only when both fine
        // and coarse location are granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // The stop was filled in before the map was ready, so its point is placed now.
        if (locationDetails.getLatitude() != null && locationDetails.getLongitude() != null)
            showPointOnMap(locationDetails.getLatitude(), locationDetails.getLongitude());

    }

    /**
     * Shows the full gallery container from outside the fragment, like the image pager's click
     * handler does.
     */
    public void showGallery() {
        mContainerGallery.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the bitmap that a BitmapDrawable already holds. Any other drawable is drawn,
     * stretched, onto a new 100 × 100 ARGB_8888 bitmap, so the marker is always that size.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Empty; this fragment does nothing when a surface is created, changed or destroyed.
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
     * Orders gallery images by ascending orderNo using the natural order of that value.
     */
    private class GallerySortComparator implements Comparator<LocationDetailsImageModel> {

        @Override
        public int compare(LocationDetailsImageModel t, LocationDetailsImageModel t1) {
            return t.getOrderNo().compareTo(t1.getOrderNo());
        }
    }

    private ImageView mapSnapshotImageView;

    private void updateBookmark() {
    }

    /**
     * The label names the opposite action (mark as unseen once the stop is seen), and the matching
     * icon is placed above the text.
     */
    private void updateSeen() {
        if (isSeen) {
            txtMarkAsSeen.setText(R.string.mark_as_unseen);
            txtMarkAsSeen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.icon_seen_marked), null, null);
        } else {
            txtMarkAsSeen.setText(R.string.mark_as_seen);
            txtMarkAsSeen.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.icon_seen_unmarked), null, null);
        }
    }

    private void openUrl(String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Collects every permission not yet granted and requests them together with request code 124.
     * Nothing is requested when all are already granted; then success opens the dialer.
     */
    private void permissionGranted(boolean success) {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        // Each ungranted permission goes into permissionsList. Its readable name is added to
        // permissionsNeeded only when addPermission returns false.
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write external storage");
        if (!addPermission(permissionsList, android.Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("Call phone");
        if (permissionsList.size() > 0) {
            String[] ar = new String[permissionsList.size()];
            ar = permissionsList.toArray(ar);
            ActivityCompat.requestPermissions(getActivity(), ar,
                    Constants.ConstValues.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else if (success) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + locationDetails.getPhone())));
        }
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is missing and no rationale should be shown, which is the case before the first
     * request or after "don't ask again". It returns true otherwise.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
                return false;
        }
        return true;
    }

    /**
     * The unchecked cast takes its type from the assignment target, so a wrong view type fails
     * there with a ClassCastException. resView must already be set.
     */
    private <T extends View> T findViewById(int viewId) {
        return (T) resView.findViewById(viewId);
    }
}
