/*
 * Shows the language list and, when the user taps a language other than the current one, saves its
 * code as the "locale" preference, applies it, refreshes the title and rows, then reloads data in
 * that language. Reloading is two chained requests: categories first, and only after they arrive,
 * all locations. A progress dialog covers the download, and the isDownloading flag lets onStart
 * show it again after onStop has closed it. The locations success path stores the results, sends a
 * local "LANGUAGE_CHANGED_ACTION" broadcast and sets RESULT_OK.
 */
package ge.lemondo.guideu.ui.navigation.language;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.CategoriesResponse;
import io.swagger.client.model.GetLocationsAllResponse;

public class LanguagesActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    LanguagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);
        setTitle(R.string.select_language);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_languages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguagesAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the language code that LanguagesAdapter.onBindViewHolder put on the
                // row, so tapping the current language does nothing.
                String tag = (String) view.getTag();
                if(!UIUtils.getLangString().equals(tag)){
                    // RESULT_OK is set here, before any download, so the caller gets it even if
                    // both requests fail later.
                    LanguagesActivity.this.setResult(RESULT_OK);
                    Utils.savePreference("locale", tag);
                    UIUtils.setLocale(LanguagesActivity.this);
                    LanguagesActivity.this.setTitle(R.string.select_language);
                    // The names array is not reloaded; rebinding moves the check mark and colour
                    // to the row whose code now matches the current language.
                    adapter.notifyDataSetChanged();
                    getData();
                }
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both fields are shared by the lifecycle methods and the network callbacks, which may run
     * after the dialog was dismissed in onStop.
     */
    ProgressDialog pd;
    boolean isDownloading;

    private void dismissDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A request still in flight when the activity returns gets a fresh dialog; the callbacks
        // later close it through dismissDialog.
        if (isDownloading) {
            pd = ProgressDialog.show(this, "", getString(R.string.downloading), true, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the dialog is closed here; isDownloading stays true, so onStart knows to show it
        // again.
        dismissDialog();
    }

    public void getData() {
        // Indeterminate and not cancelable (the last two arguments), so the user cannot dismiss it
        // while data loads.
        pd = ProgressDialog.show(this, "", getString(R.string.downloading), true, false);
        isDownloading = true;
        // UIUtils.getLangString is read after the click applied the new locale, so the request
        // asks for the newly chosen language.
        LMDApplication.getInstance().locationApi.v1LocationCategoriesGet(UIUtils.getLangString(), new Response.Listener<CategoriesResponse>() {

            @Override
            public void onResponse(final CategoriesResponse response) {
                UIUtils.hideProgressBar();
                LocationsManager.getInstance().setCategories(response.getCategories());
                // Set just before the second request; its success and error handlers both reset it
                // to false.
                LocationsManager.getInstance().setLocationsUpdating(true);
                LMDApplication.getInstance().locationApi.v1LocationLocationsAllGet(UIUtils.getLangString(), new Response.Listener<GetLocationsAllResponse>() {
                    @Override
                    public void onResponse(final GetLocationsAllResponse response) {
                        // Any answer ends the download state and closes the dialog; only a
                        // non-null list replaces the stored locations.
                        isDownloading = false;
                        LanguagesActivity.this.dismissDialog();
                        // A null list leaves the previously stored locations in place.
                        if (response.getLocations() != null) {
                            LocationsManager.getInstance().setLocations(response.getLocations());
                        }

                        LocationsManager.getInstance().setLocationsUpdating(false);
                        LocalBroadcastManager.getInstance(LanguagesActivity.this).sendBroadcast(new Intent("LANGUAGE_CHANGED_ACTION"));
                        LanguagesActivity.this.setResult(RESULT_OK);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        isDownloading = false;
                        LanguagesActivity.this.dismissDialog();
                        LocationsManager.getInstance().setLocationsUpdating(false);
                        Toast.makeText(LanguagesActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The locations request was never started on this path, so the updating flag,
                // still unset, is not touched.
                isDownloading = false;
                LanguagesActivity.this.dismissDialog();
                Toast.makeText(LanguagesActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
