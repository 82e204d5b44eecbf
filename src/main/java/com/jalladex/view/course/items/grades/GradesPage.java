/*
 * Shows course grades through GradeItemsPage, which is handed a set of course ids at construction.
 * When no ids are given, that same set object is also kept here, and each refresh first asks the
 * account controller for the user's school courses, refills the set in place and only then runs
 * the parent's refresh. Pages built with ids skip the lookup and refresh straight away.
 */
package com.jalladex.view.course.items.grades;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The grades of one course, of some courses, or (without course ids) of all the user's courses,
 * whose ids are loaded before each refresh.
 */
public class GradesPage extends GradeItemsPage {
	
	/** Null when the course ids were given. */
	@Nullable private final Set<Integer> userCourseIds;
	
	public GradesPage(@NonNull MainViewManager mainView) {
		// The empty set becomes both the parent's id set and userCourseIds, so refilling it later
		// changes what the parent loads.
		this(mainView, new HashSet<Integer>(), true);
	}
	
	public GradesPage(@NonNull MainViewManager mainView, @NonNull Set<Integer> courseIds) {
		this(mainView, courseIds, false);
	}
	
	public GradesPage(@NonNull MainViewManager mainView, int courseId) {
		// The singleton set cannot be changed, which does not matter here because only the
		// all-courses path clears and adds ids.
		this(mainView, Collections.singleton(courseId), false);
	}
	
	private GradesPage(@NonNull MainViewManager mainView, @NonNull Set<Integer> courseIds, boolean allUserCourses) {
		super(mainView, courseIds);
		// Only the all-courses case keeps the reference; null marks ids that were given.
		this.userCourseIds = allUserCourses ? courseIds : null;
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable callBackInMainThread) {
		if (userCourseIds == null) {
			super.refreshUIImpl(callBackInMainThread);
			return;
		}
		controller.getAccountController().getCurrentUserSchoolCourses(new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override protected void requestResult(@Nullable ResourcesListResource<SchoolCourse> courses) {
				// On a failed request (null) the previous ids stay, so the parent refreshes with
				// the last known set, which is empty on the first refresh.
				if (courses != null) {
					userCourseIds.clear();
					for (SchoolCourse course : courses.resourcesList) userCourseIds.add(course.id);
				}
				// The parent refresh runs whether or not the lookup succeeded, so the callback is
				// handed on in both cases.
				GradesPage.super.refreshUIImpl(callBackInMainThread);
			}
		});
	}
}
