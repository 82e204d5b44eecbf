/*
 * Shows advisors grouped by semester, in a list that mixes semester-name title rows with advisor
 * rows, and offers a contact dialog when an advisor is tapped. The adapter's refreshQuery gets the
 * semester list from the schedule manager. For each semester it requests that semester's advisors
 * and blocks until the request completes, then appends the semester name followed by its advisors
 * only when some came back. Rows are told apart by runtime type: an Advisor becomes a contact row
 * and anything else becomes a title header. advisorClickedAction is static, so other code can open
 * the same phone/email dialog from a controller and an advisor.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AdvisorsSubPage extends AbstractSubPage {
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADVISORS;
	}
	
	
	public AdvisorsSubPage(MainView _mainView) {
		super(_mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_advisors;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.advisors;
	}
	
	
	/**
	 * Typed as Object because the rows mix String semester titles with Advisor entries.
	 */
	private AbstractFeedArrayAdapter<Object> advisorListAdapter;


	@Override
	protected void initComponents(View v) {

		PullToRefreshListViewContainer advisorsListView = (PullToRefreshListViewContainer) v.findViewById(R.id.subpage_advisors_listview);
		
		
		this.advisorListAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), advisorsListView) {
			
			// These two type constants must stay within getViewTypeCount, which returns 2.
			private static final int ITEM_VIEW_TYPE_ADVISOR = 0;
			private static final int ITEM_VIEW_TYPE_TITLE = 1;
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				
				Object obj = this.getItem(position);
				if (obj instanceof Advisor) {
					return ITEM_VIEW_TYPE_ADVISOR;
				}
				return ITEM_VIEW_TYPE_TITLE;
			}
			
			
			@Override
			protected View createView(int position, Object element, ViewGroup parent, View convertView) {
				Object obj = this.getItem(position);
				
				if (obj instanceof Advisor) {
					Advisor advisor = (Advisor) obj;
					
					List<String> contactInfoStrings = new ArrayList<String>();
					
					if (Utils.isStringNullOrEmpty(advisor.phone) == false) {
						contactInfoStrings.add(advisor.phone);
					}
					if (Utils.isStringNullOrEmpty(advisor.email) == false) {
						contactInfoStrings.add(advisor.email);
					}
					
					String longDescription;
					// The description is null when the advisor has neither phone nor email. With
					// both it reads "phone\nemail", phone first.
					if (contactInfoStrings.isEmpty()) {
						longDescription = null;
					} else {
						longDescription = Utils.objectCollectionToStringWithSeparator(contactInfoStrings, "\n");
					}
					
					SimpleListElementDisplay.SLEDParams.Builder paramsBuilder = new SimpleListElementDisplay.SLEDParams.Builder();
					paramsBuilder.setTitle(advisor.name).setLongDescription(longDescription);
					
					return OLLListElementDisplay.getViewForListAdapter(AdvisorsSubPage.this.controller, convertView, parent, paramsBuilder);
				}
				
				// For the String title rows, toString() gives the semester name.
				return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(
						new SimpleListElementDisplay.TitleHeaderViewHolder.Params(AdvisorsSubPage.this.controller.getMainActivity())
						.setTitleText(obj.toString())
						, convertView, parent);
			}
			
			
			@Override
			protected boolean ollIsEnabled(int _position) {
				
				Object obj = this.getItem(_position);
				if (obj instanceof Advisor) {
					Advisor advisor = (Advisor) obj;
					return (Utils.isStringNullOrEmpty(advisor.phone) == false) || (Utils.isStringNullOrEmpty(advisor.email) == false);
				}
				
				return false;
			}
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Places no limit on how many items a refresh of the most recent entries asks for.
				return Integer.MAX_VALUE;
			}
			
			@Override
			protected int getObjectId(Object element) {
				// Advisors are keyed by id, title strings by their hash code, and anything else by
				// 0.
				if (element instanceof Advisor) {
					return ((Advisor) element).id;						
				}
				if (element instanceof String) {
					return element.hashCode();
				}
				return 0;
			}
			
			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
				
				AdvisorsSubPage.this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {
					
					@Override
					public void result(@NonNull List<UserCalendar> _result) {
						
						List<Object> resultList = new ArrayList<Object>();
						for (UserCalendar calendar : _result) {
							
							// Filled by the request callback below and read only after the wait
							// returns.
							final List<Advisor> advisors = new ArrayList<Advisor>();
							
							GetRequestCallBack<ResourcesListResource<Advisor>> _requestCallBack = new GetRequestCallBack<ResourcesListResource<Advisor>>() {
								@Override
								protected void requestResult(@Nullable ResourcesListResource<Advisor> _resource) {
									
									// A null resource adds nothing, so a failed request makes that
									// semester drop out of the list.
									if (_resource != null) {
										advisors.addAll(_resource.resourcesList);
									}
								}
							};
							// _start and _end apply to each semester's request, not to the
							// combined list.
							AdvisorsSubPage.this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, calendar.id, _requestCallBack);
							// Blocks until the callback has run, so semesters are fetched one
							// after another and advisors is complete before it is checked.
							_requestCallBack.waitForRequestCompletion();
							
							// A semester A with two advisors and a semester B with none give [A,
							// advisor1, advisor2]; B gets no header.
							if (advisors.isEmpty() == false) {
								resultList.add(calendar.name);
								resultList.addAll(advisors);
							}
						}
						
						// The combined list is handed back with the original range and runnables.
						queryResult(_start, _end, _preRunnable, _postRunnable, resultList);
					}
				});
			}

		};
		
		advisorsListView.setAdapter(this.advisorListAdapter);
		advisorsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiCallback) {

				// Title rows fail the Advisor check and are ignored without completing the UI
				// action.
				Object obj = advisorsListView.getListView().getItemAtPosition(position);
				if ((obj instanceof Advisor) == false) {
					return;
				}
				
				final Advisor advisor = (Advisor) obj;
				
				AdvisorsSubPage.advisorClickedAction(AdvisorsSubPage.this.controller, advisor);
				
				uiCallback.onUIActionCompleted(advisor.id);
			}
		});

		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		this.advisorListAdapter.refreshMostRecent();
	}
	
	
	
	/**
	 * 
	 * Action when clicking an advisor
	 * 
	 */
	public static void advisorClickedAction(final OLLController _controller, @NonNull final Advisor _advisor) {
		
		// The dialog lists a choice only for each contact field that is non-empty; each choice
		// starts a call or an email through the controller.
		AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), 0);
		
		params.setTitle(R.string.contact_by);
		
		if (Utils.isStringNullOrEmpty(_advisor.phone) == false) {
			params.addChoice(OLLAAppAction.ADVISOR_CONTACT_PHONE).setName(R.string.advisor_phone_contact_choice_label).setRunnable(new Runnable() {
				
				@Override
				public void run() {
					_controller.startCall(_advisor.phone);
				}
			});
		}
		
		if (Utils.isStringNullOrEmpty(_advisor.email) == false) {
			params.addChoice(OLLAAppAction.ADVISOR_CONTACT_EMAIL).setName(R.string.advisor_email_contact_choice_label).setRunnable(new Runnable() {
				
				@Override
				public void run() {
					_controller.startMail(_advisor.email);
				}
			});
		}
		
		AndroidUtils.showMultiChoiceDialog(params);
	}
}
