/*
 * Shows the category list from the LocationsManager singleton in a RecyclerView, along with a
 * no-internet panel that offers the downloads screen. The hosting MainActivity drives it: onAttach
 * registers a connectivity receiver and adds the fragment as a data observer, and onDetach removes
 * both. update() refreshes the list or the panel texts when the activity reports new data or a
 * language change. Both update and the receiver read the shared static
 * Constants.ConstValues.IS_DOWNLOAD_VIEW flag, which keeps the panel hidden while the download
 * view is active. Tapping a row opens LocationsActivity with the category and the activity's
 * download id and region name.
 */
package ge.lemondo.guideu.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.activities.DownloadsActivity;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.adapters.ExploreListRecyclerViewAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.observer.MyFragmentObserver;

import java.util.Observable;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class ExploreFragment extends Fragment implements
        RecyclerViewClickListener, MyFragmentObserver {

    /**
     * view components
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Filled from LocationsManager in initProperties and refilled by update; its items supply the
     * extras put in recyclerViewListClicked.
     */
    private ExploreListRecyclerViewAdapter adapter;
    private Button btnSeeDownloads;
    /**
     * The panel views are cached so updateNoInternetLayout can set their texts again after a
     * language change without searching the view tree.
     */
    private CustomTextView txtNoInternetTitle;
    private CustomTextView txtNoInternetDescription;
    private CustomTextView txtNoInternetOr;
    private CustomTextView txtNoInternetSeeDownloads;


    /**
     * controllers and other helpers
     */
    private BroadcastReceiver networkStateReceiver;
    /**
     * Set in onAttach and queried by the receiver on each broadcast.
     */
    private ConnectivityManager cm;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public ExploreFragment() {
        // Required empty public constructor
    }


    @Override
    public void update(Observable observable, Object data) {
        Log.i("Observe", "Explore");

        // hide no internet layout in download view
        if (Constants.ConstValues.IS_DOWNLOAD_VIEW) {
            // While the download view flag is set, the panel is hidden on every notification,
            // whatever the data is, matching the receiver's early return in that state.
            rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);
        }

        // check which observer and update data
        if (data instanceof ObserverTypeEnum) {

            // The instanceof test also rules out null data, so a notification without an argument
            // only does the download-view step above. GOT_CATEGORIES and GOT_DATA both reload the
            // whole category list.
            if (data.equals(ObserverTypeEnum.GOT_CATEGORIES)
                    || data.equals(ObserverTypeEnum.GOT_DATA)) {
                adapter.refreshItems(LocationsManager.getInstance().getCategories());
            }

            if (data.equals(ObserverTypeEnum.LANGUAGE_CHANGED)) {
                // setText with resource ids looks the strings up again, so the panel picks up the
                // newly chosen language.
                updateNoInternetLayout();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);

        // Initialize properties
        initProperties();

        getData();

        // The panel starts hidden; the receiver shows it only when a broadcast reports no network.
        rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        cm = (ConnectivityManager) getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A one-element array lets the anonymous receiver store the latest NetworkInfo, because
        // locals captured by it must be effectively final.
        final NetworkInfo[] activeNetwork = new NetworkInfo[1];
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the fragment is attached and the download view is showing, broadcasts are
                // ignored, so the panel stays hidden.
                if (getActivity() != null && Constants.ConstValues.IS_DOWNLOAD_VIEW) {
                    return;
                }
                activeNetwork[0] = cm.getActiveNetworkInfo();
                // A network that is still connecting counts as connected; no active network (null)
                // counts as offline.
                boolean isConnected = activeNetwork[0] != null &&
                        activeNetwork[0].isConnectedOrConnecting();
                if (isConnected) {
                    rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);
                    // On reconnect, data is requested from MainActivity only if LocationsManager
                    // has none yet, so repeated connectivity changes do not reload it.
                    if (!LocationsManager.getInstance().haveData())
                        ((MainActivity) context).getData(false);
                } else rootView.findViewById(R.id.layout_no_internet).setVisibility(View.VISIBLE);
            }
        };
        // This action is broadcast on connectivity changes; because the receiver is registered at
        // runtime, it only hears them between onAttach and onDetach.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkStateReceiver, filter);

        ((MainActivity) context).addDataObservable(this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Any exception from unregistering, such as the receiver not being registered, is
            // swallowed, so the observer is still removed afterwards.
            getActivity().unregisterReceiver(networkStateReceiver);
        } catch (Exception ex) {
        }
        ((MainActivity) getActivity()).removeDataObservable(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The activity starts LocationsActivity, so the result for LOCATION_DETAILS_REQUEST_CODE
        // goes to the activity's onActivityResult, not to this fragment.
        Intent intent = new Intent(getActivity(), LocationsActivity.class);
        intent.putExtra("CatId", adapter.getItem(position).getId());
        intent.putExtra(Constants.ConstStrings.CATEGORY_NAME, adapter.getItem(position).getName());
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, ((MainActivity) getActivity()).getDownloadId());
        intent.putExtra(Constants.ConstStrings.REGION_NAME, ((MainActivity) getActivity()).getRegionName());
        getActivity().startActivityForResult(intent, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }

    /**
     * Opens DownloadsActivity with the same right-to-left slide used for a row tap.
     */
    public void openDownloads(View v) {
        Intent intent = new Intent(getActivity(), DownloadsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }

    private void initProperties() {
        // views
        recyclerView = (RecyclerView) rootView.findViewById(R.id.explore_list);

        // View setup
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // This fragment is passed as the adapter's click listener, so row taps come back to
        // recyclerViewListClicked.
        adapter = new ExploreListRecyclerViewAdapter(LocationsManager.getInstance().getCategories(), this);
        recyclerView.setAdapter(adapter);

        initNoInternetLayout();
    }

    /**
     * Caches the panel views and then fills their texts, so it must run after rootView is inflated
     * and before any call to updateNoInternetLayout.
     */
    private void initNoInternetLayout() {
        txtNoInternetTitle = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_title);
        txtNoInternetDescription = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_desc);
        txtNoInternetOr = (CustomTextView) rootView.findViewById(R.id.txt_or);
        txtNoInternetSeeDownloads = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_see_downloads);
        btnSeeDownloads = (Button) rootView.findViewById(R.id.btn_no_internet_show_downloads);

        // update
        updateNoInternetLayout();
    }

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
        // The button font follows the language: the bold Georgian face when the language code
        // equals GEORGIAN ("ka"), otherwise the semi-bold face.
        if (UIUtils.getLangString().equals(Constants.Language.GEORGIAN))
            btnSeeDownloads.setTypeface(UIUtils.fontBoldGeorgian);
        else
            btnSeeDownloads.setTypeface(UIUtils.fontSemiBold);
    }

    private void getData() {
    }
}
