/*
 * Lists the tours of one category in one region. onCreate fetches the tours for the stored region
 * through the tour API and keeps only those whose category id equals the "CatId" intent extra. It
 * hands them to the adapter, or shows the error text when the request fails. Tapping a row opens
 * the map screen for hiking tours, or the details screen for the rest, with the category, region
 * and download extras passed along.
 */
package ge.lemondo.guideu.ui.navigation.tours.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.RecyclerViewClickListener;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.tours.adapters.ToursRecyclerViewAdapter;

import io.swagger.client.model.GetToursResponse;
import io.swagger.client.model.TourDetailsModel;

import java.util.ArrayList;
import java.util.List;

public class ToursListActivity extends AppCompatActivity {


    private ToursRecyclerViewAdapter adapter;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tours_list);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_tours_list);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        errorTextView = (TextView) findViewById(R.id.tv_error);

        // Falls back to 0 when the extra is missing; onResponse compares it against each tour's
        // category id.
        categoryId = getIntent().getIntExtra("CatId", 0);
        adapter = new ToursRecyclerViewAdapter(new RecyclerViewClickListener() {
            @Override
            public void recyclerViewListClicked(View v, int position) {

                // Hiking tours skip the details screen and go straight to the map, flagged with
                // is_hiking.
                if (adapter.getItem(position).getIsHikingTour()) {
                    Intent intent = new Intent(ToursListActivity.this, TourMapActivity.class);
                    intent.putExtra("tourId", adapter.getItem(position).getTourId());
                    intent.putExtra("is_hiking", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ToursListActivity.this, TourDetailsActivity.class);
                    intent.putExtra("tourId", adapter.getItem(position).getTourId());
                    // Extras from this activity's own intent are forwarded unchanged, so the
                    // details screen gets the same category, region and download values.
                    intent.putExtra("CatId", getIntent().getIntExtra("CatId", 0));
                    intent.putExtra(Constants.ConstStrings.CATEGORY_NAME, getIntent().getStringExtra(Constants.ConstStrings.CATEGORY_NAME));
                    intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, getIntent().getLongExtra(Constants.ConstStrings.DOWNLOAD_ID, 0));
                    intent.putExtra(Constants.ConstStrings.REGION_NAME, getIntent().getStringExtra(Constants.ConstStrings.REGION_NAME));
                    startActivity(intent);
                }


            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        // The title reads "region, category"; a missing extra appears as the text null.
        setTitle(getIntent().getStringExtra(Constants.ConstStrings.REGION_NAME) + ", " + getIntent().getStringExtra(Constants.ConstStrings.CATEGORY_NAME));

        // The IS_CITY flag decides which API parameter gets the stored region id: for a city the
        // second argument is null and the third holds the id, otherwise the reverse. For example,
        // isCity false with a stored id of 5 sends (5, null). The id defaults to 1 when nothing is
        // stored.
        boolean isCity = Utils.getValue(Constants.ConstStrings.IS_CITY, false);
        LMDApplication.getInstance().tourApi.v1TourToursGet(UIUtils.getLangString(), !isCity ? Utils.getValue(Constants.ConstStrings.REGION_ID, 1) : null
                , isCity ? Utils.getValue(Constants.ConstStrings.REGION_ID, 1) : null, new Response.Listener<GetToursResponse>() {
                    @Override
                    public void onResponse(GetToursResponse response) {
                        // The progress bar is hidden on both success and error.
                        progressBar.setVisibility(View.GONE);
                        List<TourDetailsModel> items = new ArrayList<>();
                        // Filters in memory: with categoryId 4, only tours reporting category 4
                        // reach the adapter, and the rest of the response is dropped.
                        for (int i = 0; i < response.getTours().size(); i++) {

                            if (response.getTours().get(i).getCategoryId() == categoryId) {
                                items.add(response.getTours().get(i));
                            }
                        }
                        adapter.refreshItems(items);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // Shows the Volley error message in place of the list.
                        errorTextView.setText(error.getLocalizedMessage());

                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
