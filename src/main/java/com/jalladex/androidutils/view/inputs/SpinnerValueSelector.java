package com.jalladex.androidutils.view.inputs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.ArrayRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.androidutils.view.listeners.ActionItemSelectedListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;

/**
 * Spinner choosing one integer value: the spinner shows the labels of a string array, each label
 * standing for the value at the same index of an integer array
 */
public class SpinnerValueSelector {

	@NonNull
	private final View container;

	@NonNull
	private final Spinner spinner;

	@NonNull
	private final int[] values;

	/** The position of the value shown, to tell a new choice from the display of a value. */
	private int selectedIndex;

	/**
	 * @param action analytics action recorded when the user selects a value
	 */
	public SpinnerValueSelector(@NonNull Context context, @NonNull View root, @IdRes int containerId, @IdRes int spinnerId, @ArrayRes int labelsArrayRes, @ArrayRes int valuesArrayRes, @NonNull IAnalyticsAppAction action) {
		this.container = root.findViewById(containerId);
		this.spinner = root.findViewById(spinnerId);
		this.values = context.getResources().getIntArray(valuesArrayRes);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, labelsArrayRes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner.setAdapter(adapter);
		this.selectedIndex = this.spinner.getSelectedItemPosition();
		this.spinner.setOnItemSelectedListener(new ActionItemSelectedListener(action) {
			@Override
			protected void onItemSelectedImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback) {
				if (position != SpinnerValueSelector.this.selectedIndex) {
					SpinnerValueSelector.this.selectedIndex = position;
					SpinnerValueSelector.this.selectedValueChanged();
				}
				callback.complete();
			}
		});
	}

	/**
	 * Called when the user selects another value (not when selectIndexForValue shows one)
	 */
	protected void selectedValueChanged() {
	}

	/**
	 * @return the selected value, or null if none is selected
	 */
	@Nullable
	public Integer getSelectedValue() {
		int position = this.spinner.getSelectedItemPosition();
		return position < 0 || position >= this.values.length ? null : this.values[position];
	}

	/**
	 * Selects the label of the value (no change if the value is not one of the values)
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
		this.container.setEnabled(enabled);
		this.spinner.setEnabled(enabled);
	}
}
