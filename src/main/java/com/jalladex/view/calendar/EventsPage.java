/*
 * Lists a school calendar's events, one row per event, inside the shared SchoolCalendarEventsPage,
 * which receives the events and the parent details page. Each row shows the event title and its
 * start-to-end span, formatted according to the all-day flag. Tapping a row opens the event's
 * display page.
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

public class EventsPage extends SchoolCalendarEventsPage<UserEvent> {

    /**
     * Package-private, so only code in this package can create the page with its list of events.
     */
    EventsPage(@NonNull MainViewManager mainViewManager, SchoolCalendarDetailsPage parentSchoolCalendarDetailsPage, List<UserEvent> items) {
        super(mainViewManager, parentSchoolCalendarDetailsPage, items);
    }

    private void openEventPage(@NonNull UserEvent event) {
        mainView.showPage(new UserEventDisplayPage(mainView, event));
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_CALENDAR_EVENTS;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.events;
    }

    @Override
    protected long getStartTimeMillis(@NonNull UserEvent event) {
        // Converts start from seconds to milliseconds; for example, 90 seconds becomes 90,000. The
        // long literal makes the multiplication use long arithmetic.
        return event.start * 1000L;
    }

    @Override
    protected View createRowView(@NonNull UserEvent event, @Nullable View convertView) {
        // Both start and end are read as seconds, so the row shows the event's whole span.
        String time = RETimeFormatter.dateTimeWithDurationToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(event.start), RETimeFormatter.Timestamp.fromSeconds(event.end), event.is_all_day);

        return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(),
                new UIBBaseRowItem.Params(controller.getMainActivity())
                        .setTitle(event.title)
                        .setDescription(time)
                        .setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                                // Shows the event page and then completes the click without an id.
                                openEventPage(event);
                                callback.complete();
                            }
                        }), convertView).getInflatedView();
    }
}
