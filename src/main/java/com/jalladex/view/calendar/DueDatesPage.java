/*
 * Lists a school calendar's due dates, one row per event, inside the shared
 * SchoolCalendarEventsPage, which receives the events and the parent details page. Each row shows
 * the event title and its start date and time, formatted according to the event's all-day flag.
 * Tapping a row opens the event's display page.
 */
package com.jalladex.view.calendar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class DueDatesPage extends SchoolCalendarEventsPage<UserEvent> {

    /**
     * Package-private, so only code in this package can create the page with its list of events.
     */
    DueDatesPage(@NonNull MainViewManager mainViewManager, SchoolCalendarDetailsPage parentSchoolCalendarDetailsPage, List<UserEvent> items) {
        super(mainViewManager, parentSchoolCalendarDetailsPage, items);
    }

    private void openEventPage(@NonNull UserEvent event) {
        mainView.showPage(new UserEventDisplayPage(mainView, event));
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_DUE_DATES;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.due_dates;
    }

    @Override
    protected long getStartTimeMillis(@NonNull UserEvent event) {
        // Uses the event's own millisecond value, whereas EventsPage multiplies start by 1000.
        return event.getStartTimeEpochMillis();
    }

    @Override
    protected View createRowView(@NonNull UserEvent event, @Nullable View convertView) {
        // Only the start is shown, with no end or duration. The all-day flag decides how that
        // start is formatted.
        String time = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(event.start), event.is_all_day);

        return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(),
                new UIBBaseRowItem.Params(controller.getMainActivity())
                        .setTitle(event.title)
                        .setDescription(time)
                        .setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                                // Shows the event page and then completes the click without an id.
                                openEventPage(event);
                                callback.complete();
                            }
                        }), convertView).getInflatedView();
    }
}
