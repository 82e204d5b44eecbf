/*
 * Shows a meeting link card built only from the metadata already supplied: image, title, meeting
 * id text, a colored action button and the URL. There is no fetch. Small static helpers each read
 * the first entry of a metadata list and fall back to an empty string, a placeholder image or a
 * default color. applyParams hides the whole block when there is no metadata. The button and the
 * bottom row share one click listener that opens the link URL.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.action.MainController;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformationActionListEntry;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformationDataListEntry;

import java.util.List;

public class UIBLinkPreviewMeeting extends AbstractUIBLinkPreview<UIBLinkPreviewMeeting.Params> {
	private UIBVThumbImage leftImage;
	private TextView titleText;
	private TextView urlText;
	private TextView meetingIdText;
	private OLLButton actionButton;
	private View bottomRowContainer;
	
	public UIBLinkPreviewMeeting(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_link_preview_meeting;
	}
	
	@Override
	protected void initView(View mainView) {
		leftImage = mainView.findViewById(R.id.component_ui_block_link_preview_meeting_left_image);
		meetingIdText = mainView.findViewById(R.id.component_ui_block_link_preview_meeting_meeting_id_text);
		actionButton= mainView.findViewById(R.id.component_ui_block_link_preview_meeting_action_button);
		// Enforces a 32dp minimum button height, converted to pixels for this device.
		actionButton.setMinimumHeight(ViewUtils.dpToPx(context, 32.0F));
		bottomRowContainer= mainView.findViewById(R.id.component_ui_block_link_preview_meeting_bottom_row_container);
		titleText = mainView.findViewById(R.id.component_ui_block_link_preview_meeting_title);
		urlText = mainView.findViewById(R.id.component_ui_block_link_preview_meeting_domain_text);
	}
	
	@NonNull
	private static String getMeetingLinkTitleText(@NonNull final MetadataInformation metadataInformation) {
		// Uses the source field of the first title entry, so an empty or null list gives an empty
		// title.
		return getFirstSourceValue(metadataInformation.title_data_list);
	}
	
	@NonNull
	private static String getMeetingImageUrl(@NonNull final MetadataInformation metadataInformation) {
		String url = getFirstSourceValue(metadataInformation.image_url_data_list);
		// An empty first image source falls back to the placeholder drawable, expressed as an
		// internal app URL so it can go through the same image loader.
		if (Utils.isStringNullOrEmpty(url))
			url = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_placeholder_link);
		return url;
	}
	
	@NonNull
	private static String getMeetingIdText(@NonNull final MetadataInformation metadataInformation) {
		return getFirstSourceValue(metadataInformation.description_data_list);
	}
	
	@NonNull
	private static String getMeetingActionButtonText(@NonNull final MetadataInformation metadataInformation) {
		final MetadataInformationActionListEntry actionValue = getFirstActionValue(metadataInformation);
		// Returns an empty label when there is no action entry.
		return (actionValue == null ? "" : actionValue.text);
	}
	
	@ColorInt
	private int getMeetingActionButtonBGColor(@NonNull final MetadataInformation metadataInformation) {
		final MetadataInformationActionListEntry actionValue = getFirstActionValue(metadataInformation);
		final int defaultColor= ThemeUtils.getAccentColor(context);
		// Uses the accent color when there is no action entry, and also passes it to parseColor as
		// the fallback for bg_color.
		return (actionValue == null ? defaultColor : ViewUtils.parseColor(actionValue.bg_color, defaultColor));
	}
	
	@ColorInt
	private static int getMeetingActionButtonFGColor(@NonNull final MetadataInformation metadataInformation) {
		final MetadataInformationActionListEntry actionValue = getFirstActionValue(metadataInformation);
		// Text color defaults to white, and white is also the fallback for parseColor.
		final int defaultColor= Color.WHITE;
		return (actionValue == null ? defaultColor : ViewUtils.parseColor(actionValue.color, defaultColor));
	}
	
	@Nullable	
	private static MetadataInformationActionListEntry getFirstActionValue(@NonNull final MetadataInformation metadataInformation) {
		List<MetadataInformationActionListEntry> value = metadataInformation.action_list;
		// Returns null for an empty list; the callers above turn that into their defaults.
		return (value.isEmpty() ? null : value.get(0));
	}
	
	@NonNull
	private static String getFirstSourceValue(@Nullable final List<MetadataInformationDataListEntry> value) {
		// Treats null and empty lists the same way and returns "" for both, so callers can use the
		// result without a null check.
		return ((value == null || value.isEmpty()) ? "" : value.get(0).source);
	}
	
	@Override
	protected void applyParams(@NonNull final Params params) {
		super.applyParams(params);
		
		final MainController controller = MainController.fromContext(context);
		// A missing controller returns before visibility is touched, so the block keeps its
		// previous visibility.
		if (controller == null)
			return;
		
		final MetadataInformation metadataInformation = params.metadataInformation;
		if (metadataInformation == null) {
			setVisible(false);
			return;
		} else {
			setVisible(true);
		}
		
		// 60dip image with margins of 16dip on the left, top and bottom and 20dip on the right.
		leftImage
		.setParams(
				new UIBThumbImage.Params(context)
				.setTargetImageDimensionDip(60)
				.setImageMarginRightDip(20)
				.setImageMarginLeftDip(16)
				.setImageMarginTopDip(16)
				.setImageMarginBottomDip(16)
				.setHasImageOutline(false)
				.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(getMeetingImageUrl(metadataInformation))));
		
		
		meetingIdText.setText(getMeetingIdText(metadataInformation));
		
		actionButton.setText(getMeetingActionButtonText(metadataInformation));
		final Drawable actionButtonBackground= actionButton.getBackground();
		// The background color can only be changed through OLLRFBGDrawable; any other background
		// keeps the color set in the layout.
		if (actionButtonBackground instanceof OLLRFBGDrawable)
			((OLLRFBGDrawable)actionButtonBackground).setBackgroundColor(getMeetingActionButtonBGColor(metadataInformation));
		actionButton.setTextColor(getMeetingActionButtonFGColor(metadataInformation));
		
		titleText.setText(getMeetingLinkTitleText(metadataInformation));
		
		final String linkUrl= metadataInformation.link_url;
		urlText.setText(linkUrl);
		urlText.setTextColor(ThemeUtils.getAccentColor(context));
		
		//click listener
		final View.OnClickListener clickListener= createActionParamsBasedClickListener(new Runnable() { @Override public void run() { MainController.openUrl(controller.getActivity(), linkUrl); } });
		// The same listener goes on both views, so a tap on either one opens the same URL.
		bottomRowContainer.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
	}
	
	
	public final static class Params extends AbstractUIBLinkPreview.Params<UIBLinkPreviewMeeting> {
		public Params(@NonNull final Context context) {
			super(context);
		}
		
		//just override return types
		
		@Override
		public Params setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
			return (Params)super.setLinkClickAnalyticsActionParams(linkClickAnalyticsActionParams);
		}
		
		@Override
		public Params setMetadataInformation(@Nullable MetadataInformation metadataInformation) {
			return (Params)super.setMetadataInformation(metadataInformation);
		}
	}
}
