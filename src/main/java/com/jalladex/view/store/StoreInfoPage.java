/*
 * Shows a store's activity link, location, contact links, link previews and description as a stack
 * of UI blocks in a sub-page. The static addBlocks does the work: it adds each block to a
 * container, fills it from the StoreInfoData's Store and optional CampusService, and returns the
 * map block. initComponents calls it on the page's container and keeps that block so kill can
 * release it after the base class tears down.
 */
package com.jalladex.view.store;

import android.view.View;

import androidx.annotation.NonNull;

import app.action.MainController;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.attendance.CampusServiceDetailsPage;
import com.jalladex.view.attendance.StoreDetailsPage;
import com.jalladex.view.campuslinks.CampusLinkDetailsPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBMyActivity;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBWebLink;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class StoreInfoPage extends SubPage {
	
	@NonNull private final StoreInfoData data;
	/**
	 * Set by initComponents and passed to UIBLocation.kill when the page is killed.
	 */
	private UIBLocation locationBlock;
	
	StoreInfoPage(@NonNull MainViewManager mainView, @NonNull StoreInfoData data) {
		super(mainView); 
		this.data = data; 
	}
	
	/**
	 * All blocks are added to the container first, in a fixed sequence, and only then given their
	 * data. The returned location block is for the caller to release.
	 */
	static UIBLocation addBlocks(@NonNull MainController controller, @NonNull MainViewManager mainView, @NonNull final StoreInfoData data, final UIBlocksContainer blocksContainer) {
		final Store store = data.getStore();
		final CampusService campusService = data.getCampusService();
		
		UIBlocksContainer.UIBAddParams blockInfoParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);

		// The activity block exists only when the campus service keeps a service-provider
		// attendance log or the store keeps an event attendance log.
		if ((campusService != null && campusService.has_service_provider_attendance_log) || data.getStore().has_event_attendance_log) {
			// my activity
			UIBMyActivity uibMyActivity = blocksContainer.addUIBlockItem(controller.getActivity(), UIBMyActivity.class, blockInfoParams);
			UIBMyActivity.Params uibMyActivityParam = (UIBMyActivity.Params) new UIBMyActivity.Params(controller.getActivity())
				.setTitle(R.string.my_activity)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.STORE_MY_ACTIVITY_BUTTON) {
				@Override
				public void onClickImpl(View pView, @NonNull ClickCallback pCallMeBackWhenDone) {
					// A campus service, when present, takes precedence: the click opens its
					// details page by service id, and otherwise the store's details page by store
					// id. The callback is completed in both cases.
					if (campusService == null) {
						mainView.showPage(new StoreDetailsPage(mainView, store.id));
					} else {
						mainView.showPage(new CampusServiceDetailsPage(mainView, campusService.id));
					}
					pCallMeBackWhenDone.complete();
				}
				});
			uibMyActivity.setParams(uibMyActivityParam);
		}

		// a location map
		UIBLocation uibLocation = blocksContainer.addUIBlockItem(controller.getActivity(), UIBLocation.class);
		
		// a location string
		UIBLocationString uibLocationString = blocksContainer.addUIBlockItem(controller.getActivity(), UIBLocationString.class, blockInfoParams);

		// a phone number
		UIBPhone addedUIBlockPhone = blocksContainer.addUIBlockItem(controller.getActivity(), UIBPhone.class, blockInfoParams);
	
		// an email address
		UIBEmail addedUIBlockEmail = blocksContainer.addUIBlockItem(controller.getActivity(), UIBEmail.class, blockInfoParams);
		
		// the website link
		UIBWebLink addedUIBlockLink = blocksContainer.addUIBlockItem(controller.getActivity(), UIBWebLink.class, blockInfoParams);
		
		// A second web-link block for the Twitter handle. It is always added and is later given a
		// null URL when the store has no handle.
		UIBWebLink addedTwitterLink = blocksContainer.addUIBlockItem(controller.getActivity(), UIBWebLink.class, blockInfoParams);
		
		// a list of link previews
		UIBLinkPreviewsGroup addedUIBLinkPreviewsGroup = blocksContainer.addUIBlockItem(controller.getActivity(), UIBLinkPreviewsGroup.class, blockInfoParams);
		
		// a block displaying the description text
		UIBDescription addedUIBlockDescription = blocksContainer.addUIBlockItem(controller.getActivity(), UIBDescription.class, blockInfoParams);
		
		uibLocation.setLocationInfo(controller, null, store.latitude, store.longitude);
		
		uibLocationString.setParams(new UIBLocationString.Params(controller.getActivity())
				.setLocationString(AbstractResourceWithLocation.getLocationString(store))
				.setLatLng(store.latitude, store.longitude));
		
		addedUIBlockPhone.setParams(new UIBPhone.Params(controller.getActivity()).setPhoneNumber(store.phone));
				
		 addedUIBlockEmail.setParams(new UIBEmail.Params(controller.getActivity()).setEmail(store.email));
		
		addedUIBlockLink.setParams(new UIBWebLink.Params(controller.getActivity()).setLinkUrl(store.website));
		
		// twitter info
		if (store.twitter_info != null && !Utils.isStringNullOrEmpty(store.twitter_info.twitter_handle)) {
			String twitterHandle = store.twitter_info.twitter_handle;
			String twitterHandleLink = "@" + twitterHandle;
			addedTwitterLink.setParams(new UIBWebLink.Params(controller.getActivity()).setLinkUrl(twitterHandleLink));
			addedTwitterLink.setOnClickListener(new ActionClickListener(OLLAAppAction.TWITTER_SUB_TAB) {
				@Override
				public void onClickImpl(View pView, @NonNull ClickCallback pCallMeBackWhenDone) {
					mainView.showPage(new CampusLinkDetailsPage(mainView, new CampusLink(twitterHandle, "https://twitter.com/" + twitterHandle)));
				}
			});
		} else {
			addedTwitterLink.setParams(new UIBWebLink.Params(controller.getActivity()).setLinkUrl(null));
		}
		
		
	
		
		// Link-click analytics are tagged with the campus service id when there is one, otherwise
		// with the store id. The same params go to both the link previews and the description.
		int dataId = campusService == null ? store.id : campusService.id;
		AnalyticsParams analyticsParams = new AnalyticsParams(dataId);
		
		addedUIBLinkPreviewsGroup.setParams(new UIBLinkPreviewsGroup.Params(controller.getActivity()).setLinksMetadataList(store.metadata).setLinkClickAnalyticsActionParams(analyticsParams));
		
		addedUIBlockDescription.setText(store.description); 
		addedUIBlockDescription.setLinkClickAnalyticsActionParams(analyticsParams);
		
		return uibLocation;
	}
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STORE_INFO;
	}
	
	@Override
	protected int getTitleStringResId() {
		// The title depends on whether the store is a service and on its category, through
		// StoreInfoData.getDetailsTitleResId.
		return data.getDetailsTitleResId();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store_info;
	}
	
	@Override
	protected void initComponents(View pageContentView) {
		UIBlocksContainer uibContainer = pageContentView.findViewById(R.id.subpage_store_info_uiblock);
	
		// Keeps the map block that addBlocks returns so kill can release it.
		locationBlock = addBlocks(controller, mainView, data, uibContainer);
	}
	
	
	@Override 
	public void kill() {
		super.kill();
		
		// The map block is released after the base page's own teardown.
		UIBLocation.kill(locationBlock);
	}
	
	
}
