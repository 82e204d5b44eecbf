package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.OLLListSectionHeader;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub page listing the current user's grades grouped by term: a term name header, one row per
 * course graded in that term, then a summary row with the term GPA and cumulative GPA.
 */
public class MyGradesSubPage extends AbstractSubPage {


    private AbstractFeedArrayAdapter<Object> mainListAdapter;

    /**
     * Public constructor
     *
     * @param mainView
     *            the main view
     */
    public MyGradesSubPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_my_grades;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.my_grades;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_GRADES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initComponents(View page) {

        // init course details list view
        ListView listView = (ListView) this.findViewById(R.id.subpage_my_grades_listview);

        this.mainListAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listView) {

            private static final int ITEM_TYPE_TITLE = 0;
            private static final int ITEM_TYPE_GRADE_ITEM = 1;
            private static final int ITEM_TYPE_GRADE_SUMMARY = 2;

            @Override
            public int getViewTypeCount() {
                // Must match the number of distinct values getItemViewType can return (title,
                // grade item, summary), so that convertView reuse never receives a view of another
                // row kind.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                Object item = this.getItem(position);
                if(item instanceof TermGradeItem) {
                    return ITEM_TYPE_GRADE_ITEM;
                }
                if(item instanceof TermGradeSummary) {
                    return ITEM_TYPE_GRADE_SUMMARY;
                }
                // Anything else, in practice the term name String, is drawn as a section header.
                return ITEM_TYPE_TITLE;
            }

            @Override
            protected boolean ollIsEnabled(int position) {
                // No row is clickable; the page only displays grades.
                return false;
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                // The whole list is loaded at once: rows come from a single combined request, not
                // in pages.
                return Integer.MAX_VALUE;
            }

            @Override
            protected int getObjectId(Object object) {
                // Rows have no stable id. Together with isDuplicateObject always returning false,
                // this keeps repeated-looking rows, such as the same course in two terms, from
                // being dropped.
                return 0;
            }

            @Override
            protected boolean isDuplicateObject(Object _object) {
                return false;
            }

            @Override
            protected View createView(int position, Object item, ViewGroup parent, View convertView) {
                if(item instanceof TermGradeItem) {
                    return TermGradeItemViewHolder.getViewHolder(MyGradesSubPage.this.controller.getMainView(), parent, convertView, (TermGradeItem) item).rootView;
                }
                if(item instanceof TermGradeSummary) {
                    return TermGradeSummaryViewHolder.getViewHolder(MyGradesSubPage.this.controller.getMainView(), parent, convertView, (TermGradeSummary) item).rootView;
                }

                return MyGradesSubPage.this.getListViewItemHeader(position, convertView, item);
            }

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

                MyGradesSubPage.this.getGradesInformation(new Callback<List<Object>>() {

                    @Override
                    public void result(@Nullable List<Object> objects) {
                        // A null list, meaning a failed request, is passed on as is, which leaves
                        // the adapter to deal with the failure.
                        queryResult(_start, _end, _preRunnable, _postRunnable, objects);
                    }
                });
            }

