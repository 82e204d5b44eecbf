package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.uicomponents.uiblock.UIBListItem;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Sub page to display due dates/tasks for a school calendar
 */
public class SchoolCalendarDueDatesListSubPage extends AbstractSchoolCalendarEventsListSubPage<TodoEventInfo> {

	// ****************** Constructor ******************
	
	/**
	 * Constructor
	 */
	SchoolCalendarDueDatesListSubPage(@NonNull MainView _mainView, SchoolCalendarDetailsSubPage _parentPage, List<TodoEventInfo> _todos) {
		super(_mainView, _parentPage, _todos);
	}

	
	// ****************** Methods ******************
	
	@Override
	protected int getTitleStringResId() {
		return R.string.due_dates;
	}
	
	@Override
	protected long getEventStartTimeMillis(@NonNull TodoEventInfo _event) {
		// The base page compares this value with System.currentTimeMillis() to pick the first
		// upcoming row, so it has to be in milliseconds.
		return _event.getTodoTimeMillis();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_DUE_DATES;
	}
	
	@Override
	protected View getView(@NonNull final TodoEventInfo _todo, @Nullable View _oldView) {
		// The row text comes from the wrapped user event, whose start is in epoch seconds and
		// whose all-day flag goes to the formatter, not from getTodoTimeMillis.
		final UserEvent _userEvent = _todo.getUserEvent();
		
		//Format the time to string
		String dateTimeString = RETimeFormatter.dateTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(_userEvent.start), _userEvent.is_all_day);
        
		UIBListItem.Params params = new UIBListItem.Params(this.controller.getMainActivity())
				.setTitleText(_userEvent.title)
				.setDescriptionText(dateTimeString)
				
				.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
						SchoolCalendarDueDatesListSubPage.this.itemClickedImpl(_todo);
						
						// The row-selection action is signalled as finished only after the event
						// page has been opened.
						actionListenerCallback.onUIActionCompleted();
					}
				});
		// The adapter's recycled row is handed over together with the new params, and the returned
		// view is what the list shows at this position.
		return UIBlocksContainer.getAsViewHolder(this.controller.getMainActivity(), params, _oldView).getInflatedView();
	}
	
	/**
	 * 
	 * Method called when an item of the list was clicked
	 */
	private void itemClickedImpl(@NonNull TodoEventInfo todo) {
		this.mainView.openPage(new UserEventDisplaySubPage(this.mainView, todo.getUserEvent()));
	}
}
