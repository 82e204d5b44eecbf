/*
 * Lists campus services with paging, a free-text search and an optional single category filter,
 * all bounded by the inclusion and exclusion category id lists given at construction.
 * refreshUIImpl stores the caller's completion runnable in pendingCallback and, if categories are
 * not loaded yet, asks the category provider to load them; its setCategories marks them loaded and
 * refreshes again, which then clears and reloads the service list. Each page request sends the
 * search text (3 characters or more), the exclusion ids, and either the selected category or the
 * inclusion ids; when a page arrives the pending callback is run once on the UI thread. Choosing a
 * category or typing in the search header reloads the list, and a category choice also rewrites
 * the search hint; tapping a service opens its detail page.
 */
package com.jalladex.view.listpages;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.categoryselection.CategorySelectionSubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.ArrayList;
import java.util.List;

public class CampusServicesPage extends SubPage {
	
	/**
	 * Never null after construction; an empty list means no inclusion restriction in
	 * isCategoryExcluded.
	 */
	@NonNull
	private final List<Integer> includedCategoryIds;
	
	/**
	 * Never null after construction; ids in it are dropped from the category choices and sent as
	 * the exclusion condition of every service query.
	 */
	@NonNull
	private final List<Integer> excludedCategoryIds;
	
	public CampusServicesPage(MainViewManager mainView, @Nullable List<Integer> includedCategoryIds, @Nullable List<Integer> excludedCategoryIds) {
		super(mainView);
		
		this.includedCategoryIds = includedCategoryIds == null ? new ArrayList<Integer>() : includedCategoryIds;
		this.excludedCategoryIds = excludedCategoryIds == null ? new ArrayList<Integer>() : excludedCategoryIds;
	}
	
