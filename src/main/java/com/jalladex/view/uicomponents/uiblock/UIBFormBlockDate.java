/*
 * Date question: the select button opens a date picker seeded with the current choice, and the
 * clear button removes the choice. setSelectedDate is the single path that changes the selection.
 * It updates the stored date, the button label and the clear button's visibility, and reports
 * whether the input is empty through fireUserInputState. On submit, the chosen day becomes whole
 * seconds since the epoch at noon in Utils.getTimeZone(), sent as a string. With no date, the
 * response is built from the block id alone.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UIBFormBlockDate extends AbstractUIBFormBlock<UIBFormBlockDate.Params> {
	private OLLButton selectDateButton;
	private View clearDateButton;
	
	/**
	 * null means no date is chosen. It is kept only through setSelectedDate so that the label and
	 * the emptiness report stay in step.
	 */
	@Nullable private RETimeFormatter.Timestamp currentlySelectedDate;
	
	public UIBFormBlockDate(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getSubLayoutResId() {
		return R.layout.ui_block_form_block_date;
	}
	
	@Override
	protected void applyFormBlockImpl(@NonNull MainController mainController, @NonNull FormBlock formBlock) {
		//nothing
	}
	
	@Override
	protected void initSubView(View inflatedLayoutView) {
		selectDateButton = (OLLButton) inflatedLayoutView.findViewById(R.id.ui_block_form_block_date_select_date_button);
		clearDateButton  = inflatedLayoutView.findViewById(R.id.ui_block_form_block_date_clear_date_button);
		
		selectDateButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DATE_SELECTION_DAY_BUTTON) { @Override public void onClickImpl(View sender, @NonNull ClickCallback callback) {
			MainController mainController = MainController.fromContext(context);
			if (mainController == null) return;
			
			// No selection passes a null calendar, which leaves the dialog's starting date to
			// ViewUtils.showDatePickerDialog.
			GregorianCalendar calendar = currentlySelectedDate == null ? null : currentlySelectedDate.toCalendar();
			
			ViewUtils.showDatePickerDialog(mainController.getActivity(), calendar, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker reports a zero-based month, and that value is passed to fromDate
					// unchanged.
					setSelectedDate(RETimeFormatter.Timestamp.fromDate(year, monthOfYear, dayOfMonth));
				}
			});
			// Completes as soon as the dialog is shown, before the user picks a day.
			callback.complete();
		}});
		
		clearDateButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DATE_SELECTION_CLEAR_BUTTON) { @Override public void onClickImpl(View sender, @NonNull ClickCallback callback) {
			setSelectedDate(null);
			callback.complete();
		}});
		
		// Starts empty, so the button shows the select-date text, the clear button is hidden, and
		// an empty state is reported at init.
		setSelectedDate(null);
	}
	
	private void setSelectedDate(@Nullable RETimeFormatter.Timestamp date) {
		
		currentlySelectedDate = date;
		
		String selectDateTitle = date == null ? context.getString(R.string.select_date) : RETimeFormatter.calendarDayHeaderToString(context, date);
		
		selectDateButton.setText(selectDateTitle);
		{ //update UIB state
			// The clear button is shown only while a date is set, since clearing an empty
			// selection would do nothing.
			clearDateButton.setVisibility(date == null ? View.GONE : View.VISIBLE);
			
			boolean isEmpty = date == null;
			fireUserInputState(isEmpty);
		}
	}
	
	@Override
	void getValidatedUserFormBlockResponseData(@NonNull FormBlock formBlock, @NonNull ResultCallback<FormBlockResponse> userFormBlockResponseFromUserInterfaceCallback) {
		// With no date, the response carries only the block id and no value.
		if (currentlySelectedDate == null) {
			userFormBlockResponseFromUserInterfaceCallback.result(new FormBlockResponse(formBlock.id));
			return;
		}
		
		GregorianCalendar calendar = currentlySelectedDate.toCalendar(); //get current set day

		// The day fields are read before clear(), because clear() wipes them.
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// clear() resets every field, including hour, minute, second and millisecond, so only the
		// day set below and the hour of 12 remain.
		calendar.clear(); //clear it out
		// The zone is set before the fields, so that year, month, day and hour are read in
		// Utils.getTimeZone().
		calendar.setTimeZone(Utils.getTimeZone());
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// Noon leaves twelve hours on each side. Converting the instant back in a zone up to
		// twelve hours away still gives the same calendar day.
		calendar.set(Calendar.HOUR_OF_DAY, 12); //set to noon
		
		long millis = calendar.getTimeInMillis();
		
		// The milliseconds are whole seconds here, so the integer division loses nothing. For
		// example, 1700000000000 becomes 1700000000.
		long secondsSinceEpochAtNoon = millis / 1000;
		
		userFormBlockResponseFromUserInterfaceCallback.result(new FormBlockResponse(formBlock, Long.toString(secondsSinceEpochAtNoon)));
	}
	
	public static final class Params extends AbstractUIBFormBlock.Params<UIBFormBlockDate> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
