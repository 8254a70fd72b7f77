/*
 * Wraps two tour GETs: a list filtered by region and city, and one tour's details by id. Like the
 * location calls, they send no access token and put lang and every filter into one parameter
 * group, with replies delivered to the Volley listeners.
 */
package io.swagger.client.api;

import com.android.volley.Response;

import io.swagger.client.model.GetTourDetailsResponse;
import io.swagger.client.model.GetToursResponse;

import static io.swagger.client.ApiInvoker.params;

public class TourApi extends BaseApi {

    public TourApi() {
    }

    public void v1TourToursGet(String lang, Integer regionId, Integer cityId,
                               Response.Listener<GetToursResponse> listener,
                               Response.ErrorListener errorListener) {
        invoker().get(getBasePath(), "/Tour/Tours", null, params("lang", lang, "regionId", regionId, "cityId", cityId),
                GetToursResponse.class, listener, errorListener);
    }

    public void v1TourDetailsGet(String lang, Integer tourId, Response.Listener<GetTourDetailsResponse> listener,
                                 Response.ErrorListener errorListener) {
        invoker().get(getBasePath(), "/Tour/Details", null, params("lang", lang, "tourId", tourId),
                GetTourDetailsResponse.class, listener, errorListener);
    }
}