	@NonNull
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.pull_to_refresh_internal_view;
	}
	
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> accTravOrderViewIds) {
		accTravOrderViewIds.add(R.id.header_close_button);
		accTravOrderViewIds.add(R.id.header_title_textview);
		accTravOrderViewIds.add(R.id.header_filter_button);
		accTravOrderViewIds.add(R.id.header_search_button);
		
		accTravOrderViewIds.add(getAccTravFirstBodyViewId());
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_SERVICE_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_services;
	}
	
	@Override
	protected int getSoftInputMode() {
		// adjust pan
		return 32;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_directory;
	}
	
	
	/**
	 * Becomes true once the category list has been received; it chooses between loading categories
	 * and reloading services in refreshUIImpl.
	 */
	private boolean categoriesLoaded = false;
	
	/**
	 * Stays null until initComponents calls initCategoryFilter; while null, refreshUIImpl only
	 * runs the pending callback.
	 */
	private CategorySelectionSubPage.CategoryProvider categoryFilter = null;
	
	private void initCategoryFilter() {
		
		categoryFilter = new CategorySelectionSubPage.CategoryProvider(mainView, this, getTitleString()) {
			
			// Marking the categories loaded before calling refreshUI makes that refresh take the
			// loaded branch and reload the services instead of fetching categories again.
			@Override
			public void setCategories(List<CategorySelectionSubPage.Category> categories) {
				super.setCategories(categories);
				categoriesLoaded = true;
				runPendingCallback();
				CampusServicesPage.this.refreshUI();
			}
			
			
			@Override
			protected CategorySelectionSubPage createSubPage() {
				// A chosen category replaces selectedCategoryId, so the next page request is
				// limited to that one category and the hint shows its name.
				return new CategorySelectionSubPage(CampusServicesPage.this.mainView, this, selectedCategoryId) {
					
					@Override
					protected void onCategorySelected(final Integer categoryId) {
						
						selectedCategoryId = categoryId;
						
						scheduleHintUpdate();
						CampusServicesPage.this.refreshUI();
					}
					
				};
			}
			
			
			@Override
			protected void doRefresh() {
				
				// Categories come from the server, minus any that isCategoryExcluded rejects; a
				// null result still calls setCategories with an empty list, so the loaded flag is
				// set either way.
				CampusServicesPage.this.controller.getAccountController().getCampusServiceCategories(new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<CampusServiceCategory> requestResult) {
						List<CategorySelectionSubPage.Category> categories = new ArrayList<>();
						
						if(requestResult != null) {
							for(CampusServiceCategory campusServiceCategory : requestResult.resourcesList) {
								if(!isCategoryExcluded(campusServiceCategory.id)) {
									categories.add(new CategorySelectionSubPage.Category(campusServiceCategory.id, campusServiceCategory.name));
								}
							}
						}
						
						setCategories(categories);
					}
					
				});
			}
			
		};
	}
	
	private boolean isCategoryExcluded(int categoryId) {
		// With included [3, 5] and excluded [5]: 3 is kept, 5 is dropped by the exclusion list and
		// 7 is dropped for missing from the non-empty inclusion list; with an empty inclusion list
		// only excluded ids are dropped.
		return (!includedCategoryIds.isEmpty() && !includedCategoryIds.contains(categoryId)) ||
				excludedCategoryIds.contains(categoryId);
	}
	
	
	/**
	 * Completion runnable from the latest refreshUIImpl call, run at most once and then cleared.
	 */
	private Runnable pendingCallback = null;
	
	private void runPendingCallback() {
		if(pendingCallback != null) {
			// The runnable is copied to a local before the field is cleared, so the posted task
			// still has it after pendingCallback is set to null.
			final Runnable callback = pendingCallback;
			controller.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callback.run();
				}
				
			});
			pendingCallback = null;
		}
	}
	
	/**
	 * Updates the search hint on the UI thread.
	 */
	private void scheduleHintUpdate() {
		controller.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateSearchHint();
			}
		});
	}
	
	private void updateSearchHint() {
		// Falls back to the page title when no loaded category matches the selected id.
		String titleArgument = getTitleString();
		
		if(categoryFilter != null) {
			for(CategorySelectionSubPage.Category candidateCategory : categoryFilter.getCategories()) {
				if(Utils.isObjectsEqual(candidateCategory.id, selectedCategoryId)) {
					titleArgument = candidateCategory.name;
					break;
				}
			}
		}
		
		searchBar.getSearchEditText().setHint(controller.getActivity().getString(R.string.search_in_x, titleArgument));
	}
	
	/**
	 * Created in initComponents; updateSearchHint reads it, so hint updates must not run before it
	 * is assigned.
	 */
	private SearchHeader<Void> searchBar;
	
	/**
	 * Starts empty rather than null so the length checks in loadPage and performSearch work before
	 * any search.
	 */
	private String searchText = "";
	
	/**
	 * Null means no category has been chosen, and the inclusion list is sent instead.
	 */
	private Integer selectedCategoryId = null;
	
	private RecyclerAdapter<CampusService> serviceAdapter;
	
	@Override
	public void initComponents(final View view) {
		
		initCategoryFilter();
		
		final REPullRecyclerView listView =
				(REPullRecyclerView) view.findViewById(R.id.subpage_campus_services_listview);
		
		serviceAdapter = new RecyclerAdapter<CampusService>(controller.getActivity(), listView) {
			@Override
			protected View createEmptyView() {
				return AbstractFeedArrayAdapter.createFooterView(controller.getActivity(), null,
						controller.getActivity().getString(R.string.no_search_results), null, null);
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createItemParams(@NonNull CampusService campusService) {
				
				return new UIBImageRowItem.Params(controller.getActivity())
						.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(campusService.logo_url))
						.setTitle(campusService.name)
						.setDescription(campusService.description);
			}
			
			@Override
			protected void loadPage(int index, int count, @NonNull final ItemLoadCallback<CampusService> callback) {
				
				// Search text shorter than 3 characters is not sent, so queries of 0 to 2
				// characters return the unfiltered list.
				String condition = searchText.length() < 3 ? null : searchText;
				String exclusionCondition = Utils.objectCollectionToString(excludedCategoryIds);
				// A selected category replaces the inclusion list entirely; the exclusion list is
				// sent in both cases.
				String inclusionCondition = selectedCategoryId == null ?
						Utils.objectCollectionToString(includedCategoryIds) :
						selectedCategoryId + "";
				
				controller.getAccountController().getCampusServicesByFilter(inclusionCondition, exclusionCondition,
						condition, index, count, new GetRequestCallBack<ResourcesListResource<CampusService>>() {
							
							@Override
							protected void requestResult(ResourcesListResource<CampusService> resource) {
								// Items go to the adapter first, then any pending refresh
								// completion is run on the UI thread.
								callback.onItemsLoaded(resource);
								runPendingCallback();
							}
							
						});
			}
			
			@Override
			protected int getObjectId(@NonNull CampusService campusService) {
				return campusService.id;
			}
			
		};
		
		// Results are typed Void because the search only changes searchText and reloads the
		// service adapter; no separate result list is kept.
		searchBar = new SearchHeader<Void>(controller.getActivity(), this, view) {
			@Override
			protected void searchResultListChanged(List<Void> l) {
			}
			
			@Override
			protected void performSearch(String t, final ResultCallback<List<Void>> r) {
				String oldSearchText = searchText;
				searchText = t;
				
				// When both old and new text are under 3 characters the query condition stays
				// null, so no reload is needed; e.g. "ab" to "abc" or "abc" to "ab" both reload,
				// while "a" to "ab" does not.
				if(oldSearchText.length() < 3 && searchText.length() < 3) {
					r.result(null);
					return;
				}
				
				// The search is reported complete only after the adapter has reloaded.
				serviceAdapter.refresh(new Runnable() {
					@Override
					public void run() {
						r.result(null);
					}
				});
			}
		};
		
		// Runs after searchBar has been assigned, since updateSearchHint writes the hint on its
		// edit text.
		scheduleHintUpdate();
		
		listView.getRecyclerView().addOnScrollListener(searchBar.getScrollListener());
		
		serviceAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
			
			@Override
			public void onItemClick(@Nullable AbstractUIBParams uiBlock, @NonNull ClickCallback clickCallback) {
				CampusService selectedService = (CampusService) AbstractUIBParams.getAssociatedObject(uiBlock);
				// Null associated data is treated as a click on a row that cannot be selected.
				if(selectedService == null) {
					return; // treat null as click on non-selectable row
				}
				openPage(new CampusServicePage(mainView, selectedService.id));
				clickCallback.completeWithId(selectedService.id);
			}
		});
		listView.setAdapter(serviceAdapter);
		
		// Any change reported for this page's model triggers a full refresh.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	/**
	 * Three cases: without a category provider only the callback runs; with categories loaded the
	 * list is cleared and reloaded on the UI thread, and the callback runs when a page arrives;
	 * otherwise categories are requested first and setCategories refreshes again.
	 */
	@Override
	protected void refreshUIImpl(@NonNull Runnable runOnMainThreadOnceDone) {
		pendingCallback = runOnMainThreadOnceDone;
		
		if(categoryFilter == null) {
			runPendingCallback();
		}
		else if(categoriesLoaded) {
			controller.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					serviceAdapter.clear();
					serviceAdapter.notifyDataSetChanged();
					serviceAdapter.refresh();
				}
				
			});
		}
		else {
			categoryFilter.refresh();
		}
	}
	
}
