/*
 * Sets up the schedule page's floating action menu with shortcuts to add a class, a due date or an
 * event, and exposes whether the menu is open and a way to close it. A subclass supplies the
 * selected date, which seeds the start time of new due dates and events.
 */
package com.jalladex.view.schedule;

import app.action.MainController;
import app.core.BrandingColors;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.userevent.UserEventEditPage;
import com.jalladex.view.course.search.AddCourseSubpage;
import com.jalladex.view.uicomponents.REFABMenuOverlay;

import java.util.ArrayList;
import java.util.List;

abstract class ScheduleFabMenu {
	
	private final REFABMenuOverlay fabMenuOverlay;
	
	ScheduleFabMenu(final MainController context, final MainViewManager host, final BasePage page) {
		
		fabMenuOverlay = page.findViewById(R.id.page_schedule_fab_menu_overlay);
		
		final List<FABMenuOption> actionItems = new ArrayList<>();
		// The new class option is added only when isUserSignedOut() returns true, and then it
		// comes first in the menu.
		if (context.isUserSignedOut()) {
			actionItems.add(new FABMenuOption(R.drawable.ic_class, BrandingColors.getCategoryColor(context.getActivity(), 3), R.string.new_class, new Runnable() {
				@Override
				public void run() {
					host.showPage(new AddCourseSubpage(host));
				}
			}, OLLAAppAction.NEW_CLASS_BUTTON));
		}
		
		
		actionItems.add(new FABMenuOption(R.drawable.ic_check, BrandingColors.getCategoryColor(context.getActivity(), 1), R.string.new_due_date, new Runnable() {
			@Override
			public void run() {
				// The default time is computed when the option is tapped, so it follows the date
				// selected at that moment rather than at construction.
				host.showPage(new UserEventEditPage(host, Long.valueOf(getDefaultTimeMillis()), 13, null));
			}
		}, OLLAAppAction.NEW_TODO_BUTTON));
		
		actionItems.add(new FABMenuOption(R.drawable.ic_dates, BrandingColors.getCategoryColor(context.getActivity(), 2), R.string.new_event, new Runnable() {
			@Override
			public void run() {
				host.showPage(new UserEventEditPage(host, Long.valueOf(getDefaultTimeMillis())));
			}
		}, OLLAAppAction.NEW_EVENT));
		
		fabMenuOverlay.setupItems(context.getActivity(), actionItems);
	}
	
	private long getDefaultTimeMillis() {
		return UserEventEditPage.getDefaultTimeMillis(getSelectedDate());
	}
	
	protected abstract CalendarDate getSelectedDate();
	
	
	/**
	 * Returns true only if the menu was open and has been closed, so a caller can tell whether the
	 * action was used.
	 */
	public boolean closeFabMenu() {
		if(fabMenuOverlay.isOpen()) {
			fabMenuOverlay.close();
			return true;
		}
		
		return false;
	}
	
	public boolean isFabMenuOpen() {
		return fabMenuOverlay.isOpen();
	}
}
