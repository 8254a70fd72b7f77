/*
 * Builds an explore screen with a grid of category tiles, a horizontal list of discounted places
 * for the chosen region, five quick region buttons, a search field that opens a search screen, and
 * a no-internet panel. In onAttach the fragment registers with MainActivity through
 * addDataObservable, and from then on update() receives ObserverTypeEnum events: GOT_CATEGORIES
 * rebuilds the grid, and any of the four data events rebuilds the discount list and the region
 * highlight. The chosen region id is kept in preferences under REGION_ID, with 1 as the default,
 * and the region buttons, the list and the highlight all read it. A connectivity receiver shows or
 * hides the panel, and a local "CARD_ADDED_ACTION" broadcast adds or removes the card info item at
 * the head of the list.
 */
package ge.lemondo.guideu.ui.navigation.explore;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.InfoActivity;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.activities.RegionActivity;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.childcategories.ChildCategoriesActivity;
import ge.lemondo.guideu.ui.navigation.explore.adapters.HotSalesRecyclerAdapter;
import ge.lemondo.guideu.ui.navigation.map.GuideMapFragment;
import ge.lemondo.guideu.ui.navigation.search.SearchActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.ToursListActivity;
import ge.lemondo.guideu.ui.observer.MyFragmentObserver;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.GetLocationsAllListModel;
import io.swagger.client.model.RegionListModel;
import io.swagger.client.model.RegionTransModel;
import io.swagger.client.model.RegionsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.CATEGORY_NAME;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.DOWNLOAD_ID;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.IS_CITY;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_ID;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_EN;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_KA;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_RU;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.USER_LOG_IN_STRIING;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstValues.HAVE_CARD;

public class ExploreFragment extends Fragment implements MyFragmentObserver {

    /**
     * Inflater from onCreateView, used by createCategoryView; fillCategories builds its first
     * tiles with its own inflater taken from the activity.
     */
    LayoutInflater layoutInflater;
    private LinearLayout categoriesLayout;
    private TextView saveMoneyLabelTextView, hotDestLabelTextView;
    private TextView samtskheTextView, adjaraTextView, mtskhetaTextView, tbilisiTextView, kakhetiTextView,
            chooseRegionTextView;
    /**
     * Rounds the corners of category posters by 4dp, converted to pixels in onCreateView.
     */
    private DisplayImageOptions displayImageOptions;
    private HotSalesRecyclerAdapter hotSalesRecyclerAdapter;
    private View rootView;
    private EditText searchEditText;

    private CustomTextView txtNoInternetTitle, txtNoInternetDescription, txtNoInternetOr, txtNoInternetSeeDownloads;
    private Button btnSeeDownloads;
    private ConnectivityManager cm;
    private BroadcastReceiver networkStateReceiver;
    /**
     * Read once in onAttach; while it is null, opening a place passes no "distance" extra.
     */
    private Location currentLocation;


    /**
     * Each region button carries its region id as its tag. A tap on the region already stored does
     * nothing. Otherwise the region list is fetched in the current language, the matching region's
     * names and id are written to preferences, MainActivity switches region and the buttons are
     * re-highlighted.
     */
    View.OnClickListener hotDestClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag was set as an Integer in onCreateView, so this cast unboxes it.
            final int id = ((int) v.getTag());

            // With no stored region the default is 1, which is the Tbilisi button's tag, so a tap
            // on Tbilisi then returns here at once.
            if (Utils.getValue(REGION_ID, 1) == (id)) return;

