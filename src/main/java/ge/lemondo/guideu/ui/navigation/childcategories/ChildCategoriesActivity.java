/*
 * Lists the child categories of the category whose id arrives in the "CatId" extra, looked up
 * through LocationsManager. Tapping a row opens either a locations list or a tours list and
 * forwards the category, region and download extras, then waits for a result. When a RESULT_OK
 * comes back under the location-details request code, this screen passes it on and closes. It also
 * fills in the texts of the no-internet layout and picks the button font by language.
 */
package ge.lemondo.guideu.ui.navigation.childcategories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.childcategories.adapters.ChildCategoriesListRecyclerViewAdapter;
import ge.lemondo.guideu.ui.navigation.tours.activities.ToursListActivity;

import io.swagger.client.model.CategoryResponseListModel;

public class ChildCategoriesActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private ChildCategoriesListRecyclerViewAdapter adapter;
    private Button btnSeeDownloads;
    private CustomTextView txtNoInternetSeeDownloads, txtNoInternetOr, txtNoInternetTitle, txtNoInternetDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_categories);
        // This must run after setContentView; before that, findViewById finds none of the
        // no-internet views.
        initNoInternetLayout();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        // A missing extra gives id 0.
        int catId = getIntent().getIntExtra("CatId", 0);
        CategoryResponseListModel parentCategory = LocationsManager.getInstance().getCategoryById(catId);
        // The title is built as "region, category" from the two name extras the caller passed in.
        setTitle(getIntent().getStringExtra(Constants.ConstStrings.REGION_NAME) + ", " + getIntent().getStringExtra(Constants.ConstStrings.CATEGORY_NAME));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The list is built only when the manager holds any categories; otherwise the screen
        // closes at once without showing anything.
        if (LocationsManager.getInstance().getCategories().size() > 0) {
            adapter = new ChildCategoriesListRecyclerViewAdapter(parentCategory.getChildCategories(), this);
            recyclerView.setAdapter(adapter);
        }else{
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a discount tap's RESULT_OK on up the chain, as LocationsActivity does.
        if (requestCode == Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initNoInternetLayout(){
        txtNoInternetTitle = (CustomTextView) findViewById(R.id.txt_no_internet_title);
        txtNoInternetDescription = (CustomTextView) findViewById(R.id.txt_no_internet_desc);
        txtNoInternetOr = (CustomTextView) findViewById(R.id.txt_or);
        txtNoInternetSeeDownloads = (CustomTextView) findViewById(R.id.txt_no_internet_see_downloads);
        btnSeeDownloads = (Button) findViewById(R.id.btn_no_internet_show_downloads);
        updateNoInternetLayout();
    }

    /**
     * Sets the localized strings and invalidates each text view so it redraws. For the "ka"
     * language the button gets the bold Georgian font, and every other language gets the semi-bold
     * one.
     */
    private void updateNoInternetLayout(){
        txtNoInternetTitle.setText(R.string.no_internet_text);
        txtNoInternetDescription.setText(R.string.need_internet_to_see_all);
        txtNoInternetOr.setText(R.string.or);
        txtNoInternetSeeDownloads.setText(R.string.see_downloads_text);
        txtNoInternetTitle.invalidate();
        txtNoInternetDescription.invalidate();
        txtNoInternetOr.invalidate();
        txtNoInternetSeeDownloads.invalidate();
        btnSeeDownloads.setText(R.string.view_downloads);

        if(UIUtils.getLangString().equals("ka")){
            btnSeeDownloads.setTypeface(UIUtils.fontBoldGeorgian);
        }else{
            btnSeeDownloads.setTypeface(UIUtils.fontSemiBold);
        }
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        Intent i;

        // Categories not marked as tour categories open the locations list; tour categories open
        // the tours list.
        if (!adapter.getItem(position).getIsTourCategory()) {
            i = new Intent(this, LocationsActivity.class);
        }else{
            i = new Intent(this, ToursListActivity.class);
        }

        i.putExtra("CatId", adapter.getItem(position).getId());
        i.putExtra(Constants.ConstStrings.CATEGORY_NAME, adapter.getItem(position).getName());
        // The download id and region name are taken from this screen's own intent and forwarded
        // unchanged; a missing download id becomes 0.
        i.putExtra(Constants.ConstStrings.DOWNLOAD_ID, getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0));
        i.putExtra(Constants.ConstStrings.REGION_NAME, getIntent().getStringExtra(Constants.ConstStrings.REGION_NAME));
        // This request code matches the check in onActivityResult, so a RESULT_OK from the opened
        // screen also closes this one.
        startActivityForResult(i, Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE);
        // The new screen slides in from the right while this one stays still.
        overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
    }
}
