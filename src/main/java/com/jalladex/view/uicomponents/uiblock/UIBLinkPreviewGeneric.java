/*
 * Shows a generic link card with a small icon, a title and the URL. It fills it at once from a
 * cached preview when there is one, and otherwise shows a loading state and fetches the preview
 * asynchronously. linkDataUpdateCount is a generation counter shared by applyParams and the async
 * callback. It lets a late result land only if no newer update has run in the meantime. Tapping
 * the card opens the link through the campus-link page.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.action.MainController;
import com.jalladex.utils.LinkPreviewHelper;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.jalladex.view.campuslinks.CampusLinkListPage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

public class UIBLinkPreviewGeneric extends AbstractUIBLinkPreview<UIBLinkPreviewGeneric.Params> {
	private View mainContainer;
	private UIBVThumbImage leftImage;
	private TextView titleText;
	private TextView urlText;
	
	public UIBLinkPreviewGeneric(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_link_preview;
	}
	
	@NonNull
	@Override
	protected View getOnClickListenerTargetView() {
		// The inherited click handling attaches to this container, which initView fills, so it is
		// null before initView runs.
		return mainContainer;
	}
	
	@Override
	protected void initView(View mainView) {
		mainContainer = mainView.findViewById(R.id.component_ui_block_link_preview_main_container);
		leftImage = mainView.findViewById(R.id.component_ui_block_link_preview_left_image);
		titleText = mainView.findViewById(R.id.component_ui_block_link_preview_title);
		urlText = mainView.findViewById(R.id.component_ui_block_link_preview_domain_text);
	}
	
	/**
	 * Rises by one each time link data is applied; a result tagged with an older value is dropped.
	 */
	private int linkDataUpdateCount = 0;
	
	@Override
	protected void applyParams(@NonNull final Params params) {
		super.applyParams(params);
		
		final MainController controller = MainController.fromContext(context);
		// With no controller or no metadata the method returns early, and the views keep whatever
		// they showed before.
		if (controller == null)
			return;
		
		final MetadataInformation metadataInformation = params.metadataInformation;
		if (metadataInformation == null)
			return;
		
		final LinkPreviewHelper.LinkPreview cachedPreview = LinkPreviewHelper.getCachedPreview(metadataInformation);
		// Always draws once right away, from the cache or with the loading state, and this bumps
		// the counter.
		applyLinkDataToUI(metadataInformation, cachedPreview, linkDataUpdateCount);
		if (cachedPreview != null)
			return;
		
		// Captured after the bump. Example: the counter starts at 0, the first draw makes it 1, so
		// 1 is expected. If applyParams runs again before the fetch returns, the counter moves to
		// 2 and the old callback's 1 no longer matches.
		final int expectedLinkDataUpdate = linkDataUpdateCount;
		
		LinkPreviewHelper.loadPreview(controller, metadataInformation, new ResultCallback<LinkPreviewHelper.LinkPreview>() {
			@Override
			public void result(@Nullable final LinkPreviewHelper.LinkPreview preview) {
				// The loader's callback thread isn't assumed, so the view update is posted to the
				// UI thread.
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyLinkDataToUI(metadataInformation, preview, expectedLinkDataUpdate);
					}
				});
			}
		});
	}
	
	private void applyLinkDataToUI(@NonNull final MetadataInformation metadataInformation, @Nullable final LinkPreviewHelper.LinkPreview preview, int expectedLinkDataUpdate) {
		// Skips stale results; the counter itself only changes on the thread that runs this
		// method.
		if (expectedLinkDataUpdate != linkDataUpdateCount)
			return;
		linkDataUpdateCount++;
		
		AndroidImageLoaderUtils.OLLLoadableImage imageSource;
		final String title;
		
		String linkUrl= metadataInformation.link_url;
		if (preview != null && preview.iconUrl != null) {
			imageSource= new AndroidImageLoaderUtils.OLLLoadableImage(preview.iconUrl);
		} else {
			imageSource= new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_placeholder_link);
		}
		
		// A null preview, whether the fetch is pending or returned null, shows the loading text. A
		// preview without a title falls back to the domain extracted from the URL.
		if (preview == null) {
			title = context.getString(R.string.loading);
		} else if (preview.title != null) {
			title = preview.title;
		} else {
			title = LinkPreviewHelper.extractDomain(linkUrl);
		}
		
		// Fixed 16dip icon with no margins or outline; the placeholder drawable is used when there
		// is no icon URL.
		leftImage.setParams(
				new UIBThumbImage.Params(context)
				.setTargetImageDimensionDip(16)
				.setImageMarginRightDip(0)
				.setImageMarginLeftDip(0)
				.setImageMarginTopDip(0)
				.setImageMarginBottomDip(0)
				.setHasImageOutline(false)
				.setImage(imageSource));
		titleText.setText(title);
		
		urlText.setText(linkUrl);
		urlText.setTextColor(ThemeUtils.getAccentColor(context));
		
		final MainController controller= MainController.fromContext(context);
		if (controller != null) {
			// The listener is replaced on every apply and captures the title shown at that moment,
			// which can be the loading text.
			setOnClickListener(
					createActionParamsBasedClickListener(
							new Runnable() { @Override public void run() { CampusLinkListPage.openLink(controller.getPageNavigator(), new CampusLink(title, metadataInformation)); } }));
		}
	}

	public final static class Params extends AbstractUIBLinkPreview.Params<UIBLinkPreviewGeneric> {
		public Params(@NonNull final Context context) {
			super(context);
			
			// Gives every generic preview a light_gray3 background by default.
			setBackgroundColor(ViewUtils.getColor(context, R.color.light_gray3));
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
