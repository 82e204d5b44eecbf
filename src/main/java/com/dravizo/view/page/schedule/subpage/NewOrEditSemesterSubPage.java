package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UISemesterInfo;

/**
 * Sub page used to create a new semester or to edit a user one
 */
public class NewOrEditSemesterSubPage
	extends AbstractSubPage{

	//calendar being edited, null when creating a new one
	private final @Nullable UserCalendar calendarToEdit;

	/**
	 * Created in initComponents, so viewAdded and actionValidateButton rely on initComponents
	 * having run first.
	 */
	private UISemesterInfo semesterInfo;

	/**
	 * Constructor
	 * @param mainView
	 * @param _calendarToEdit if not null, we are editing this calendar info, otherwise
	 * we are creating a new one
	 */
	public NewOrEditSemesterSubPage(
			final MainView mainView,
			final @Nullable UserCalendar _calendarToEdit){

		super(mainView);
		this.calendarToEdit = _calendarToEdit;
	}

	@Override
	public int getLayoutID(){
		return R.layout.subpage_new_or_edit_semester_d;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext(){
		// The analytics context follows the mode: a null calendar means the page is adding a
		// semester, otherwise it shows an existing one.
		return (this.calendarToEdit == null) ? OLLAAppContext.ADD_SEMESTER : OLLAAppContext.SEMESTER_DETAILS;
	}

	@Override
	protected String getTitleString(){
		if (this.calendarToEdit == null){
			return this.controller.getMainActivity().getString(R.string.new_term);
		}
		else{
			return this.calendarToEdit.name;
		}
	}

	@Override
	public void initComponents(final View mainView){
		//create calendar info utility box
		this.semesterInfo = new UISemesterInfo(this.controller, this.calendarToEdit, mainView);

		//delete button
		View deleteButton = mainView.findViewById(R.id.subpage_edit_semester_semester_delete_button);
		// There is nothing to delete when creating, so the button is hidden.
		if (this.calendarToEdit == null){
			deleteButton.setVisibility(View.GONE);
		}
		else if (UserCalendar.isReadOnlyCalendar(this.calendarToEdit)){
			// Read-only calendars can be neither deleted nor saved, so both the delete and the
			// validate buttons are hidden.
			deleteButton.setVisibility(View.GONE);
			this.setValidateButtonVisible(false);
		}
		else{
			deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEMESTER_DELETE_BUTTON){

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback){
					deleteButtonAction();
					callback.onUIActionCompleted();
				}
			});
		}
	}

	/**
	 * Called when delete button is clicked
	 */
	private void deleteButtonAction(){
		// Guard kept because the listener is only attached when a calendar exists, but the method
		// itself does not enforce that.
		if (this.calendarToEdit == null){
			return;
		}
		// The delete runs only when the user answers yes in the confirmation dialog; answering no
		// leaves the calendar untouched.
		final Runnable deleteRunnable = new Runnable(){

			@Override
			public void run(){
				NewOrEditSemesterSubPage.this.controller.getScheduleManager().applyCalendarDelete(NewOrEditSemesterSubPage.this.calendarToEdit.local_id);
				NewOrEditSemesterSubPage.this.closeSubPage();
			}
		};
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.remove_term_question)
				.setYesOptionText(R.string.yes)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(deleteRunnable));
	}


	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback){
		// A null or empty name blocks saving; the page stays open and the callback is not
		// completed on this path.
		if (Utils.isStringNullOrEmpty(this.semesterInfo.getName())){
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.term_name_cannot_be_empty));
			return;
		}
		Integer color = this.semesterInfo.getColor();

		if (this.calendarToEdit == null){
			//create new calendar and save it
			this.controller.getScheduleManager().applySemesterCalendarCreate(
					color,
					this.semesterInfo.getName(),
					this.semesterInfo.getStartDateMillis(),
					this.semesterInfo.getEndDateMillis());
		}
		else{
			//edit already existing
			//retrieve color code. if null, fall back to the UI control branding color
			int colorCode = (color == null) ? AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()) : color.intValue();
			// Modify needs a primitive color, unlike create, which accepts a null Integer, hence
			// the branding fallback just above.
			this.controller.getScheduleManager().applyCalendarModify(
					this.calendarToEdit.local_id,
					colorCode,
					this.semesterInfo.getName(),
					this.semesterInfo.getStartDateMillis(),
					this.semesterInfo.getEndDateMillis());
		}

		//close page
		this.closeSubPage();
		callback.onUIActionCompleted();
	}

	@Override
	public void viewAdded(){
		super.viewAdded();

		// The keyboard is only requested for an enabled name field, so read-only calendars do not
		// pop it up.
		if (this.semesterInfo.semesterNameEditText.isEnabled()){
			//view has been added, we are free to show the keyboard
			AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.semesterInfo.semesterNameEditText);
		}
	}
}
