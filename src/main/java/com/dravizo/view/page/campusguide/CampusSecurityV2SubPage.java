/*
 * Shows one campus service as a security page. The constructor keeps the service and uses its name
 * as the page title. initComponents stacks five UI blocks in a fixed order: image banner, phone,
 * email, location and description. Every block reads its content straight from the fields of the
 * service object, and the wait view is hidden at the end.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBEmail;
import com.dravizo.view.uicomponents.uiblock.UIBImageBanner;
import com.dravizo.view.uicomponents.uiblock.UIBLocationString;
import com.dravizo.view.uicomponents.uiblock.UIBPhone;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * The campus security service of the school: how to reach it (phone, email) and where it is
 */
public class CampusSecurityV2SubPage extends AbstractSubPage {

	@NonNull
	private final CampusService securityService;

	public CampusSecurityV2SubPage(@NonNull MainView mainView, @NonNull CampusService securityService) {
		super(mainView);
		this.securityService = securityService;
		// The same name is also used below as the banner's title text.
		this.setTitleString(securityService.name);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_SECURITY;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_security;
	}

	@Override
	protected void initComponents(View view) {
		UIBlocksContainer uiBlocksContainer = (UIBlocksContainer) view.findViewById(R.id.subpage_campus_security_uiblock);
		// Each block is created by its class through addUIBlockItem and then given Params built
		// with the main activity.
		uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBImageBanner.class)
				.setParams(new UIBImageBanner.Params(this.controller.getMainActivity()).setImageUrl(this.securityService.logo_url).setTitleText(this.securityService.name));
		uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBPhone.class)
				.setParams(new UIBPhone.Params(this.controller.getMainActivity()).setPhoneNumber(this.securityService.phone));
		uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBEmail.class)
				.setParams(new UIBEmail.Params(this.controller.getMainActivity()).setEmail(this.securityService.email));
		uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBLocationString.class)
				.setParams(new UIBLocationString.Params(this.controller.getMainActivity()).setLocationString(this.securityService.location)
						.setLatLng(this.securityService.latitude, this.securityService.longitude));
		uiBlocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBDescription.class).setText(this.securityService.description);
		// The wait view can be hidden at once, because every value shown is already held by the
		// service object and nothing is awaited.
		this.setWaitViewVisible(false);
	}
}
