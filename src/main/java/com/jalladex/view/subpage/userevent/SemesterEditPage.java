/*
 * Creates a new term when no calendar is given, or edits and deletes an existing one. The form
 * fields live in a SemesterInfoEditor built in initComponents. Validating reads the name, color
 * and start and end times from it and sends either a create request or an update request to the
 * calendar model, then closes the page. Read-only calendars hide both the delete and validate
 * buttons. Deleting first asks the user to confirm.
 */
package com.jalladex.view.subpage.userevent;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.command.request.CreateSemesterRequest;
import com.jalladex.controller.service.schedule.requests.calendars.subscriptions.UpdateSemesterRequest;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SemesterInfoEditor;
import com.jalladex.view.subpage.SubPage;

public class SemesterEditPage extends SubPage {
	
	/**
	 * Null means creation mode. This also decides the title, the analytics context and which
	 * buttons are shown.
	 */
	@Nullable private final UserCalendar calendar;
	/**
	 * Created in initComponents; actionValidateButton and viewAdded both rely on it being set.
	 */
	private SemesterInfoEditor detailsHelper;
	
	public SemesterEditPage(MainViewManager mainView, @Nullable UserCalendar calendar) {
		super(mainView);
		this.calendar = calendar;
	}

	private void confirmDelete() {
		// In creation mode there is nothing to delete.
		if(calendar == null) return;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Deleting and closing the page happen only on a "yes" answer; "no" leaves the
				// page open.
				controller.getModel().getCalendarModel().deleteCalendar(calendar.id);
				closeSubPage();
			}
		};
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(R.string.remove_term_question).setPositiveButton(R.string.yes).setNegativeButton(R.string.no).setPositiveAction(r));
	}

	@Override
	protected void actionValidateButton(@NonNull ClickCallback clickCallback) {
		// An empty or null name shows a dialog and keeps the page open without sending anything.
		if(Utils.isStringNullOrEmpty(detailsHelper.getName())) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(R.string.term_name_cannot_be_empty));
			return;
		}

		// The selected color may be null. A new term gets it as is, while an update falls back to
		// the theme's main color.
		Integer color = detailsHelper.getSelectedColor();
		if(calendar == null) {
			controller.getModel().getCalendarModel().create(new CreateSemesterRequest(1, detailsHelper.getName()).setColor(color).setStartTime(detailsHelper.getStartMillis()).setEndTime(detailsHelper.getEndMillis()));
		} else {
			color = color != null ? color : ThemeUtils.getMainColor(controller.getMainActivity());
			controller.getModel().getCalendarModel().send((UpdateSemesterRequest) new UpdateSemesterRequest(calendar.id).setColor(color).setName(detailsHelper.getName()).setStartTime(detailsHelper.getStartMillis()).setEndTime(detailsHelper.getEndMillis()));
		}
		closeSubPage();
		clickCallback.complete();
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		if(calendar == null) return OLLAAppContext.ADD_SEMESTER; //creation page
		return OLLAAppContext.SEMESTER_DETAILS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_or_edit_semester;
	}

	@Override
	protected int getTitleStringResId() {
		if(calendar == null) return R.string.new_term;
		return R.string.edit_term;
	}

	@Override
	public void initComponents(View view) {
		detailsHelper = new SemesterInfoEditor(controller, calendar, view);

		View deleteButton= view.findViewById(R.id.subpage_edit_semester_semester_delete_button);
		// In creation mode there is nothing to delete, so the button is hidden.
		if(calendar == null) {
			deleteButton.setVisibility(View.GONE);
		} else if(UserCalendar.isReadOnlyCalendar(calendar)) {
			deleteButton.setVisibility(View.GONE);
			// A read-only calendar can be viewed but cannot be deleted or saved.
			setValidateButtonVisible(false);
		} else {
			deleteButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SEMESTER_DELETE_BUTTON) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback callback) {
					confirmDelete();
					callback.complete();
				}
			});
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard opens only when the name field is enabled for editing.
		if(detailsHelper.nameEditText.isEnabled()) {
			ViewUtils.showKeyboard(controller.getMainActivity(), detailsHelper.nameEditText);
		}
	}
}
