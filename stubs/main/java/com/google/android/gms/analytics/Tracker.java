package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics {@code Tracker}: it records each hit sent with its tracking id and
 * settings (the real one queues them for the analytics servers, which this host does not reach).
 */
public class Tracker {

	private final String trackingId;
	private boolean advertisingIdCollection;
	private boolean exceptionReporting;
	private final List<Map<String, String>> sentHits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setEnableAdvertisingIdCollection(boolean enabled) {
		this.advertisingIdCollection = enabled;
	}

	/** Like the real tracker, reports uncaught exceptions as fatal exception hits, then hands them on. */
	public void setEnableExceptionReporting(boolean enable) {
		if (enable && !exceptionReporting) {
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable error) {
					if (exceptionReporting) {
						send(new HitBuilders.ExceptionBuilder().setDescription(thread.getName() + ": " + error).setFatal(true).build());
					}
					if (previous != null) {
						previous.uncaughtException(thread, error);
					}
				}
			});
		}
		this.exceptionReporting = enable;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		hit.put("&aip", advertisingIdCollection ? "0" : "1");
		synchronized (sentHits) {
			sentHits.add(hit);
		}
	}
}
