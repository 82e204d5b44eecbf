package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item long click listener handing the long click to onItemLongClickImpl with a callback
 * recording the given action in the analytics.
 */
public abstract class OLLAOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final IAnalyticsAppAction action;

	public OLLAOnItemLongClickListener(IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return this.onItemLongClickImpl(parent, view, position, id, new OLLAUIActionListenerCallback(view, this.action));
	}

	/**
	 * @return true if the long click was consumed
	 */
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback);
}
