package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics {@code HitBuilders}: builders of the parameter maps a
 * {@link Tracker} sends, with the Measurement Protocol keys the real builders use.
 */
public class HitBuilders {

	public static class ExceptionBuilder {
		private final Map<String, String> params = new HashMap<>();

		public ExceptionBuilder() {
			params.put("&t", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			params.put("&exd", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			params.put("&exf", fatal ? "1" : "0");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}

	public static class EventBuilder {
		private final Map<String, String> params = new HashMap<>();

		public EventBuilder(String category, String action) {
			params.put("&t", "event");
			params.put("&ec", category);
			params.put("&ea", action);
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}
}
