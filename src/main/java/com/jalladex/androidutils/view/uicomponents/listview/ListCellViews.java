/*
 * Builds and recycles the views of three row kinds through static methods, with no state of their
 * own. Each kind marks its view through the tag: a content row holds a Holder recording the
 * RowType it was inflated from, a title row holds TitleCell.class, and a separator holds
 * ListCellViews.class. A convertView whose tag does not match the wanted kind is dropped and a new
 * layout is inflated. A reused view is reset field by field, so nothing from its previous row
 * shows through.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * Views of the list rows: content rows (ListCell), title rows and separators. Each row view keeps
 * its Holder as tag, so a recycled view is filled again with the new content.
 */
public final class ListCellViews {

	/**
	 * Only the static methods are used; no instance is made.
	 */
	private ListCellViews() {
	}

	/**
	 * Layout of a content row
	 */
	public enum RowType {
		VERY_BIG_ROW(R.layout.component_simple_list_element_display_very_big),
		VERY_BIG_ROW_ROUND(R.layout.component_simple_list_element_display_very_big_round),
		BIG_ROW(R.layout.component_simple_list_element_display_big),
		BIG_ROW_ROUND(R.layout.component_simple_list_element_display_big_round),
		MEDIUM_ROW(R.layout.component_simple_list_element_display_medium);

		/**
		 * This layout is inflated for rows of the type; createCell compares row types to decide
		 * whether a view can be reused.
		 */
		final int layoutResId;

		RowType(int layoutResId) {
			this.layoutResId = layoutResId;
		}
	}

	/**
	 * Views of a content row
	 */
	public static final class Holder {
		public final View root;
		public final ImageView imageView;
		public final TextView titleView;
		public final TextView subtitleView;
		public final TextView descriptionTextView;
		final View imageContainer;
		final View arrowView;
		final View dividerView;
		/**
		 * The image size declared by the layout is captured once, before any cell resizes it, so a
		 * cell without an icon size can restore it on a reused row.
		 */
		final int imageWidth;
		final int imageHeight;
		/**
		 * Set by createCell right after construction; the reuse check compares it with the cell's
		 * type.
		 */
		RowType rowType;

		Holder(@NonNull View root) {
			this.root = root;
			// The layout of every RowType must contain all of these ids.
			this.imageContainer = root.findViewById(R.id.component_simple_list_element_image_container);
			this.imageView = root.findViewById(R.id.component_simple_list_element_imageview);
			this.titleView = root.findViewById(R.id.component_simple_list_element_title_textview);
			this.subtitleView = root.findViewById(R.id.component_simple_list_element_short_description_textview);
			this.descriptionTextView = root.findViewById(R.id.component_simple_list_element_long_description_textview);
			this.arrowView = root.findViewById(R.id.component_simple_list_element_arrow);
			this.dividerView = root.findViewById(R.id.component_simple_list_element_divider);
			this.imageWidth = imageView.getLayoutParams().width;
			this.imageHeight = imageView.getLayoutParams().height;
		}
	}

	/**
	 * Content of a title row: a title, and an optional button at its end
	 */
	public static final class TitleCell {
		@NonNull
		final Context context;
		@Nullable
		String title;
		/**
		 * Stays 0 unless set, and is read only when a click listener is given.
		 */
		@StringRes
		int buttonTextResId;
		@Nullable
		View.OnClickListener buttonClickListener;

		public TitleCell(@NonNull Context context) {
			this.context = context;
		}

		public TitleCell setTitle(@Nullable String title) {
			this.title = title;
			return this;
		}

		public TitleCell setButtonText(@StringRes int buttonTextResId) {
			this.buttonTextResId = buttonTextResId;
			return this;
		}

		public TitleCell setButtonClickListener(@Nullable View.OnClickListener buttonClickListener) {
			this.buttonClickListener = buttonClickListener;
			return this;
		}
	}

	/** no text (null) hides the view; an empty text keeps it, for a text the caller sets on the holder later */
	private static void setText(@NonNull TextView view, @Nullable CharSequence text) {
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
		view.setText(text);
	}

