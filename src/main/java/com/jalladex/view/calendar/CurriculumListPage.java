/*
 * Builds a sectioned list for one selected term: curricula, then advisors, then the courses linked
 * to that term. Each non-empty section is preceded by its header string. Loading is a chain of
 * three asynchronous steps: the curricula request, then the advisors request, then the schedule
 * manager's assignment data, each started from the previous step's callback. A null from either
 * request ends the chain with a null result. Rows are identified, labelled, rendered and handled
 * on click by their runtime class, and any other object is treated as a header. The filter button
 * swaps selectedTerm for another entry of terms and reloads the list.
 */
package com.jalladex.view.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.listpages.AdvisorsPage;
import com.jalladex.view.categoryselection.CategorySelectionSubPage;
import com.jalladex.view.course.examtimes.SchoolCourseHomePage;
import com.jalladex.view.list.courses.CourseListBase;
import com.jalladex.view.chat.CurriculumDetailsPage;
import com.jalladex.view.uicomponents.ListRowViews;
import app.core.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CurriculumListPage extends SubPage {
    
    @NonNull
    private final List<UserCalendar> terms;
    /**
     * Replaced when the user picks a term from the filter dialog. Its id is sent to both requests
     * and used to filter courses, and its name becomes the page title.
     */
    @NonNull
    private UserCalendar selectedTerm;
    
    private AbstractFeedArrayAdapter<Object> listAdapter;
    
    public CurriculumListPage(MainViewManager mainViewManager, @NonNull UserCalendar selectedTerm, @NonNull List<UserCalendar> allTerms) {
        super(mainViewManager);
        
        this.selectedTerm = selectedTerm;
        this.terms = allTerms;
    }
    
    /**
     * Curricula get an id by hashing nine of their fields joined into one string, so two curricula
     * equal in all nine fields share an id. Advisors use their own id directly. Header strings
     * fall through to hashCode, so two headers with the same text would get the same id.
     */
    private int getItemId(@NonNull Object item) {
        if (item instanceof UserCurriculum) {
            UserCurriculum curricula = (UserCurriculum) item;
            return (curricula.calendar_id + curricula.name + curricula.program_id + curricula.faculty_name
                    + curricula.program_name + curricula.degree_name + curricula.academic_status
                    + curricula.year_of_study + curricula.curriculum_type).hashCode();
        } else if (item instanceof Advisor) {
            return ((Advisor) item).id;
        } else if (item instanceof SchoolCourse) {
            // Advisors and courses are numbered apart, so a course's id is set apart from an
            // advisor's of the same number.
            return ("course" + ((SchoolCourse) item).id).hashCode();
        }
        
        return item.hashCode();
    }
    
    /**
     * First step of the loading chain. It passes startIndex, count and term on unchanged, so the
     * advisors request pages in step with the curricula request.
     */
    private void loadCurricula(final int startIndex, final int count, final boolean firstPage, final int term, final ResultCallback<List<Object>> callback) {
        controller.getAccountController().getUserCurriculum(startIndex, count, term, new GetRequestCallBack<ResourcesListResource<UserCurriculum>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserCurriculum> resourcesListResource) {
                if (resourcesListResource == null) {
                    // A failed curricula request skips the advisors request and reports null
                    // straight away.
                    callback.result(null);
                } else {
                    loadAdvisors(startIndex, count, firstPage, term, resourcesListResource, callback);
                }
            }
        });
    }
    
    /**
     * Second step of the chain, started only once curricula have arrived. It sends the same
     * startIndex, count and term as the first step.
     */
    private void loadAdvisors(final int startIndex, final int count, final boolean firstPage, final int term, @NonNull final ResourcesListResource<UserCurriculum> curricula, final ResultCallback<List<Object>> callback) {
        controller.getAccountController().getAdvisors(startIndex, count, term, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<Advisor> advisorsList) {
                if (advisorsList == null) {
                    callback.result(null);
                } else {
                    buildItemList(firstPage, term, curricula, advisorsList, callback);
                }
            }
        });
    }
    
    /**
     * Last step of the chain. It waits for the assignment data and then delivers the finished
     * list. A section with no entries gets no header, and if all three sections are empty the
     * callback receives an empty list rather than null.
     */
    private void buildItemList(final boolean firstPage, int term, @NonNull final ResourcesListResource<UserCurriculum> curricula, @NonNull final ResourcesListResource<Advisor> advisors, final ResultCallback<List<Object>> callback) {
        
        controller.getUserDataManager().getScheduleManager().requestAssignmentsData(new ResultCallback2<AssignmentsData>() {
            @Override
            public void result(@NonNull AssignmentsData assignmentsData) {
                List<Object> items = new ArrayList<>();
                
                if (!curricula.resourcesList.isEmpty()) {
                    // The header is a plain String placed before its rows. isHeaderRow recognises
                    // it because it is none of the three item types.
                    items.add(controller.getMainActivity().getString(R.string.curricula));
                    items.addAll(curricula.resourcesList);
                }
                
                if (!advisors.resourcesList.isEmpty()) {
                    items.add(controller.getMainActivity().getString(R.string.advisors));
                    items.addAll(advisors.resourcesList);
                }
                
                List<SchoolCourse> courses = new ArrayList<>();
                // A course is kept only when its link has a course and a calendar whose id equals
                // term. For example, with term 7, a link to calendar 9 or a link with no calendar
                // is dropped.
                for (CalendarCourseLink link: CalendarCourseLink.fromAssignmentsData(assignmentsData)) {
                    SchoolCourse course = link.course;
                    if (course == null) {
                        continue;
                    }
                    
                    UserCalendar calendar = link.calendar;
                    if (calendar == null || calendar.id != term) {
                        continue;
                    }
                    
                    courses.add(course);
                }
                // The course section does not depend on startIndex, so it goes with the first page
                // only: a later page brings just the further curricula and advisors.
                if (firstPage && !courses.isEmpty()) {
                    items.add(controller.getMainActivity().getString(R.string.courses));
                    items.addAll(courses);
                }
                callback.result(items);
            }
        });
    }
    
    /**
     * Header strings are labelled by toString, which for a String is its own text.
     */
    private String getItemLabel(@NonNull Object item) {
        if (item instanceof UserCurriculum) {
            return ((UserCurriculum) item).degree_name;
        } else if (item instanceof Advisor) {
            return ((Advisor) item).name;
        } else if (item instanceof SchoolCourse) {
            return ((SchoolCourse) item).course_code;
        }
        
        return item.toString();
    }
    
    /**
     * Curricula and courses are always clickable. An advisor is clickable only when both phone and
     * email are non-empty, so an advisor with a phone but an empty email is not. Headers are never
     * clickable.
     */
    private boolean isClickable(Object item) {
        if (item instanceof UserCurriculum) {
            return true;
        } else if (item instanceof Advisor) {
            return !(Utils.isStringNullOrEmpty(((Advisor) item).phone) || Utils.isStringNullOrEmpty(((Advisor) item).email));
        } else if (item instanceof SchoolCourse) {
            return true;
        }
        
        return false;
    }
    
    private boolean isHeaderRow(Object item) {
        return !(item instanceof UserCurriculum || item instanceof Advisor || item instanceof SchoolCourse);
    }
    
    /**
     * Curricula complete the callback without an id, while advisors and courses complete it with
     * their own id.
     */
    private void onItemClicked(Object item, ClickCallback callback) {
        if (item instanceof UserCurriculum) {
            UserCurriculum curricula = (UserCurriculum) item;
            openPage(new CurriculumDetailsPage(mainView, curricula));
            callback.complete();
        } else if (item instanceof Advisor) {
            Advisor advisor = (Advisor) item;
            AdvisorsPage.contactAdvisor(controller, advisor);
            callback.completeWithId(advisor.id);
        } else if (item instanceof SchoolCourse) {
            SchoolCourse course = (SchoolCourse) item;
            openPage(new SchoolCourseHomePage(mainView, course.id));
            callback.completeWithId(course.id);
        }
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CURRICULUM;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_term;
    }
    
    @Override
    protected void initComponents(View fragmentView) {
        final PullToRefreshListViewContainer listContainer = fragmentView.findViewById(R.id.subpage_term_listview);
        listContainer.setAdapter(listAdapter = new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), listContainer) {
            
            // Returns 0 for a header and 1 for an item, matching getViewTypeCount's 2 so that
            // recycled views are reused only for rows of the same type.
            private int getRowType(Object item) {
                if (isHeaderRow(item)) {
                    return 0;
                }
                
                return 1;
            }
            
            @Override
            protected int getObjectId(Object item) {
                return CurriculumListPage.this.getItemId(item);
            }
            
            @Override
            protected void refreshQuery(final int startIndex, final int count, final Runnable success, final Runnable failure) {
                // Curricula and advisors are paged side by side, so a later page asks each for
                // the items after the most of either listed, not after every row of the list.
                int curriculaListed = 0, advisorsListed = 0;
                for (int i = 0; i < getCount(); i++) {
                    curriculaListed += getItem(i) instanceof UserCurriculum ? 1 : 0;
                    advisorsListed += getItem(i) instanceof Advisor ? 1 : 0;
                }
                // The first request asks for rows from index 1. For example, when the list already
                // holds 3 curricula and 5 advisors, the next request starts at 6.
                int from = startIndex == 1 ? 1 : 1 + Math.max(curriculaListed, advisorsListed);
                // On the first page from equals startIndex, so the count passed is count itself.
                // Only a request with startIndex 1 adds the courses section.
                loadCurricula(from, from + count - startIndex, startIndex == 1, selectedTerm.id, new ResultCallback<List<Object>>() {
                    @Override
                    public void result(@Nullable List<Object> result) {
                        // The adapter's original startIndex and count are reported back, whatever
                        // from was used for the requests.
                        queryResult(startIndex, count, success, failure, result);
                    }
                });
            }
            
            @Override
            protected boolean ollIsEnabled(int position) {
                // Rows that isClickable rejects are disabled, which includes every header.
                return isClickable(getItem(position));
            }
            
            @Override
            public int getItemViewType(int position) {
                return getRowType(getItem(position));
            }
            
            @Override
            public int getViewTypeCount() {
                return 2;
            }
            
            @Override
            protected View createView(int position, Object item, ViewGroup parent, View convertView) {
                Object object = getItem(position);
                
                String itemLabel = getItemLabel(object);
                
                if (getRowType(object) == 0) { // section header
                    return ListCellViews.getTitleCellView(new ListCellViews.TitleCell(controller.getMainActivity())
                            .setTitle(itemLabel)
                            , convertView, parent);
                }
                
                ListCell listCell = new ListCell();
                // Course rows are filled by the shared course-row helper, and curricula and
                // advisors get a large round row showing only their label.
                if (object instanceof SchoolCourse) {
                    CourseListBase.fillCourseRow(listCell, (SchoolCourse) object);
                } else {
                    listCell.setRowType(ListCellViews.RowType.VERY_BIG_ROW_ROUND)
                            .setTitle(itemLabel);
                }
                
                return ListRowViews.createView(controller, convertView, parent, listCell);
            }
        });
        
        listContainer.getListView().setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
                Object item = listContainer.getListView().getItemAtPosition(position);
                // Positions that have no item are ignored.
                if (item == null) {
                    return;
                }
                
                onItemClicked(item, callback);
            }
        });
        
        // The filter button opens a choice dialog with one option per term.
        CategorySelectionSubPage.addFilterButton(mainView, this, new ActionClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
            @Override
            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                ViewUtils.ChoiceDialogBuilder b = new ViewUtils.ChoiceDialogBuilder(controller.getMainActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
                b.setTitle(R.string.select_term);
                for (final UserCalendar terms_entry: terms) {
                    b.addOption(OLLAAppAction.ROW_SELECTION)
                            .setText(terms_entry.name)
                            .setAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The new term takes effect through refreshUI, which resets
                                    // the title and reloads the list for that term.
                                    selectedTerm = terms_entry;
                                    refreshUI();
                                }
                            });
                }
                ViewUtils.showChoiceDialog(b);
            }
        });
        
        refreshUI();
    }
    
    @Override
    protected void refreshUIRun() {
        // The title follows the currently selected term.
        setTitleComponentText(selectedTerm.name);
        
        // Clearing before the reload removes the previous term's rows and makes refreshQuery's
        // counting loop start from zero.
        listAdapter.clear();
        listAdapter.notifyDataSetChanged();
        listAdapter.refreshMostRecent();
    }
}
