/*
 * Lists assignments and quizzes from the assignments manager, leaving subclasses to decide which
 * items show and how the page is titled. Each AssignmentItem's userEvent supplies the identity,
 * start time and edit time that the base list sorts and groups on. The event type picks the
 * category label. Loading is synchronous: the cached list goes straight to the callback.
 */
package com.jalladex.view.list.dueDates;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentItem;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.List;

abstract public class AllAssignmentsPage extends UserEventsListPage<AssignmentItem>
{
	
	/*- These includes assigments and quizzes */
	AllAssignmentsPage(MainViewManager mainView)
	{
		super(mainView);
	}
	
	@Override
	protected boolean usesDayBoundary(@NonNull AssignmentItem item)
	{
		// Whether an item is past or upcoming is judged against the current instant, not against
		// the start of today.
		return false;
	}
	
	@NonNull
	@Override
	protected UserEvent toUserEvent(@NonNull AssignmentItem assignment)
	{
		return assignment.userEvent;
	}
	
	@Override
	protected long getStartTime(@NonNull AssignmentItem assignment)
	{
		return assignment.userEvent.getStartTimeEpochMillis();
	}
	
	@Override
	protected long getEditTime(@NonNull AssignmentItem assignment)
	{
		return assignment.userEvent.last_edit_time;
	}
	
	@Override
	protected int getEmptyIconResId() { return R.drawable.empty_assignments; }
	
	@Override
	protected void loadItems(NonNullResultCallback<List<AssignmentItem>> assignmentCallback)
	{
		List<AssignmentItem> assignments = controller.getWallController().getAssignmentsManager().getAssignmentItems();
		assignmentCallback.result(assignments);
	}
	
	
	
	@Override
	protected String getCategoryText(@NonNull AssignmentItem assignment)
	{
		int typeId = assignment.userEvent.type;
		int categoryResId;
		
		// 8: assignment type, 39: quiz type
		if(typeId == 8)
		{
			categoryResId = R.string.assignment;
		}
		else if (typeId == 39)
		{
			categoryResId = R.string.quiz;
		}
		else
		{
			// Any type other than 8 or 39 falls back to the generic due-date label.
			categoryResId = R.string.due_date;
		}

		return controller.getActivity().getString(categoryResId);
	}
	
	@Override
	public void viewAdded()
	{
		// Calling super first registers the schedule listener and starts a refresh before the sync
		// is requested.
		super.viewAdded();
		
		if (controller.getUserController().isLoggedIn())
			controller.getWallController().getSyncManager().requestSync();
	}
}
