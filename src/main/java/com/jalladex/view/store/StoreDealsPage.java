/*
 * Lists deals in a recycler view, either for the one store returned by the subclass's getStore or
 * for all stores when it returns null. The adapter loads pages on demand through the account
 * controller's deal request and maps each deal to an image row. Tapping a row opens
 * DealDetailsPage. initComponents creates the adapter, so it must run before refreshUIRun.
 */
package com.jalladex.view.store;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

abstract class StoreDealsPage extends SubPage {
	
	/**
	 * Set in initComponents; refreshUIRun dereferences it, so it must not run earlier.
	 */
	private RecyclerAdapter<Deal> dealsAdapter;
	
	StoreDealsPage(final MainViewManager mainView) {
		super(mainView);
	}
	
	/** The store whose deals are listed, or null to list the deals of all stores. */
	@Nullable
	protected abstract Store getStore();
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_deals;
	}
	
	@Override public String getPageUniqueID() {
		final Store store = getStore();
		// The store id is appended so pages for different stores get different ids, with 0 for the
		// all-stores list: store 42 yields the base id followed by "42".
		final int id = store == null ? 0 : store.id;
		return super.getPageUniqueID() + id;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.deals;
	}
	
	@Override
	protected void initComponents(final View view) {
		final REPullRecyclerView recyclerView = (REPullRecyclerView) view.findViewById(R.id.subpage_deal_stores_list_pulllistview);
		dealsAdapter = new RecyclerAdapter<Deal>(controller.getMainActivity(), recyclerView) {
			
			@Override
			protected void loadPage(final int firstResultPos, final int maxResultsCount, @NonNull final ItemLoadCallback<Deal> itemLoadCallback) {
				final Store store = getStore();
				// A null store id requests deals from all stores; firstResultPos and
				// maxResultsCount select the page.
				final Integer storeId = store == null ? null : Integer.valueOf(store.id);
				controller.getAccountController().getDeals(storeId, firstResultPos, maxResultsCount, new GetRequestCallBack<ResourcesListResource<Deal>>() {

					@Override
					protected void requestResult(@Nullable final ResourcesListResource<Deal> result) {
						// The result is handed to the adapter unchanged, even when null.
						itemLoadCallback.onItemsLoaded(result);
					}
					
				});
				
			}
			
			@Override
			protected int getObjectId(@NonNull final Deal deal) {
				// Each row is identified to the adapter by its deal id.
				return deal.id;
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createItemParams(@NonNull final Deal deal) {
				return new UIBImageRowItem.Params(controller.getMainActivity())
						.setImage(new OLLLoadableImage(deal.image_thumb_url))
						.setTitle(deal.title)
						.setDescription(deal.description)
						;
			}
		};
		recyclerView.setAdapter(dealsAdapter);
		
		dealsAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
			
			@Override
			public void onItemClick(@Nullable final AbstractUIBParams uibParams, @NonNull final ClickCallback clickCallback) {
				final Deal deal = (Deal) AbstractUIBParams.getAssociatedObject(uibParams);
				// Rows with no associated deal are ignored, and the click callback is left
				// uncompleted.
				if (deal == null) return;
				final Store store = StoreDealsPage.this.getStore();
				// Without a store only the deal's store_id is known, so the details page fetches
				// the store itself; otherwise the store is passed along, which saves that request.
				if (store == null) {
					openPage(new DealDetailsPage(mainView, deal.store_id, deal.id));
				} else {
					openPage(new DealDetailsPage(mainView, store, deal.id));
				}
				clickCallback.completeWithId(deal.id);
			}
			
		});
		
		// Starts the first load right after the adapter is attached to the view.
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// Reloading is delegated entirely to the adapter.
		dealsAdapter.refresh();
	}
	
}
