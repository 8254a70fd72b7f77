/*
 * Runs a four-page onboarding pager that ends by opening MainActivity. onCreate saves firstRun as
 * false and sets up the adapter. It also attaches a page-change listener that makes one of four
 * dots blue, shows or hides the skip label, and tells the selected page's fragment to play its
 * entrance animation. A page transformer passes scroll offsets to whichever fragment owns the
 * scrolled page view. The done button moves forward a page until the last one; from there, as with
 * skip, it opens MainActivity and finishes. A local broadcast receiver, live only between onStart
 * and onStop, reloads the two button labels after the first page changes the language.
 */
package ge.lemondo.guideu.ui.wizard;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.wizard.adapters.WizardPagerAdapter;
import ge.lemondo.guideu.ui.wizard.fragments.PageTransformerListener;

public class WizardActivity extends AppCompatActivity {

    ViewPager viewPager;
    WizardPagerAdapter pagerAdapter;
    TextView skipTextView;
    TextView doneTextView;


    ImageView dot1ImageView;
    ImageView dot2ImageView;
    ImageView dot3ImageView;
    ImageView dot4ImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        // Saved on every creation, before any page is shown, so the preference is false however
        // the wizard is left.
        Utils.savePreference("firstRun", false);
        skipTextView = (TextView) findViewById(R.id.text_skip);
        doneTextView = (TextView) findViewById(R.id.text_done);
        viewPager = (ViewPager) findViewById(R.id.pager_wizard);
        pagerAdapter = new WizardPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive. Pages farther away are destroyed by the state adapter
        // and built again when scrolled back to, and the adapter records them again at that point.
        viewPager.setOffscreenPageLimit(1);
        dot1ImageView = (ImageView) findViewById(R.id.iv_1);
        dot2ImageView = (ImageView) findViewById(R.id.iv_2);
        dot3ImageView = (ImageView) findViewById(R.id.iv_3);
        dot4ImageView = (ImageView) findViewById(R.id.iv_4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 3 hide skip, and 1 and 2 show it. Every case makes exactly one
                // dot blue and puts the next label on the done button. Any position outside 0..3
                // changes nothing here.
                switch (position) {
                    case 0: {
                        dot1ImageView.setImageResource(R.drawable.blue_circle);
                        dot2ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot3ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot4ImageView.setImageResource(R.drawable.grey_2_circle);
                        skipTextView.setVisibility(View.GONE);
                        doneTextView.setText(R.string.text_next);
                        break;
                    }
                    case 1: {
                        dot2ImageView.setImageResource(R.drawable.blue_circle);
                        dot1ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot3ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot4ImageView.setImageResource(R.drawable.grey_2_circle);
                        skipTextView.setVisibility(View.VISIBLE);
                        doneTextView.setText(R.string.text_next);
                        break;
                    }
                    case 2: {
                        dot3ImageView.setImageResource(R.drawable.blue_circle);
                        dot2ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot1ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot4ImageView.setImageResource(R.drawable.grey_2_circle);
                        skipTextView.setVisibility(View.VISIBLE);
                        doneTextView.setText(R.string.text_next);
                        break;
                    }
                    case 3: {
                        dot4ImageView.setImageResource(R.drawable.blue_circle);
                        dot2ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot3ImageView.setImageResource(R.drawable.grey_2_circle);
                        dot1ImageView.setImageResource(R.drawable.grey_2_circle);
                        skipTextView.setVisibility(View.GONE);
                        doneTextView.setText(R.string.text_next);
                        break;
                    }
                }

                // Starts the selected page's entrance animation. The adapter records each page as the
                // pager adds it, including pages restored after a restart.
                pagerAdapter.getTransformItem(position).transformDone();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Parallax: each page's own views move with the page's scroll position (-1..1).
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scans all four slots because the transformer is given only the page View. The
                // slot whose fragment's root view is that View gets the call, and null slots for
                // pages not built yet are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PageTransformerListener item = pagerAdapter.getTransformItem(i);
                    if (item != null && ((Fragment) item).getView() == page) {
                        item.transform(page.getWidth(), position);
                    }
                }
            }
        });
        // Page 0 is already current on a new pager, so this selection does not fire
        // onPageSelected; neither the dot update nor page 0's transformDone runs from here.
        viewPager.setCurrentItem(0);

    }

    //  listen for "language changed" action
    BroadcastReceiver languageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reading the string resources again after the locale switch picks up the new
            // language. Done always gets the next label, the same text every page case sets.
            skipTextView.setText(R.string.skip);
            doneTextView.setText(R.string.text_next);

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // register Language Changed Receiver
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(languageBroadcastReceiver, new IntentFilter("LANGUAGE_CHANGED_ACTION"));

    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so broadcasts sent while the activity is stopped
        // are not received.
        super.onStop();

        // unregister Language Changed Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageBroadcastReceiver);

    }

    /**
     * Finishing after starting MainActivity takes the wizard off the back stack, so pressing back
     * in MainActivity does not come back here.
     */
    private void startMainActivity() {

        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    /**
     * Public, taking a View, the form Android uses for an onClick handler named in a layout. Pages
     * 0 to 2 scroll smoothly forward by one, so page 1 goes to 2; page 3 opens MainActivity.
     */
    public void onDoneClick(View view) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 3) {
            startMainActivity();
        } else if (currentItem < 3) {
            viewPager.setCurrentItem(currentItem + 1, true);
        }
    }

    /**
     * Leaves from whatever page is current, with no check of the position.
     */
    public void onSkipClick(View view) {
        startMainActivity();
    }
}
