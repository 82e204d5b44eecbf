/*
 * Binds one point-of-interest row: an image, title, description, note, schedule title and schedule
 * description, plus an optional coloured status pill. initView finds the seven views once, and
 * setParams pushes each Params value onto them. The pill is tinted only when a colour resource is
 * given and is hidden otherwise. Params is filled by chained setters and read directly by the
 * outer class, so setParams must follow initView.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * UI Block POI List Item
 */
public class UIBPOIListItem extends AbstractUIB<UIBPOIListItem.Params> {
	
	/**
	 * These fields are filled by initView and written again by each setParams call.
	 */
	private WebImageView imageView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView noteView;
	private TextView statusPillView;
	private TextView scheduleTitleView;
	private TextView scheduleDescriptionView;
	
	UIBPOIListItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_poi_list_item;
	}
	
	@Override
	protected void initView(View inflatedView) {
		this.imageView = inflatedView.findViewById(R.id.ui_block_poi_list_item_imageview);
		this.titleView = inflatedView.findViewById(R.id.ui_block_poi_list_item_title);
		this.descriptionView = inflatedView.findViewById(R.id.ui_block_poi_list_item_description);
		this.noteView = inflatedView.findViewById(R.id.ui_block_poi_list_item_note);
		this.statusPillView = inflatedView.findViewById(R.id.ui_block_poi_list_item_status_pill);
		this.scheduleTitleView = inflatedView.findViewById(R.id.ui_block_poi_list_item_status_title);
		this.scheduleDescriptionView = inflatedView.findViewById(R.id.ui_block_poi_list_item_status_description);
	}
	
	@Override
	public void setParams(@NonNull UIBPOIListItem.Params params) {
		// Every text is set unconditionally, so a null value in Params shows as empty text rather
		// than leaving the previous content in place.
		this.imageView.setImage(params.image);
		this.titleView.setText(params.titleText);
		this.descriptionView.setText(params.descriptionText);
		this.noteView.setText(params.noteText);
		this.scheduleTitleView.setText(params.scheduleTitle);
		this.scheduleDescriptionView.setText(params.scheduleDescription);

		if (params.statusColorResId != null) {
			// mutate() gives this view's background its own drawable state, so the tint below does
			// not spread to other views that share the same background resource.
			this.statusPillView.getBackground().mutate();
			// SRC_ATOP keeps the drawable's own shape and alpha while painting the tint colour
			// over its visible pixels.
			DrawableCompat.setTintMode(
					this.statusPillView.getBackground(),
					PorterDuff.Mode.SRC_ATOP
			);
			DrawableCompat.setTint(
					this.statusPillView.getBackground(),
					ContextCompat.getColor(this.statusPillView.getContext(), params.statusColorResId)
			);
			// The label is read only when a colour is also set; a text resource given without a
			// colour is ignored, and the pill stays hidden.
			if (params.statusTextResId != null) {
				this.statusPillView.setText(
						this.statusPillView.getContext().getString(params.statusTextResId)
				);
			}
		}
		// Visibility depends on the colour alone. A colour with no text resource shows the pill
		// without setting a new label. No colour gives GONE, so the pill takes up no layout space.
		this.statusPillView.setVisibility(
				params.statusColorResId == null ? View.GONE : View.VISIBLE
		);
		
		// The click action is forwarded on every bind, including when it is null.
		setOnClickListener(params.onClickAction);
	}
	
	
	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBParams<UIBPOIListItem> {
		
		/** Loadable Image */
		@Nullable private AndroidImageLoaderUtils.OLLLoadableImage image;
		/** Title text */
		@Nullable private CharSequence titleText;
		/** Description text */
		@Nullable private CharSequence descriptionText;
		/** Notice text */
		@Nullable private CharSequence noteText;
		/** Status pill text resource */
		@Nullable private @StringRes Integer statusTextResId;
		/** Status pill color resource */
		@Nullable private @ColorRes Integer statusColorResId;
		/** Schedule title */
		@Nullable private CharSequence scheduleTitle;
		/** Schedule description */
		@Nullable private CharSequence scheduleDescription;


		/** Action to execute when this block is clicked */
		@Nullable OLLAOnClickListener onClickAction;
		
		/**
		 * All fields start null, which setParams turns into empty texts and a hidden status pill.
		 */
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setDescriptionText(@Nullable CharSequence descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}
		
		public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
			this.image = image;
			return this;
		}
		
		public Params setNoteText(@Nullable CharSequence noteText) {
			this.noteText = noteText;
			return this;
		}
		
		public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}

		public Params setScheduleDescription(@Nullable CharSequence scheduleDescription) {
			this.scheduleDescription = scheduleDescription;
			return this;
		}

		/**
		 * Setting this colour is what makes the pill appear; the text resource from
		 * setScheduleStatusTextResId takes effect only alongside it.
		 */
		public Params setScheduleStatusColorResId(@Nullable @ColorRes Integer statusColorResId) {
			this.statusColorResId = statusColorResId;
			return this;
		}

		public Params setScheduleStatusTextResId(@Nullable @StringRes Integer statusTextResId) {
			this.statusTextResId = statusTextResId;
			return this;
		}

		public Params setScheduleTitle(@Nullable CharSequence scheduleTitle) {
			this.scheduleTitle = scheduleTitle;
			return this;
		}

		public Params setTitleText(@Nullable CharSequence titleText) {
			this.titleText = titleText;
			return this;
		}
	}
}
