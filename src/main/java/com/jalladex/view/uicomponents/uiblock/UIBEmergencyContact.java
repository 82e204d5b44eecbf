/*
 * Renders one campus service as an emergency contact block: an image row with the service logo,
 * name and description, and below it a call button for the service phone number. initView binds
 * the three views and applyParams reads them, so the views must be bound before any params are
 * applied. applyParams hides both parts when no service is set, and hides only the call container
 * when the phone is null or empty. Otherwise applyPhoneNumberToCallButton sets the click action,
 * the label and the spoken description, using the MainController found for the context.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import app.core.ui.TypefaceStyles;
import app.core.ui.accessibility.AccessibilityUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEmergencyContact extends AbstractUIB<UIBEmergencyContact.Params> {
	
	private UIBVImageRowItem imageRowItem;
	/**
	 * The container, not the button itself, is what gets hidden or shown, so the button's
	 * surroundings disappear with it.
	 */
	private View callButtonContainer;
	private TextView callButton;
	
	
	public UIBEmergencyContact(@NonNull Context context) {
		super(context);
	}
	
	
	@Override
	protected void applyParams(@NonNull UIBEmergencyContact.Params params) {
		super.applyParams(params);
		
		if (params.campusService == null) {
			imageRowItem.setVisibility(View.GONE);
			callButtonContainer.setVisibility(View.GONE);
		} else {
			// Both max-lines values are Integer.MAX_VALUE, so a long name or description wraps in
			// full instead of being cut. Description links are clickable and carry the service id
			// as analytics params.
			imageRowItem.setParams(new UIBImageRowItem.Params(context)
					.setImage(new OLLLoadableImage(params.campusService.logo_url))
					.setImageGravity(Gravity.TOP)
					.setTargetImageDimensionDip(48)
					.setImageMarginLeftDip(16)
					.setImageMarginRightDip(16)
					.setImageMarginTopDip(12)
					.setImageMarginBottomDip(12)
					.setTitle(params.campusService.name)
					.setTitleTextSizeSP(16f)
					.setTitleTextStyle(TypefaceStyles.Style.BOLD)
					.setTitleMaxLines(Integer.MAX_VALUE)
					.setDescription(params.campusService.description)
					.setDescriptionTextSizeSP(14f)
					.setDescriptionMaxLines(Integer.MAX_VALUE)
					.setDescriptionTextLinksClickable(true)
					.setDescriptionLinkClickActionParams(new AnalyticsParams(params.campusService.id))
				);
			imageRowItem.setVisibility(View.VISIBLE);
			
			// An empty phone string counts as no phone, so no call button is offered.
			if (Utils.isStringNullOrEmpty(params.campusService.phone)) {
				callButtonContainer.setVisibility(View.GONE);
			} else {
				// The listener and label are set before the container is made visible.
				applyPhoneNumberToCallButton(params.campusService.id, params.campusService.phone);
				callButtonContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void applyPhoneNumberToCallButton(final int _serviceId, final @NonNull String _phoneNumber) {
		final MainController c = MainController.fromContext(context);
		// Without a MainController there is nothing to place the call or to resolve the label
		// string, so the button is left as it was.
		if (c == null) { return; }
		
		// On click the phone is called first, then the action callback completes with the service
		// id, which ties the recorded click to this service.
		callButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CALL_EMERGENCY_CONTACT_BUTTON) {

			@Override
			public void onClickImpl(View view, @NonNull ClickCallback _clickResultCallback) {
				c.callPhone(_phoneNumber);
				_clickResultCallback.completeWithId(_serviceId);
			}
		});
		
		// The label is the call_caps string, one space, then the number exactly as stored.
		callButton.setText(c.getActivity().getString(R.string.call_caps) + " " + _phoneNumber);
		setCallButtonAccessibilityText(c.getActivity(), _phoneNumber, callButton);
	}
	
	// Spells out the number digit by digit so screen readers read it one character at a time
	private static void setCallButtonAccessibilityText(final @NonNull Context context, final @NonNull String callPhoneNumber,
			final @Nullable View callButton) {
		// With accessibility off, nothing is built and the button keeps whatever description it
		// already had.
		if (callButton != null && AccessibilityUtils.isAccessibilityEnabled()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < callPhoneNumber.length(); i++) {
				builder.append(callPhoneNumber.substring(i, i + 1));
				builder.append(" ");
			}
			
			// For the number "911" the loop builds "9 1 1 ", and the appended ", " gives "9 1 1 ,
			// ", which becomes the format argument of action_call_x.
			String contentDescription = context.getString(R.string.action_call_x, builder.append(", ").toString());
			AccessibilityUtils.setContentDescription(callButton, contentDescription);
		}
	}
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_emergency_contact;
	}
	

	@Override
	protected void initView(View v) {
		imageRowItem = v.findViewById(R.id.ui_block_emergency_contact_uibv_imagerowitem);
		callButtonContainer = v.findViewById(R.id.ui_block_emergency_contact_call_container);
		callButton = v.findViewById(R.id.ui_block_emergency_contact_call_button);
	}
	
	
	public static final class Params extends AbstractUIBParams<UIBEmergencyContact> {
		/**
		 * Null means no service, and applyParams then hides both the image row and the call
		 * container.
		 */
		@Nullable CampusService campusService;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setCampusService(@Nullable CampusService _campusService) {
			campusService = _campusService;
			return this;
		}
	}
}