	/**
	 * @param convertView a row created by this method to fill again, or null
	 * @return the views of the row showing the cell
	 */
	@NonNull
	public static Holder createCell(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListCell cell) {
		// A view is reused only when it holds a Holder of the same row type. For example, a
		// BIG_ROW view asked to show a MEDIUM_ROW cell is inflated anew, and a title row fails the
		// instanceof test.
		if (convertView == null || !(convertView.getTag() instanceof Holder) || ((Holder) convertView.getTag()).rowType != cell.rowType) {
			convertView = LayoutInflater.from(context).inflate(cell.rowType.layoutResId, parent, false);
			Holder newHolder = new Holder(convertView);
			newHolder.rowType = cell.rowType;
			convertView.setTag(newHolder);
		}
		Holder holder = (Holder) convertView.getTag();
		// The title view stays visible even with a null title, unlike the subtitle and the
		// description.
		holder.titleView.setText(cell.title);
		setText(holder.subtitleView, cell.subtitle);
		setText(holder.descriptionTextView, cell.description);
		holder.imageContainer.setVisibility(cell.image == null ? View.GONE : View.VISIBLE);
		if (cell.image == null) {
			// Clearing the drawable keeps a reused row from showing the image of its previous
			// cell.
			holder.imageView.setImageDrawable(null);
		} else {
			if (cell.iconSizeDip != null) {
				// The cast truncates: 15dp at density 2.625 gives 39.375, which becomes 39 px.
				int size = (int) (cell.iconSizeDip * context.getResources().getDisplayMetrics().density);
				holder.imageView.getLayoutParams().width = size;
				holder.imageView.getLayoutParams().height = size;
			} else {
				holder.imageView.getLayoutParams().width = holder.imageWidth;
				holder.imageView.getLayoutParams().height = holder.imageHeight;
			}
			AndroidImageLoaderUtils.loadImageIntoImageView(holder.imageView.getContext(), holder.imageView, cell.image);
		}
		// Setting 0 clears a minimum height left on a reused row.
		holder.root.setMinimumHeight(cell.minHeightDip == null ? 0 : (int) (cell.minHeightDip * context.getResources().getDisplayMetrics().density));
		holder.arrowView.setVisibility(cell.showArrow ? View.VISIBLE : View.GONE);
		holder.dividerView.setVisibility(cell.showDivider ? View.VISIBLE : View.GONE);
		return holder;
	}

	@NonNull
	public static View getCellView(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListCell cell) {
		return createCell(context, convertView, parent, cell).root;
	}

	@NonNull
	public static View getTitleCellView(@NonNull TitleCell titleCell, @Nullable View convertView, @Nullable ViewGroup parent) {
		// Reuse needs the tag to be exactly TitleCell.class.
		if (convertView == null || convertView.getTag() != TitleCell.class) {
			convertView = LayoutInflater.from(titleCell.context).inflate(R.layout.component_simple_list_title_display, parent, false);
			convertView.setTag(TitleCell.class);
		}
		((TextView) convertView.findViewById(R.id.component_simple_list_element_title_textview)).setText(titleCell.title);
		TextView button = convertView.findViewById(R.id.component_simple_list_element_title_action_button);
		// The button is shown only with a listener, and its text resource is then required,
		// because setText(int) cannot resolve the default 0. Passing a null listener removes the
		// one left on a reused row.
		button.setVisibility(titleCell.buttonClickListener == null ? View.GONE : View.VISIBLE);
		if (titleCell.buttonClickListener != null) {
			button.setText(titleCell.buttonTextResId);
		}
		button.setOnClickListener(titleCell.buttonClickListener);
		return convertView;
	}

	@NonNull
	public static View getSeparatorView(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent) {
		// Separator rows are tagged with this class, to be told from the other rows when recycled
		if (convertView == null || convertView.getTag() != ListCellViews.class) {
			convertView = LayoutInflater.from(context).inflate(R.layout.component_simple_thick_line_separator_full, parent, false);
			convertView.setTag(ListCellViews.class);
		}
		return convertView;
	}
}
