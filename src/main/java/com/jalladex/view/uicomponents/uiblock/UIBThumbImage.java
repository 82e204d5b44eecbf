/*
 * Shows one web-loaded image in a block, sized as a square and optionally hidden, rounded, circled
 * or outlined. Callers fill a Params object through its chained setters, which convert dip inputs
 * to pixels when they are called. applyParams then pushes those pixel values onto the image view
 * that initView looked up. initView must run before applyParams, because applyParams dereferences
 * that view without a check.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.RoundImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Displays a configurable thumb image, which can be rounded or circular.
 */
public class UIBThumbImage extends AbstractUIB<UIBThumbImage.Params> {
	/**
	 * Wrapper found in initView. Its inner ImageView gets the shape and scale settings; the
	 * wrapper itself gets the image, size and margins.
	 */
	private AbstractWebImageView imageView;

	UIBThumbImage(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);

		// With no image the view is cleared, so a reused block does not keep the previous picture.
		// Visibility changes only when hideIfEmptyImage is set; otherwise it stays as it was.
		// Shape and scale settings are skipped in this branch.
		if (params.image == null) {
			if (params.hideIfEmptyImage) 
				setVisible(false);

			imageView.setImage(null);
		} else {
			if (params.hideIfEmptyImage) 
				setVisible(true);

			ImageView imageViewContent = imageView.getImageView();
			// Outline and radius apply only when the inner view is a RoundImageView. Any other
			// ImageView gets just the scale type.
			if (imageViewContent instanceof RoundImageView) {
				RoundImageView specificImageView = (RoundImageView)imageViewContent;
				specificImageView.setOutlineWidthDip(params.hasImageOutline ? 1 : 0);
				// A circle is drawn as a rounding radius of half the side, so a 72 px dimension
				// gives a 36 px radius. Otherwise the explicit radius is passed as is, and it is
				// null if the caller set null.
				specificImageView.setTargetRadius(params.hasCircularImage ? Float.valueOf(params.targetImageDimension /2) : params.targetImageRoundingRadius);
			}
			imageViewContent.setScaleType(params.imageScaleType);

			imageView.setImage(params.image);
		}

		//view layouts
		ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		imageViewParams.width = (int) params.targetImageDimension;
		imageViewParams.height = (int) params.targetImageDimension;
		imageViewParams.leftMargin = (int) params.imageMarginLeft;
		imageViewParams.rightMargin= (int) params.imageMarginRight;
		imageViewParams.topMargin= (int) params.imageMarginTop;
		imageViewParams.bottomMargin= (int) params.imageMarginBottom;

