/*
 * A base block for rows that show a thumbnail image beside a base row of title and description.
 * The params object owns one nested params for each part and forwards most setters to them. It
 * also keeps the image's gravity itself. initView finds the two block views by the subclass's ids.
 * applyParams, which must come after initView, hands each nested params to its view and then
 * applies the gravity. The setters return the params itself, so calls can be chained.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.TypefaceStyles;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Row made of a thumbnail image beside a base row (title and description): subclasses give the
 * layout holding the two block views
 */
public abstract class AbstractUIBImageRowItem<P extends AbstractUIBImageRowItem.Params> extends AbstractUIB<P> {

	/**
	 * Both stay null until initView has run.
	 */
	private UIBVBaseRowItem baseRowItem;
	private UIBVThumbImage thumbImage;

	AbstractUIBImageRowItem(@NonNull Context context) {
		super(context);
	}

	@IdRes
	protected abstract int getBaseRowItemUIBVResId();

	@IdRes
	protected abstract int getThumbImageUIBVResId();

	@Override
	protected void initView(View view) {
		// The subclass layout must hold views with both ids, because applyParams uses them without
		// a check.
		baseRowItem = view.findViewById(getBaseRowItemUIBVResId());
		thumbImage = view.findViewById(getThumbImageUIBVResId());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void applyParams(@NonNull P params) {
		// The outer params are applied first, then the two nested ones, and the gravity last.
		super.applyParams(params);
		baseRowItem.setParams(params.baseRowItemParams);
		thumbImage.setParams(params.thumbImageParams);
		// The gravity is written into the thumb's existing layout params object, and only when the
		// thumb sits in a LinearLayout; in any other parent the value is ignored.
		if (thumbImage.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) thumbImage.getLayoutParams()).gravity = params.imageGravity;
		}
	}

	public static abstract class Params<T extends AbstractUIBImageRowItem> extends AbstractUIBParams<T> {

		/**
		 * Created once in the constructor and never replaced, so every setter edits these objects
		 * in place.
		 */
		protected final @NonNull UIBBaseRowItem.Params baseRowItemParams;

		protected final @NonNull UIBThumbImage.Params thumbImageParams;

		// Gravity of the image beside the texts
		int imageGravity = Gravity.CENTER_VERTICAL;

		public Params(@NonNull Context context) {
			super(context);
			// The row paints the white background; the nested base row is transparent so the two
			// backgrounds do not stack.
			setBackgroundColor(Color.WHITE);
			baseRowItemParams = new UIBBaseRowItem.Params(context);
			baseRowItemParams.setBackgroundColor(Color.TRANSPARENT);
			thumbImageParams = new UIBThumbImage.Params(context);
		}

		public Params setTitle(@Nullable String title) {
			baseRowItemParams.setTitle(title);
			return this;
		}

		/**
		 * The String and Integer overloads both accept null, so a call with a bare null literal
		 * does not compile; cast it to pick one.
		 */
		public Params setTitle(@Nullable Integer titleStrResId) {
			baseRowItemParams.setTitle(titleStrResId);
			return this;
		}

		public Params setTitleMaxLines(int maxLines) {
			baseRowItemParams.setTitleMaxLines(maxLines);
			return this;
		}

		/**
		 * A null size is forwarded to the base row params as is, and the base row decides what it
		 * means.
		 */
		public Params setTitleTextSizeSP(@Nullable Float titleTextSizeSP) {
			baseRowItemParams.setTitleTextSizeSP(titleTextSizeSP);
			return this;
		}

		public Params setTitleTextStyle(@NonNull TypefaceStyles.Style titleTextStyle) {
			baseRowItemParams.setTitleTextStyle(titleTextStyle);
			return this;
		}

		public Params setDescription(@Nullable String description) {
			baseRowItemParams.setDescription(description);
			return this;
		}

		/**
		 * As with setTitle, a bare null literal is ambiguous between the two overloads.
		 */
		public Params setDescription(@Nullable Integer descriptionStrResId) {
			baseRowItemParams.setDescription(descriptionStrResId);
			return this;
		}

		public Params setDescriptionTextLinksClickable(boolean descriptionTextLinksClickable) {
			baseRowItemParams.setDescriptionTextLinksClickable(descriptionTextLinksClickable);
			return this;
		}

		public Params setDescriptionTextSizeSP(@Nullable Float descriptionTextSizeSP) {
			baseRowItemParams.setDescriptionTextSizeSP(descriptionTextSizeSP);
			return this;
		}

		/**
		 * These params go with clicks on links in the description.
		 */
		public Params setDescriptionLinkClickActionParams(@Nullable AnalyticsParams analyticsParams) {
			baseRowItemParams.setDescriptionLinkClickActionParams(analyticsParams);
			return this;
		}

		public Params setDescriptionMaxLines(int maxLines) {
			baseRowItemParams.setDescriptionMaxLines(maxLines);
			return this;
		}

		public Params applyFaintTitleStyle() {
			baseRowItemParams.applyFaintTitleStyle();
			return this;
		}

		/**
		 * The image is only forwarded here; the thumb image block is what shows it.
		 */
		public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
			thumbImageParams.setImage(image);
			return this;
		}

		public Params setImageScaleType(@NonNull ImageView.ScaleType imageScaleType) {
			thumbImageParams.setImageScaleType(imageScaleType);
			return this;
		}

		/**
		 * Each margin is in dip and nullable; the four setters work independently, so each side
		 * can be left unset.
		 */
		public Params setImageMarginLeftDip(@Nullable Integer imageMarginLeftDip) {
			thumbImageParams.setImageMarginLeftDip(imageMarginLeftDip);
			return this;
		}

		public Params setImageMarginTopDip(@Nullable Integer imageMarginTopDip) {
			thumbImageParams.setImageMarginTopDip(imageMarginTopDip);
			return this;
		}

		public Params setImageMarginRightDip(@Nullable Integer imageMarginRightDip) {
			thumbImageParams.setImageMarginRightDip(imageMarginRightDip);
			return this;
		}

		public Params setImageMarginBottomDip(@Nullable Integer imageMarginBottomDip) {
			thumbImageParams.setImageMarginBottomDip(imageMarginBottomDip);
			return this;
		}

		public Params setHasImageOutline(boolean hasImageOutline) {
			thumbImageParams.setHasImageOutline(hasImageOutline);
			return this;
		}

		public Params setHasCircularImage(boolean hasCircularImage) {
			thumbImageParams.setHasCircularImage(hasCircularImage);
			return this;
		}

		/**
		 * Forwarded in dip, like the margins.
		 */
		public Params setTargetImageDimensionDip(@Nullable Integer targetImageDimensionDip) {
			thumbImageParams.setTargetImageDimensionDip(targetImageDimensionDip);
			return this;
		}

		public Params setTargetImageRoundingRadius(@Nullable Float targetImageRoundingRadius) {
			thumbImageParams.setTargetImageRoundingRadius(targetImageRoundingRadius);
			return this;
		}

		/**
		 * Takes any Gravity value: Gravity.TOP pins the image to the top of the row instead of the
		 * default CENTER_VERTICAL. The value takes effect only at the next applyParams.
		 */
		public Params setImageGravity(int imageGravity) {
			this.imageGravity = imageGravity;
			return this;
		}
	}
}
