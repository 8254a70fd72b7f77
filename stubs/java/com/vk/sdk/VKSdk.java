// Stand-in for the VK Android SDK 1.x's VKSdk (com.vk.sdk): there is no VK service here. initialize reads
// the integer resource com_vk_sdk_AppId when the app defines it.
package com.vk.sdk;

import android.content.Context;

public final class VKSdk {

    private static VKSdk instance;

    private final int appId;

    private VKSdk(int appId) {
        this.appId = appId;
    }

    public static synchronized VKSdk initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        int id = 0;
        int res = app.getResources().getIdentifier("com_vk_sdk_AppId", "integer", app.getPackageName());
        if (res != 0) {
            id = app.getResources().getInteger(res);
        }
        instance = new VKSdk(id);
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /** The app id from com_vk_sdk_AppId, 0 when not defined or not initialized. */
    public static synchronized int getAppId() {
        return instance != null ? instance.appId : 0;
    }
}
