// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): there is no Facebook service here.
// sdkInitialize keeps the application context and reads the app id from the manifest meta-data
// "com.facebook.sdk.ApplicationId" when there is one; nothing is sent anywhere.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        applicationId = null;
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(APPLICATION_ID_PROPERTY) != null) {
                applicationId = String.valueOf(meta.get(APPLICATION_ID_PROPERTY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    /** The app id from the manifest, or null. */
    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
