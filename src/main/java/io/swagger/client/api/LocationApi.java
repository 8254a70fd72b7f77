/*
 * Wraps five read-only GETs of the location catalogue: regions, categories, a short list of all
 * locations, a filtered download set and one location's details. None sends an access token; each
 * passes null where CardApi passes one. Every argument, lang first, goes into the single parameter
 * group that GETs take here. Each method returns at once and delivers the typed reply or the error
 * through the Volley listeners.
 */
package io.swagger.client.api;

import com.android.volley.Response;

import io.swagger.client.model.CategoriesResponse;
import io.swagger.client.model.DownloadLocationsResponse;
import io.swagger.client.model.GetLocationDetailsResponse;
import io.swagger.client.model.GetLocationsAllResponse;
import io.swagger.client.model.RegionsResponse;

import static io.swagger.client.ApiInvoker.params;

public class LocationApi extends BaseApi {

    public LocationApi() {
    }

    public void v1LocationRegionsGet(String lang, Response.Listener<RegionsResponse> listener,
                                     Response.ErrorListener errorListener) {
        invoker().get(getBasePath(), "/Location/Regions", null, params("lang", lang),
                RegionsResponse.class, listener, errorListener);
    }

    public void v1LocationCategoriesGet(String lang, Response.Listener<CategoriesResponse> listener,
                                        Response.ErrorListener errorListener) {
        invoker().get(getBasePath(), "/Location/Categories", null, params("lang", lang),
                CategoriesResponse.class, listener, errorListener);
    }

    public void v1LocationLocationsAllGet(String lang, Response.Listener<GetLocationsAllResponse> listener,
                                          Response.ErrorListener errorListener) {
        // Gives only the short form of each location; the gallery, working hours, audio URL and
        // contact data are available only from the details or download replies.
        invoker().get(getBasePath(), "/Location/LocationsAll", null, params("lang", lang),
                GetLocationsAllResponse.class, listener, errorListener);
    }

    public void v1LocationDownloadGet(String lang, Integer regionId, Integer cityId, Integer categoryId,
                                      Response.Listener<DownloadLocationsResponse> listener,
                                      Response.ErrorListener errorListener) {
        // Any of the three filters may be null; this method passes them to params unchanged, so
        // how a missing filter is sent is decided there.
        invoker().get(getBasePath(), "/Location/Download", null,
                params("lang", lang, "regionId", regionId, "cityId", cityId, "categoryId", categoryId),
                DownloadLocationsResponse.class, listener, errorListener);
    }

    public void v1LocationDetailsGet(String lang, Integer locationId,
                                     Response.Listener<GetLocationDetailsResponse> listener,
                                     Response.ErrorListener errorListener) {
        invoker().get(getBasePath(), "/Location/Details", null, params("lang", lang, "locationId", locationId),
                GetLocationDetailsResponse.class, listener, errorListener);
    }
}
