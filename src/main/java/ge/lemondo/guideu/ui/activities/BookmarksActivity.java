/*
 * Lists bookmarked locations in a RecyclerView and lets the user delete one or open its details.
 * The list source depends on the "isConnected" intent extra, which is read before initAll. When
 * connected, bookmark records from the database are resolved through LocationsManager; otherwise
 * stored bookmarked locations come straight from the database. The same list instance backs the
 * adapter, so reloads refill it in place and then notify the adapter. An empty list reveals a
 * placeholder layout with bookmark-specific text and icon.
 */
package ge.lemondo.guideu.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.models.Bookmark;
import ge.lemondo.guideu.ui.adapters.BookmarkRecyclerViewAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarksActivity extends BaseActivity implements RecyclerViewClickListener {

    /**
     * Shared with the adapter; getData clears and refills this instance rather than replacing it,
     * which keeps the adapter's reference valid.
     */
    private List<Bookmark> locations = new ArrayList<>();
    private BookmarkRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;

    private Location currentLocation;

    private boolean isConnected;

    private LinearLayout layoutNoData;
    private CustomTextView txtTitle;
    private CustomTextView txtDescripdion;
    private ImageView imgIcon;
    private int downloadId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        UIUtils.showActionBar(BookmarksActivity.this, getSupportActionBar(), getString(R.string.bookmarks), null, null, null, false);
        // Defaults to true when the extra is absent, so callers that pass nothing get the
        // connected path.
        isConnected = getIntent().getBooleanExtra("isConnected", true);
        LMDApplication.getInstance().trackScreenView("Bookmark");
        initAll();
    }

    @Override
    void initProperties() {

        // Must run after isConnected is read in onCreate, because that flag picks the data source.
        getData();

        currentLocation = UIUtils.getLocation(getApplicationContext());
        adapter = new BookmarkRecyclerViewAdapter(locations, this,this);
        recyclerView = (RecyclerView) findViewById(R.id.lv_bookmarks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        layoutNoData = (LinearLayout) findViewById(R.id.layout_no_data);
        txtTitle = (CustomTextView) findViewById(R.id.txt_no_data_title);
        txtDescripdion = (CustomTextView) findViewById(R.id.txt_no_data_desc);
        imgIcon = (ImageView) findViewById(R.id.img_no_data_icon);

        // The placeholder text is set up front; checkData only makes it visible when the list is
        // empty and never hides it again.
        fillNoDataView();
        checkData();
    }

    @Override
    void setListeners() {

    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The row's location id is taken from the adapter item before the switch, so the delete
        // and open branches use the same id.
        long locationId = adapter.getItem(position).getLocation().getLocationId().intValue();
        switch (v.getId()) {
            case R.id.btn_bookmark_delete: {
                // After deleting, the list is reloaded from the same source and the placeholder
                // checked before the adapter redraws.
                DBWorker.deleteBookmark(locationId);
                getData();
                checkData();
                adapter.notifyDataSetChanged();
                break;
            }
            default:{
                Intent intent = new Intent(this, LocationsDetailsActivity.class);
                // The id is passed as an int extra under "LocId", together with the item's
                // download id.
                intent.putExtra("LocId", (int) locationId);
                intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, adapter.getItem(position).getDownloadId());
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
            }
        }
    }

    /**
     * Returns RESULT_OK with the SEE_LOCATIONS extra set to true and closes the screen.
     */
    public void seeLocations(View view){
        Intent intent = new Intent();
        intent.putExtra(Constants.ConstStrings.SEE_LOCATIONS, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void getData(){
        if (isConnected){
            locations.clear();
            locations.addAll(LocationsManager.getInstance().getBookmarkedLocations(DBWorker.getBookmarks()));
        }else{
            locations.clear();
            locations.addAll(DBWorker.getBookMarkedLocations());
        }
    }

    public void checkData(){
        if (locations.size() == 0){
            layoutNoData.setVisibility(View.VISIBLE);
        }
    }

    private void fillNoDataView(){
        txtTitle.setText(R.string.no_bookmark_title);
        txtDescripdion.setText(R.string.no_bookmark_description);
        imgIcon.setImageResource(R.drawable.icon_bookmark);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }
}
