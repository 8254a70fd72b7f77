/*
 * Lets the user choose the current place from a grid of regions loaded from the location API in
 * the app language. getData refills the list shared with the grid adapter; a tap goes to
 * selectRegion, which either stores the region directly or first opens a list of the region and
 * its cities. regionNames and cityNames turn translations into ordered maps keyed by language id,
 * shownName picks the label to display, and storePlace writes the id, the city flag and the three
 * language names to preferences before finishing with RESULT_OK. Leaving with back sets no result,
 * so the caller gets RESULT_CANCELED.
 */
package ge.lemondo.guideu.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import io.swagger.client.model.CityRegionModel;
import io.swagger.client.model.CityRegionTransModel;
import io.swagger.client.model.RegionListModel;
import io.swagger.client.model.RegionTransModel;
import io.swagger.client.model.RegionsResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.IS_CITY;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_ID;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_EN;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_KA;
import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_NAME_RU;

/**
 * Grid of all regions. Choosing one, or one of its cities, stores it as the current place (id and
 * its name in every language) and returns RESULT_OK, after which the caller applies it.
 */
public class RegionActivity extends BaseActivity {

    private GridView gridRegions;
    private ProgressBar progressBar;
    private CustomTextView txtMessage;
    private RegionsGridViewAdapter adapter;
    /**
     * Final because the adapter holds this same instance; reassigning the field would leave the
     * grid showing the old list.
     */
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

        // The language string sent to the API sets which language the server uses for the regions.
        LMDApplication.getInstance().locationApi.v1LocationRegionsGet(UIUtils.getLangString(), new Response.Listener<RegionsResponse>() {
            @Override
            public void onResponse(RegionsResponse response) {
                progressBar.setVisibility(View.GONE);
                // The old list is cleared only on success; on error it is kept and the message
                // sits on top of it.
                regions.clear();
                if (response != null && response.getRegions() != null) {
                    for (RegionListModel region : response.getRegions()) {
                        // The adapter reads every region's translations.
                        if (region.getRegionId() != null && region.getTranslations() != null) {
                            regions.add(region);
                        }
                    }
                }
                // Needed because the list was changed in place, behind the adapter.
                adapter.notifyDataSetChanged();

                // "No regions" covers a null response, a null list, and a list whose entries all
                // lack an id or translations.
                if (regions.isEmpty()) {
                    txtMessage.setVisibility(View.VISIBLE);
                    txtMessage.setText(R.string.region_no_regions);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress bar is hidden here as well, so a failed load does not spin forever.
                progressBar.setVisibility(View.GONE);
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(R.string.server_error);
            }
        });
    }

    /**
     * A region without cities is stored at once. For one with cities a list asks for the whole
     * region or one of its cities, each named in the app language.
     */
    private void selectRegion(final RegionListModel region) {
        // The grid only holds regions with an id, but this guard also covers a null item from the
        // adapter.
        if (region == null || region.getRegionId() == null) {
            return;
        }

        final Map<Integer, String> regionNames = regionNames(region);
        final List<CityRegionModel> cities = region.getCities();
        // A null or empty city list skips the dialog, and the whole region is stored with isCity
        // false.
        if (cities == null || cities.isEmpty()) {
            storePlace(region.getRegionId(), false, regionNames);
            return;
        }

        // Index 0 is the whole region, so city i sits at i + 1. For example, two cities give three
        // items.
        String[] items = new String[cities.size() + 1];
        items[0] = getString(R.string.region_whole);
        for (int i = 0; i < cities.size(); i++) {
            items[i + 1] = shownName(cityNames(cities.get(i)));
        }

        new AlertDialog.Builder(this).setTitle(shownName(regionNames)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click index follows the same layout as items: 0 is the region, and
                        // which - 1 is the city index.
                        if (which == 0) {
                            storePlace(region.getRegionId(), false, regionNames);
                        } else {
                            // With cities [A, B], which 2 picks B (index 1), stored with its own
                            // id and isCity true.
                            CityRegionModel city = cities.get(which - 1);
                            storePlace(city.getId(), true, cityNames(city));
                        }
                    }
                }).show();
    }

    /** The region's names by language id, in the order of its translations. */
    private static Map<Integer, String> regionNames(RegionListModel region) {
        // A LinkedHashMap keeps the translations in order, so "the first name" in shownName and
        // storePlace is the first usable translation.
        Map<Integer, String> names = new LinkedHashMap<>();
        if (region.getTranslations() != null) {
            for (RegionTransModel translation : region.getTranslations()) {
                if (translation.getLanguageId() != null && translation.getRegionName() != null) {
                    // Translations missing either field are skipped. If a language id repeats, the
                    // later name wins but the key keeps its first position.
                    names.put(translation.getLanguageId(), translation.getRegionName());
                }
            }
        }
        return names;
    }

    private static Map<Integer, String> cityNames(CityRegionModel city) {
        Map<Integer, String> names = new LinkedHashMap<>();
        if (city.getTranslations() != null) {
            for (CityRegionTransModel translation : city.getTranslations()) {
                if (translation.getLanguageId() != null && translation.getName() != null) {
                    names.put(translation.getLanguageId(), translation.getName());
                }
            }
        }
        return names;
    }

    /** The name in the app language, else the first one. */
    private static String shownName(Map<Integer, String> names) {
        // UIUtils.getLangId() gives the same 0/1/2 ids that storePlace switches on.
        String name = names.get(UIUtils.getLangId());
        if (name == null && !names.isEmpty()) {
            // Falls back to the first translation in insertion order; an empty map returns null.
            name = names.values().iterator().next();
        }
        return name;
    }

    /**
     * Stores the place the way the region chips of the explore tab do: its id (a city's id with
     * IS_CITY set) and its name in every language. Language ids are those of UIUtils.getLangId():
     * 0 English, 1 Georgian, 2 Russian. Every name starts as the first one, so a missing language
     * never keeps an earlier place's name.
     */
    private void storePlace(int id, boolean isCity, Map<Integer, String> names) {
        // Each language key is first set to the first name. For example, names {1: "Tbilisi"}
        // store "Tbilisi" as the English, Georgian and Russian name alike.
        if (!names.isEmpty()) {
            String firstName = names.values().iterator().next();
            Utils.savePreference(REGION_NAME_EN, firstName);
            Utils.savePreference(REGION_NAME_KA, firstName);
            Utils.savePreference(REGION_NAME_RU, firstName);
        }
        // Real translations then overwrite the placeholders for ids 0 to 2; any other id is
        // ignored here, although it may still have served as the first name.
        for (Map.Entry<Integer, String> name : names.entrySet()) {
            switch (name.getKey()) {
                case 0:
                    Utils.savePreference(REGION_NAME_EN, name.getValue());
                    break;
                case 1:
                    Utils.savePreference(REGION_NAME_KA, name.getValue());
                    break;
                case 2:
                    Utils.savePreference(REGION_NAME_RU, name.getValue());
                    break;
                default:
                    break;
            }
        }

        // The id and the city flag are saved after the names, as a pair describing one place.
        Utils.savePreference(REGION_ID, id);
        Utils.savePreference(IS_CITY, isCity);

        // setResult comes before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
        // Uses the same slide-out transition as the back path.
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives RESULT_CANCELED and keeps the
        // stored place unchanged.
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }
}
