/*
 * Shows a paged list of the user's completed form responses, with a picker that filters the list
 * by form. The adapter loads each page through getCompletedFormResponses, using the selected
 * formId (null means every form) and the two optional ids that subclasses supply. The picker
 * fetches the list of completed forms once and caches it in forms. It builds categories from that
 * list and writes the user's choice back into formId before reloading. The picker stays disabled
 * while page 1 loads and is re-enabled on the UI thread only when at least two forms are cached.
 * Tapping a row opens FormResponseSummaryPage with that response's id.
 */
package com.jalladex.view.form;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.categoryselection.CategorySelectionSubPage;
import com.jalladex.view.categoryselection.CategorySelectionSubPage.Category;
import com.jalladex.view.categoryselection.CategorySelectionSubPage.CategoryProvider;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the title resources and the two optional ids, which are forwarded unchanged to
 * both the responses request and the forms request.
 */
public abstract class AbstractFormResponsesPage extends SubPage {
	
	/**
	 * Assigned in initComponents, so refreshUI and viewAdded rely on initComponents having run
	 * first.
	 */
	private RecyclerAdapter<FormResponse> adapter;
	
	/**
	 * Set only by the first successful getCompletedForms result and never cleared, so later picker
	 * refreshes reuse it. After a failed request it stays null and the next refresh asks again.
	 */
	private @Nullable List<Form> forms = null;
	/**
	 * Null lists responses for all forms; otherwise only responses for this form id are listed. It
	 * also seeds the selected category when the selection page opens.
	 */
	private @Nullable Integer formId = null;
	
	/**
	 * Created in createFormPicker; loadPage, updateFormPicker and refreshUI dereference it without
	 * a null check.
	 */
	private CategoryProvider formPicker = null;
	
