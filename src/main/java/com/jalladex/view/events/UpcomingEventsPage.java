/*
 * Lists the user's upcoming schedule entries of type 3, the entries that point to campus events,
 * and reloads them whenever the schedule changes. The events come from the schedule reader rather
 * than a web request. The result is wrapped in a request-result object so that the base page's
 * callback can take it like an API answer.
 */
package com.jalladex.view.events;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.provider.reader.filters.EventFilter;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;

import java.util.List;

public class UpcomingEventsPage extends MyEventsBasePage {
  
  public UpcomingEventsPage(@NonNull MainViewManager mainView) {
    super(mainView);
  }

  @Override
  public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.MY_UPCOMING_EVENTS;
  }
  
  @Override
  protected int getTitleStringResId() {
    return R.string.my_upcoming_events;
  }
  
  @Override
  protected void initComponents(View vi) {
    super.initComponents(vi);
    
    // Any schedule change reloads the whole list.
    addScheduleListener(new ScheduleListener() {
      @Override
      public void onScheduleChanged() {
        refreshUI();
      }
    });
  }  
  
  @Override
  protected int getEmptyIconResId() {
    return R.drawable.ic_events_empty;
  }

  @Override
  protected @NonNull String getEmptyMessage() {
    return controller.getMainActivity().getString(R.string.no_events);
  }

  @Override
  protected void requestEvents(final GetRequestCallBack<ResourcesListResource<? extends EventInterface>> callback) {
    // Filters on type 3 and on upcoming entries only.
    controller.getScheduleManager().getReader()
                                 .getUserEvents(new EventFilter().setType(3).setUpcomingOnly(true),
                                                  new ResultCallback2<List<UserEvent>>() {
                                   @Override
                                   public void result(@NonNull List<UserEvent> elementsList) {
                                     // The reader answers with a plain list, so it is wrapped in a
                                     // ResourcesListResource and in a request result built locally
                                     // with response code 0 and null for the other fields, then
                                     // handed to requestCompleted.
                                     callback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(new ResourcesListResource(elementsList),
                                                                                                        new SLMAPIHTTPRequestResponse(0, null), null));
                                   }
                                 });
  }

}
