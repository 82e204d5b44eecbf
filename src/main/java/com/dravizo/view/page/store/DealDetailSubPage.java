package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.RETimeFormatter.REDate;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBHost;
import com.dravizo.view.uicomponents.uiblock.UIBImageBanner;
import com.dravizo.view.uicomponents.uiblock.UIBLocation;
import com.dravizo.view.uicomponents.uiblock.UIBTimeOneLine;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

public class DealDetailSubPage extends AbstractSubPage {
	
	private final int storeId;
	@Nullable private Store store;
	private final int dealId;
	
	private UIBTimeOneLine timeItem;
	private UIBHost hostItem;
	private UIBLocation locationItem;
	private UIBDescription descriptionItem;
	private UIBImageBanner imageBannerItem;
	
	
	/**Constructor
	 * 
	 * @param mainView
	 * @param storeId id of the store, fetched when refreshing the UI
	 * @param dealId
	 */
	public DealDetailSubPage(MainView mainView, int storeId, int dealId){
		// With no Store given, refreshUI fetches it by storeId before it loads the deal.
		this(mainView, storeId, null, dealId);
	}
	
	/**Constructor
	 * 
	 * @param mainView
	 * @param storeId
	 * @param store may be null, in which case it is fetched using storeId
	 * @param dealId
	 */
	private DealDetailSubPage(MainView mainView, int storeId, @Nullable Store store, int dealId){
		super(mainView);
		this.storeId = storeId;
		this.store = store;
		this.dealId = dealId;
	}
	
	/**Constructor
	 * 
	 * @param mainView
	 * @param store
	 * @param dealId
	 */
	public DealDetailSubPage(MainView mainView, @NonNull Store store, int dealId){
		// The store's own id is used, so storeId and store always agree when a Store is given.
		this(mainView, store.id, store, dealId);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_deal_details_d;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.deal_details;
	}

	/**
	 * Gets the view and set up all the listeners and components present in this subpage
	 */
	@Override
	public void initComponents(View subPageView) {
		
		//gets the main ui blocks container and add all the components
		UIBlocksContainer uiBlocksContainer = (UIBlocksContainer) subPageView.findViewById(R.id.subpage_deal_uiblock);
		
		// Blocks are added in this order, and that order sets the order on screen: banner, time,
		// host, location, description.
		this.imageBannerItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBImageBanner.class);
		this.timeItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBTimeOneLine.class);
		this.hostItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBHost.class);
		this.locationItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBLocation.class);
		this.descriptionItem = uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBDescription.class);
		
		this.hostItem.setHostTitleText(R.string.hosted_by);
		
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.DEAL_DETAILS;
	}
	
	@Override
	public void kill(){
		super.kill();
		
		// Clears the location block together with the page; UIBLocation.kill is called with the
		// field as it stands, which may be unset if initComponents never ran.
		UIBLocation.kill(this.locationItem);
	}

	@Override
	public void viewAdded() {
		//refresh the UI when the view is added
		refreshUI();
	}

	@Override
	public void refreshUI() {
		
		//display the wait view
		this.setWaitViewVisible(true);
		
		//if there is no store that was passed in param. We have to make a ws request to fetch the store
		if(this.store == null){
			
			//requesting store
			this.controller.getWebserviceAPISubController().getStore(this.storeId, new GetRequestCallBack<Store>() {
				
				@Override
				protected void requestResult(@Nullable Store store) {
					// The field is set before the null check, so a null result leaves store null
					// and a later refreshUI issues the store request again.
					DealDetailSubPage.this.store = store;

					if(store == null){
						//TODO message user
						closeSubPage();
					}
					else{
						//refresh UI
						refreshUI();
					}
				}
			});
			
			//return so that it doesn't refresh the UI until the main store has been retrieved
			return;
		}
		
		
		// Reached only once store is non-null, so refreshRun can read theStore fields without a
		// null check.
		this.controller.getWebserviceAPISubController().getDealById(this.dealId, new GetRequestCallBack<Deal>() {
			
			@Override
			public void requestResult(final Deal deal) {
				
				DealDetailSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Runs on the UI thread because refreshRun touches views. The store field
						// is read here, not captured earlier, so a store fetched by the first
						// refreshUI pass is used.
						refreshRun(DealDetailSubPage.this.store, deal);
					}
				});
				
				
				//hide the wait view
				DealDetailSubPage.this.setWaitViewVisible(false);
			}
		});
		
	}
	
	private void refreshRun(final Store theStore, Deal deal) {
		
		// A null deal closes the subpage before any block is filled, so no block is left half set.
		if(deal == null){
			closeSubPage();
			return;
		}
		
		//line 1 - title of the deal
		String imageUrl = Utils.isStringNullOrEmpty(deal.image_thumb_url) ? theStore.logo_url : deal.image_thumb_url;
		
		UIBImageBanner.Params imageBannerParams = new UIBImageBanner.Params(this.controller.getMainActivity())
				.setTitleText(deal.title)
				.setImageUrl(imageUrl);
		
		this.imageBannerItem.setParams(imageBannerParams);
		
		//line 2 - Host name
		this.hostItem.setHostInfo(theStore.logo_url, theStore.name, new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
			
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback uiActionListenerCallback) {
				
				// When the page underneath is DealStoresListSubPage, both it and this page are
				// closed instead of opening another store page on top of them.
				AbstractPage previousPage = DealDetailSubPage.this.mainView.getPagesContainer().getSecondTopPage();
				if(previousPage instanceof DealStoresListSubPage){
					DealDetailSubPage.this.parent.closeSubPageWithoutAnimation( previousPage );
					DealDetailSubPage.this.closeSubPage();
					uiActionListenerCallback.onUIActionCompleted();
				}
				else{

					// The id is copied so the same value is both opened and reported through
					// onUIActionCompleted.
					final int storeId = theStore.id;
					
					DealDetailSubPage.this.mainView.openPage(new StoreHomeSubPage(DealDetailSubPage.this.mainView , storeId));

					uiActionListenerCallback.onUIActionCompleted(storeId);
				}
			}
		});
		
		//if there is neither a start nor an expiration date. We just say ongoing
		String timeString = "";
		// The value -1 marks a missing date. With both missing the deal is shown as ongoing; with
		// one missing, only the known date is shown, after "starts" or inside "until".
		if(deal.expiration == -1 && deal.start == -1){
			timeString = this.controller.getMainActivity().getString(R.string.ongoing);
			this.timeItem.setText(timeString);
		}
		else if(deal.expiration == -1){
			timeString = this.controller.getMainActivity().getString(R.string.starts) + " " + RETimeFormatter.dateTimeToString(this.controller.getMainActivity(), REDate.fromEpochSeconds(deal.start));
			this.timeItem.setText(timeString);
		}
		else if(deal.start == -1){
			timeString = this.controller.getMainActivity().getString(R.string.until_x_time,RETimeFormatter.dateTimeToString(this.controller.getMainActivity(), REDate.fromEpochSeconds(deal.expiration)));
			this.timeItem.setText(timeString);
		}
		else{
			// With both dates present they are passed as start and end, so the formatter can show
			// a range.
			timeString = RETimeFormatter.dateTimeWithDurationToString(this.controller.getMainActivity(),REDate.fromEpochSeconds( deal.start), REDate.fromEpochSeconds(deal.expiration));
			this.timeItem.setText(timeString);
		}
		
		
		//line 4 - desc of the deal
		this.descriptionItem.setText(deal.description);

		//sets the location of the store
		this.locationItem.setLocationInfo(this.controller,Store.getLocationString(this.store), theStore.latitude, theStore.longitude);
		
	}
}