	protected AbstractFormResponsesPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@StringRes
	protected abstract int getPageTitleResId();
	@StringRes
	protected abstract int getFormPickerTitleResId();
	protected abstract @Nullable Integer getRequestArgId();
	protected abstract @Nullable Integer getRequestOptionId();
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_form_responses;
	}

	/**
	 * Final so subclasses set the title only through getPageTitleResId, which getTitleStringResId
	 * returns.
	 */
	@Override
	protected final String getTitleString() {
		return super.getTitleString();
	}

	@Override
	protected final int getTitleStringResId() {
		return getPageTitleResId();
	}
	
	@Override
	protected void initComponents(View view) {
		REPullRecyclerView recyclerView = view.findViewById(R.id.subpage_user_form_responses_main_list_container);
		
		// Rows are keyed by the response id, and each row's associated object is the FormResponse
		// itself.
		adapter = new RecyclerAdapter<FormResponse>(controller.getMainActivity(), recyclerView, UIBBaseRowItem.Params.class) {

			@Override
			protected int getObjectId(@NonNull FormResponse x) {
				return x.id;
			}

			@Override
			protected @Nullable AbstractUIBParams createItemParams(@NonNull FormResponse x) {
				return new UIBBaseRowItem.Params(controller.getMainActivity())
						.setTitle(x.form_name)
						.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(x.response_completed_epoch)));
			}

			@Override
			protected void loadPage(int page, int pageSize, @NonNull ItemLoadCallback<FormResponse> callback) {
				// Page 1 means a full reload, such as a refresh or a new filter. The picker
				// reloads its categories and is disabled until this page's result arrives.
				if (page == 1) {
					formPicker.refresh();
					formPicker.setFilterEnabledAsync(false);
				}
				
				controller.getAccountController().getCompletedFormResponses(formId, page, pageSize, getRequestArgId(), getRequestOptionId(), new GetRequestCallBack<ResourcesListResource<FormResponse>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<FormResponse> javaResponse) {
						// A null response is passed straight to the paging callback.
						callback.onItemsLoaded(javaResponse);
						
					    // Posted to the UI thread because updateFormPicker is marked @UiThread.
					    scheduleFormPickerUpdate();
						
						setWaitViewVisible(false);
						
					}
				});
			}

			@Override
			protected View createEmptyView() {
				return UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
			            .setIconImageResId(R.drawable.ic_health_history_empty)
			            .setHintTitleText(R.string.assessment_history_empty_title))
			            .getInflatedView();
			}
			
		};
		adapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
			@Override
			public void onItemClick(@Nullable AbstractUIBParams uibParams, @NonNull ClickCallback clickCallback) {
				// With no associated object, no page opens, but the click is still completed
				// below.
				FormResponse formResponse = (FormResponse) AbstractUIBParams.getAssociatedObject(uibParams);
				if (formResponse != null) {
					openPage(new FormResponseSummaryPage(mainView, formResponse.id));
				}
				clickCallback.complete();
			}
		});
		recyclerView.setAdapter(adapter);
		
		// The picker must exist before the scheduled update below and before the adapter's first
		// loadPage.
		createFormPicker();
		initCommonComponents(this.view);
	    
	    scheduleFormPickerUpdate();
	}
	
	private void createFormPicker() {
	    formPicker = new CategoryProvider(mainView, this, controller.getMainActivity().getString(getFormPickerTitleResId())) {
	    	
	    	// Each Form becomes a Category with its id and name. A null list yields an empty
	    	// category list, and the enabled state is then recomputed.
	    	private void populateCategories(@Nullable List<Form> forms) {
				List<Category> categories = new ArrayList<>();
				
				if(forms != null) {
					for(Form form : forms) {
						categories.add(new Category(form.id, form.name));
					}
				}
				
				setCategories(categories);
		    	scheduleFormPickerUpdate();
	    	}
	    	
	    	@Override
	    	protected CategorySelectionSubPage createSubPage() {
	    		// Passing the current formId opens the selection page with the active filter
	    		// preselected.
	    		return new CategorySelectionSubPage(AbstractFormResponsesPage.this.mainView, this, AbstractFormResponsesPage.this.formId) {
	    			@Override
	    			protected void onCategorySelected(@Nullable Integer categoryId) {
	    				AbstractFormResponsesPage.this.formId = categoryId;
	    	    		// Clearing the filter restores the page title; choosing a form leaves the
	    	    		// title to other code.
	    	    		if(categoryId == null) {
	    	    			AbstractFormResponsesPage.this.setTitleComponentText(controller.getMainActivity().getString(getPageTitleResId()));
	    	    		}
	    				// Reloads from page 1, so the list is requested again with the new formId.
	    				AbstractFormResponsesPage.this.refreshUI();
	    			}
	    		};
	    	}

			@Override
			protected float getButtonSize() {
				return 0;
			}

			@Override
			protected void doRefresh() {
				// Cached forms are reused, so no second request is made.
				if(forms != null) {
					populateCategories(forms);
					return;
				}
				
				controller.getAccountController().getCompletedForms(getRequestArgId(), getRequestOptionId(), new GetRequestCallBack<ResourcesListResource<Form>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Form> javaResponse) {
						// On failure, forms stays null and the picker gets no categories, so the
						// filter stays disabled.
						if(javaResponse == null) {
							populateCategories(null);
						} else {
							forms = javaResponse.resourcesList;
							populateCategories(javaResponse.resourcesList);
						}
					}
				});
			}
	    };
	}
	
	private void scheduleFormPickerUpdate() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    updateFormPicker();
			}
		});
	}
	
	@UiThread
	private void updateFormPicker() {
		// Reads the field once so the null check and the size check see the same list.
		List<Form> forms = this.forms;
		// With 0 or 1 cached forms the picker stays disabled; with 2 or more it is enabled.
		formPicker.setFilterEnabledAsync(forms != null && forms.size() >= 2);
	}
	
	@Override
	public void refreshUI() {
		// Disabled before the reload, then re-enabled after the response by
		// scheduleFormPickerUpdate.
		formPicker.setFilterEnabledAsync(false);
		adapter.refresh();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Every time the view is added, the list reloads from page 1.
		refreshUI();
	}
	
}
