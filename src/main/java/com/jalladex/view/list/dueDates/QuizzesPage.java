/*
 * Lists quiz events (type 39) for the courses in the given set, fetched from the account's user
 * events rather than the assignments cache. Loading runs in two steps. Course names are looked up
 * first, then all user events are requested and narrowed to quizzes. isIncluded then drops any
 * quiz whose course has no name. Quizzes use the course name as their category, cannot be created
 * from this page, and use the course assignment date format.
 */
package com.jalladex.view.list.dueDates;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class QuizzesPage extends UserEventsListPage<UserEvent>
{
	private final CourseNameLookup courseNameLookup;
	
	QuizzesPage(MainViewManager mainView, @NonNull Set<Integer> myCourseIDs)
	{
		super(mainView);
		courseNameLookup = new CourseNameLookup(mainView, myCourseIDs);
	}
	
	@Override
	protected String getCategoryText(@NonNull UserEvent quiz)
	{
		int courseID = quiz.extra_id;
		
		final String courseName = courseNameLookup.getCourseName(courseID);
		// A missing name gives an empty label, though isIncluded has already removed such quizzes
		// before any row is built.
		return courseName == null ? "" : courseName;
	}
	
	@NonNull
	@Override
	protected UserEvent toUserEvent(@NonNull UserEvent quiz)
	{
		return quiz;
	}
	
	@Override
	protected long getStartTime(@NonNull UserEvent quiz)
	{
		// start is converted from seconds to milliseconds in long arithmetic. A start of -1
		// becomes -1000, the value the base class lists as ongoing.
		return quiz.start * 1000L;
	}
	
	@Override
	protected long getEditTime(@NonNull UserEvent quiz)
	{
		// No separate edit time is used, so ongoing quizzes are ordered by start time instead.
		return getStartTime(quiz);
	}
	
	@Override
	protected @Nullable Integer getNewItemTypeId()
	{
		// Returning null hides the add button and makes the add action do nothing.
		return null; // no creation allowed
	}
	
	@Override
	protected boolean isIncluded(@NonNull UserEvent quiz)
	{
		int courseID = quiz.extra_id;
		return courseNameLookup.getCourseName(courseID) != null;
	}
	
	@Override
	protected boolean usesDayBoundary(@NonNull UserEvent item)
	{
		return false;
	}
	
	@Override
	protected boolean usesDateTime()
	{
		return false;
	}
	
	@Override
	protected int getTitleStringResId()
	{
		return R.string.quizzes;
	}
	
	@Override
	protected int getEmptyBodyResId()
	{
		return R.string.quizzes_empty_placeholder_text_body;
	}
	
	@Override
	protected int getEmptyIconResId()
	{
		return R.drawable.empty_quizzes;
	}
	
	@Override
	protected @Nullable Integer getEmptyTitleResId()
	{
		return R.string.quizzes_empty_placeholder_text_title;
	}
	
	@Override
	protected void loadItems(NonNullResultCallback<List<UserEvent>> quizzesCallback)
	{
		courseNameLookup.load(new ResultCallback<Void>()
		{
			@Override
			public void result(@Nullable Void result)
			{
				controller.getAccountController().getAllUserEvents(new GetRequestCallBack<ResourcesListResource<UserEvent>>()
				{
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserEvent> resp, int responseCode, String errMsg)
					{
						if (resp == null)
						{
							// On a failed request the page closes and quizzesCallback is never
							// called.
							closeSubPageWithHttpErrorCode(responseCode);
							return;
						}
						
						List<UserEvent> quizzes = new ArrayList<>();
						for (UserEvent event : resp.resourcesList)
						{
							// quiz type
							if (event.type == 39)
								quizzes.add(event);
						}
						
						quizzesCallback.result(quizzes);
					}
				});
			}
		});
	}
}
