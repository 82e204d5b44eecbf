package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item click listener handing the click to onItemClickImpl with a callback recording the given
 * action in the analytics.
 */
public abstract class OLLAOnItemClickListener implements AdapterView.OnItemClickListener {

	private final IAnalyticsAppAction action;

	public OLLAOnItemClickListener(IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.onItemClickImpl(parent, view, position, id, new OLLAUIActionListenerCallback(view, this.action));
	}

	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback);
}
