/*
 * Full-screen page that lets the user search for a school by name and pick one from the results. A
 * UISearchInfo bound to the search bar sends typed text to performSearch, which queries the web
 * service. It receives each result list in setSearchResultListContent, which moves to the UI
 * thread to rebuild the list. Choosing a row shows the wait view and fetches the school's client
 * and integration data by school id. It passes them to the abstract schoolSelected method, which
 * subclasses implement. The result list is hidden whenever it is empty.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple3NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectSchoolSubpage extends AbstractSubPage {
	
	private TextView searchTextEdit;
	private ListView searchResultListView;
	
	
	protected SelectSchoolSubpage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
	    return OLLAAppContext.SELECT_SCHOOL;
	}
	
	@Override
	protected int getTitleStringResId() {
		
		return R.string.find_your_school;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_school;
	}
	
	@Override
	public void initComponents(View rootView) {
		
		// No request is running when the page opens, so the wait view starts hidden.
		this.setWaitViewVisible(false);
		
		this.searchTextEdit = rootView.findViewById(R.id.component_search_bar_search_edittext);
        this.searchTextEdit.setHint(R.string.type_in_school_name);
        // The search helper is given the root view and the ids of the edit text, progress bar and
        // clear button; its two overrides route searches to this page's performSearch and result
        // lists to setSearchResultListContent.
        new UISearchInfo<School>(this.controller.getMainActivity(), rootView, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button) {

            @Override
            protected void performSearch(String searchParameter, Callback<List<School>> callback) {
            	SelectSchoolSubpage.this.performSearch(searchParameter, callback);
            }

            @Override
            protected void searchResultListChanged(List<School> searchResultList) {
            	SelectSchoolSubpage.this.setSearchResultListContent(searchResultList);
            }
            
        };
		
	    this.searchResultListView = rootView.findViewById(R.id.subpage_select_school_search_result);
	    // Stays hidden until a non-empty result list arrives.
	    this.searchResultListView.setVisibility(View.GONE);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		//show keyboard
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchTextEdit);
	}
	
	/**
	 * Called when a school has been selected from the list
	 * @param client the client of the school selected
	 * @param schoolSelected the school selected
	 * @param integrationDataList the list of integration data of the school selected
	 */
	protected abstract void schoolSelected(@NonNull Client client, @NonNull School schoolSelected, @NonNull List<IntegrationData> integrationDataList);
	
	private void performSearch(String searchText, Callback<List<School>> callback) {
		
		this.controller.getWebserviceAPISubController().getSchool(searchText, new GetRequestCallBack<ResourcesListResource<School>>() {
			
			@Override
			protected void requestResult(ResourcesListResource<School> resourcesListSchool) {
				
				// A null response is passed on as a null list, which setSearchResultListContent
				// later turns into an empty one.
				if (resourcesListSchool == null) {
					callback.result(null);
				}
				else {
					callback.result(resourcesListSchool.resourcesList);
				}
			}
		});
	}
	
	private void setSearchResultListContent(List<School> schoolsList) {
		
		//run the next actions on the UI thread since they update the UI
		
	    final List<School> copy = (schoolsList == null)? new ArrayList<>() : schoolsList;
		
	    // The null check above swaps a null result for an empty list, so the UI code can call
	    // isEmpty and size without null checks; a non-null list is passed on as the same object.
	    this.controller.getMainActivity().runOnUiThread(new Runnable() { @Override public void run() { SelectSchoolSubpage.this.setSearchResultListContentRun(copy); } });
	}
	
	/**
	 * The click listener and the adapter both read this same list, so a row index maps directly to
	 * a list index.
	 */
	private void setSearchResultListContentRun(final List<School> resultsList) {
		
	    //show or hide list depending on it being empty or not
		this.searchResultListView.setVisibility(resultsList.isEmpty() ? View.GONE : View.VISIBLE);

		// The listener is replaced on every update so that row indexes refer to the latest result
		// list.
		this.searchResultListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> adapterView, View row, int index, long id, OLLAUIActionListenerCallback callback) {
				
				School selectedSchool = resultsList.get(index);
				// A null entry is ignored before the wait view is shown, so nothing is left
				// waiting.
				if (selectedSchool == null) {
				    return;
				}
				
		        //show the wait view while the school's client is fetched
		        SelectSchoolSubpage.this.setWaitViewVisible(true);
				
				// The request is asynchronous; on success the wait view is not hidden here, and
				// control passes to the subclass through schoolSelected.
				SelectSchoolSubpage.this.controller.getWebserviceAPISubController().getClientBySchoolId(
						selectedSchool.id,
						new Callback<Tuple3NN<Client, School, List<IntegrationData>>>() {

							@Override
							public void result(@Nullable Tuple3NN<Client, School, List<IntegrationData>> resultData) {
							    
								// A null result means the lookup gave nothing, so the wait view is
								// hidden and the user can pick again.
								if(resultData == null) {
								    SelectSchoolSubpage.this.setWaitViewVisible(false);
									return;
								}
								
								SelectSchoolSubpage.this.schoolSelected(resultData.get1(), resultData.get2(), resultData.get3());
							}
					
				});
				
				// Reported as soon as the request starts, not when the client data arrives.
				callback.onUIActionCompleted(selectedSchool.id);
			}
		});
		
		
		// No items are given to the superclass; getCount and getItem read straight from
		// resultsList, so three schools give a count of 3 and getItem(1) returns the second
		// school's name.
		this.searchResultListView.setAdapter(new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public int getCount() {
				return resultsList.size();
			}

			@Override
			public String getItem(int position) {
				return resultsList.get(position).name;
			}
			
			@Override
			@NonNull
			public View ollGetView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			    
				String schoolName = this.getItem(position);
				
				// A row is inflated only when there is no recycled view, and its holder is kept in
				// the tag so recycled rows skip findViewById.
				if (convertView == null) {
					
					convertView = SelectSchoolSubpage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_school_list_element_display, parent, false);
					convertView.setTag(new SchoolViewHolder(convertView));
				}
				
				SchoolViewHolder holder = (SchoolViewHolder)convertView.getTag();
				holder.nameTextView.setText(schoolName);
				
				return convertView;
			}
		});
	}
	
	
    private static final class SchoolViewHolder {

        final TextView nameTextView;

        SchoolViewHolder(View view) {

            this.nameTextView = view.findViewById(R.id.component_school_list_element_display_school_name);
        }
    }
}