		// Handing the changed params back makes the view lay out again with the new size and
		// margins.
		imageView.setLayoutParams(imageViewParams);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_thumb_image;
	}

	@Override
	protected void initView(View sectionView) {
		imageView = sectionView.findViewById(R.id.component_ui_block_thumb_image_imageview);
	}

	public static class Params extends AbstractUIBParams<UIBThumbImage> {

		@Nullable 	AndroidImageLoaderUtils.OLLLoadableImage image;
		@Nullable	Float targetImageRoundingRadius;
		@NonNull ScaleType imageScaleType = DEFAULT_IMAGE_SCALE_TYPE;
		/**
		 * Side length in pixels, used for both width and height and halved for the circular
		 * radius. It defaults to 36 dip, converted at construction.
		 */
		float targetImageDimension;

		boolean hasCircularImage = false;
		boolean hasImageOutline = true;
		boolean hideIfEmptyImage;

		/**
		 * Margins are held in pixels. Their setters take dip, and a null argument restores the 8
		 * dip default.
		 */
		float imageMarginLeft;
		float imageMarginRight;
		float imageMarginTop;
		float imageMarginBottom;

		private static final int DEFAULT_IMAGE_DIMENSION_DIP = 36;
		private static final ScaleType DEFAULT_IMAGE_SCALE_TYPE = ScaleType.CENTER_CROP;
		private static final int DEFAULT_IMAGE_MARGIN_LEFT_DIP = 8;
		private static final int DEFAULT_IMAGE_MARGIN_RIGHT_DIP = 8;
		private static final int DEFAULT_IMAGE_MARGIN_TOP_DIP = 8;
		private static final int DEFAULT_IMAGE_MARGIN_BOTTOM_DIP = 8;

		public Params(@NonNull Context context) {
			super(context);
			// The default radius comes from a dimension resource, which is already in pixels, so
			// it is not converted like the dip defaults below.
			targetImageRoundingRadius = context.getResources().getDimension(R.dimen.rounded_rect_radius);
			this.targetImageDimension = ViewUtils.dpToPx(this.context, DEFAULT_IMAGE_DIMENSION_DIP);
			this.imageMarginLeft = ViewUtils.dpToPx(context, DEFAULT_IMAGE_MARGIN_LEFT_DIP);
			this.imageMarginRight = ViewUtils.dpToPx(context, DEFAULT_IMAGE_MARGIN_RIGHT_DIP);
			this.imageMarginTop = ViewUtils.dpToPx(context, DEFAULT_IMAGE_MARGIN_TOP_DIP);
			this.imageMarginBottom = ViewUtils.dpToPx(context, DEFAULT_IMAGE_MARGIN_BOTTOM_DIP);
		}

		/**
		 * wether the source image should be cropped to a circular shape.
		 */
		public Params setHasCircularImage(boolean hasCircularImage) {
			this.hasCircularImage = hasCircularImage;
			return this;
		}

		/**
		 * wether the source image should have an outline around it.
		 */
		public Params setHasImageOutline(boolean hasImageOutline) {
			this.hasImageOutline = hasImageOutline;
			return this;
		}

		public Params setHideIfEmptyImage(boolean hideIfEmptyImage) {
			this.hideIfEmptyImage = hideIfEmptyImage;
			return this;
		}

		public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
			this.image = image;
			return this;
		}

		public Params setImageMarginBottomDip(@Nullable Integer imageMarginBottomDip) {
			this.imageMarginBottom = imageMarginBottomDip == null ? ViewUtils.dpToPx(this.context, DEFAULT_IMAGE_MARGIN_BOTTOM_DIP) : ViewUtils.dpToPx(this.context, imageMarginBottomDip);
			return this;
		}
		public Params setImageMarginLeftDip(@Nullable Integer imageMarginLeftDip) {
			this.imageMarginLeft = imageMarginLeftDip == null ? ViewUtils.dpToPx(this.context, DEFAULT_IMAGE_MARGIN_LEFT_DIP) : ViewUtils.dpToPx(this.context, imageMarginLeftDip);
			return this;
		}

		public Params setImageMarginRightDip(@Nullable Integer imageMarginRightDip) {
			this.imageMarginRight = imageMarginRightDip == null ? ViewUtils.dpToPx(this.context, DEFAULT_IMAGE_MARGIN_RIGHT_DIP) : ViewUtils.dpToPx(this.context, imageMarginRightDip);
			return this;
		}
		public Params setImageMarginTopDip(@Nullable Integer imageMarginTopDip) {
			this.imageMarginTop = imageMarginTopDip == null ? ViewUtils.dpToPx(this.context, DEFAULT_IMAGE_MARGIN_TOP_DIP) : ViewUtils.dpToPx(this.context, imageMarginTopDip);
			return this;
		}

		/**
		 * specifies how to options object should be scaled to fill the ImageView
		 * default is {@link ScaleType#CENTER_CROP}.
		 * i.e if image view is a circle, and option image is square, set to ScaleType#CENTER which will fill the bigger circle without distorting the smaller square within.
		 */
		public Params setImageScaleType(@NonNull ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		/**
		 * The value sets both width and height. Null restores the 36 dip default.
		 */
		public Params setTargetImageDimensionDip(@Nullable Integer imageHeightDip) {
			this.targetImageDimension = imageHeightDip == null ? ViewUtils.dpToPx(this.context, DEFAULT_IMAGE_DIMENSION_DIP) : ViewUtils.dpToPx(this.context, imageHeightDip);
			return this;
		}	

		/**
		 * for Square or Rectangle, rounder corner effect.
		 */
		public Params setTargetImageRoundingRadius(@Nullable Float targetImageRoundingRadius) {
			this.targetImageRoundingRadius = targetImageRoundingRadius;
			return this;
		}

		/**
		 * Converts dip to pixels and stores the result through the pixel setter above.
		 */
		public Params setTargetImageRoundingRadiusDip(@Nullable int targetImageRoundingRadiusDip) {
			return this.setTargetImageRoundingRadius((float) ViewUtils.dpToPx(this.context, targetImageRoundingRadiusDip));
		}
	}
}
