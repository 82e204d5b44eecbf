/*
 * Shows an optional banner image loaded from a URL, with an optional title strip, and opens the
 * image full screen when tapped. applyParams hides the whole block when there is no URL; otherwise
 * it sets the title, starts the image load and installs the click handler. Params do not give the
 * image height. A layout listener added in initView sets it from the measured width once layout
 * has happened, keeping a 1.8 width-to-height ratio.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBImageBanner extends AbstractUIB<UIBImageBanner.Params> {

	private WebImageView bannerImageView;
	private View titleContainer;
	private TextView titleTextView;
	
	/**
	 * It starts at 0, so a measured width of zero never triggers a resize.
	 */
	private int lastMeasuredWidth = 0; //used to track when layout params height must be recomputed for the image
	
	UIBImageBanner(@NonNull Context context) {
		super(context);
	}

	
	//the height is only recomputed when the measured width changed
	private void recomputeImageHeight() {
		int currentWidth = bannerImageView.getMeasuredWidth();
		// Setting the layout params below triggers another layout pass, and this check stops that
		// pass from resizing again and looping.
		if (lastMeasuredWidth == currentWidth)
			return;
		
		ViewGroup.LayoutParams layoutParams = bannerImageView.getLayoutParams();
		// lastMeasuredWidth is not updated on this early return, so the next layout change tries
		// again.
		if (layoutParams == null)
			return;
		
		lastMeasuredWidth = currentWidth;
		//convert width to height according to 1.8 aspect ratio
		layoutParams.height = (int) Math.ceil(currentWidth / 1.8f);
		bannerImageView.setLayoutParams(layoutParams);
	}
	
	@Override
	protected void applyParams(@NonNull final UIBImageBanner.Params params) {
		View rootView = getInflatedView();
		
		if (Utils.isStringNullOrEmpty(params.imageUrl)) {
			rootView.setVisibility(View.GONE);
			// Returning here skips the title, image and click setup, which only matter while the
			// block is visible.
			return;
		} else {
			rootView.setVisibility(View.VISIBLE);
		}
		
		if (Utils.isStringNullOrEmpty(params.titleText)) {
			titleContainer.setVisibility(View.GONE);
		} else {
			titleContainer.setVisibility(View.VISIBLE);
			titleTextView.setText(params.titleText);
		}
		
		bannerImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(params.imageUrl));
		
		// The listener is replaced on each apply and captures this call's params, so a tap opens
		// the URL from the most recently applied params.
		setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
			
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				MainController controller = MainController.fromContext(UIBImageBanner.this.context);
				// If no controller can be found for this context, the tap does nothing.
				if (controller == null)
					return;
				
				MainViewManager viewManager = controller.getPageNavigator();
				viewManager.showPage(new FullImageSubPage(viewManager, params.imageUrl));
				callback.complete();
			}
			
		});
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_image_banner;
	}

	@Override
	protected void initView(View inflatedView) {
		bannerImageView = (WebImageView) inflatedView.findViewById(R.id.component_ui_block_image_banner_imageview);
		titleContainer = inflatedView.findViewById(R.id.component_ui_block_image_banner_text_container);
		titleTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_image_banner_text_textview);
		
		//Listen for layout changes, as the height can only be computed if we know the width
		bannerImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				recomputeImageHeight();
			}
		});
	}
	
	

	/**** PARAMS ****/

	public final static class Params extends AbstractUIBParams<UIBImageBanner> {
		
		@Nullable private String titleText = null;
		/**
		 * Null or empty hides the whole block.
		 */
		@Nullable private String imageUrl = null;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		
		/**
		 * Sets the Url of an image to be displayed in this UIBlocks. 
		 * If the url is null or an empty string, the UIBlocks will not be displayed.
		 */
		public Params setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
		
	}

}
