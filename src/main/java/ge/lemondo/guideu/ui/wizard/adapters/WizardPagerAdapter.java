/*
 * Supplies the four wizard fragments to the pager and keeps a reference to each in a four-slot
 * array, so the activity can reach a page's PageTransformerListener by position. A slot is filled
 * when getItem builds a fragment and again in instantiateItem, which also covers fragments the
 * base state adapter restores instead of building. Every wizard fragment must implement
 * PageTransformerListener, or the casts throw ClassCastException.
 */
package ge.lemondo.guideu.ui.wizard.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ge.lemondo.guideu.ui.wizard.fragments.PageTransformerListener;
import ge.lemondo.guideu.ui.wizard.fragments.Wizard1Fragment;
import ge.lemondo.guideu.ui.wizard.fragments.Wizard2Fragment;
import ge.lemondo.guideu.ui.wizard.fragments.Wizard3Fragment;
import ge.lemondo.guideu.ui.wizard.fragments.Wizard4Fragment;

public class WizardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Slot i holds the fragment last shown for position i (built by getItem or restored after a
     * restart), and is null until then.
     */
    private PageTransformerListener[] list = new PageTransformerListener[4];

    public WizardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position outside 0..3; getCount returning 4 keeps the pager from
        // asking for those positions.
        Fragment fragment = null;
        switch (position) {
            case 0: {
                fragment = Wizard1Fragment.newInstance();
                list[0] = (PageTransformerListener) fragment;
                break;
            }
            case 1: {
                fragment = Wizard2Fragment.newInstance();
                list[1] = (PageTransformerListener) fragment;
                break;
            }
            case 2: {
                fragment = Wizard3Fragment.newInstance();
                list[2] = (PageTransformerListener) fragment;
                break;
            }
            case 3: {
                fragment = Wizard4Fragment.newInstance();
                list[3] = (PageTransformerListener) fragment;
                break;
            }

        }

        return fragment;
    }


    @Override
    public int getCount() {
        return 4;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class either returns the fragment it already holds for this position or calls
        // getItem. Recording the result here is what fills the slot for fragments restored from
        // saved state.
        Object fragment = super.instantiateItem(container, position);
        list[position] = (PageTransformerListener) fragment;
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }


    /**
     * index must be 0 to 3. Returns null for a page that has not been shown yet.
     */
    public PageTransformerListener getTransformItem(int index) {
        return list[index];
    }


}
