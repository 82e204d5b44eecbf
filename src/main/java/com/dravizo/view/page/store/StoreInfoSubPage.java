/*
 * Builds the information tab of a store or campus service page by stacking UI blocks into a
 * container taken from the layout. initComponents passes the shared StoreSubPageModel to the
 * static fillUIBlockWithStoreInfo. That method adds an optional activity button, then map
 * location, location text, phone, email, website, Twitter and description blocks in that order,
 * and returns the map block. The page keeps the map block so kill can release it after the base
 * teardown.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.AbstractSectionAttendanceSummarySubPage;
import com.dravizo.view.page.attendance.ServiceAttendanceSummarySubPage;
import com.dravizo.view.page.attendance.StoreAttendanceSummarySubPage;
import com.dravizo.view.page.campuslinks.CampusLinkDetailsSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBEmail;
import com.dravizo.view.uicomponents.uiblock.UIBLocation;
import com.dravizo.view.uicomponents.uiblock.UIBLocationString;
import com.dravizo.view.uicomponents.uiblock.UIBMyActivity;
import com.dravizo.view.uicomponents.uiblock.UIBPhone;
import com.dravizo.view.uicomponents.uiblock.UIBWebLink;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

public class StoreInfoSubPage extends AbstractSubPage{

    /**
     * Shared model that supplies the store, the optional campus service and the title; it is set
     * once in the constructor.
     */
    @NonNull
    private final StoreSubPageModel storeSubPageModel;

    /**
     * Map block returned by fillUIBlockWithStoreInfo, kept only so kill can pass it to
     * UIBLocation.kill; it stays null until initComponents runs.
     */
    private UIBLocation locationItem;

    /**
     * Package-private, so only classes in this package can create the page; the model reference is
     * stored as given.
     */
    StoreInfoSubPage(@NonNull MainView _mainView, @NonNull StoreSubPageModel _storeSubPageModel){
	super(_mainView);
	this.storeSubPageModel = _storeSubPageModel;
    }

    @Override
    protected int getTitleStringResId(){
	// The title depends on the store kind; for example, a store with isService set gets
	// service_details (see getTitleComponentTextResId).
	return this.storeSubPageModel.getTitleComponentTextResId();
    }

    @Override
    protected int getLayoutID(){
	return R.layout.subpage_store_info_d;
    }

    @Override
    protected void initComponents(View rootView){
	UIBlocksContainer uibContainer = rootView.findViewById(R.id.subpage_store_info_uiblock);
	// Keeps the returned map block so kill can release it later.
	this.locationItem = StoreInfoSubPage.fillUIBlockWithStoreInfo(this.controller, this.mainView, this.storeSubPageModel, uibContainer);
    }

    /**
     * Adds the store info blocks to the container and fills them.
     * @return the location block
     */
    static UIBLocation fillUIBlockWithStoreInfo(@NonNull OLLController controller, @NonNull MainView _mainView, @NonNull StoreSubPageModel _storeSubPageModel, UIBlocksContainer _uibContainer){
	// Uses only its arguments, so any page with a container and a model can reuse it; store and
	// campusService are final because the click listeners below capture them.
	final Store store = _storeSubPageModel.getStore();
	final CampusService campusService = _storeSubPageModel.getCampusService();

	//add attendance button
	if((campusService != null && campusService.has_service_provider_attendance_log) || _storeSubPageModel.getStore().has_event_attendance_log){
	    // The button is added only when the campus service keeps a service provider attendance log
	    // or the store keeps an event attendance log; with a null campus service only the store
	    // flag counts.
	    UIBMyActivity uibActivityBttn = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBMyActivity.class);
	    uibActivityBttn.setVisible(true);
	    uibActivityBttn.setText(R.string.my_activity);
	    uibActivityBttn.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_MY_ACTIVITY_BUTTON){
		@Override
		public void onClickImpl(View view, OLLAUIActionListenerCallback _callback){
		    AbstractSectionAttendanceSummarySubPage subPage;
		    // With a null campus service this opens the store summary keyed by store id; otherwise
		    // it opens the service summary keyed by service id, even when only the store flag
		    // enabled the button.
		    if(campusService == null){
			subPage = new StoreAttendanceSummarySubPage(_mainView, store.id);
		    } else{
			subPage = new ServiceAttendanceSummarySubPage(_mainView, campusService.id);
		    }
		    _mainView.openPage(subPage);
		    // Marks the action as done after the page has been opened.
		    _callback.onUIActionCompleted();
		}
	    });
	}

	// Every block from here on is added regardless of which store fields are set, and each is
	// created against the main activity before any values are assigned.
	UIBLocation uibLocation = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
	UIBLocationString uibLocationItem = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBLocationString.class);
	UIBPhone uib_phoneItem = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBPhone.class);
	UIBEmail uib_emailItem = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBEmail.class);
	UIBWebLink uib_websiteLinkItem = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBWebLink.class);
	// Second web link block, used for the Twitter handle.
	UIBWebLink uib_twitterLinkItem = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBWebLink.class);
	UIBDescription uib_descriptionItem = _uibContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);

	//assign values
	uibLocation.setLocationInfo(controller, null, store.latitude, store.longitude);
	// The location text and its coordinates come from the same store fields as the map block
	// above.
	uibLocationItem.setParams((new UIBLocationString.Params(controller.getMainActivity())).setLocationString(Store.getLocationString(store)).setLatLng(store.latitude, store.longitude));
	uib_phoneItem.setParams((new UIBPhone.Params(controller.getMainActivity())).setPhoneNumber(store.phone));
	uib_emailItem.setParams((new UIBEmail.Params(controller.getMainActivity())).setEmail(store.email));
	uib_websiteLinkItem.setParams((new UIBWebLink.Params(controller.getMainActivity())).setLinkUrl(store.website));


	// A missing twitter_info, or a null or empty handle, gives the block a null link and no click
	// listener.
	if(store.twitter_info == null || Utils.isStringNullOrEmpty(store.twitter_info.twitter_handle)){
	    uib_twitterLinkItem.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl(null));
	} else{
	    final String twitterHandle = store.twitter_info.twitter_handle;
	    // The shown text puts @ before the handle, so handle campus gives @campus, while the click
	    // target below uses the bare handle.
	    final String twitterLink = "@"+twitterHandle;
	    uib_twitterLinkItem.setParams((new UIBWebLink.Params(controller.getMainActivity())).setLinkUrl(twitterLink));
	    uib_twitterLinkItem.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TWITTER_SUB_TAB){
		@Override
		public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback){
		    // Appends the bare handle to the Twitter base address and opens the result as a campus
		    // link detail page titled with the handle.
		    CampusLink campusLink = new CampusLink(twitterHandle, "https://twitter.com/" + twitterHandle);
		    _mainView.openPage(new CampusLinkDetailsSubPage(_mainView, campusLink));
		}
	    });
	}

	uib_descriptionItem.setText(store.description);

	// Returned so the caller can keep it and release it later.
	return uibLocation;
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext(){
	return OLLAAppContext.STORE_INFO;
    }

    @Override
    public void kill(){
	super.kill();
	// Releases the map block only after the base page teardown has run.
	UIBLocation.kill(this.locationItem);
    }


}
