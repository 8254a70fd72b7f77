package ge.lemondo.guideu.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.fragments.CardFragment;
import ge.lemondo.guideu.ui.navigation.explore.ExploreFragment;
import ge.lemondo.guideu.ui.navigation.map.GuideMapFragment;
import ge.lemondo.guideu.ui.observer.MyFragmentObservable;

/**
 * Three fixed pages. Each fragment built here is registered with mObservers, so updateFragments
 * can reach it.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private MyFragmentObservable mObservers = new MyFragmentObservable();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 match getCount; any other position returns null.
        switch (position) {
            case 0:
                ExploreFragment exploreFragment = new ExploreFragment();
                mObservers.addObserver(exploreFragment);
                return exploreFragment;
            case 1:
                CardFragment cardFragment = new CardFragment();
                mObservers.addObserver(cardFragment);
                return cardFragment;
            case 2:
                GuideMapFragment guideMapFragment = new GuideMapFragment();
                mObservers.addObserver(guideMapFragment);
                return guideMapFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem.
        return 3;
    }

    public void updateFragment(int position) {
        getItem(position);
    }

    /**
     * Passes the event to every fragment registered so far in getItem.
     */
    public void updateFragments(ObserverTypeEnum observerType) {
        mObservers.dataChanged(observerType);
    }
}
