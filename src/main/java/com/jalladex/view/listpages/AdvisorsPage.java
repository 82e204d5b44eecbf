/*
 * Shows advisors grouped under the names of the advisor calendars they belong to, and lets the
 * user pick a phone or email contact for an advisor. On each refresh the adapter loads the
 * advisors-only user calendars, then fetches each calendar's advisors one after another and
 * flattens them into one list of calendar-name strings, each followed by that calendar's Advisor
 * objects. View type, enabled state, row id and click handling all branch on whether an item is an
 * Advisor or a title string. Tapping an advisor row opens the contact choice dialog built by
 * contactAdvisor.
 */
package com.jalladex.view.listpages;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.query.filter.CalendarFilter;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.ListRowViews;

import java.util.ArrayList;
import java.util.List;

public class AdvisorsPage extends SubPage {
	
	/**
	 * Assigned in initComponents; refreshUI dereferences it, so refreshUI depends on
	 * initComponents having run first.
	 */
	private AbstractFeedArrayAdapter<Object> advisorAdapter;
	
	public AdvisorsPage(MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADVISORS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.advisors;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_advisors;
	}
	
	@Override
	protected void initComponents(View view) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_advisors_listview);
		
		listContainer.setAdapter(advisorAdapter =
				new AbstractFeedArrayAdapter<Object>(controller.getActivity(), listContainer) {
					
					// refreshUI goes through refreshMostRecent, and this override supplies the
					// item count the adapter uses for that kind of refresh.
					@Override
					protected int getListRefreshMostRecentItemCount() {
						return Integer.MAX_VALUE;
					}
					
					@Override
					protected void refreshQuery(final int index, final int count, final Runnable onSuccess, final Runnable onFailure) {
						// Only calendars flagged as advisor calendars are requested; the callback
						// turns them into the flat title-and-advisor list the adapter displays.
						controller.getWallController().getCalendarManager().loadUserCalendars(new CalendarFilter().setAdvisorsOnly(true), new ResultCallback2<List<UserCalendar>>() {
							
							@Override
							public void result(@NonNull List<UserCalendar> calendars) {
								
								// Holds two kinds of items: String calendar names used as section
								// titles, and Advisor objects.
								List<Object> allAdvisors = new ArrayList<>();
								
								for(UserCalendar calendar : calendars) {
									
									// Filled by the callback below; a new list per calendar keeps
									// each calendar's advisors separate.
									final List<Advisor> advisors = new ArrayList<>();
									GetRequestCallBack<ResourcesListResource<Advisor>> callback = new GetRequestCallBack<ResourcesListResource<Advisor>>() {
										
										@Override
										protected void requestResult(@Nullable ResourcesListResource<Advisor> advisorsList) {
											if(advisorsList != null) {
												advisors.addAll(advisorsList.resourcesList);
											}
										}
										
									};
									
									// Each calendar is queried with the same index and count, so
									// the combined list can hold up to count advisors per calendar
									// plus one title per non-empty calendar.
									controller.getAccountController().getAdvisors(index, count, calendar.id, callback);
									
									// The advisors list is read right after this call, so the loop
									// relies on it returning only once requestResult has run;
									// calendars are therefore fetched one at a time.
									callback.waitForRequestCompletion();
									
									// A calendar with no advisors contributes neither its title
									// nor rows; e.g. calendar A with two advisors and calendar B
									// with none give [A, advisor1, advisor2].
									if(!advisors.isEmpty()) {
										allAdvisors.add(calendar.name);
										allAdvisors.addAll(advisors);
									}
									
								}
								
								queryResult(index, count, onSuccess, onFailure, allAdvisors);
								
							}
						});
						
					}
					
					// Two layouts exist: advisor rows are type 0 and calendar title rows are type
					// 1, and getItemViewType must stay within this count.
					@Override
					public int getViewTypeCount() {
						return 2;
					}
					
					@Override
					public int getItemViewType(int position) {
						return (getItem(position) instanceof Advisor) ? 0 : 1;
					}
					
					// A row is selectable only if it is an Advisor with a non-empty phone or
					// email; title rows and advisors with no contact data cannot be tapped.
					@Override
					protected boolean ollIsEnabled(int position) {
						Object item = getItem(position);
						return (item instanceof Advisor) && (!Utils.isStringNullOrEmpty(((Advisor) item).phone) || !Utils.isStringNullOrEmpty(((Advisor) item).email));
					}
					
					@Override
					protected View createView(int position, Object object, ViewGroup parent, View convertView) {
						Object item = getItem(position);
						if(item instanceof Advisor) {
							Advisor advisor = (Advisor) item;
							
							List<String> contactInfos = new ArrayList<>();
							if(!Utils.isStringNullOrEmpty(advisor.phone)) {
								contactInfos.add(advisor.phone);
							}
							if(!Utils.isStringNullOrEmpty(advisor.email)) {
								contactInfos.add(advisor.email);
							}
							// Only non-empty contact values are kept, one per line; with both
							// present the description is the phone, a newline, then the email, and
							// with neither it is null.
							String description = contactInfos.isEmpty() ? null : Utils.objectCollectionToStringWithSeparator(contactInfos, "\n");
							
							ListCell listCell = new ListCell();
							listCell.setTitle(advisor.name).setDescription(description);
							
							return ListRowViews.createView(controller, convertView, parent, listCell);
						}
						else {
							// Any non-Advisor item is a calendar name string, drawn as a section
							// title cell.
							return ListCellViews.getTitleCellView(new ListCellViews.TitleCell(controller.getActivity())
									.setTitle(item.toString()), convertView, parent);
						}
					}
					
					@Override
					protected int getObjectId(Object object) {
						// Advisors use their server id, title strings their hash code, and
						// anything else 0.
						return (object instanceof Advisor) ? ((Advisor) object).id : ((object instanceof String) ? object.hashCode() : 0);
					}
					
				});
		
		listContainer.getListView().setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View v, int position, long id, ClickCallback clickCallback) {
				
				Object selItem = listContainer.getListView().getItemAtPosition(position);
				// Title rows are ignored without completing the click callback.
				if(!(selItem instanceof Advisor)) {
					return;
				}
				
				final Advisor selectedAdvisor = (Advisor) selItem;
				
				contactAdvisor(controller, selectedAdvisor);
				
				// The advisor's id is reported to the click callback after the contact dialog has
				// been requested.
				clickCallback.completeWithId(selectedAdvisor.id);
			}
		});
		
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		advisorAdapter.refreshMostRecent();
	}
	
	/**
	 * Public and static so an advisor can be contacted from outside this page; one option is added
	 * for each non-empty phone or email, calling the number or composing an email when chosen, and
	 * the dialog is shown with whichever options were added.
	 */
	public static void contactAdvisor(MainController controller, @NonNull final Advisor advisor) {
		ViewUtils.ChoiceDialogBuilder dialogBuilder = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		dialogBuilder.setTitle(R.string.contact_by);
		
		if(!Utils.isStringNullOrEmpty(advisor.phone)) {
			dialogBuilder.addOption(OLLAAppAction.ADVISOR_CONTACT_PHONE)
					.setText(R.string.advisor_phone_contact_choice_label)
					.setAction(new Runnable() {
						@Override
						public void run() {
							controller.callPhone(advisor.phone);
						}
					});
		}
		
		if(!Utils.isStringNullOrEmpty(advisor.email)) {
			dialogBuilder.addOption(OLLAAppAction.ADVISOR_CONTACT_EMAIL)
					.setText(R.string.advisor_email_contact_choice_label)
					.setAction(new Runnable() {
						@Override
						public void run() {
							controller.sendEmailTo(advisor.email);
						}
					});
		}
		
		ViewUtils.showChoiceDialog(dialogBuilder);
	}
	
}
