/*
 * Lists saved downloads from the database and lets the user delete one or open it. Opening a
 * download tied to a category (id above zero) starts LocationsActivity with its region, category
 * and download details. A download without a category is instead returned to the caller as a
 * RESULT_OK intent, and this screen closes. The list loaded in initProperties is the adapter's
 * backing list and is refilled in place after deletes. An empty list reveals the download-specific
 * placeholder.
 */
package ge.lemondo.guideu.ui.activities;

import android.content.Intent;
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
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.ui.adapters.DownloadsRecyclerViewAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import java.util.List;

public class DownloadsActivity extends BaseActivity implements RecyclerViewClickListener {

    /**
     * Set once from DBWorker.getDownloads and handed to the adapter; later reloads clear and
     * addAll into this same list so the adapter keeps seeing it.
     */
    private List<Downloads> listOfDownloads;
    private DownloadsRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;

    private LinearLayout layoutNoData;
    private CustomTextView txtTitle;
    private CustomTextView txtDescripdion;
    private ImageView imgIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        UIUtils.showActionBar(DownloadsActivity.this, getSupportActionBar(), getString(R.string.downloads), null, null, null, false);
        LMDApplication.getInstance().trackScreenView("Download");
        initAll();
    }

    @Override
    void initProperties() {

        listOfDownloads = DBWorker.getDownloads();
        adapter = new DownloadsRecyclerViewAdapter(listOfDownloads, this);
        recyclerView = (RecyclerView) findViewById(R.id.lv_downloads);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        layoutNoData = (LinearLayout) findViewById(R.id.layout_no_data);
        txtTitle = (CustomTextView) findViewById(R.id.txt_no_data_title);
        txtDescripdion = (CustomTextView) findViewById(R.id.txt_no_data_desc);
        imgIcon = (ImageView) findViewById(R.id.img_no_data_icon);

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
        if (v.getId() == R.id.btn_delete) {
            // The shared static IS_DOWNLOAD_VIEW flag is cleared before the record is removed by
            // its id.
            Constants.ConstValues.IS_DOWNLOAD_VIEW = false;
            DBWorker.deleteDownload(adapter.getItem(position).getId());
            listOfDownloads.clear();
            // The list is rebuilt from the database rather than by removing one row, so it matches
            // storage after the delete.
            listOfDownloads.addAll(DBWorker.getDownloads());
            adapter.notifyDataSetChanged();
            checkData();
        } else {
            // For example, an item with category id 3 starts LocationsActivity with CatId 3 and
            // isDownload true. An item with id 0 returns its region and download ids with
            // CATEGORY_ID 0 to the caller.
            if (adapter.getItem(position).getCategoryId() > 0) {
                Intent intent = new Intent(this, LocationsActivity.class);
                intent.putExtra(Constants.ConstStrings.REGION_NAME, adapter.getItem(position).getPlaceName());
                intent.putExtra(Constants.ConstStrings.REGION_ID, adapter.getItem(position).getRegionId());
                intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, adapter.getItem(position).getId());
                intent.putExtra("CatId", adapter.getItem(position).getCategoryId());
                intent.putExtra(Constants.ConstStrings.CATEGORY_NAME, adapter.getItem(position).getCategoryName());
                // Unlike the no-category branch, this screen stays open underneath the started
                // activity.
                intent.putExtra("isDownload", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra(Constants.ConstStrings.REGION_NAME, adapter.getItem(position).getPlaceName());
                intent.putExtra(Constants.ConstStrings.REGION_ID, adapter.getItem(position).getRegionId());
                intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, adapter.getItem(position).getId());
                intent.putExtra(Constants.ConstStrings.CATEGORY_ID, 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Signals the caller through SEE_LOCATIONS set to true in a RESULT_OK intent, then closes.
     */
    public void seeLocations(View view){
        Intent intent = new Intent();
        intent.putExtra(Constants.ConstStrings.SEE_LOCATIONS, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only ever shows the placeholder; a list that becomes non-empty again does not hide it.
     */
    public void checkData(){
        if (listOfDownloads.size() == 0){
            layoutNoData.setVisibility(View.VISIBLE);
        }
    }

    private void fillNoDataView(){
        txtTitle.setText(R.string.no_download_title);
        txtDescripdion.setText(R.string.no_download_description);
        imgIcon.setImageResource(R.drawable.icon_appbar_download);
    }
}
