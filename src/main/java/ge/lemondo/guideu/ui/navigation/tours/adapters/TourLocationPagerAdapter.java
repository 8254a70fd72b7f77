/*
 * Supplies one TourLocationFragment per location of the current tour to the location pager. It
 * also records which fragments are currently alive so the activity can reach them by position.
 */
package ge.lemondo.guideu.ui.navigation.tours.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.navigation.tours.fragments.TourLocationFragment;

public class TourLocationPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments currently instantiated, keyed by page position; filled in instantiateItem and
     * cleared in destroyItem.
     */
    SparseArray<TourLocationFragment> registeredFragments = new SparseArray<TourLocationFragment>();


    private long downloadId;

    public TourLocationPagerAdapter(FragmentManager fragmentManager, long downloadId) {
        super(fragmentManager);
        this.downloadId = downloadId;
    }


    //    following two methods are overriden and implemented as new to keep track of fragment that is currenty on viewpager
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TourLocationFragment fragment = (TourLocationFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null when the page at that position is not instantiated, for example a page two away
     * from the visible one while the offscreen limit is one.
     */
    public TourLocationFragment getFragment(int position) {
        return registeredFragments.get(position);
    }


    @Override
    public Fragment getItem(int i) {

        //returning new instances of frgament created out of tour locations
        TourLocationFragment fragment = TourLocationFragment.newInstance(i);
        // Each fragment gets its own position and the download id given to this adapter.
        Bundle args = new Bundle();
        args.putInt("position", i);
        args.putLong(Constants.ConstStrings.DOWNLOAD_ID, downloadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count is read from the shared current tour on every call, so it follows whatever
        // tour LocationsManager holds.
        return LocationsManager.getInstance().getCurrentTour().getLocations().size();
    }
}
