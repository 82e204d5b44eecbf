/*
 * Builds the header of a point-of-interest details screen: a title, a description and an optional
 * round status dot. applyParams writes both texts through the inherited setTextViewText helper
 * with no resource id. It then shows or hides the dot based on the color resource id held in
 * Params.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CircleDrawable;

import app.core.ui.ViewUtils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBPOIDetailsHeader extends AbstractUIB<UIBPOIDetailsHeader.Params> {

	private TextView titleTextView;
	private TextView descriptionTextView;
	private View statusView;
	private View statusViewSpacer;

	UIBPOIDetailsHeader(final @NonNull Context context) {
		super(context);
	}

	@Override
	protected @LayoutRes int getLayoutResId() {
		return R.layout.component_ui_poi_details_header;
	}

	@Override
	protected void initView(final View get_ui_view) {
		titleTextView = get_ui_view.findViewById(R.id.component_ui_poi_details_header_title_text);
		descriptionTextView = get_ui_view.findViewById(R.id.component_ui_poi_details_header_description_text);
		statusView = get_ui_view.findViewById(R.id.component_ui_poi_details_header_status_view);
		statusViewSpacer = get_ui_view.findViewById(R.id.component_ui_poi_details_header_status_view_spacer);
	}

	@Override
	protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);

		// Passing null as the resource id leaves the plain strings from Params as the only text
		// source.
		setTextViewText(titleTextView, null, params.titleText);
		setTextViewText(descriptionTextView, null, params.descriptionText);

		// The dot and its spacer are hidden or shown together, so with no status color neither one
		// takes up layout space.
		if (params.statusColorResId == null) {
			statusView.setVisibility(View.GONE);
			statusViewSpacer.setVisibility(View.GONE);
		} else {
			statusView.setVisibility(View.VISIBLE);
			statusViewSpacer.setVisibility(View.VISIBLE);

			final @ColorInt int status_color = ContextCompat.getColor(statusView.getContext(), params.statusColorResId);

			// The color resource is resolved to an int with ContextCompat.getColor against the
			// dot's own context and painted as a CircleDrawable background, which gives the dot
			// its round shape.
			ViewUtils.setBackground(statusView, new CircleDrawable(ContextCompat.getColor(statusView.getContext(), params.statusColorResId)));
		}
	}

	public static final class Params extends AbstractUIBParams<UIBPOIDetailsHeader> {
		@Nullable
		private String titleText;

		@Nullable
		private String descriptionText;

		/**
		 * Holds a color resource id, not a resolved color; null means the status dot is hidden.
		 */
		@ColorRes
		@Nullable
		private Integer statusColorResId;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}

		public Params setStatusColorResId(@ColorRes final @Nullable Integer statusColorResId) {
			this.statusColorResId = statusColorResId;
			return this;
		}
	}
}
