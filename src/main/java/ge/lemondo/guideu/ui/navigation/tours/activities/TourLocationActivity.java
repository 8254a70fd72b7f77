/*
 * Shows the current tour's locations one per page, starting at the position passed in the intent.
 * The title, the 1-based position label, the bookmark icon and the previous/next links stay in
 * step with the selected page. The shared LocationsManager current tour supplies both the location
 * model here and the page count in the adapter, so it has to be set before this activity starts.
 * Each page change reloads model, rebuilds the options menu and calls setDirectionsVisibility,
 * which also pauses audio in the neighbouring pages.
 */
package ge.lemondo.guideu.ui.navigation.tours.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.ViewPagerWithoutSwipe;
import ge.lemondo.guideu.ui.navigation.tours.adapters.TourLocationPagerAdapter;

import io.swagger.client.model.LocationDetailsModel;

public class TourLocationActivity extends AppCompatActivity {

    private ViewPagerWithoutSwipe viewPager;
    private TourLocationPagerAdapter adapter;
    private TextView previousTextView;
    private TextView nextTextView;
    /**
     * Location shown on the current page; the menu code reads it to decide and toggle its bookmark
     * state.
     */
    LocationDetailsModel model;
    private TextView positionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_location);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        previousTextView = (TextView) findViewById(R.id.tv_pervious);
        nextTextView = (TextView) findViewById(R.id.tv_next);
        positionTextView = (TextView) findViewById(R.id.tv_position);

        viewPager = (ViewPagerWithoutSwipe) findViewById(R.id.view_pager_locations);
        // The download id from the intent (0 when absent) is handed to the adapter, which passes
        // it on to every page fragment.
        adapter = new TourLocationPagerAdapter(getFragmentManager(), getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0));
        int position = getIntent().getIntExtra("position", 0);

        // position indexes the current tour's location list; for example, an intent position of 2
        // selects the third location, and the label below shows "3".
        model = LocationsManager.getInstance().getCurrentTour().getLocations().get(position);

        positionTextView.setText((position + 1) + "");

        setTitle(model.getName());


        //setting viewpager settings, assigning adapter, listeners and etc..

        viewPager.setAdapter(adapter);
        // This selection happens before the change listener is added, so onPageSelected does not
        // fire for the starting page; the explicit setDirectionsVisibility call at the end of
        // onCreate covers that page.
        viewPager.setCurrentItem(position);
        // Keeps one page alive on each side, and those are the neighbours that
        // setDirectionsVisibility looks up to pause.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                model = LocationsManager.getInstance().getCurrentTour().getLocations().get(position);
                setTitle(model.getName());

                positionTextView.setText((position + 1) + "");

                // Makes onCreateOptionsMenu run again so the bookmark icon matches the newly
                // selected location.
                invalidateOptionsMenu();
                setDirectionsVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setDirectionsVisibility();
    }

    /**
     * Hides "previous" on the first page and "next" on the last; otherwise it shows them and
     * pauses audio in the adjacent fragment, so audio from a page just left stops. getFragment
     * returns null for pages that are not currently created, which is why each lookup is checked
     * first.
     */
    private void setDirectionsVisibility() {
        if (viewPager.getCurrentItem() == 0) {
            previousTextView.setVisibility(View.GONE);
        } else {
            if (adapter.getFragment(viewPager.getCurrentItem() - 1) != null)
                adapter.getFragment(viewPager.getCurrentItem() - 1).pauseAudio();
            previousTextView.setVisibility(View.VISIBLE);
        }

        if (viewPager.getCurrentItem() == (adapter.getCount() - 1)) {
            nextTextView.setVisibility(View.GONE);
        } else {
            if (adapter.getFragment(viewPager.getCurrentItem() + 1) != null)
                adapter.getFragment(viewPager.getCurrentItem() + 1).pauseAudio();
            nextTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tour_location_details, menu);
        // Only the first menu item is changed; its icon shows whether the current location is
        // stored as a bookmark.
        if (DBWorker.locationIsBookMarked(model.getLocationId()))
            menu.getItem(0).setIcon(R.drawable.icon_bookmarked);
        else
            menu.getItem(0).setIcon(R.drawable.icon_bookmark);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tour_location_detail_bookmark:
                // Toggles the stored bookmark for the current location, then rebuilds the menu so
                // the icon flips.
                if (DBWorker.locationIsBookMarked(model.getLocationId()))
                    DBWorker.deleteBookmark(model.getLocationId());
                else
                    DBWorker.saveBookMark(model.getLocationId());
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onNextClick(View view) {
        // The bounds check keeps the link from moving past the last page; setCurrentItem then
        // triggers onPageSelected, which updates the title, label and links.
        if (viewPager.getCurrentItem() < (adapter.getCount() - 1))
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void onPreviousClick(View view) {
        // The bounds check keeps the link from moving before the first page.
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void showGallery() {
        // Forwards to the fragment of the page currently shown.
        adapter.getFragment(viewPager.getCurrentItem()).showGallery();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Audio of the visible page is paused when the screen is left.
        adapter.getFragment(viewPager.getCurrentItem()).pauseAudio();
    }
}
