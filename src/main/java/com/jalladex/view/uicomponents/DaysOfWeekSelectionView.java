/*
 * Lets the user pick days of the week with seven check boxes and reports the picks as integer day
 * codes. The boxes come from a layout inflated in onFinishInflate, so the view must be built from
 * XML before its other methods run. Each box maps to an index from 1 for Sunday to 7 for Saturday,
 * and an optional DayCodeConverter turns that index into the caller's code.
 * setSelectedDaysCodeList sets the checks from codes and raises updatingChecks so those changes
 * log nothing. User taps log DAY_SELECTED or DAY_DESELECTED with the day's code.
 */
package com.jalladex.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.core.ui.ViewUtils;

import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.oohlalamobiledsu.R;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class DaysOfWeekSelectionView extends LinearLayout {
	/**
	 * True while checks are changed in code; the check listeners return early while it is set.
	 */
	private boolean updatingChecks = false;
	/**
	 * Holds the codes last passed to setSelectedDaysCodeList, kept sorted by the TreeSet; the
	 * current picks are read from the boxes instead.
	 */
	private final Set<Integer> selectedCodes = new TreeSet<>();
	
	private CheckBox sundayBox;
	private CheckBox mondayBox;
	private CheckBox tuesdayBox;
	private CheckBox wednesdayBox;
	private CheckBox thursdayBox;
	private CheckBox fridayBox;
	private CheckBox saturdayBox;
	private CheckBox[] dayBoxes;
	
	private DayCodeConverter dayCodeConverter = null;
	private boolean editable = true;
	
	public DaysOfWeekSelectionView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * When the view is not editable, the && skips the super call, so touches never reach the boxes
	 * and the shown checks cannot change.
	 */
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		return editable && super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Builds a new sorted set from the boxes checked right now, converting each box's index. It
	 * therefore reflects taps made since the last set call.
	 */
	public Set<Integer> getSelectedDaysCodeList() {
		final Set<Integer> pickedCodes = new TreeSet<>();
		for (CheckBox day : dayBoxes) {
			if (day.isChecked())
				pickedCodes.add(convertCode(getDayIndex(day)));
		}
		return pickedCodes;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		setOrientation(LinearLayout.HORIZONTAL);
		final LayoutInflater inflater = ViewUtils.getLayoutInflater(getContext());
		inflater.inflate(R.layout.component_days_of_week_selector_view, this, true);
		
		
		sundayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_sunday_button);
		mondayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_monday_button);
		tuesdayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_tuesday_button);
		wednesdayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_wednesday_button);
		thursdayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_thursday_button);
		fridayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_friday_button);
		saturdayBox = (CheckBox) findViewById(R.id.subpage_select_class_time_saturday_button);
		dayBoxes = new CheckBox[] { sundayBox, mondayBox,
				tuesdayBox, wednesdayBox,
				thursdayBox, fridayBox, saturdayBox };
		
		for (final CheckBox dayBox : dayBoxes) {
			dayBox.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.DAY_SELECTED) {
				@Override
				protected void onCheckedChangedImpl(final CompoundButton buttonView, final boolean isChecked, final ClickCallback callback) {
					if (updatingChecks)
						return;
					
					// Passes the box's converted day code along with the event that matches the
					// new check state.
					callback.completeWithEvent(isChecked ? OLLAAppAction.DAY_SELECTED : OLLAAppAction.DAY_DESELECTED, null, getDayCode(dayBox));
				}
			});
		}
	}
	
	public void setDayCodeConverter(final DayCodeConverter dayCodeConverter) {
		this.dayCodeConverter = dayCodeConverter;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	/**
	 * Unchecks every box, then checks the boxes whose converted code is in the list. A null list
	 * leaves all boxes unchecked and the view visible. A list holding -1 hides the whole view and
	 * checks nothing.
	 */
	public void setSelectedDaysCodeList(final List<Integer> selectedDaysCodeList) {
		selectedCodes.clear();
		
		updatingChecks = true;
		for (final CheckBox dayBox : dayBoxes) {
			// Unchecking here fires the listener with updatingChecks true, so clearing logs
			// no DAY_DESELECTED events.
			dayBox.setChecked(false);
		}
		updatingChecks = false;
		
		if (selectedDaysCodeList != null) {
			if (selectedDaysCodeList.contains(-1)) {
				this.setVisibility(View.GONE);
				return;
			}
			else {
				selectedCodes.addAll(selectedDaysCodeList);
				refreshChecks();
			}
		}
		
		this.setVisibility(View.VISIBLE);
	}
	
	private void syncCheckState(final CheckBox dayBox) {
		final int dayCode = getDayCode(dayBox);
		
		for (final Integer selectedCode : selectedCodes) {
			// The Integer is unboxed, so codes compare by value. This only ever checks a box;
			// boxes that match nothing stay unchecked from the clearing in
			// setSelectedDaysCodeList.
			if (selectedCode == dayCode) {
				dayBox.setChecked(true);
				break;
			}
		}
	}
	
	private int getDayCode(final CheckBox dayBox) {
		return convertCode(getDayIndex(dayBox));
	}
	
	private int getDayIndex(final CheckBox dayBox) {
		// Compares by identity with the cached boxes; a box that matches none falls back to 1,
		// Sunday's index.
		return dayBox == sundayBox ? 1 :
				dayBox == mondayBox ? 2 :
						dayBox == tuesdayBox ? 3 :
								dayBox == wednesdayBox ? 4 :
										dayBox == thursdayBox ? 5 :
												dayBox == fridayBox ? 6 :
														dayBox == saturdayBox ? 7 :
																1;
	}
	
	private int convertCode(final int dayCode) {
		// With no converter the index itself is the code, so Tuesday yields 3.
		return dayCodeConverter == null ? dayCode : dayCodeConverter.convert(dayCode);
	}
	
	private void refreshChecks() {
		updatingChecks = true;
		
		for(final CheckBox checkBox : dayBoxes)
			syncCheckState(checkBox);
		
		updatingChecks = false;
	}
	
	/**
	 * Maps a day index from 1 (Sunday) to 7 (Saturday) to a caller code. It is applied both when
	 * reading picks and when matching selected codes, so stored codes must come from the same
	 * converter.
	 */
	public static interface DayCodeConverter {
		int convert(int dayIndex);
	}
	
}
