/*
 * Shows a pull-to-refresh list of user calendars of one type, where each row opens that calendar's
 * details page. pageType picks which calendars are requested and which title is shown. listMode
 * picks how rows load: mode 2 uses one unpaged request, and any other value pages through the
 * server. initComponents creates the adapter, and refreshUI only reloads it, so refreshUI depends
 * on initComponents having run first. Model changes always reload the list, and schedule changes
 * reload it only in mode 2.
 */
package com.jalladex.view.calendar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import app.core.model.listener.ModelListener;

public class CalendarsListPage extends SubPage {
    
    /**
     * Calendar type sent with both account-controller requests and compared against the
     * UserCalendar type constants to pick the title.
     */
    private final int pageType;
    /**
     * Only the value 2 changes behaviour: it selects the single getUserCalendarsByType request and
     * lets schedule changes trigger a reload.
     */
    private final int listMode;
    /**
     * Null until initComponents assigns it, so calling refreshUI earlier would throw a
     * NullPointerException.
     */
    private RecyclerAdapter<UserCalendar> calendarAdapter;
    
    public CalendarsListPage(MainViewManager mainViewManager, int dataType, int listMode) {
        super(mainViewManager);
        this.pageType = dataType;
        this.listMode = listMode;
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_CALENDARS_LIST;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_school_calendars;
    }
    
    @Override
    protected int getTitleStringResId() {
        if (pageType == UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK) {
            return R.string.orientation;
        } else if (pageType == UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR) {
            return R.string.academic_calendars;
        }
        
        // Any other page type gets -1 instead of a string resource id.
        return -1;
    }
    
    @Override
    public void initComponents(View fragmentView) {
        REPullRecyclerView pullRecyclerView = fragmentView.findViewById(R.id.page_school_calendars_pulllistview);
        
        // The assignment inside setAdapter keeps the adapter in a field so that refreshUI can
        // reach it later.
        pullRecyclerView.setAdapter(calendarAdapter = new RecyclerAdapter<UserCalendar>(mainView.getHost().getMainActivity(), pullRecyclerView, UIBLeftIconRowItem.Params.class) {
            
            @Override
            protected void loadPage(final int page, int pageSize, @NonNull final ItemLoadCallback callback) {
                // in mode 2 all calendars come in a single request, so only the first page has items
                if (listMode == 2) {
                    controller.getAccountController().getUserCalendarsByType(pageType, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<UserCalendar> result) {
                            // Each page request repeats the full query, so its result is used only
                            // for page 1. For example, page 2 calls onNoMoreItems, which ends
                            // paging without adding duplicate rows.
                            if (page == 1) {
                                callback.onItemsLoaded(result);
                            } else {
                                callback.onNoMoreItems();
                            }
                        }
                    });
                } else {
                    // The adapter's page number and page size are passed straight through, so the
                    // server does the paging.
                    controller.getAccountController().getSchoolCalendars(pageType, page, pageSize, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<UserCalendar> result) {
                            callback.onItemsLoaded(result);
                        }
                    });
                }
            }

            @Override
            protected int getObjectId(@NonNull UserCalendar calendar) {
                // The calendar id identifies the row to the adapter.
                return calendar.id;
            }

            @Nullable
            @Override
            protected AbstractUIBParams createItemParams(@NonNull final UserCalendar calendar) {
                return new UIBLeftIconRowItem.Params(controller.getMainActivity())
                        .setIconImageResId(R.drawable.ic_profile_calendar)
                        .setTitle(calendar.name)
                        .setDescription(calendar.description)
                        .setAssociatedObject(calendar)
                        .setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                                // The details page gets only the calendar id, and the callback is
                                // completed with the same id once the page has been opened.
                                openPage(new SchoolCalendarDetailsPage(mainView, calendar.id));
                                callback.completeWithId(calendar.id);
                            }
                        });
            }
        });
        
        addModelListener(new ModelListener() {
            
            @Override
            public void onModelChanged() {
                // Any model change reloads the list from the first page.
                refreshUI();
            }
        });
        
        addScheduleListener(new ScheduleListener() {
            @Override
            public void onScheduleChanged() {
                // In paged mode a schedule change leaves the list as it is.
                if (listMode == 2) {
                    refreshUI();
                }
            }
        });
        
        // Performs the first load once all listeners are registered.
        refreshUI();
    }
    
    @Override
    public void refreshUI() {
        calendarAdapter.refresh();
    }
    
}