            @Override
            protected View getEmptyStateFooterView() {

                View footerView = AbstractFeedArrayAdapter.createFooterView(MyGradesSubPage.this.controller.getMainActivity(),
                        R.drawable.ic_grades_empty,
                        MyGradesSubPage.this.controller.getMainActivity().getString(R.string.grades_information_not_available),
                        null, null);

                // The background is cleared so the empty-state footer takes the list's own
                // background.
                AndroidUtils.setBackgroundDrawable(footerView, null);

                return footerView;
            }
        };

        // Init listview
        listView.setAdapter(this.mainListAdapter);
    }

    /**
     * Builds (or reuses) the section header row showing a term name.
     */
    @NonNull
    private View getListViewItemHeader(int position, View convertView, Object item) {
        OLLListSectionHeader header;
        if (convertView == null) {
            header = new OLLListSectionHeader(this.controller.getMainActivity());
        } else {
            // The cast holds only because getItemViewType sends header rows to their own view
            // type, so a reused header view always comes from a header.
            header = (OLLListSectionHeader) convertView;
        }
        header.setText(item.toString());
        header.setTextAllCaps(true);
        // The first header has no top separator so the list does not start with a line; every
        // later header is separated from the summary above it.
        header.setTopSeparatorVisible(position != 0);
        header.setBottomSeparatorVisible(true);
        return header;
    }


    /**
     * Gets the grades information:
     * - list of course, with coures extra information for other details
     * - list of terms, for summary information
     *
     * @param _gradesInfoCallback
     *            the callback for the list of grades. <code>null</code> if it fails
     */
    private void getGradesInformation(@NonNull final Callback<List<Object>> _gradesInfoCallback) {

        this.controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {

            @Override
            protected void requestResult(@Nullable final ResourcesListResource<SchoolCourse> schoolCoursesList) {
                if (schoolCoursesList == null) {
                    _gradesInfoCallback.result(null);
                    return;
                }

                // Terms are only requested after the courses arrive, so both lists are available
                // when the rows are built; a failure in either request reports null to the caller.
                MyGradesSubPage.this.controller.getWebserviceAPISubController().getSchoolTerms(new GetRequestCallBack<ResourcesListResource<SchoolTerm>>() {

                    @Override
                    protected void requestResult(@Nullable final ResourcesListResource<SchoolTerm> _schoolTermsList) {
                        if (_schoolTermsList == null) {
                            _gradesInfoCallback.result(null);
                            return;
                        }

                        // The rows are built and handed to the adapter on the UI thread, because
                        // the adapter result touches the list view.
                        MyGradesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                _gradesInfoCallback.result(MyGradesSubPage.this.createGradesInformationList(schoolCoursesList.resourcesList, _schoolTermsList.resourcesList));
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * @param _schoolCoursesList
     *            the list of current user courses
     * @param _schoolTermsList
     *            the list of school terms
     * @return a list of objects to display in the list view. Can either be a {@link String} which is to be used as school term name
     *         , a {@link TermGradeItem} which contains information of a course for a term, or a {@link TermGradeSummary} to display
     *         the GPA of the term & the cumulative GPA of all terms.
     */
    @NonNull
    private ArrayList<Object> createGradesInformationList(@NonNull List<SchoolCourse> _schoolCoursesList, @NonNull List<SchoolTerm> _schoolTermsList) {

        // Rows are ordered by term first, in the order the terms list arrives, and by course order
        // within a term.
        ArrayList<Object> gradesList = new ArrayList<>();

        // For each term, add the term name, then all courses in that term
        for (SchoolTerm currentTerm : _schoolTermsList) {
            // Add term title
            gradesList.add(currentTerm.name);

            // Add all courses in term
            for (SchoolCourse currentSchoolCourse : _schoolCoursesList) {
                for (SchoolCourseExtraInfo extraInfo : currentSchoolCourse.extra_info) {
                    // A course can carry extra info for several terms, so it may appear under more
                    // than one term, once for each matching extra info entry.
                    if (currentTerm.id == extraInfo.school_term_id) {
                        gradesList.add(new TermGradeItem(currentSchoolCourse.course_code, currentSchoolCourse.course_name, extraInfo.grading_mode_str, extraInfo.final_grade));
                    }
                }
            }

            // Add term GPA information
            gradesList.add(new TermGradeSummary(currentTerm.gpa, currentTerm.cgpa));
        }

        // Add return our list
        return gradesList;
    }

    /**
     * One course row within a term: course code as title, course name as description, grading mode
     * and final grade.
     */
    public static final class TermGradeItem {
        @NonNull
        public final String title;
        @Nullable
        public final String description;
        @NonNull
        public final String gradingMode;
        @NonNull
        public final String gradeString;

        TermGradeItem(@NonNull String _title, @Nullable String _description, @NonNull String _gradingMode, @NonNull String _gradeString) {
            this.title = _title;
            this.description = _description;
            this.gradingMode = _gradingMode;
            this.gradeString = _gradeString;
        }
    }

    /**
     * GPA values are shown as received; either may be null, which leaves the text view empty.
     */
    public static final class TermGradeSummary {
        @Nullable
        public final String termGPA, cumulativeGPA;

        TermGradeSummary(@Nullable String _termGPA, @Nullable String _cumulativeGPA) {
            this.termGPA = _termGPA;
            this.cumulativeGPA = _cumulativeGPA;
        }
    }

    private static final class TermGradeItemViewHolder extends AbstractOLLViewHolder<TermGradeItem> {
        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final TextView gradingModeTextView;
        private final TextView gradeTextView;

        TermGradeItemViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
            super(_mainView, _parent);

            // Init components
            this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_term_grade_item_row_view_title_textview);
            this.descriptionTextView = (TextView) this.rootView.findViewById(R.id.component_term_grade_item_row_view_description_textview);
            this.gradingModeTextView = (TextView) this.rootView.findViewById(R.id.component_term_grade_item_row_view_grading_mode_textview);
            this.gradeTextView = (TextView) this.rootView.findViewById(R.id.component_term_grade_item_row_view_grade_textview);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected int getLayoutResId() {
            return R.layout.component_term_grade_item_row_view;
        }


        @Override
        protected void setViewHolderContent(TermGradeItem _object) {

            // Set title
            this.titleTextView.setText(_object.title);

            // Set description
            this.descriptionTextView.setText(_object.description);

            // Set grading mode
            String gradingModeString = this.mainView.getController().getMainActivity().getString(R.string.grading_mode_x, _object.gradingMode);
            // The check runs on the raw grading mode, since the formatted resource string always
            // holds the label.
            if (Utils.isStringNullOrEmpty(_object.gradingMode)) {
                this.gradingModeTextView.setVisibility(View.GONE);
            } else {
                this.gradingModeTextView.setVisibility(View.VISIBLE);
                this.gradingModeTextView.setText(gradingModeString);
            }

            // Set grade
            this.gradeTextView.setText(_object.gradeString);
        }

        /**
         * @param _mainView
         *            the Main View
         *
         * @param _parent
         *            the parent view group we are adding child to (this is needed as a context)
         *
         * @param _convertView
         *            an existing view we can reuse if it's available
         *
         * @param _originalObject
         *            the model object to use to fills this view hold
         */
        static TermGradeItemViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _convertView, @Nullable TermGradeItem _originalObject) {
            return AbstractOLLViewHolder.getViewHolder(TermGradeItemViewHolder.class, _mainView, _parent, _convertView, _originalObject);
        }
    }

    private static final class TermGradeSummaryViewHolder extends AbstractOLLViewHolder<TermGradeSummary> {
        private final TextView termGPATextView;
        private final TextView cumulativeGPATextView;

        TermGradeSummaryViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
            super(_mainView, _parent);

            // Init components
            this.termGPATextView = (TextView) this.rootView.findViewById(R.id.component_term_grade_summary_row_view_term_gpa_textview);
            this.cumulativeGPATextView = (TextView) this.rootView.findViewById(R.id.component_term_grade_summary_row_view_cumulative_gpa_textview);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected int getLayoutResId() {
            return R.layout.component_term_grade_summary_row_view;
        }

        @Override
        protected void setViewHolderContent(TermGradeSummary _object) {

            // Set GPA
            this.termGPATextView.setText(_object.termGPA);

            // Set cGPA
            this.cumulativeGPATextView.setText(_object.cumulativeGPA);

        }

        /**
         * @param _mainView
         *            the Main View
         *
         * @param _parent
         *            the parent view group we are adding child to (this is needed as a context)
         *
         * @param _convertView
         *            an existing view we can reuse if it's available
         *
         * @param _originalObject
         *            the model object to use to fills this view hold
         */
        static TermGradeSummaryViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _convertView, @Nullable TermGradeSummary _originalObject) {
            return AbstractOLLViewHolder.getViewHolder(TermGradeSummaryViewHolder.class, _mainView, _parent, _convertView, _originalObject);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        // Data is refetched every time the page is shown, because the grades are not kept in the
        // local model.
        this.refreshUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshUI() {
        this.mainListAdapter.refreshMostRecent();
    }

}
