/*
 * Lists the deals of one store, titled with the store's name. It fetches a batch of up to
 * DEALS_COUNT deals from the web service and keeps only those whose store_id matches the store.
 * The matches are shown as big rows with a thumbnail, title and description. A failed request
 * closes the page with the HTTP code, and tapping a deal opens its detail page for the same store.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The deals of a deals store; a deal opens its details
 */
class DealStoresListSubPage extends AbstractSimpleListAndCloseSubPage<Deal> {

	//how many deals of the school are fetched to find the store's ones
	private static final int DEALS_COUNT = 100;

	/**
	 * Gives the title, the id used to filter deals, and the store passed on to the detail page.
	 */
	@NonNull
	private final Store store;

	DealStoresListSubPage(@NonNull MainView mainView, @NonNull Store store) {
		super(mainView);
		this.store = store;
		this.setTitleString(store.name);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STORE_DEALS_LIST;
	}

	@NonNull
	@Override
	protected OLLArrayAdapter<Deal> createMainListViewAdapter() {
		return new OLLArrayAdapter<Deal>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Deal deal = this.getItem(position);
				// Big rows fit the thumbnail, which loads from the deal's image_thumb_url.
				return OLLListElementDisplay.getViewForListAdapter(DealStoresListSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW)
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(deal.image_thumb_url))
						.setTitle(deal.title)
						.setLongDescription(deal.description));
			}
		};
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		// The request is not filtered by store, so a store's deal shows only if it is within the
		// fetched batch.
		this.controller.getWebserviceAPISubController().getDeals(null, 0, DEALS_COUNT, new GetRequestCallBack<ResourcesListResource<Deal>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Deal> deals, int resultCode, String message) {
				// A null list means the request failed, so the page closes using the result code
				// instead of showing an empty list.
				if (deals == null) {
					closeSubPageWithHttpErrorCode(resultCode);
					return;
				}
				List<Deal> storeDeals = new ArrayList<>();
				for (Deal deal : deals.resourcesList) {
					// Deals are kept in the order the service returned them.
					if (deal.store_id == DealStoresListSubPage.this.store.id) {
						storeDeals.add(deal);
					}
				}
				setListAdapterContent(storeDeals);
				setWaitViewVisible(false);
			}
		});
	}

	@Override
	protected void handleListItemClicked(@Nullable Deal deal) {
		// Nothing happens for a null item.
		if (deal != null) {
			this.openPage(new DealDetailSubPage(this.mainView, this.store, deal.id));
		}
	}
}
