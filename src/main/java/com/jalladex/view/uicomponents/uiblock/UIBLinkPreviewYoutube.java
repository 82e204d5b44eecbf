/*
 * Shows a YouTube link card with an embedded player, a title and the URL. The card draws at once
 * from a cached preview or with a loading title, then fetches the preview asynchronously. It uses
 * the same linkDataUpdateCount generation check as the generic preview, so stale results are
 * discarded. The player gets its video id from the metadata's external_id, and tapping the card
 * opens the link URL.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.theme.ThemeUtils;
import app.action.MainController;
import com.jalladex.utils.LinkPreviewHelper;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

public class UIBLinkPreviewYoutube extends AbstractUIBLinkPreview<UIBLinkPreviewYoutube.Params> {
	private UIBVYoutubePlayer youtubePlayer;
	private TextView titleText;
	private TextView urlText;
	
	public UIBLinkPreviewYoutube(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_link_preview_youtube;
	}
	
	@Override
	protected void initView(View mainView) {
		youtubePlayer = mainView.findViewById(R.id.component_ui_block_link_preview_youtube_player);
		titleText = mainView.findViewById(R.id.component_ui_block_link_preview_youtube_title);
		urlText = mainView.findViewById(R.id.component_ui_block_link_preview_youtube_domain_text);
	}
	
	/**
	 * Generation counter: each applied update increments it, and a callback carrying an older
	 * value does nothing.
	 */
	private int linkDataUpdateCount = 0;
	
	@Override
	protected void applyParams(@NonNull final Params params) {
		super.applyParams(params);
		
		final MainController controller = MainController.fromContext(context);
		if (controller == null)
			return;
		
		final MetadataInformation metadataInformation = params.metadataInformation;
		if (metadataInformation == null)
			return;
		
		final LinkPreviewHelper.LinkPreview cachedPreview = LinkPreviewHelper.getCachedPreview(metadataInformation);
		// Counter check and increment happen inside this call, before the value is captured below.
		applyLinkDataToUI(metadataInformation, cachedPreview, linkDataUpdateCount);
		if (cachedPreview != null)
			return;
		
		// Example: the counter starts at 0, the first draw makes it 1, so the callback expects 1.
		// Any applyParams call in between moves the counter past 1 and that callback is ignored.
		final int expectedLinkDataUpdate = linkDataUpdateCount;
		
		LinkPreviewHelper.loadPreview(controller, metadataInformation, new ResultCallback<LinkPreviewHelper.LinkPreview>() {
			@Override
			public void result(@Nullable final LinkPreviewHelper.LinkPreview preview) {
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
		// Drops any result whose generation no longer matches, such as a fetch that finishes after
		// newer params were applied.
		if (expectedLinkDataUpdate != linkDataUpdateCount)
			return;
		
		String linkUrl= metadataInformation.link_url;
		linkDataUpdateCount++;
		
		final String title;
		
		// Pending or null preview shows the loading text; a preview without a title shows the
		// link's domain.
		if (preview == null) {
			title = context.getString(R.string.loading);
		} else if (preview.title != null) {
			title = preview.title;
		} else {
			title = LinkPreviewHelper.extractDomain(linkUrl);
		}
		
		// A new player Params is built on each apply, so the player is re-given the video id even
		// when only the title changed.
		youtubePlayer.setParams(new UIBYoutubePlayer.Params(context).setVideoId(metadataInformation.external_id));
		titleText.setText(title);
		
		urlText.setText(linkUrl);
		urlText.setTextColor(ThemeUtils.getAccentColor(context));
		
		final MainController controller= MainController.fromContext(context);
		if (controller != null) {
			setOnClickListener(
					createActionParamsBasedClickListener(
							new Runnable() { @Override public void run() { MainController.openUrl(controller.getActivity(), linkUrl); } }));
		}
	}

	public final static class Params extends AbstractUIBLinkPreview.Params<UIBLinkPreviewYoutube> {
		public Params(@NonNull final Context context) {
			super(context);
		}
		
		@Override
		public Params setMetadataInformation(@Nullable MetadataInformation metadataInformation) {
			super.setMetadataInformation(metadataInformation);
			if (metadataInformation != null) {
				// These clear the lists on the object passed in, so any other holder of the same
				// MetadataInformation also sees them empty.
				metadataInformation.favicon_url_data_list.clear();
				metadataInformation.image_url_data_list.clear();
				metadataInformation.description_data_list.clear();
			}
			
			return this;
		}
		
		//just override return types
		
		@Override
		public Params setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
			return (Params)super.setLinkClickAnalyticsActionParams(linkClickAnalyticsActionParams);
		}
	}
}
