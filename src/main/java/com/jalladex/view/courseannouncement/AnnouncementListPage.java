/*
 * Lists the course announcements whose ids are in a given set, in a pull-to-refresh list that
 * loads page by page. Each refresh first requests assignments data and builds a map from school
 * course id to course code, then reloads the adapter so rows can show their course name. Rows are
 * built by createAnnouncementParams, which takes each row's read state from the user data. Tapping
 * a row opens the details page, which marks the announcement read, and the row is then redrawn. An
 * empty id set makes no request and gives an empty list.
 */
package com.jalladex.view.courseannouncement;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.CoreqDetailPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBCourseAnnouncement;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementRaw;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.core.ui.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The general list of course announcements page.
 */
public class AnnouncementListPage extends SubPage {
    /**
     * Ids to show. The whole set is passed to every page request along with startIndex and limit.
     */
    private final @NonNull Set<Integer> announcementIds;
    
    /**
     * Filled by refreshUI from assignments data. createAnnouncementParams reads it when a row is
     * built, so a row built before the map is filled carries a null course name.
     */
    private final Map<Integer, String> courseNamesById = new HashMap<>();
    
    /**
     * Created in initComponents, so it is null before then. refreshUI and row clicks both use it.
     */
    private CoreqDetailPage adapter;
    
    
    public AnnouncementListPage(@NonNull final MainViewManager mainViewManager, @NonNull final Set<Integer> announcementIds) {
        super(mainViewManager);
        this.announcementIds = announcementIds;
    }
    
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_ANNOUNCEMENTS;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_school_course_announcements;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.announcements;
    }
    
    @Override
    protected void initComponents(final View root) {
        final PullToRefreshListViewContainer pulltorefreshContainer = (PullToRefreshListViewContainer) root.findViewById(R.id.subpage_school_course_announcements_main_listview);
        // Both calls remove the separators between rows.
        pulltorefreshContainer.getListView().setDivider(null);
        pulltorefreshContainer.getListView().setDividerHeight(0);
        
        adapter = new CoreqDetailPage(controller.getMainActivity(), pulltorefreshContainer, UIBSchoolCourseAnnouncementRaw.Params.class,
                UIBSchoolCourseAnnouncementHTML.Params.class) {
            
            @Override
            protected View createEmptyView() {
                View header = UIBlocksContainer.createUIBlock(controller.getMainActivity(),
                        new UIBEmptyStateListFooter.Params(controller.getMainActivity()).setIconImageResId(R.drawable.empty_rocket).setHintTitleText(R.string.announcements_empty_placeholder_text_title).setHintBodyText(
                                R.string.announcements_empty_placeholder_text_body)).getInflatedView();
                header.setBackgroundColor(ViewUtils.getColor(controller.getMainActivity(), R.color.light_gray4));
                
                return header;
            }
            
            
            @Override
            protected void loadPage(final int startIndex, final int limit, @NonNull final Runnable hasDataBeforeRunnable, @NonNull final Runnable returnErrorRunnable) {
                // With no ids there is nothing to ask the server, so an empty, non-null list is
                // delivered at once for the same startIndex and limit.
                if (announcementIds.isEmpty()) {
                    deliverItems(startIndex, limit, hasDataBeforeRunnable, returnErrorRunnable, new ArrayList<>());
                } else {
                    controller.getAccountController().getSchoolCourseAnnouncementsBySet(announcementIds, startIndex, limit, new GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>() {
                        @Override
                        protected void requestResult(@Nullable ResourcesListResource<SchoolCourseAnnouncement> resource) {
                            // A null list tells deliverItems that the request failed, while an
                            // empty list means there is no data; this difference must be kept.
                            List newParamsList = resource == null ? null : new ArrayList<>();
                            if (resource != null) {
                                for (SchoolCourseAnnouncement scAnn : resource.resourcesList) {
                                    newParamsList.add(createAnnouncementParams(scAnn));
                                }
                            }
                            deliverItems(startIndex, limit, hasDataBeforeRunnable, returnErrorRunnable, newParamsList);
                        }
                    });
                }
            }
            
            @Override
            protected int getRowId(@NonNull final AbstractUIBParams params) {
                // Rows are identified by announcement id. The cast holds because every row comes
                // from createAnnouncementParams, whose Raw params are held in an
                // AbstractUIBCourseAnnouncement.Params variable.
                return ((AbstractUIBCourseAnnouncement.Params) params).schoolCourseAnnouncement.id;
            }
        };
        pulltorefreshContainer.setAdapter(adapter);
    }
    
    private AbstractUIBParams<UIBSchoolCourseAnnouncementRaw> createAnnouncementParams(@NonNull SchoolCourseAnnouncement scAnn) {
        // The course name is looked up once, when the row is built. If the map has no entry for
        // the course, both the row and the details page title get null.
        String courseName = courseNamesById.get(scAnn.school_course_id);
        int announcementId = scAnn.id;
        
        AbstractUIBCourseAnnouncement.Params params = new UIBSchoolCourseAnnouncementRaw.Params(controller.getMainActivity(), scAnn);
        params.setSummaryViewMode(true);
        params.setCourseName(courseName);
        params.setRead(controller.getModel().getUserData().isAnnouncementRead(announcementId));
        
        return params.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
                // openAnnouncementDetails marks the announcement read before it returns, so
                // reading the flag again here turns this row to read, and notifyDataSetChanged
                // redraws it. For example, an unread row with id 42 is marked read, setRead(true)
                // is applied, and the row shows as read behind the details page.
                AnnouncementDetailsPage.openAnnouncementDetails(mainView, courseName, announcementId);
                
                params.setRead(controller.getModel().getUserData().isAnnouncementRead(announcementId));
                adapter.notifyDataSetChanged();
                
                clickCallback.complete();
            }
        });
    }
    
    
    @Override
    public void refreshUI() {
        super.refreshUI();
        
        // The wait view stays up until the assignments data arrives and the list reload has
        // started.
        setWaitViewVisible(true);
        
        controller.getModel().getScheduleModel().requestAssignmentsData(new ResultCallback2<AssignmentsData>() {
            @Override
            public void result(@NonNull AssignmentsData result) {
                for (CalendarCourseLink link : CalendarCourseLink.fromAssignmentsData(result)) {
                    // Links without a course are skipped. A later link with the same course id
                    // overwrites the earlier course code.
                    if (link.course == null) continue;
                    courseNamesById.put(link.course.id, link.course.course_code);
                }
                
                // refreshAll rebuilds the rows, so rows made before this map was filled get their
                // course names.
                adapter.refreshAll();
                setWaitViewVisible(false);
            }
        });
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        // Loading starts when the view is attached. Each refresh fetches the course names again
        // before it reloads the list.
        refreshUI();
    }
    
}
