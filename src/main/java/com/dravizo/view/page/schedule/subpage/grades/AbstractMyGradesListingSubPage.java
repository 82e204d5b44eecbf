package com.dravizo.view.page.schedule.subpage.grades;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.Grade;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple3;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.dravizo.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract child sub page: displays the list of grades for the
 * current user for the passed courses.
 */
public abstract class AbstractMyGradesListingSubPage extends AbstractSubPage {

    /**
     * Grades and courses whose course id is not in this set are dropped when the result is built,
     * so an empty set always shows the empty state.
     */
    @NonNull
    private final Set<Integer> courseIds;
    private OLLUIBlockArrayAdapter mainListAdapter;
    private UIBEmptyStateListFooter emptyStateUIBlock;
    /**
     * Constructor
     *
     * @param mainView
     * @param courseIds
     */
    AbstractMyGradesListingSubPage(MainView mainView, @NonNull Set<Integer> courseIds) {
        // The set is kept by reference, so a caller that changes it later changes what the next
        // refresh keeps.
        super(mainView);
        this.courseIds = courseIds;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_my_grades_listing;
    }

    @Override
    protected void initComponents(View view) {
        // Footer dividers are off so the empty-state footer is not drawn under a separator line.
        ListView mainListView = (ListView) view.findViewById(R.id.subpage_my_grades_listing_main_listview);
        mainListView.setFooterDividersEnabled(false);

        this.emptyStateUIBlock = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(),
                new UIBEmptyStateListFooter.Params(this.controller.getMainActivity())
                .setParentListView(mainListView)
                .setHintText(R.string.grades_empty_placeholder_text)
                .setIconImageResId(R.drawable.ic_grades_empty));

        // The empty state is added as a list footer rather than set as the list's empty view, and
        // it starts hidden until the first result decides its visibility.
        mainListView.addFooterView(this.emptyStateUIBlock.getInflatedView());
        this.emptyStateUIBlock.setVisible(false);

