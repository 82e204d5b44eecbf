package com.jalladex.controller.service;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.logs.OLLLogsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the analytics events of the app. Events wait in memory and are written to the app log
 * as one batch each time the activity goes to the background.
 */
public class CacheController extends BaseService {

	private final List<AnalyticsEvent> pending = new ArrayList<>();

	CacheController(@NonNull REService service) {
		super(service);
	}

	public void dispatch(@NonNull AnalyticsEvent event) {
		synchronized (pending) {
			pending.add(event);
		}
	}

	@Override
	void onPause() {
		final List<AnalyticsEvent> batch;
		synchronized (pending) {
			if (pending.isEmpty()) {return;}
			batch = new ArrayList<>(pending);
			pending.clear();
		}
		final StringBuilder log = new StringBuilder("Analytics batch (").append(batch.size()).append(")");
		for (AnalyticsEvent event : batch) {
			log.append("\n").append(event.currentContext.getFriendlyName()).append(" > ").append(event.action.getFriendlyName());
			if (event.nextContext != null) {
				log.append(" > ").append(event.nextContext.getFriendlyName());
			}
			if (event.extraInt != null) {
				log.append(" (").append(event.extraInt).append(")");
			}
		}
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, log.toString());
	}

	/**
	 * Events of the ended session are not logged.
	 */
	@Override
	protected void onReset() {
		synchronized (pending) {
			pending.clear();
		}
	}
}
