package ge.lemondo.guideu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.adapters.RegionsGridViewAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.RegionListModel;
import io.swagger.client.model.RegionTransModel;
import io.swagger.client.model.RegionsResponse;

import java.util.ArrayList;
import java.util.List;

import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.IS_CITY;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_ID;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_EN;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_KA;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_RU;

/**
 * Grid of all regions. Choosing one stores it as the current region (id and its name in every
 * language) and returns RESULT_OK, after which the caller applies it.
 */
public class RegionActivity extends BaseActivity {

    private GridView gridRegions;
    private ProgressBar progressBar;
    private CustomTextView txtMessage;
    private RegionsGridViewAdapter adapter;
    private final List<RegionListModel> regions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);

        UIUtils.showActionBar(RegionActivity.this, getSupportActionBar(), getString(R.string.choose_region), null, null, null, false);
        LMDApplication.getInstance().trackScreenView(Constants.ScreenNames.CHANGE_REGION_SCREEN);

        initAll();
        getData();
    }

    @Override
    void initProperties() {
        gridRegions = (GridView) findViewById(R.id.grid_regions);
        progressBar = (ProgressBar) findViewById(R.id.progress_regions);
        txtMessage = (CustomTextView) findViewById(R.id.txt_regions_message);

        // The adapter keeps this list, which is only ever refilled in place.
        adapter = new RegionsGridViewAdapter(this, R.layout.layout_region_item, regions);
        gridRegions.setAdapter(adapter);
        txtMessage.setVisibility(View.GONE);
    }

    @Override
    void setListeners() {
        gridRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRegion(adapter.getItem(position));
            }
        });
    }

    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        txtMessage.setVisibility(View.GONE);

        LMDApplication.getInstance().locationApi.v1LocationRegionsGet(UIUtils.getLangString(), new Response.Listener<RegionsResponse>() {
            @Override
            public void onResponse(RegionsResponse response) {
                progressBar.setVisibility(View.GONE);
                regions.clear();
                if (response != null && response.getRegions() != null) {
                    for (RegionListModel region : response.getRegions()) {
                        // The adapter reads every region's translations.
                        if (region.getRegionId() != null && region.getTranslations() != null) {
                            regions.add(region);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                if (regions.isEmpty()) {
                    txtMessage.setVisibility(View.VISIBLE);
                    txtMessage.setText(R.string.region_no_regions);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(R.string.server_error);
            }
        });
    }

    /**
     * Stores the region the way the region chips of the explore tab do. Translation language ids
     * are those of UIUtils.getLangId(): 0 English, 1 Georgian, 2 Russian. Every name starts as the
     * first translation, so a missing language never keeps an earlier region's name.
     */
    private void selectRegion(RegionListModel region) {
        if (region == null || region.getRegionId() == null) {
            return;
        }

        List<RegionTransModel> translations = region.getTranslations();
        if (translations != null && !translations.isEmpty()) {
            String firstName = translations.get(0).getRegionName();
            if (firstName != null) {
                Utils.savePreference(REGION_NAME_EN, firstName);
                Utils.savePreference(REGION_NAME_KA, firstName);
                Utils.savePreference(REGION_NAME_RU, firstName);
            }
            for (RegionTransModel translation : translations) {
                if (translation.getLanguageId() == null || translation.getRegionName() == null) {
                    continue;
                }
                switch (translation.getLanguageId()) {
                    case 0:
                        Utils.savePreference(REGION_NAME_EN, translation.getRegionName());
                        break;
                    case 1:
                        Utils.savePreference(REGION_NAME_KA, translation.getRegionName());
                        break;
                    case 2:
                        Utils.savePreference(REGION_NAME_RU, translation.getRegionName());
                        break;
                    default:
                        break;
                }
            }
        }

        Utils.savePreference(REGION_ID, region.getRegionId().intValue());
        Utils.savePreference(IS_CITY, false);

        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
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
}
