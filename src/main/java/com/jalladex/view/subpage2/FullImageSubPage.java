/*
 * Shows one web image full screen with an optional caption. The header is visible for 3 seconds
 * after the page opens and after every photo tap. It hides only if no newer tap has come in
 * meanwhile.
 */
package com.jalladex.view.subpage2;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import app.core.ui.ViewUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageSubPage extends SubPage {

	/**
	 * When this is null, the caption view is hidden instead of filled.
	 */
	private final String caption;
	private final String imageUrl;

	private View headerView;
	/**
	 * Timestamp of the latest show request. It is -1 until initComponents first calls
	 * hideHeaderAfterDelay.
	 */
	private long         lastTapTime  = -1;
	
	public FullImageSubPage(final MainViewManager mainViewManager, final String imageUrl) {
		this(mainViewManager, imageUrl, null);
	}

	public FullImageSubPage(final MainViewManager mainViewManager, final String imageUrl, final String caption) {
		super(mainViewManager);
		this.imageUrl = imageUrl;
		this.caption = caption;
	}

	private void hideHeaderAfterDelay() {
		// Each call overwrites lastTapTime. Only the delayed run whose copy still matches hides
		// the header. For example, taps at 0 and 2000 ms: the run at 3000 sees 2000 and does
		// nothing, and the run at 5000 hides the header.
		final long lastTapTimeCopy = lastTapTime = System.currentTimeMillis();
		ViewUtils.setViewVisibility(headerView, View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (lastTapTimeCopy == lastTapTime && headerView.getVisibility() == View.VISIBLE) {
					ViewUtils.setViewVisibility(headerView, View.GONE);
				}
			}
		}, 3000);
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_FULL_SCREEN;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_full_image_display;
	}

	@Override
	public void initComponents(final View view) {
		headerView = view.findViewById(R.id.component_header_container);
		// The header starts hidden, and the call at the end of this method shows it for the first
		// 3 seconds.
		headerView.setVisibility(View.GONE);

		final WebPhotoView photoView = view.findViewById(R.id.subpage_full_image_display_imageview);
		photoView.setBitmapUrlFullQuality(imageUrl);

		final TextView captionTextView = view.findViewById(R.id.subpage_full_image_display_caption_textview);
		if (caption == null) {
			captionTextView.setVisibility(View.GONE);
		}else {
			captionTextView.setText(caption);
		}

		photoView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(final View view, final float v, final float v1) {
				hideHeaderAfterDelay();
			}
		});
		hideHeaderAfterDelay();
	}


	@Override public int getInAnimation() {return ANIMATION_TOP_PAGE_FADE;}
	@Override public int getOutAnimation() {return ANIMATION_TOP_PAGE_FADE;}
	@Override public boolean canBeClosedWithBackButton() {return true;}
	@Override public boolean isFullScreen() {return true;}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Runs after the view is added because enterFullScreen needs getView().
		ViewUtils.enterFullScreen(controller.getActivity(), getView());
	}
}
