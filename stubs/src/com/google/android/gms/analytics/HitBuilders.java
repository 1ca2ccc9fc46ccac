// Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics.HitBuilders),
// which Maven Central does not serve: each builder collects the hit's parameters under the
// measurement protocol's keys ("&t" hit type, "&ec"/"&ea"/"&el" event category, action and label,
// "&cdN" dimensions, "&cmN" metrics, "&exd"/"&exf").
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * The library's HitBuilder also has setters such as setNewSession and setNonInteraction, which
     * this one lacks.
     */
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String key, String value) {
            if (key != null) params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("&cm" + index, Float.toString(metric));
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * The library's EventBuilder also has a (category, action) constructor and setValue, which
     * this one lacks.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            set("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("&exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("&exf", fatal ? "1" : "0");
        }
    }
}