            LMDApplication.getInstance().locationApi.v1LocationRegionsGet(UIUtils.getLangString(), new Response.Listener<RegionsResponse>() {
                @Override
                public void onResponse(RegionsResponse response) {
                    // A late answer for a screen that has gone is dropped; the tap chose nothing.
                    if (!isAdded()) return;

                    List<RegionListModel> regions = response.getRegions();
                    // If no returned region has this id, nothing is saved and the current region
                    // stays as it was.
                    for (int i = 0; i < regions.size(); i++) {
                        if (regions.get(i).getRegionId().equals(id)) {
                            int langId;
                            for (RegionTransModel rm : regions.get(i).getTranslations()) {
                                langId = rm.getLanguageId();
                                // Language ids are those of UIUtils.getLangId(): 1 stores the
                                // Georgian name, 2 the Russian name, every other id the English name.
                                switch (langId) {
                                    case 1:
                                        Utils.savePreference(REGION_NAME_KA, rm.getRegionName());
                                        break;
                                    case 2:
                                        Utils.savePreference(REGION_NAME_RU, rm.getRegionName());
                                        break;
                                    default:
                                        Utils.savePreference(REGION_NAME_EN, rm.getRegionName());
                                }
                            }
                            // Stored before changeRegion() and initHotDestination() run, because
                            // initHotDestination() reads REGION_ID to choose the button to
                            // highlight.
                            Utils.savePreference(REGION_ID, id);
                            Utils.savePreference(IS_CITY, false);

                            ((MainActivity) getActivity()).changeRegion();

                            initHotDestination();

                        }
                    }

                }
            }, new Response.ErrorListener() {
                // A failed request leaves the preferences and the highlight as they were and shows
                // no message.
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }
            });


        }
    };

    public ExploreFragment() { // required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explore2, container, false);
        layoutInflater = inflater;
        displayImageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(UIUtils.dpToPx(4)))
                .build();

        categoriesLayout = (LinearLayout) rootView.findViewById(R.id.layout_explore_categories);

        saveMoneyLabelTextView = (TextView) rootView.findViewById(R.id.tv_save_money_label);
        hotDestLabelTextView = (TextView) rootView.findViewById(R.id.tv_explore_hot_dest);
        samtskheTextView = (TextView) rootView.findViewById(R.id.text_hot_dest_samtskhe);
        adjaraTextView = (TextView) rootView.findViewById(R.id.text_hot_dest_adjara);
        mtskhetaTextView = (TextView) rootView.findViewById(R.id.text_hot_dest_mtskheta);
        tbilisiTextView = (TextView) rootView.findViewById(R.id.text_hot_dest_tbilisi);
        kakhetiTextView = (TextView) rootView.findViewById(R.id.text_hot_dest_kakheti);
        // These tags are region ids. They must match both the id chain in initHotDestination() and
        // the ids in the region list response, so changing one means changing all three places.
        samtskheTextView.setTag(12);
        adjaraTextView.setTag(3);
        mtskhetaTextView.setTag(9);
        tbilisiTextView.setTag(1);
        kakhetiTextView.setTag(10);

        samtskheTextView.setOnClickListener(hotDestClickListener);
        adjaraTextView.setOnClickListener(hotDestClickListener);
        mtskhetaTextView.setOnClickListener(hotDestClickListener);
        tbilisiTextView.setOnClickListener(hotDestClickListener);
        kakhetiTextView.setOnClickListener(hotDestClickListener);

        chooseRegionTextView = (TextView) rootView.findViewById(R.id.tv_choose_region);
        chooseRegionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegionActivity.class);
                // Started from the activity, so the REGION_ACTIVITY_REQUEST_CODE result goes to
                // the activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, Constants.ConstValues.REGION_ACTIVITY_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
            }
        });

        RecyclerView recyclerView_hotSales = (RecyclerView) rootView.findViewById(R.id.recycler_hot_sales);
        recyclerView_hotSales.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        hotSalesRecyclerAdapter = new HotSalesRecyclerAdapter();
        recyclerView_hotSales.setAdapter(hotSalesRecyclerAdapter);

        hotSalesRecyclerAdapter.setOnItemClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast relies on every row's tag being a GetLocationsAllListModel, including
                // the card info item built in update().
                GetLocationsAllListModel locationResponseListModel = (GetLocationsAllListModel) view.getTag();

                // region id -1 marks the card info item
                if (locationResponseListModel.getRegionId() == -1) {
                    Intent infoActivityIntent = new Intent(getActivity(), InfoActivity.class);
                    getActivity().startActivity(infoActivityIntent);
                    getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);

                } else {
                    Intent intent = new Intent(getActivity(), LocationsDetailsActivity.class);
                    intent.putExtra("LocId", locationResponseListModel.getLocationId());

                    // The distance is computed from the location read at attach time, so it is
                    // only as fresh as the last onAttach.
                    if (currentLocation != null) {
                        LatLng latLng1 = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        LatLng latLng2 = new LatLng(locationResponseListModel.getLatitude(), locationResponseListModel.getLongitude());
                        intent.putExtra("distance", UIUtils.calculationByDistance(latLng1, latLng2));
                    }

                    intent.putExtra(DOWNLOAD_ID, ((MainActivity) getActivity()).getDownloadId());
                    intent.putExtra(REGION_NAME, ((MainActivity) getActivity()).getRegionName());

                    // Started from the activity, like the category tiles, so a discount tap's
                    // result reaches the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
                }
            }
        });

        // Must run after rootView is inflated, because it looks up the panel's views inside
        // rootView.
        initNoInternetLayout();

            // The panel starts hidden; only the connectivity receiver makes it visible.
            rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);

        searchEditText = (EditText) rootView.findViewById(R.id.et_search);
        // The field acts as a button: gaining focus opens SearchActivity. Clearing focus
        // afterwards lets the next touch gain focus again and fire this listener once more.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);

                    getActivity().startActivity(intent);

                    searchEditText.clearFocus();
                }
            }
        });


        // Highlights the stored region when the view is first created.
        initHotDestination();

        return rootView;
    }

    /**
     * Resets all five buttons to the outlined style, then fills the one whose tag equals
     * REGION_ID. For example, a stored 9 gives Mtskheta white text on a blue background. A stored
     * region outside these five ids leaves every button outlined.
     */
    private void initHotDestination() {
        samtskheTextView.setTextColor(getResources().getColor(R.color.cerulean));
        samtskheTextView.setBackgroundResource(R.drawable.transparent_round_light_blue_border);

        adjaraTextView.setTextColor(getResources().getColor(R.color.cerulean));
        adjaraTextView.setBackgroundResource(R.drawable.transparent_round_light_blue_border);

        mtskhetaTextView.setTextColor(getResources().getColor(R.color.cerulean));
        mtskhetaTextView.setBackgroundResource(R.drawable.transparent_round_light_blue_border);

        tbilisiTextView.setTextColor(getResources().getColor(R.color.cerulean));
        tbilisiTextView.setBackgroundResource(R.drawable.transparent_round_light_blue_border);

        kakhetiTextView.setTextColor(getResources().getColor(R.color.cerulean));
        kakhetiTextView.setBackgroundResource(R.drawable.transparent_round_light_blue_border);

        int id = Utils.getValue(REGION_ID, 1);

        TextView current;
        if (id == 3)
            current = adjaraTextView;
        else if (id == 1)
            current = tbilisiTextView;
        else if (id == 9)
            current = mtskhetaTextView;
        else if (id == 12)
            current = samtskheTextView;
        else if (id == 10)
            current = kakhetiTextView;
        else
            current = null;
        if (current != null) {
            current.setTextColor(getResources().getColor(R.color.white));
            current.setBackgroundResource(R.drawable.blue_round_background);
        }
    }

    /**
     * Runs before onCreateView, so rootView is still null here. The network receiver registered
     * below uses rootView when a broadcast arrives.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        cm = (ConnectivityManager) getActivity().getBaseContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        networkStateReceiver = new BroadcastReceiver() {
            private NetworkInfo activeNetwork;

            @Override
            public void onReceive(Context context, Intent intent) {

                // While IS_DOWNLOAD_VIEW is set and the fragment is attached, connectivity changes
                // are ignored and the panel keeps its state.
                if (getActivity() != null && Constants.ConstValues.IS_DOWNLOAD_VIEW)
                    return;

                // No active network counts as offline and shows the panel.
                activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);

                    // Data is requested only when LocationsManager holds none, so reconnecting
                    // after a successful load does not fetch again.
                    if(!LocationsManager.getInstance().haveData()) {
                        ((MainActivity) getActivity()).getData(false);
                    }

                } else {

                    rootView.findViewById(R.id.layout_no_internet).setVisibility(View.VISIBLE);

                }
            }
        };

        IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkStateReceiver, intentfilter);

        ((MainActivity) context).addDataObservable(this);
        // Card changes announced with the local action "CARD_ADDED_ACTION" go to
        // broadcastReceiver, which edits the head of the discount list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("CARD_ADDED_ACTION"));

        // Read once per attach and not refreshed while the fragment stays attached.
        currentLocation = UIUtils.getLocation(getActivity().getApplicationContext());
    }

    /**
     * Unregisters both receivers registered in onAttach. Each call is wrapped because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            getActivity().unregisterReceiver(networkStateReceiver);

        } catch (IllegalArgumentException e) {}

        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {}
    }

    /**
     * Binds the no-internet panel's views once, then fills their texts.
     */
    private void initNoInternetLayout() {
        txtNoInternetTitle = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_title);
        txtNoInternetDescription = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_desc);
        txtNoInternetOr = (CustomTextView) rootView.findViewById(R.id.txt_or);
        txtNoInternetSeeDownloads = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_see_downloads);

        btnSeeDownloads = (Button) rootView.findViewById(R.id.btn_no_internet_show_downloads);

        updateNoInternetLayout();
    }

    /**
     * Reloads the panel's texts from resources so they follow the current language; update() calls
     * it again on LANGUAGE_CHANGED. The button's font depends on the language: "ka" gets the
     * Georgian bold font, and any other language gets the semi-bold font.
     */
    private void updateNoInternetLayout() {
        txtNoInternetTitle.setText(R.string.no_internet_text);
        txtNoInternetDescription.setText(R.string.need_internet_to_see_all);
        txtNoInternetOr.setText(R.string.or);
        txtNoInternetSeeDownloads.setText(R.string.see_downloads_text);

        txtNoInternetTitle.invalidate();
        txtNoInternetDescription.invalidate();
        txtNoInternetOr.invalidate();
        txtNoInternetSeeDownloads.invalidate();

        btnSeeDownloads.setText(R.string.view_downloads);

        if (UIUtils.getLangString().equals("ka")) {
            btnSeeDownloads.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnSeeDownloads.setTypeface(UIUtils.fontSemiBold);
        }
    }

    /**
     * Orders items by these rules: a null sale percent comes before any set one; among set
     * percents, non-hot items come before hot items; and within each group the higher percent
     * comes first. Example: null, 10 not hot, 40 not hot, 25 hot sorts to null, 40, 10, 25.
     */
    public class DiscountComparator implements Comparator<GetLocationsAllListModel> {

        @Override
        public int compare(GetLocationsAllListModel model1, GetLocationsAllListModel model2) {

            if (model2.getSalePercent() == null && model1.getSalePercent() == null) return 0;

            if (model1.getSalePercent() == null) return -1;
            if (model2.getSalePercent() == null) return 1;

            if ((model2.getHotSale() && model1.getHotSale()) || (!model2.getHotSale() && !model1.getHotSale())) {
                // Negating the comparison gives a descending order: 40 against 10 gives -1, so 40
                // comes first.
                return -model1.getSalePercent().compareTo(model2.getSalePercent());
            } else if (model1.getHotSale()) {
                return 1;
            }

            return -1;
        }
    }

    /**
     * With true, clears the grid and lays out the first five categories, three per row, in rows
     * tagged "linear-0", "linear-1" and so on, then adds a "more" tile when there are more than
     * five. With false, replaces that "more" tile with the remaining categories. The false path
     * depends on row "linear-1" and its "more" tile already existing, and it is only reached by
     * clicking that tile.
     */
    private void fillCategories(boolean isViewMore) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Three tiles share the screen width after subtracting 48dp: three 12dp left margins plus
        // 12dp at the right edge. Height is width × 80/110. Example: if the width is 1080px and
        // dpToPx(48) is 144, each tile is 312px wide and 226px tall.
        int itemWidth = (int) ((UIUtils.getDisplayWidth(getActivity()) - UIUtils.dpToPx(48)) / 3f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, (int) (itemWidth * 80 / 110f));
        layoutParams.setMargins(UIUtils.dpToPx(12), UIUtils.dpToPx(12), 0, 0);

        // Leaves out the card sale points category; all indexing below uses this filtered list.
        List<CategoryResponseListModel> categoriesList = new ArrayList<>();
        for (int i = 0; i < LocationsManager.getInstance().getCategories().size(); i++) {
            if (LocationsManager.getInstance().getCategories().get(i).getId() != GuideMapFragment.CARD_SALE_POINTS_CATEGORY_ID) {
                categoriesList.add(LocationsManager.getInstance().getCategories().get(i));
            }
        }

        int categoryQuantity = 5;
        // Only the true path reads this value, so it always lays out at most five tiles; the false
        // path loops up to categoriesList.size() instead.
        if (!isViewMore) categoryQuantity = LocationsManager.getInstance().getCategories().size();

        View categoryItemLayout;
        if (isViewMore) {

            categoriesLayout.removeAllViews();

            LinearLayout currentLinearLayout = null;

            // fill first N category items
            for (int i = 0; i < categoryQuantity; i++) {
                // With fewer than five categories, the method returns once they are placed, which
                // also skips the "more" tile.
                if (categoriesList.size() == i) return;

                // Every third tile opens a new row: tiles 0 to 2 go in "linear-0" and tiles 3 to 4
                // in "linear-1".
                if (i % 3 == 0) {
                    currentLinearLayout = new LinearLayout(getActivity());
                    currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    currentLinearLayout.setTag("linear" + "-" + (i / 3));
                    categoriesLayout.addView(currentLinearLayout);
                }

                categoryItemLayout = layoutInflater.inflate(R.layout.layout_explore_item_2, categoriesLayout, false);

                ((TextView) categoryItemLayout.findViewById(R.id.text_categoty_title)).setText(categoriesList.get(i).getName());
                ImageLoader.getInstance().displayImage(categoriesList.get(i).getIconUrl(),
                        (ImageView) categoryItemLayout.findViewById(R.id.image_view_icon),
                        LMDApplication.getInstance().getOptionsForIcon());
                ImageLoader.getInstance().displayImage(categoriesList.get(i).getPosterUrl(),
                        (ImageView) categoryItemLayout.findViewById(R.id.image_view_poster),
                        displayImageOptions);

                categoryItemLayout.setTag(categoriesList.get(i));
                categoryItemLayout.setOnClickListener(categoriesOnClickListener);

                if (currentLinearLayout != null) {
                    currentLinearLayout.addView(categoryItemLayout, layoutParams);
                }
            }

            // show more button
            if (categoriesList.size() > 5) {
                categoryItemLayout = layoutInflater.inflate(R.layout.layout_explore_item_2, categoriesLayout, false);

                ((TextView) categoryItemLayout.findViewById(R.id.text_categoty_title)).setText(R.string.view_more);
                categoryItemLayout.findViewById(R.id.view).setBackgroundResource(R.drawable.drawable_category_more_gradient);
                ((ImageView) categoryItemLayout.findViewById(R.id.image_view_icon)).setImageResource(R.drawable.icon_more);
                ((ImageView) categoryItemLayout.findViewById(R.id.image_view_poster)).setImageResource(R.drawable.more_poster);

                // The String tag sends this tile's click to fillCategories(false) instead of
                // opening a category.
                categoryItemLayout.setTag("more");
                categoryItemLayout.setOnClickListener(categoriesOnClickListener);

                if (currentLinearLayout != null) {
                    currentLinearLayout.addView(categoryItemLayout, layoutParams);
                }
            }
        } else {
            // Row "linear-1" holds tiles 3 and 4 plus the "more" tile. Tile 5 takes the place of
            // the "more" tile, and from 6 onward the rows continue. With 8 categories, tiles 6 and
            // 7 form a new row "linear-2".
            LinearLayout secondLine = (LinearLayout) categoriesLayout.findViewWithTag("linear" + "-" + 1);
            View moreView = secondLine.findViewWithTag("more");
            secondLine.removeView(moreView);

            secondLine.addView(createCategoryView(5, categoriesList), layoutParams);

            for (int i = 6; i < categoriesList.size(); i++) {

                if (categoriesList.size() == i) break;

                if (i % 3 == 0) {
                    LinearLayout currentLinearLayout = new LinearLayout(getActivity());
                    currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    currentLinearLayout.setTag("linear" + "-" + (i / 3));
                    categoriesLayout.addView(currentLinearLayout);
                }

                // Finds the row by its tag, whether it was just created above or created earlier.
                LinearLayout currentLayout = (LinearLayout) categoriesLayout.findViewWithTag("linear" + "-" + (i / 3));

                currentLayout.addView(createCategoryView(i, categoriesList), layoutParams);

            }
        }
    }

    /**
     * Builds one tile the same way the first five are built: title, icon, rounded poster and the
     * category as its tag, which categoriesOnClickListener reads.
     */
    private View createCategoryView(int position, List<CategoryResponseListModel> categories) {
        View categoryItemLayout = layoutInflater.inflate(R.layout.layout_explore_item_2, categoriesLayout, false);

        ((TextView) categoryItemLayout.findViewById(R.id.text_categoty_title)).setText(categories.get(position).getName());
        ImageLoader.getInstance().displayImage(categories.get(position).getIconUrl(),
                (ImageView) categoryItemLayout.findViewById(R.id.image_view_icon),
                LMDApplication.getInstance().getOptionsForIcon());
        ImageLoader.getInstance().displayImage(categories.get(position).getPosterUrl(),
                (ImageView) categoryItemLayout.findViewById(R.id.image_view_poster),
                displayImageOptions);

        categoryItemLayout.setTag(categories.get(position));
        categoryItemLayout.setOnClickListener(categoriesOnClickListener);

        return categoryItemLayout;
    }

    /**
     * Receives MainActivity's data events. While IS_DOWNLOAD_VIEW is set, the no-internet panel is
     * hidden on every event, whatever the event is.
     */
    @Override
    public void update(Observable observable, Object data) {

        if(Constants.ConstValues.IS_DOWNLOAD_VIEW)
            rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);

        if (data instanceof ObserverTypeEnum) {

            if (data.equals(ObserverTypeEnum.GOT_CATEGORIES) ||
                    data.equals(ObserverTypeEnum.GOT_LOCATIONS) ||
                    data.equals(ObserverTypeEnum.GOT_DATA) ||
                    data.equals(ObserverTypeEnum.GOT_CATEGORIES_2)) {

                // Only GOT_CATEGORIES rebuilds the grid, and the rebuild collapses it back to five
                // tiles.
                if (data.equals(ObserverTypeEnum.GOT_CATEGORIES)) {
                    fillCategories(true);
                }

                List<GetLocationsAllListModel> locations = LocationsManager.getInstance().getLocationsByRegions(Utils.getValue(REGION_ID, 1));

                // sort locations by sale percent
                Collections.sort(locations, new DiscountComparator());

                // Hot sale items are always kept. Each is inserted after the hot items already
                // placed that have a higher non-null percent. Other items are kept only when their
                // percent is above 0 and no kept item has the same name. After the sort, the
                // result is hot items by descending percent followed by the rest. Example: not hot
                // 40 and 10, hot 30 and 20 gives hot 30, hot 20, 40, 10.
                List<GetLocationsAllListModel> locationsToPass = new ArrayList<>();
                for (int i = 0; i < locations.size(); i++) {
                    if (locations.get(i).getHotSale()) {
                        int index = 0;
                        while (index < locationsToPass.size() &&
                                locations.get(i).getSalePercent() != null &&
                                locationsToPass.get(index).getSalePercent() != null &&
                                locationsToPass.get(index).getSalePercent() > locations.get(i).getSalePercent() &&
                                locationsToPass.get(index).getHotSale()) {
                            index++;

                            if (index == locationsToPass.size()) {
                                break;
                            }
                        }

                        locationsToPass.add(index, locations.get(i));
                    } else if (locations.get(i).getSalePercent() != null && locations.get(i).getSalePercent() > 0) {

                        // find if we have to add this model
                        int j = 0;
                        while (j < locationsToPass.size() && !locationsToPass.get(j).getLocationName().equals(locations.get(i).getLocationName())) {
                            j++;
                        }
                        if (j >= locationsToPass.size()) {
                            locationsToPass.add(locations.get(i));
                        }
                    }
                }

                // A user who is not logged in gets the card info item, marked by region id -1, at
                // the front of the list.
                if (!Utils.getValue(USER_LOG_IN_STRIING, false)) {
                    GetLocationsAllListModel cardInfoItem = new GetLocationsAllListModel();
                    cardInfoItem.setRegionId(-1);
                    locationsToPass.add(0, cardInfoItem);
                }

                // At most 20 items are shown, counting the card info item.
                if (locationsToPass.size() > 20) {
                    hotSalesRecyclerAdapter.refresh(locationsToPass.subList(0, 20));
                } else {
                    hotSalesRecyclerAdapter.refresh(locationsToPass);
                }

                // Re-highlights the region button, since these events can follow a region change.
                initHotDestination();
            }

            // Re-reads the fixed labels in the new language; category tile titles are only
            // refreshed when the next GOT_CATEGORIES event rebuilds the grid.
            if (data.equals(ObserverTypeEnum.LANGUAGE_CHANGED)) {
                updateNoInternetLayout();

                hotDestLabelTextView.setText(R.string.text_hot_destination);
                chooseRegionTextView.setText(R.string.choose_region);
                saveMoneyLabelTextView.setText(R.string.text_save_money);
                tbilisiTextView.setText(R.string.text_tbilisi);
                adjaraTextView.setText(R.string.text_adjara);
                kakhetiTextView.setText(R.string.text_kakheti);
                samtskheTextView.setText(R.string.text_samtskhe);
                mtskhetaTextView.setText(R.string.text_mtskheta);
                searchEditText.setHint(R.string.search);
            }
        }
    }

    /**
     * Picks the screen from the tapped category. A category with no children goes to
     * LocationsActivity, or to ToursListActivity if it is a tour category. A category with
     * children goes to ChildCategoriesActivity. Each screen gets the category id, its name, the
     * download id and the region name.
     */
    private View.OnClickListener categoriesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object categoryModelObject = v.getTag();
            if (categoryModelObject instanceof CategoryResponseListModel) {
                CategoryResponseListModel categoryResponseListModel = (CategoryResponseListModel) categoryModelObject;

                Intent intent;
                if((categoryResponseListModel.getChildCategories() == null || categoryResponseListModel.getChildCategories().size() == 0) &&
                        !categoryResponseListModel.getIsTourCategory()){
                    intent = new Intent(getActivity(), LocationsActivity.class);
                }
                else if((categoryResponseListModel.getChildCategories() == null || categoryResponseListModel.getChildCategories().size() == 0)){
                    intent = new Intent(getActivity(), ToursListActivity.class);
                }
                else {
                    intent = new Intent(getActivity(), ChildCategoriesActivity.class);
                }
                intent.putExtra("CatId", categoryResponseListModel.getId());
                intent.putExtra(CATEGORY_NAME, categoryResponseListModel.getName());

                intent.putExtra(DOWNLOAD_ID, ((MainActivity) getActivity()).getDownloadId());
                intent.putExtra(REGION_NAME, ((MainActivity) getActivity()).getRegionName());

                // Uses the same request code as opening a place, so the activity handles both
                // results the same way.
                getActivity().startActivityForResult(intent, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
            } else if (categoryModelObject instanceof String) {
                // "more" has been clicked
                fillCategories(false);
            }
        }
    };

    /**
     * Keeps the head of the discount list in line with HAVE_CARD: when it is true, a leading card
     * info item (region id -1) is removed; when it is false, one is inserted at position 0 if not
     * already there. When the adapter returns null for position 0, nothing changes.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (hotSalesRecyclerAdapter.getItem(0) == null) return;

            if (HAVE_CARD) {
                if (hotSalesRecyclerAdapter.getItem(0).getRegionId() == -1) {
                    hotSalesRecyclerAdapter.removeItem(0);
                }
            } else {
                if (hotSalesRecyclerAdapter.getItem(0).getRegionId() != -1) {
                    GetLocationsAllListModel cardInfoItem = new GetLocationsAllListModel();
                    cardInfoItem.setRegionId(-1);
                    hotSalesRecyclerAdapter.addItem(0, cardInfoItem);
                }
            }
        }
    };
}
