// Stand-in for Play services' LocationServices (com.google.android.gms.location): API names the location
// service for GoogleApiClient.Builder.addApi; SettingsApi checks the location settings by asking
// android.location.LocationManager. The answer is SUCCESS when a provider that gives fixes (any but the
// passive one) is enabled; otherwise RESOLUTION_REQUIRED, resolved by the system location settings screen;
// SETTINGS_CHANGE_UNAVAILABLE only when there is no LocationManager at all.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * SettingsApi hands back a PendingResult whose compute asks the client's context for its
 * LocationManager only when the result is wanted. The request passed in is never read, so its
 * priority does not change the answer, unlike Play services.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
                                                                           final LocationSettingsRequest request) {
            return new PendingResult<LocationSettingsResult>() {
                @Override
                protected LocationSettingsResult compute() {
                    return check(client.getContext());
                }
            };
        }
    };

    private LocationServices() {
    }

    private static LocationSettingsResult check(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return new LocationSettingsResult(
                    new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "no location service"),
                    new LocationSettingsStates(false, false, false, false));
        }
        List<String> all = lm.getAllProviders();
        boolean gpsPresent = all.contains(LocationManager.GPS_PROVIDER);
        boolean networkPresent = all.contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsUsable = gpsPresent && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = networkPresent && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean anyEnabled = false;
        for (String provider : lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                anyEnabled = true;
                break;
            }
        }
        LocationSettingsStates states = new LocationSettingsStates(gpsUsable, networkUsable, gpsPresent, networkPresent);
        if (anyEnabled) {
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS), states);
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        return new LocationSettingsResult(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location is switched off", settings),
                states);
    }
}
