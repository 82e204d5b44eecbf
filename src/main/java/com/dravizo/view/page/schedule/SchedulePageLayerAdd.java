package com.dravizo.view.page.schedule;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.jalladex.view.uicomponents.REFABMenuOverlay;

import java.util.ArrayList;

/**
 * The add layer of the schedule page
 */
abstract class SchedulePageLayerAdd{


	private final REFABMenuOverlay fabMenuOverlay;


	/**
	 * Constructor
	 * @param controller
	 * @param mainView
	 * @param page
	 */
	SchedulePageLayerAdd(OLLController controller, final MainView mainView, AbstractPage page) {
		// The view must already be inflated with page_schedule, or this lookup finds nothing.
		this.fabMenuOverlay = (REFABMenuOverlay) page.findViewById(R.id.page_schedule_fab_menu_overlay);
		//Initialize the FAB Menu:

		ArrayList<FABMenuOption> fabOptions = new ArrayList<FABMenuOption>();
		// The "new class" option is added only when custom course times are enabled, and it comes
		// first in the menu.
		if(controller.getScheduleManager().isCustomCourseTimesEnabled()) {
			// The category color indexes 3, 1 and 2 give each of the three options its own color.
			fabOptions.add(new FABMenuOption(R.drawable.ic_class, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 3), R.string.new_class, new Runnable() {
				@Override
				public void run() {
					mainView.openPage(new MyCoursesSubPage(mainView));
				}
			}, OLLAAppAction.NEW_CLASS_BUTTON));
		}
		fabOptions.add(new FABMenuOption(R.drawable.ic_check, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 1), R.string.new_due_date, new Runnable() {
			@Override
			public void run() {
				// 13 is the event type passed for a new due date
				mainView.openPage(new UserEventEditSubPage(mainView, getNewEventTimeStartTimeMillis(), 13, null));
			}
		},OLLAAppAction.NEW_TODO_BUTTON));
		fabOptions.add(new FABMenuOption(R.drawable.ic_dates, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 2), R.string.new_event, new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new UserEventEditSubPage(mainView, getNewEventTimeStartTimeMillis()));
			}
		}, OLLAAppAction.NEW_EVENT));
		// Only the options collected above are shown, in the order they were added.
		this.fabMenuOverlay.setupItems(controller.getMainActivity(), fabOptions);
	}

	public boolean isOpen() {
		return this.fabMenuOverlay.isOpen();
	}

	/**
	 * Function to compute the start time in milliseconds of a new event
	 * @return
	 */
	private long getNewEventTimeStartTimeMillis(){
		Day currentlySelectedDay = getCurrentlySelectedDay();
		// The result depends on the currently selected day, as computed by
		// createNextHourStartTimeMillis.
		return UserEventEditSubPage.createNextHourStartTimeMillis(currentlySelectedDay);
	}

	/**
	 * @return the day currently selected in the schedule
	 */
	protected abstract Day getCurrentlySelectedDay();


	/**
	 * Same function of the schedule page, this is parti of the add layer, so the layer needs to intercept the back button
	 * @return
	 */
	public boolean interceptBackButtonAction() {
		// Back closes an open FAB menu and consumes the press. Otherwise it is passed on to the
		// page.
		if(this.fabMenuOverlay.isOpen()) {
			this.fabMenuOverlay.close();
			return true;
		}
		return false;
	}

}
