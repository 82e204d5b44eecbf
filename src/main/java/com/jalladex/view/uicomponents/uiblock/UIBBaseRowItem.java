/*
 * Builds a generic list row holding a title and a description, configured through a fluent Params
 * builder. Params collects margins in pixels, text sizes in sp, colors, typeface, line limits,
 * gravity, text and link behaviour; applyParams pushes all of it onto the views bound by initView.
 * Title and description each accept either a string or a string resource, and setting one clears
 * the other. New Params start with a white background and 16 dp side margins.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.core.ui.TypefaceStyles;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBBaseRowItem extends AbstractUIB<UIBBaseRowItem.Params> {
	
	private View mainContainer;
	private TextView titleTextView;
	private RETextView descriptionTextView;
	
	public UIBBaseRowItem(@NonNull final Context context) {
		super(context);
	}
	
	/**
	 * Runs the base implementation first, then changes the views bound in initView, so initView
	 * must already have run.
	 */
	@Override protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);
		
		// The cast needs the container's parent to supply margin layout params; calling
		// setLayoutParams again is what makes the changed margins take effect.
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainContainer.getLayoutParams();
		layoutParams.leftMargin = params.mMarginLeft;
		layoutParams.rightMargin = params.mMarginRight;
		mainContainer.setLayoutParams(layoutParams);
		
		// Each style helper gets the optional override from Params together with a dimen or color
		// resource for the case where none was set.
		setTextViewTextSize(context, titleTextView, params.mTitleTextSizeSP, R.dimen.list_item_title_text_size);
		setTextViewTextColor(context, titleTextView, params.mTitleTextColor, R.color.base_list_item_title_color);
		titleTextView.setTypeface(null, params.mTitleTextStyle.typefaceStyle);
		titleTextView.setMaxLines(params.mTitleMaxLines);
		titleTextView.setGravity(params.mTitleTextGravity);
		// A string takes precedence over a resource; when neither is set, setText is not called
		// and the title keeps whatever text the view already had.
		if (params.mTitleText != null) {
			titleTextView.setText(params.mTitleText);
		}
		else if (params.mTitleTextResId != null) {
			titleTextView.setText(params.mTitleTextResId);
		}
		
		// Clickable descriptions auto-link web URLs and email addresses and pass the analytics
		// params to RETextView; otherwise the mask is reset to 0, so applying params again turns
		// links back off.
		if (params.mDescriptionLinksClickable) {
			descriptionTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			descriptionTextView.setLinkClickAnalyticsActionParams(params.mDescriptionLinkClickActionParams);
		}
		else {
			descriptionTextView.setAutoLinkMask(0);
		}
		descriptionTextView.setLinksClickable(params.mDescriptionLinksClickable);
		
		// Both the resource id and the string are passed, and the setters keep at most one of them
		// non-null.
		setTextViewTextWithVisibily(descriptionTextView, params.mDescriptionTextResId, params.mDescriptionText);
		
		setTextViewTextSize(context, descriptionTextView, params.mDescriptionTextSizeSP, R.dimen.list_item_description_text_size);
		setTextViewTextColor(context, descriptionTextView, params.mDescriptionTextColor, R.color.base_list_item_description_color);
		descriptionTextView.setMaxLines(params.mDescriptionMaxLines);
	}
	
	@Override protected int getLayoutResId() {
		return R.layout.ui_block_base_row_item;
	}
	
	@Override protected void initView(final View inflatedView) {
		mainContainer = inflatedView.findViewById(R.id.component_ui_block_base_row_item_main_container);
		titleTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_base_row_item_title_text);
		descriptionTextView = (RETextView) inflatedView.findViewById(R.id.component_ui_block_base_row_item_description_text);
	}
	
	public static class Params extends AbstractUIBParams<UIBBaseRowItem> {
		
		/**
		 * Stored in pixels; the dip setters convert from dp using the Params context.
		 */
		int mMarginLeft = 0;
		int mMarginRight = 0;
		
		@Nullable Float mTitleTextSizeSP;
		@Nullable @StringRes Integer mTitleTextResId;
		@Nullable String mTitleText;
		@Nullable Integer mTitleTextColor;
		@NonNull TypefaceStyles.Style mTitleTextStyle = TypefaceStyles.Style.NORMAL;
		/**
		 * Title and description both default to a single line.
		 */
		int mTitleMaxLines = 1;
		int mTitleTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		
		@Nullable Float mDescriptionTextSizeSP;
		@Nullable String mDescriptionText;
		@Nullable Integer mDescriptionTextColor;
		@Nullable @StringRes Integer mDescriptionTextResId;
		private int mDescriptionMaxLines = 1;
		boolean mDescriptionLinksClickable = false;
		@Nullable AnalyticsParams mDescriptionLinkClickActionParams = null;
		
		/**
		 * Example: on a screen with density 2, the default 16 dp margins become 32 px on each
		 * side.
		 */
		public Params(final @NonNull Context context) {
			super(context);
			
			setBackgroundColor(Color.WHITE);
			setMarginLeftDip(16);
			setMarginRightDip(16);
		}
		
		/**
		 * Reads the dimens in pixels and converts them to sp, because the size fields hold sp
		 * values; it overwrites earlier title and description style settings, and setters called
		 * later override it.
		 */
		public Params applyFaintTitleStyle() {
			setTitleTextStyle(TypefaceStyles.Style.BOLD);
			setTitleTextSizeSP(ViewUtils.pxToSp(context, context.getResources().getDimension(R.dimen.faint_title_list_item_title_text_size)));
			setTitleTextColor(ViewUtils.getColor(context, R.color.faint_title_list_item_title_color));
			setDescriptionTextSizeSP(ViewUtils.pxToSp(context, context.getResources().getDimension(R.dimen.faint_title_list_item_description_text_size)));
			setDescriptionTextColor(ViewUtils.getColor(context, R.color.faint_title_list_item_description_color));
			return this;
		}
		
		public Params setMarginLeftDip(final int marginLeftDip) {
			mMarginLeft = Math.round(ViewUtils.dpToPx(context, marginLeftDip));
			return this;
		}
		
		public Params setMarginRightDip(final int marginRightDip) {
			mMarginRight = Math.round(ViewUtils.dpToPx(context, marginRightDip));
			return this;
		}
		
		public Params setTitleTextSizeSP(final @Nullable Float textSizeSP) {
			mTitleTextSizeSP = textSizeSP;
			return this;
		}
		
		/**
		 * Clears the string so that the resource is the one applied; the String overload does the
		 * reverse.
		 */
		public Params setTitle(final @StringRes @Nullable Integer textStringRes) {
			mTitleTextResId = textStringRes;
			mTitleText = null;
			return this;
		}
		
		public Params setTitle(final @Nullable String text) {
			mTitleText = text;
			mTitleTextResId = null;
			return this;
		}
		
		public Params setTitleTextStyle(final @NonNull TypefaceStyles.Style style) {
			mTitleTextStyle = style;
			return this;
		}
		
		public Params setTitleTextColor(final @Nullable Integer textColor) {
			mTitleTextColor = textColor;
			return this;
		}
		
		public Params setTitleMaxLines(final int maxLines) {
			mTitleMaxLines = maxLines;
			return this;
		}
		
		public Params setTitleTextGravity(final int textGravity) {
			mTitleTextGravity = textGravity;
			return this;
		}
		
		public Params setDescriptionTextSizeSP(final @Nullable Float textSizeSP) {
			mDescriptionTextSizeSP = textSizeSP;
			return this;
		}
		
		public Params setDescription(final @StringRes @Nullable Integer textStringRes) {
			mDescriptionTextResId = textStringRes;
			mDescriptionText = null;
			return this;
		}
		
		public Params setDescription(final @Nullable String text) {
			mDescriptionText = text;
			mDescriptionTextResId = null;
			return this;
		}
		
		public Params setDescriptionTextColor(final @Nullable Integer textColor) {
			mDescriptionTextColor = textColor;
			return this;
		}
		
		public Params setDescriptionMaxLines(final int descriptionMaxLines) {
			mDescriptionMaxLines = descriptionMaxLines;
			return this;
		}
		
		/**
		 * Only controls autolinking and clickability; link analytics also need
		 * setDescriptionLinkClickActionParams.
		 */
		public Params setDescriptionTextLinksClickable(final boolean descriptionLinksClickable) {
			mDescriptionLinksClickable = descriptionLinksClickable;
			return this;
		}
		
		public Params setDescriptionLinkClickActionParams(final @Nullable AnalyticsParams analyticsParams) {
			mDescriptionLinkClickActionParams = analyticsParams;
			return this;
		}
		
	}
	
}
