// Stand-in for Google Analytics' HitBuilders (play-services-analytics); plain: build() returns
// what was set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /**
         * Returns an empty map, whereas the library's builder already holds the screenview hit
         * type.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            // Plain keys here, unlike the library's "&ec" and "&ea" parameter keys.
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
