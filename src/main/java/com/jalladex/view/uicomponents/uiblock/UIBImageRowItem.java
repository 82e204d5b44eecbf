/*
 * Builds a list row that shows a title, a description and a thumbnail image, by handing the shared
 * row-item logic three fixed resource ids: the layout to inflate, the base row view inside it, and
 * the thumbnail view inside that. The nested Params builder gathers every setting before the row
 * applies them, and it only narrows each setter's return type so calls can be chained on
 * UIBImageRowItem.Params without casting.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.TypefaceStyles;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;

/**
 * The type argument binds this row to its own Params, so the base class accepts only settings
 * built for this row.
 */
public class UIBImageRowItem extends AbstractUIBImageRowItem<UIBImageRowItem.Params> {
	
	/**
	 * Package-private, so only classes in this package can create the row directly.
	 */
	UIBImageRowItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		// The two view ids below must exist in this layout, since they are looked up inside it.
		return R.layout.component_ui_block_list_item_image;
	}
	
	@Override
	protected int getBaseRowItemUIBVResId() {
		return R.id.component_ui_block_list_item_image_base;
	}
	
	@Override
	protected int getThumbImageUIBVResId() {
		return R.id.component_ui_block_list_item_image_thumb_image;
	}
	
	/**
	 * Final, so the casts in its setters can never meet a further subclass.
	 */
	public final static class Params extends AbstractUIBImageRowItem.Params<UIBImageRowItem> {
		public Params(@NonNull Context context) {
			super(context);
		}
		
		//just override return types
		
		@Override
		public Params setTitle(@Nullable String title) {
			// The cast succeeds only when the inherited setter returns a Params instance, such as
			// this one; otherwise it throws ClassCastException at the call.
			return (Params)super.setTitle(title);
		}
		
		@Override
		public Params setTitle(@Nullable Integer titleStrResId) {
			// Resource-id variant of setTitle; the Integer lets null be passed.
			return (Params)super.setTitle(titleStrResId);
		}
		
		@Override
		public Params setTitleMaxLines(int maxLines) {
			return (Params)super.setTitleMaxLines(maxLines);
		}
		
		@Override
		public Params setDescription(@Nullable String description) {
			return (Params)super.setDescription(description);
		}
		
		@Override
		public Params setDescription(@Nullable Integer descriptionStrResId) {
			return (Params)super.setDescription(descriptionStrResId);
		}
		
		@Override
		public Params setDescriptionTextLinksClickable(boolean descriptionTextLinksClickable) {
			return (Params)super.setDescriptionTextLinksClickable(descriptionTextLinksClickable);
		}
		
		@Override
		public Params setDescriptionTextSizeSP(@Nullable Float descriptionTextSizeSP) {
			// Unlike most setters here, this one ignores what the inherited setter returns and
			// returns this, so it needs no cast.
			super.setDescriptionTextSizeSP(descriptionTextSizeSP);
			return this;
		}
		
		@Override
		public Params setDescriptionLinkClickActionParams(@Nullable AnalyticsParams analyticsParams) {
			return (Params)super.setDescriptionLinkClickActionParams(analyticsParams);
		}
		
		@Override
		public Params setDescriptionMaxLines(int maxLines) {
			return (Params)super.setDescriptionMaxLines(maxLines);
		}
		
		@Override
		public Params setTitleTextSizeSP(@Nullable Float titleTextSizeSP) {
			// Returns this directly, as setDescriptionTextSizeSP does.
			super.setTitleTextSizeSP(titleTextSizeSP);
			return this;
		}
		
		@Override
		public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage imageSource) {
			return (Params)super.setImage(imageSource);
		}
		
		@Override
		public Params setImageGravity(int imageGravity) {
			return (Params)super.setImageGravity(imageGravity);
		}
		
		@Override
		public Params setImageScaleType(@NonNull ImageView.ScaleType imageScaleType) {
			return (Params)super.setImageScaleType(imageScaleType);
		}
		
		@Override
		public Params setImageMarginLeftDip(@Nullable Integer imageMarginLeftDip) {
			return (Params)super.setImageMarginLeftDip(imageMarginLeftDip);
		}
		
		@Override
		public Params setImageMarginTopDip(@Nullable Integer imageMarginTopDip) {
			return (Params)super.setImageMarginTopDip(imageMarginTopDip);
		}
		
		@Override
		public Params setImageMarginBottomDip(@Nullable Integer imageMarginBottomDip) {
			return (Params)super.setImageMarginBottomDip(imageMarginBottomDip);
		}
		
		@Override
		public Params setTitleTextStyle(@NonNull TypefaceStyles.Style titleTextStyle) {
			// Returns this directly and does not cast.
			super.setTitleTextStyle(titleTextStyle);
			return this;
		}
		
		@Override
		public Params setImageMarginRightDip(@Nullable Integer imageMarginRightDip) {
			return (Params)super.setImageMarginRightDip(imageMarginRightDip);
		}
		
		@Override
		public Params setHasImageOutline(boolean hasImageOutline) {
			return (Params)super.setHasImageOutline(hasImageOutline);
		}
		
		@Override
		public Params setTargetImageDimensionDip(@Nullable Integer targetImageDimensionDip) {
			return (Params)super.setTargetImageDimensionDip(targetImageDimensionDip);
		}
		
		@Override
		public Params applyFaintTitleStyle() {
			// Same chaining pattern, for a preset that takes no argument.
			return (Params)super.applyFaintTitleStyle();
		}
	}
}