        // Rows are built from the event list item params and reused here to show grades. Every row
        // is disabled, so grade rows do nothing when tapped.
        this.mainListAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBMyEventsListItem.Params.class) {

            @Override
            protected boolean ollIsEnabled(int position) {
                return false;
            }
        };
        mainListView.setAdapter(this.mainListAdapter);
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.grades;
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        this.refreshUI();
    }

    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
        this.setWaitViewVisible(true);

        // The callback runs on a background thread. The list is rebuilt later on the UI thread, and
        // hiding the wait view and the end runnable are posted after it, so they run once the rows
        // appear.
        this.fetchItemsList(new CallbackNN<GradesData>() {
             @Override
             public void result(@NonNull final GradesData _result) {

                 //runs on UI Thread
                 AbstractMyGradesListingSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                     @Override
                     public void run() {
                         AbstractMyGradesListingSubPage.this.refreshUIRun(_result);
                     }
                 });

                 AbstractMyGradesListingSubPage.this.setWaitViewVisible(false);

                 AbstractMyGradesListingSubPage.this.controller.getMainActivity().runOnUiThread(_refreshEndRunnable);
             }
         });
    }

    /**
     * Fetches the grades, courses and user events from webservice API
     * and returns the result through the passed callback on a background thread.
     *
     * @param _callback
     */
    private void fetchItemsList(final CallbackNN<GradesData> _callback) {
        // The three requests are started here without waiting. Only the background task blocks on
        // their results, so the calling thread never waits.
        GetRequestCallBackAsyncWrapper<ResourcesListResource<Grade>> gradesCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<>());

        Integer courseId;
        // With exactly one id, the grades request is narrowed to that course and only that course
        // is fetched. With zero or several ids, all grades and all of the user's courses are
        // fetched and filtered later.
        if (this.courseIds.size() == 1) {
            //only 1 course id?
            //notify the web service API
            courseId = this.courseIds.iterator().next();
        }
        else {
            courseId = null;
        }
        this.controller.getWebserviceAPISubController().getAllGrades(courseId, gradesCB);

        //we query the web service API for courses
        //if we were giving an exact course id...
        //...or of the current user's courses
        GetRequestCallBackAsyncWrapper<SchoolCourse> courseCB = null;
        GetRequestCallBackAsyncWrapper<ResourcesListResource<SchoolCourse>> coursesCB = null;
        // Exactly one of courseCB and coursesCB is non-null, which is why GradesData accepts
        // either of them as null.
        if (courseId == null) {
            //if we didn't get an exact course id, we query the current user's courses
            coursesCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<>());
            this.controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(coursesCB);
        }
        else {
            //otherwise, we get the exact course
            courseCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<>());
            this.controller.getWebserviceAPISubController().getSchoolCourseById(courseId, courseCB);
        }

        //we query the web service for all user events
        GetRequestCallBackAsyncWrapper<ResourcesListResource<UserEvent>> userEventCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<>());
        this.controller.getWebserviceAPISubController().getAllUserEvents(userEventCB);


        final GetRequestCallBackAsyncWrapper<ResourcesListResource<Grade>> gradesCBF = gradesCB;
        final GetRequestCallBackAsyncWrapper<SchoolCourse> courseCBF = courseCB;
        final GetRequestCallBackAsyncWrapper<ResourcesListResource<SchoolCourse>> coursesCBF = coursesCB;
        // GradesData blocks on each request, so it must be built off the UI thread.
        this.controller.runTaskInBackground(new Runnable() {

            @Override
            public void run() {
                _callback.result(new GradesData(AbstractMyGradesListingSubPage.this.courseIds, gradesCBF, courseCBF, coursesCBF, userEventCB));
            }
        });
    }


    /**
     * This method should be called on the UI thread.
     *
     * @param _result
     */
    @UiThread
    private void refreshUIRun(@NonNull GradesData _result) {
        //remove all elements from the main list adapter
        this.mainListAdapter.clear();

        // Rows keep the order of the grades response after filtering.
        for (Grade grade : _result.gradesList) {

            UIBMyEventsListItem.Params p = new UIBMyEventsListItem.Params(this.controller.getMainActivity());
            p.setCategoryText(this.getCourseCode(_result, grade));
            // The grade value is shown in the date slot of the row.
            p.setDateText(grade.grade);

            UserEvent linkedUserEvent = this.getItemAsUserEvent(_result, grade);
            // A grade with no matching user event shows only its course code and value, with no
            // title or description.
            if (linkedUserEvent != null) {
                p.setTitleText(linkedUserEvent.title);
                p.setDescriptionText(linkedUserEvent.description);
            }

            this.mainListAdapter.add(p);
        }

        // The empty state shows when no grade passed the course filter, and also when the grades
        // request returned no list.
        this.emptyStateUIBlock.setVisible(_result.gradesList.isEmpty());

        this.mainListAdapter.notifyDataSetChanged();
    }


    /**
     * @param _data
     * @param _element
     * @return the user event linked to this grade, null if there is none
     */
    @Nullable
    private UserEvent getItemAsUserEvent(@NonNull GradesData _data, @NonNull Grade _element) {
        // A null or unknown user_event_id gives null, because it cannot match a key in the events
        // map.
        return _data.eventsMap.get(_element.user_event_id);
    }

    /**
     * @param _data
     * @param _element
     * @return the course code of this grade's course, or an empty string if the course is unknown
     */
    @NonNull
    private String getCourseCode(@NonNull GradesData _data, @NonNull Grade _element) {
        SchoolCourse course = _data.coursesMap.get(_element.course_id);
        // An unknown course, or one filtered out of coursesMap, gives an empty category label
        // instead of null.
        return course == null ? "" : course.course_code;
    }

    /**
     * This is an immutable snapshot built on a background thread and only read on the UI thread
     * afterwards.
     */
    private static final class GradesData {
        final List<Grade> gradesList = new ArrayList<>();
        final Map<Integer, SchoolCourse> coursesMap = new HashMap<>();
        final Map<Integer, UserEvent> eventsMap = new HashMap<>();

        /**
         * May be called on any thread.
         *
         * @param _courseIds
         * @param _gradesCB
         * @param _courseCB
         * @param _coursesCB
         * @param _userEventCB
         */
        GradesData(@NonNull Set<Integer> _courseIds,
                @Nullable GetRequestCallBack<ResourcesListResource<Grade>> _gradesCB,
                @Nullable GetRequestCallBack<SchoolCourse> _courseCB,
                @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourse>> _coursesCB,
                @Nullable GetRequestCallBack<ResourcesListResource<UserEvent>> _userEventCB) {

            if (_gradesCB != null) {
                // This blocks until the request finishes. A null first element means the request
                // failed, and that part of the data is left empty without raising an error.
                Tuple3<ResourcesListResource<Grade>, String, Integer> _gradesCBTuple = _gradesCB.waitAndGetResult();

                if (_gradesCBTuple.get1() != null) {
                    for (Grade grade : _gradesCBTuple.get1().resourcesList) {
                        // The server may return grades for other courses when no single id was
                        // sent, so this keeps only the requested ones.
                        if (_courseIds.contains(grade.course_id) == false) {
                            continue;
                        }
                        this.gradesList.add(grade);
                    }
                }
            }

            //build a list of courses either from _courseCB or from _coursesCB
            List<SchoolCourse> coursesList = new ArrayList<>();

            if (_courseCB != null) {
                Tuple3<SchoolCourse, String, Integer> _courseCBTuple = _courseCB.waitAndGetResult();

                if (_courseCBTuple.get1() != null) {
                    coursesList.add(_courseCBTuple.get1());
                }
            }
            if (_coursesCB != null) {
                Tuple3<ResourcesListResource<SchoolCourse>, String, Integer> _coursesCBTuple = _coursesCB.waitAndGetResult();

                if (_coursesCBTuple.get1() != null) {
                    coursesList.addAll(_coursesCBTuple.get1().resourcesList);
                }
            }

            //populate the courses map from the list of courses obtained
            for (SchoolCourse course : coursesList) {
                // Courses are filtered by the same id set, so a label only appears for grades that
                // were kept.
                if (_courseIds.contains(course.id) == false) {
                    continue;
                }
                this.coursesMap.put(course.id, course);
            }

            if (_userEventCB != null) {
                Tuple3<ResourcesListResource<UserEvent>, String, Integer> _userEventCBTuple = _userEventCB.waitAndGetResult();
                if (_userEventCBTuple.get1() != null) {
                    for (UserEvent event : _userEventCBTuple.get1().resourcesList) {
                        // For a duplicate event id, the later entry replaces the earlier one.
                        this.eventsMap.put(event.id, event);
                    }
                }
            }
        }
    }
}
