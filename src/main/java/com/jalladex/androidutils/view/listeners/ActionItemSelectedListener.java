package com.jalladex.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item selection listener (spinners) whose handler records the analytics action by completing its
 * ClickCallback, with the selected position as value
 */
public abstract class ActionItemSelectedListener implements AdapterView.OnItemSelectedListener {

	@NonNull
	private final IAnalyticsAppAction action;

	public ActionItemSelectedListener(@NonNull IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The selected view is null when the adapter has no view for the position yet
		ClickCallback callback = new ClickCallback(view != null ? view : parent, this.action, position);
		this.onItemSelectedImpl(parent, view, position, id, callback);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	protected abstract void onItemSelectedImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback);
}
