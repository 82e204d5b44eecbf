/*
 * Holds what one row of the schedule drawer list needs: a title, an optional description, optional
 * listeners for the row click, the add button and the settings button, and an optional checkbox
 * listener with its state. All three factories go through one private constructor. The two shorter
 * factories pass a null checkbox listener and a false state, so only the full factory can give a
 * row a checkbox listener. A checkbox listener that is given gets wrapped, so the entry itself
 * holds the checkbox state shared between the row and the caller.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;

/**
 * Entry of the schedule drawer list: a title row (no item click listener) or an element row,
 * optionally with a checkbox and buttons.
 */
public final class ScheduleDrawerListEntry {
	@NonNull
	public final String title;
	@Nullable
	public final String description;
	@Nullable
	public final RowSelectionListener onItemClickListener;
	@Nullable
	public final ActionClickListener addButtonOnClickListener;
	@Nullable
	public final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * Not final: the checkbox wrapper stores each toggle, so a recycled row is bound again with
	 * the state the user last set.
	 */
	public boolean checkboxChecked;
	@Nullable
	public final ActionClickListener settingsButtonOnClickListener;

	private ScheduleDrawerListEntry(@Nullable final CheckedChangeListener onCheckedChangeListener, boolean checkboxChecked, @NonNull String title, @Nullable String description,
			@Nullable RowSelectionListener onItemClickListener, @Nullable ActionClickListener addButtonOnClickListener, @Nullable ActionClickListener settingsButtonOnClickListener) {
		// With no listener, no wrapper is made, so checkboxChecked changes only by direct
		// assignment.
		if (onCheckedChangeListener == null) {
			this.onCheckedChangeListener = null;
		} else {
			this.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The state is stored before the caller's listener runs, so a caller reading
					// checkboxChecked inside its own callback already sees the new value.
					ScheduleDrawerListEntry.this.checkboxChecked = isChecked;
					onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			};
		}
		// The wrapper reads this field only when a toggle happens, so assigning it after building
		// the wrapper is fine.
		this.checkboxChecked = checkboxChecked;
		this.title = title;
		this.description = description;
		this.onItemClickListener = onItemClickListener;
		this.addButtonOnClickListener = addButtonOnClickListener;
		this.settingsButtonOnClickListener = settingsButtonOnClickListener;
	}

	@NonNull
	public static ScheduleDrawerListEntry createCheckableEntry(@Nullable CheckedChangeListener onCheckedChangeListener, boolean checkboxChecked, String title, String description,
			@Nullable RowSelectionListener onItemClickListener, @Nullable ActionClickListener addButtonOnClickListener, @Nullable ActionClickListener settingsButtonOnClickListener) {
		return new ScheduleDrawerListEntry(onCheckedChangeListener, checkboxChecked, title, description, onItemClickListener, addButtonOnClickListener, settingsButtonOnClickListener);
	}

	/**
	 * An element row without a checkbox.
	 */
	@NonNull
	public static ScheduleDrawerListEntry createCheckableEntry(String title, String description, @Nullable RowSelectionListener onItemClickListener) {
		// Null checkbox listener and false state, with no add or settings button; only the title,
		// the description and the row click listener are set.
		return createCheckableEntry(null, false, title, description, onItemClickListener, null, null);
	}

	/**
	 * A title row; it is never clickable.
	 */
	@NonNull
	public static ScheduleDrawerListEntry createTitleListEntry(String title, @Nullable ActionClickListener addButtonOnClickListener) {
		// The description and the row click listener are null here, so the add button listener is
		// the only action a title row can carry.
		return createCheckableEntry(null, false, title, null, null, addButtonOnClickListener, null);
	}
}
