/*
 * Lists the time groups of a course that match one course_time_code so that the user can pick a
 * section to add. The constructor copies the groups and filters them, dropping times whose ids are
 * excluded and groups left empty or carrying another code. initComponents fills a list with a code
 * header followed by one row per group. Tapping a row calls CourseInfoSubPage.confirmAddSection
 * for that group's section, passing along the optional sectionSaver.
 */
package com.jalladex.view.classtime;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.CourseTimeHelper;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class SectionTimeSelectPage extends SubPage {
	
	/**
	 * Handed unchanged to confirmAddSection and may be null.
	 */
	@Nullable private final CourseInfoSubPage sectionSaver;
	
	@NonNull private final CourseInfoData course;
	
	private final List<List<SchoolCourseTime>> timeGroups;

	SectionTimeSelectPage(MainViewManager mainView, @Nullable CourseInfoSubPage sectionSaver, @NonNull CourseInfoData course, String course_time_code, Set<Integer> excludedIds,
			List<List<SchoolCourseTime>> timeGroups) {
		super(mainView);

		this.sectionSaver = sectionSaver;
		this.course = course;
		
		// Each group is copied into a new list so that the removals below leave the caller's lists
		// unchanged.
		this.timeGroups = new ArrayList<>();
		for (var group : timeGroups) {
			this.timeGroups.add(new ArrayList<>(group));
		}
		// Both loops run backwards, so removing index i or j does not shift entries that are still
		// to be visited.
		for (int i = this.timeGroups.size() - 1 ; i >=0 ; i--) {
			var times = this.timeGroups.get(i);
			for (int j = times.size() - 1 ; j >= 0 ; j--) {
				var item = times.get(j);
				// Only times with a positive id are checked against excludedIds; all others are
				// kept.
				if (item.id > 0) {
					if (excludedIds.contains(item.id)) {
						times.remove(j);
					}
				}
			}
			// A group is judged by its first remaining time and kept only when that time's code
			// equals the requested one; for example, a group holding only id 5, with 5 excluded,
			// ends up empty and is removed.
			if (times.isEmpty() || !course_time_code.equals(times.get(0).course_time_code)) {
				this.timeGroups.remove(i);
			}
		}
	}

	@Override public int getLayoutID() { return R.layout.subpage_select_class_section_time; }

	@Override protected int getTitleStringResId() { return R.string.class_time; }

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.ADD_SECTION_CLASS_TIME; }
	
	@Override
	public void initComponents(View rootView) {
		
		ListView final_parts_listView = rootView.findViewById(R.id.subpage_school_course_section_time_list);
		var adapter = createTimeAdapter();
		String lastCourseTimeCode = null;
		// A header string is added whenever a group's code differs from the previous one; the
		// constructor kept only groups with the requested code, so at most one header appears,
		// above the first group.
		for (var times : timeGroups) {
			var time = times == null || times.isEmpty() ? null : times.get(0);
			var course_time_code = time == null ? null : time.course_time_code;
			if (course_time_code != null) {
				if (!Utils.isObjectsEqual(lastCourseTimeCode, course_time_code)) {
					adapter.add(course_time_code);
					lastCourseTimeCode = course_time_code;
				}
			}
			adapter.add(times);
		}
		final_parts_listView.setAdapter(adapter);
	}

	private OLLArrayAdapter<Object> createTimeAdapter() {
		return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				// List items are section rows; any other item is a header string shown through
				// toString.
				if (item instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<SchoolCourseTime> times = (List<SchoolCourseTime>) getItem(position);
					if (times == null) {
						times = new ArrayList<>();
					}
					SchoolCourseTime time = times.isEmpty() ? null : times.get(0);
					final CalendarEventViewHolder holder = CalendarEventViewHolder.getViewHolder(mainView, parent, convertView);
					String course_time_code = time == null ? null : time.course_time_code;
					String section_name = time == null ? null : time.section_name;
					
					// The row title joins the localized section word and section_name, and the
					// details give the section type name.
					String eventName = controller.getMainActivity().getString(R.string.section) + " " + section_name;
					String details = time == null? null : CourseTimeHelper.getSectionTypeName(controller.getMainActivity(), time.section_type);
					
					CourseInfoListBuilder.bindEventHolder(controller, course, holder, eventName, details, times, new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
							CourseInfoSubPage.confirmAddSection(mainView, course, sectionSaver, course_time_code, section_name);
							callback.complete();
						}
					});
					return holder.rootView;
				}
				else {
					return ListCellViews.getTitleCellView(new ListCellViews.TitleCell(controller.getMainActivity())
							.setTitle(item.toString()), convertView, parent);
				}
			}
			
			@Override protected boolean ollHasCustomClickListeners(int position) { return false; }
			@Override protected boolean ollIsEnabled(int position) { return true; }
			// The count of two matches getItemViewType, which returns 0 for group rows and 1 for
			// headers, so a recycled view is only reused for the same kind of row.
			@Override public int getViewTypeCount() { return 2; }
			@Override public int getItemViewType(int position) {
				return getItem(position) instanceof List<?> ? 0 : 1 ;
			}
		};
	}

}
