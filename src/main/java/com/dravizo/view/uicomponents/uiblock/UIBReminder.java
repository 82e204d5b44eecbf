package com.dravizo.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;

/** UI Block to choose or edit a Reminder */
public class UIBReminder extends AbstractUIB<UIBReminder.Params> {
	
	
	public UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	public View reminderContainer;
	
	private Runnable onReminderChangedRunnable = null;
	
	UIBReminder(@NonNull Activity activity) {
		super(activity);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_reminder;
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		// NOTHING TO DO HERE
	}
	
	
	/**
	 * Gets the selected reminder value
	 *
	 * @return selectedValue the value selected in the reminder spinner
	 */
	public Integer getSelectedValue() {
		// Valid only after initView; before that the spinner info is null and this throws.
		return this.reminderInfo.getSelectedValue();
	}
	
	
	@Override
	protected void initView(View inflatedView) {
		this.reminderContainer = inflatedView.findViewById(R.id.component_ui_block_reminder_container);
		
		// The labels array and the values array are matched by position, so both must have the
		// same length and order.
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(inflatedView.getContext(), inflatedView,
				R.id.component_ui_block_reminder_spinner,
				R.array.eventReminderTimeStrings,
				R.array.eventReminderTimeValues,
				OLLAAppAction.REMINDER_VALUE_SELECTED) {
			
			@Override
			protected void selectedValueChanged() {
				// Read at change time, so a runnable registered after initView still receives
				// later changes.
				Runnable runnable = UIBReminder.this.onReminderChangedRunnable;
				if (runnable != null) {
					runnable.run();
				}
			}
		};
		
	}
	
	/**
	 * Sets the value to run when the reminder value changes
	 *
	 * @param onReminderChangedRunnable the value to run when the reminder value changes
	 */
	public void setOnReminderValueChangedRunnable(Runnable onReminderChangedRunnable) {
		this.onReminderChangedRunnable = onReminderChangedRunnable;
	}
	
	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBParams<UIBReminder> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
	}
	
}
