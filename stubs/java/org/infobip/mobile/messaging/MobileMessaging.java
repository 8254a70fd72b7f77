// Stand-in for Infobip's MobileMessaging (org.infobip.mobile.messaging): there is no push service here.
// new MobileMessaging.Builder(application).build() makes the application's one instance, which
// getInstance hands back; no device registration or message delivery takes place.
package org.infobip.mobile.messaging;

import android.app.Application;
import android.content.Context;

public final class MobileMessaging {

    private static MobileMessaging instance;

    private final Application application;

    private MobileMessaging(Application application) {
        this.application = application;
    }

    /** The instance that Builder.build made, or null before that. */
    public static synchronized MobileMessaging getInstance(Context context) {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public static final class Builder {
        private final Application application;

        public Builder(Application application) {
            if (application == null) {
                throw new NullPointerException("application must not be null");
            }
            this.application = application;
        }

        public MobileMessaging build() {
            synchronized (MobileMessaging.class) {
                instance = new MobileMessaging(application);
                return instance;
            }
        }
    }
}
