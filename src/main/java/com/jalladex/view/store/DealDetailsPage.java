/*
 * Shows one deal's details as a stack of UI blocks: a banner, a time line, a "hosted by" store
 * row, a location block and a description. initComponents creates the blocks once. refreshUI runs
 * when the view is added: it fetches the store if none was supplied, then calls itself again to
 * fetch the deal. bindDeal then fills every block from the store and the deal. The store field is
 * shared across these steps, so once it is set, later refreshes go straight to the deal request.
 */
package com.jalladex.view.store;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBTimeOneLine;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class DealDetailsPage extends SubPage {
	
	/**
	 * Only used to request the store when none was passed in; the Store constructor sets it from
	 * store.id.
	 */
	private final int storeId;
	private final int dealId;
	/**
	 * Stays null until the store request succeeds when the page is built from ids; refreshUI
	 * treats null as the signal to fetch it.
	 */
	@Nullable private Store store;
	
	private UIBImageBanner  bannerBlock;
	private UIBImageRowItem rowItemBlock;
	private UIBDescription  descriptionBlock;
	private UIBLocation     locationBlock;
	private UIBTimeOneLine  timeBlock;
	
	/**
	 * Used when only ids are known, as when StoreDealsPage lists the deals of all stores;
	 * refreshUI then loads the store first.
	 */
	DealDetailsPage(final MainViewManager mainView, final int storeId, final int dealId) {
		this(mainView, storeId, null, dealId);
	}
	
	private DealDetailsPage(final MainViewManager mainView,
			final int storeId,
			@Nullable
			final Store store,
			final int dealId) {
		super(mainView);
		
		this.storeId = storeId;
		this.store   = store;
		this.dealId  = dealId;
	}
	
	/**
	 * Passing the store up front lets refreshUI skip the store request and go straight to the
	 * deal.
	 */
	DealDetailsPage(final MainViewManager mainView, @NonNull
			final Store store, final int dealId) {
		this(mainView, store.id, store, dealId);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.DEAL_DETAILS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_deal_details;
	}
	
	@Nullable
	@Override protected Integer getLogEventPageViewedExtraId() {
		// Attaches the deal id to the page-viewed log event.
		return dealId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.deal_details;
	}
	
	@Override
	public void initComponents(final View view) {
		// Blocks added with addParams get a separator after them; the banner and location blocks
		// are added without one.
		final UIBlocksContainer.UIBAddParams addParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);
		final UIBlocksContainer uibContainer = (UIBlocksContainer) view.findViewById(R.id.subpage_deal_uiblock);
		bannerBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		
		timeBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeOneLine.class, addParams);
		rowItemBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBImageRowItem.class, addParams);
		
		locationBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		
		descriptionBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, addParams);
	}
	
	@Override
	public void kill() {
		super.kill();
		// The location block is torn down through UIBLocation.kill after the base page teardown.
		UIBLocation.kill(locationBlock);
	}
	
	@Override
	public void refreshUI() {
		setWaitViewVisible(true);
		// The store is loaded first, then the deal itself
		if (store == null) {
			controller.getAccountController().getStore(storeId, new GetRequestCallBack<Store>() {
				
				@Override
				protected void requestResult(@Nullable final Store storeParam, final int httpResponseCode, final String errorMessageParam) {
					store = storeParam;
					// On a failed store request the page closes with the HTTP code and stops here.
					if (storeParam == null) {
						closeSubPageWithHttpErrorCode(httpResponseCode);
						return;
					}
					// With store now set, this second call takes the else branch and requests the
					// deal while the wait view stays visible.
					refreshUI();
				}
				
			});
		} else {
			controller.getAccountController().getDealById(dealId, new GetRequestCallBack<Deal>() {
				
				@Override
				public void requestResult(final Deal deal) {
					// Binding changes views, so it is posted to the UI thread via runOnUiThread.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							bindDeal(store, deal);
						}
						
					});
					setWaitViewVisible(false);
				}
				
			});
		}
	}
	
	private void bindDeal(final Store store, final Deal deal) {
		// A null deal closes the page instead of leaving the blocks empty.
		if (deal == null) {
			closeSubPage();
			return;
		}
		
		String image = deal.image_thumb_url;
		
		// Falls back to the store logo when the deal thumbnail is null or empty.
		if (Utils.isStringNullOrEmpty(image)) image = store.logo_url;
				
		bannerBlock.setParams(new UIBImageBanner.Params(controller.getMainActivity())
				.setTitleText(deal.title)
				.setImageUrl(image));
		
		rowItemBlock.setParams((UIBImageRowItem.Params) new UIBImageRowItem.Params(controller.getMainActivity()).applyFaintTitleStyle()
				.setImage(new OLLLoadableImage(store.logo_url))
				.setTitle(Integer.valueOf(R.string.hosted_by))
				.setDescription(store.name)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						// Go back to the store page if it is just below this one, else open it
						final BasePage page = mainView.getPagesContainer().getSecondTopPage();
						if (page instanceof DealsStorePage) {
							parent.returnToPage(page);
							closeSubPage();
							clickCallback.complete();
						} else {
							// Taken from the store captured by bindDeal, so it matches the store
							// shown in this row.
							final int storeId = store.id;
							mainView.showPage(new StoreHomePage(mainView, storeId));
							clickCallback.completeWithId(storeId);
						}
					}
				}));
		
		String text;
		
		// A value of -1 marks an unset start or expiration. With both unset the text is "ongoing";
		// with only start set it is "starts" plus the formatted start; with only expiration set it
		// is "until" the expiration; with both set it is a date range. Values are in seconds: for
		// example, start 100 and expiration -1 take the second branch and format
		// Timestamp.fromSeconds(100).
		if (deal.expiration == -1 && deal.start == -1) {
			text = controller.getMainActivity().getString(R.string.ongoing);
		} else if (deal.expiration == -1) {
			text = controller.getMainActivity().getString(R.string.starts) + " " + RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(deal.start));
		} else if (deal.start == -1) {
			text = controller.getMainActivity().getString(R.string.until_x_time, RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(deal.expiration)));
		} else {
			text = RETimeFormatter.dateTimeWithDurationToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(deal.start), RETimeFormatter.Timestamp.fromSeconds(deal.expiration));
		}
		
		timeBlock.setParams((UIBTimeOneLine.Params) new UIBTimeOneLine.Params(controller.getMainActivity()).setTitle(text));
		descriptionBlock.setText(deal.description);
		
		// The address text comes from the store field and the coordinates from the parameter;
		// refreshUI always passes the field itself, so both describe the same store.
		locationBlock.setLocationInfo(controller, AbstractResourceWithLocation.getLocationString(this.store), store.latitude, store.longitude);
	}
	
	@Override
	public void viewAdded() {
		// Loading begins once the page's view has been added.
		refreshUI();
	}
	
}
