/*
 * Settings page for choosing which app calendars are linked to the system calendar. The page's
 * master option counts as on whenever the sync manager holds any destination id, and switching it
 * off clears every id. The toggle rows are rebuilt on each refresh: three fixed entries with
 * string ids, then one row per user calendar whose type passes a filter, keyed by its decimal id.
 * Each toggle adds or removes its id in the sync manager as soon as it changes. When the view is
 * added, the page requests calendar permission and closes itself through that request's second
 * callback.
 */
package com.jalladex.view.calendar;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.PermissionRequester;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.settings.pages.TreeSettingsPage;
import com.jalladex.view.notifications.ToggleRows;

import java.util.List;
import java.util.Set;

public class SyncCalendarsPage extends TreeSettingsPage {
    
    public SyncCalendarsPage(MainViewManager mainViewManager) {
        super(mainViewManager);
    }
    
    /**
     * The row starts checked when its id is in the saved set. The same id is then added or removed
     * when the row changes.
     */
    private void addCalendarToggle(@NonNull Set<String> savedCalendarsIds, String calendarId, String calendarName) {
        OnOffOptionView rowView = ToggleRows.addToggleRow(controller, childrenContainer, calendarName);
        
        rowView.setChecked(savedCalendarsIds.contains(calendarId));
        
        rowView.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.CALENDAR_SYSTEM_LINK_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback) {
                // Every change is written to the sync manager straight away, with no separate save
                // step.
                if (isChecked) {
                    controller.getCalendarSyncManager().addDestinationSystemCalendarId(calendarId);
                } else {
                    controller.getCalendarSyncManager().removeDestinationSystemCalendarId(calendarId);
                }
            }
        });
    }
    
    private void addCalendarToggles(@NonNull Set<String> savedCalendarsIds, @Nullable List<UserCalendar> calendars) {
        // Old rows are removed first so that each refresh does not stack duplicates. A null
        // calendar list leaves the container empty, without even the three fixed rows.
        childrenContainer.removeAllViews();
        
        if (calendars == null) {
            return;
        }
        
        // These fixed ids are not numeric, so they cannot clash with the Integer.toString ids
        // given to user calendars below.
        addCalendarToggle(savedCalendarsIds, "MY_EVENTS", controller.getMainActivity().getString(R.string.my_events));
        addCalendarToggle(savedCalendarsIds, "MY_TODOS", controller.getMainActivity().getString(R.string.my_due_dates));
        addCalendarToggle(savedCalendarsIds, "MY_EXAMS", controller.getMainActivity().getString(R.string.my_exams));
        
        for (UserCalendar calendar: calendars) {
            int type = calendar.type;
            // Only calendars of types 1, 10, 5 and 6, or integration types, get a toggle; all
            // other types are left out.
            if (type == 1 || type == 10 
                    || type == 5 || type == 6 || UserCalendar.isIntegrationCalendar(type)) {
                addCalendarToggle(savedCalendarsIds, Integer.toString(calendar.id), calendar.name);
            }
        }
    }
    
    @Override
    protected boolean isOptionChecked() {
        // The master option is on exactly when at least one destination id is saved.
        return !controller.getCalendarSyncManager().getDestinationSystemCalendarIds().isEmpty();
    }
    
    @Override
    protected void onOptionToggled(boolean newIsChecked) {
        // Only switching the option off acts here. Clearing the ids and then refreshing rebuilds
        // every row unchecked.
        if (!newIsChecked) {
            controller.getCalendarSyncManager().clearDestinationSystemCalendarId();
            
            refreshUI();
        }
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.link_app_calendars_to_system;
    }
    
    @Override
    protected void initComponents(View fragmentView) {
        super.initComponents(fragmentView);
        
        refreshUI();
    }
    
    @Override
    protected void refreshUIImpl(@NonNull final Runnable onDone) {
        
        // Calendars are read before posting, and rows are built inside runOnUiThread because views
        // may only be changed on the UI thread. onDone runs only after the rows exist.
        final List<UserCalendar> calendars = controller.getUserDataManager().getScheduleManager().getUserCalendars();
        
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addCalendarToggles(controller.getCalendarSyncManager().getDestinationSystemCalendarIds(), calendars);
                
                onDone.run();
            }
        });
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        
        // The first callback passed to the permission request does nothing, and the second closes
        // the page.
        controller.getMainActivity().getPermissionHelper().requestWithPrompt(PermissionRequester.CALENDAR, true, controller.isVisitorMode(), new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                closeSubPage();
            }
        });
    }
}
