// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): builders of the parameter
// maps handed to Tracker.send. A screen view is {"&t": "screenview"}.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static final String HIT_TYPE = "&t";

    protected HitBuilders() {
    }

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<String, String>();

        protected HitBuilder() {
        }

        @SuppressWarnings("unchecked")
        public final T set(String key, String value) {
            if (key != null) {
                params.put(key, value);
            }
            return (T) this;
        }

        /** A copy of the parameters. */
        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set(HIT_TYPE, "screenview");
        }
    }
}
