/*
 * Lets the user search schools by name and pick one, leaving what follows the pick to subclasses
 * through onSchoolSelected. A UISearchInfo bound to the search bar views performs searches through
 * searchSchools, which asks the account controller for matching schools, and passes each result
 * list to showSearchResults. Each list is rebuilt into the results ListView on the UI thread,
 * along with a click listener over that same list. Picking a row loads the school's client data
 * and integrations and, when that succeeds, hands them to onSchoolSelected.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectSchoolPage extends SubPage {
	
	private TextView searchField;

	protected SelectSchoolPage(MainViewManager mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_SCHOOL;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_school;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.find_your_school;
	}
	

	/**
	 * A failed request (null resource) is reported as a null list rather than an empty one;
	 * showSearchResults turns it into an empty list.
	 */
	private void searchSchools(String query, final Callback<List<School>> callback) {
		controller.getAccountController().getSchoolByName(query, new GetRequestCallBack<ResourcesListResource<School>>() {
			@Override
			protected void requestResult(ResourcesListResource<School> res) {
				if (res == null) {
					callback.result(null);
				} else {
					callback.result(res.resourcesList);
				}
			}
		});
	}
	
	private ListView resultsList;
	
	private void showSearchResults(List<School> schools) {
		// Null means no results, so updateResultsList can always call isEmpty and size.
		final List<School> finalSchools = schools == null ? new ArrayList<School>() : schools;
		// Posted to the UI thread so the ListView is only touched there, whichever thread the
		// result arrives on.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateResultsList(finalSchools);
			}
		});
	}

	/**
	 * Listener and adapter are replaced for every result list and both close over the same schools
	 * list, so a clicked position indexes the school that row displays.
	 */
	private void updateResultsList(final List<School> schools) {
		resultsList.setVisibility(schools.isEmpty() ? View.GONE : View.VISIBLE);
		
		resultsList.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> arg0, View arg1, int idx, long arg3, ClickCallback clickCallback) {
				final School selectedSchool = schools.get(idx);
				if (selectedSchool == null) {
					return;
				}
				setWaitViewVisible(true);
				
				controller.getAccountController().loadSchoolClientData(selectedSchool.id, new ResultCallback<Tuple3<Client, School, List<IntegrationData>>>() {
					@Override
					public void result(Tuple3<Client, School, List<IntegrationData>> result) {
						// A failed load only hides the wait view; the page stays open for another
						// pick.
						if (result == null) {
							setWaitViewVisible(false);
							return;
						}
						onSchoolSelected(result.get1(), result.get2(), result.get3());
					}
				});

				// The click is completed with the school id right away, without waiting for the
				// load to finish.
				clickCallback.completeWithId(selectedSchool.id);
			}
		});

		// getItem and getCount read straight from schools, so the adapter is never filled through
		// add calls; each row shows the school's name.
		resultsList.setAdapter(new OLLArrayAdapter<String>(controller.getActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				String schoolName = getItem(position);
				// Rows are inflated once and reused; the holder kept in the view's tag stores the
				// name TextView so findViewById runs only on inflation.
				if (convertView == null) {
					convertView = controller.getActivity().getLayoutInflater().inflate(R.layout.component_school_list_element_display, parent, false);
					convertView.setTag(new SchoolRowHolder(convertView));
				}
				((SchoolRowHolder) convertView.getTag()).nameView.setText(schoolName);
				return convertView;
			}

			@Override
			public String getItem(int position) {
				return schools.get(position).name;
			}

			@Override
			public int getCount() {
				return schools.size();
			}
		});
	}

	/**
	 * Called after a picked school's data has loaded; the wait view shown on the click is still
	 * visible at that point.
	 */
	protected abstract void onSchoolSelected(final @NonNull Client client, @NonNull School selectedSchool, @NonNull List<IntegrationData> integrations);

	@Override
	public void initComponents(View containerView) {
		setWaitViewVisible(false);
		
		searchField = (TextView) containerView.findViewById(R.id.component_search_bar_search_edittext);
		searchField.setHint(R.string.type_in_school_name);
		
		new UISearchInfo<School>(controller.getActivity(), containerView, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button) {
			@Override
			protected void performSearch(String searchText, Callback<List<School>> callback) {
				searchSchools(searchText, callback);
			}

			@Override
			protected void searchResultListChanged(List<School> results) {
				showSearchResults(results);
			}
		};
		
		resultsList = (ListView) containerView.findViewById(R.id.subpage_select_school_search_result);
		// Hidden until a search returns at least one school.
		resultsList.setVisibility(View.GONE);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Opens the keyboard on the search field once the page is on screen.
		ViewUtils.showKeyboard(controller.getActivity(), searchField);
	}
	
	private static final class SchoolRowHolder {
		final TextView nameView;
		
		SchoolRowHolder(View convertView) {
			this.nameView = (TextView) convertView.findViewById(R.id.component_school_list_element_display_school_name);;
		}
	}

}
