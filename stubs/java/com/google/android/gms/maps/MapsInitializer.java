// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps): there is no Play services
// renderer to load here, so initialize only records that the maps classes were set up and answers 0
// (ConnectionResult.SUCCESS). It declares no checked exception.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private static Context appContext;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        return ConnectionResult.SUCCESS;
    }

    /** Stand-in only: whether initialize was called. */
    public static synchronized boolean isInitialized() {
        return appContext != null;
    }
}
