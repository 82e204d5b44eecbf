/*
 * Holds the content of one list row and is filled by chained calls: each setter stores its value
 * and returns the same cell. ListCellViews reads these package-private fields when it fills a row.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * Content of a list row shown by ListCellViews: texts, image and look of the row
 */
public class ListCell {

	/**
	 * Chooses the layout inflated for the row; it defaults to the very big one.
	 */
	@NonNull
	ListCellViews.RowType rowType = ListCellViews.RowType.VERY_BIG_ROW;

	@Nullable
	CharSequence title;

	@Nullable
	CharSequence subtitle;

	@Nullable
	CharSequence description;

	@Nullable
	AndroidImageLoaderUtils.OLLLoadableImage image;

	/**
	 * Null keeps the image size that the layout declares.
	 */
	@Nullable
	Integer iconSizeDip;

	/**
	 * Null means no minimum height.
	 */
	@Nullable
	Integer minHeightDip;

	/**
	 * The arrow and the divider are shown unless they are turned off.
	 */
	boolean showArrow = true;

	boolean showDivider = true;

	public ListCell setRowType(@NonNull ListCellViews.RowType rowType) {
		this.rowType = rowType;
		return this;
	}

	public ListCell setTitle(@Nullable CharSequence title) {
		this.title = title;
		return this;
	}

	public ListCell setSubtitle(@Nullable CharSequence subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public ListCell setDescription(@Nullable CharSequence description) {
		this.description = description;
		return this;
	}

	public ListCell setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
		this.image = image;
		return this;
	}

	public ListCell setIconSize(int iconSizeDip) {
		this.iconSizeDip = iconSizeDip;
		return this;
	}

	public ListCell setMinHeight(int minHeightDip) {
		this.minHeightDip = minHeightDip;
		return this;
	}

	public ListCell setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
		return this;
	}

	public ListCell setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
		return this;
	}
}
