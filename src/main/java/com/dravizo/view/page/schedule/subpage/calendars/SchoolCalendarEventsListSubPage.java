/*
 * Shows a school calendar's events as a list by filling in the per-item hooks of the abstract
 * events list page. Each UserEvent becomes a row with its title and its start-to-end time span,
 * and tapping a row opens the event's display page. The start time, converted to milliseconds,
 * feeds the base page's first scroll to the first event after now.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.uicomponents.uiblock.UIBListItem;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Sub page that display a list of events of a calendar
 */
public class SchoolCalendarEventsListSubPage extends AbstractSchoolCalendarEventsListSubPage<UserEvent> {
	
	// ****************** Constructor ******************
	
	/**
	 * Constructor
	 */
	SchoolCalendarEventsListSubPage(@NonNull MainView _mainView, SchoolCalendarDetailsSubPage _parentPage, List<UserEvent> _userEvents) {
		super(_mainView, _parentPage, _userEvents);
	}
	
	
	// ****************** Methods ******************
	
	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}
	
	@Override
	protected long getEventStartTimeMillis(@NonNull UserEvent _event) {
		// start is in epoch seconds, as the formatter in getView also reads it; the 1000L factor
		// makes the product a long so it cannot overflow an int, for example 90 s becomes 90,000
		// ms.
		return _event.start * 1000L;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDAR_EVENTS;
	}
	
	/**
	 * 
	 * Method called when an item of the list was clicked
	 */
	private void itemClickedImpl(@NonNull UserEvent _userEvent) {
		// Due dates and plain events open the same display page for a UserEvent.
		this.mainView.openPage(new UserEventDisplaySubPage(this.mainView, _userEvent));
	}
	
	
	/**
	 * Unlike the due-date list, the description covers both the start and the end of the event,
	 * and the all-day flag is passed to the formatter as well.
	 */
	@Override
	protected View getView(@NonNull final UserEvent _userEvent, @Nullable View _oldView) {
		
		//format the start and end time in String using _userEvent
		String timeString = RETimeFormatter.dateTimeWithDurationToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(_userEvent.start), RETimeFormatter.REDate.fromEpochSeconds(_userEvent.end), _userEvent.is_all_day);
        
		
		UIBListItem.Params params = new UIBListItem.Params(this.controller.getMainActivity())
				.setTitleText(_userEvent.title)
				.setDescriptionText(timeString)
				
				.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
						SchoolCalendarEventsListSubPage.this.itemClickedImpl(_userEvent);
						
						actionListenerCallback.onUIActionCompleted();
					}
				});
		return UIBlocksContainer.getAsViewHolder(this.controller.getMainActivity(), params, _oldView).getInflatedView();
	}
}
