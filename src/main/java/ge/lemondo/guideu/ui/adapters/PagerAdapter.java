/*
 * Supplies a view pager with exactly three pages: getItem builds a new ExploreFragment,
 * CardFragment or GuideMapFragment for positions 0, 1 and 2. Each new fragment is added to the
 * shared observable before it is returned, and destroyItem removes it again before the superclass
 * tears the page down. updateFragments then fans an ObserverTypeEnum event out to whatever pages
 * are alive at that moment, so a page recreated later is a new instance that only sees events sent
 * after its creation.
 */
package ge.lemondo.guideu.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.fragments.CardFragment;
import ge.lemondo.guideu.ui.navigation.explore.ExploreFragment;
import ge.lemondo.guideu.ui.navigation.map.GuideMapFragment;
import ge.lemondo.guideu.ui.observer.MyFragmentObservable;

import java.util.Observer;

/**
 * Three fixed pages. Each fragment built here is registered with mObservers until its page is
 * destroyed, so updateFragments can reach it.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * One observable per adapter instance, so events never cross between two pagers.
     */
    private MyFragmentObservable mObservers = new MyFragmentObservable();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every call creates a fresh instance, so a page rebuilt after destruction is registered
        // anew rather than reused.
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
                // Unreachable while getCount returns 3, since the pager only asks for positions 0
                // to 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; a larger value would make getItem return null
        // for the extra pages.
        return 3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because every object getItem returns was registered as an Observer;
        // unregistering first stops a dying page from receiving further events.
        mObservers.deleteObserver((Observer) object);
        super.destroyItem(container, position, object);
    }

    /**
     * The position argument is unused; the whole adapter is notified.
     */
    public void updateFragment(int position) {
        notifyDataSetChanged();
    }

    /**
     * Passes the event to every fragment built in getItem whose page has not been destroyed.
     */
    public void updateFragments(ObserverTypeEnum observerType) {
        mObservers.dataChanged(observerType);
    }
}
