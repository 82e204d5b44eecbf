package com.dravizo.androidutils.view.uidatainfo;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * A choice among integer values made with a spinner: the spinner shows the labels of a string
 * array, each matching the value at the same position in an integer array. A choice of the user
 * is recorded in the analytics with its value.
 */
public class UIMultiIntegerChoiceFromSpinnerInfo {

	private final Spinner spinner;
	private final int[] values;

	// the position of the shown value, to tell a new choice from a programmatic selection
	private int selectedIndex;

	public UIMultiIntegerChoiceFromSpinnerInfo(@NonNull Context context, @NonNull View rootView, @IdRes int spinnerResId, @ArrayRes int stringsArrayResId, @ArrayRes int valuesArrayResId, @NonNull final IAnalyticsAppAction analyticsAction) {
		this.spinner = (Spinner) rootView.findViewById(spinnerResId);
		this.values = context.getResources().getIntArray(valuesArrayResId);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, stringsArrayResId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner.setAdapter(adapter);
		this.selectedIndex = this.spinner.getSelectedItemPosition();

		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == UIMultiIntegerChoiceFromSpinnerInfo.this.selectedIndex) {
					return;
				}
				UIMultiIntegerChoiceFromSpinnerInfo.this.selectedIndex = position;
				AnalyticsHandler.recordNewAppEvent(parent, analyticsAction, UIMultiIntegerChoiceFromSpinnerInfo.this.values[position]);
				UIMultiIntegerChoiceFromSpinnerInfo.this.selectedValueChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// a spinner always keeps a selection
			}
		});
	}

	/**
	 * @return the value chosen
	 */
	public int getSelectedValue() {
		return this.values[this.spinner.getSelectedItemPosition()];
	}

	/**
	 * Shows the given value, if it is one of the choices, without recording it as a user choice
	 */
	public void selectIndexForValue(int value) {
		for (int i = 0; i < this.values.length; i++) {
			if (this.values[i] == value) {
				this.selectedIndex = i;
				this.spinner.setSelection(i);
				return;
			}
		}
	}

	public void setEnabled(boolean enabled) {
		this.spinner.setEnabled(enabled);
	}

	/**
	 * Called when the user chose another value
	 */
	protected void selectedValueChanged() {
	}
}
