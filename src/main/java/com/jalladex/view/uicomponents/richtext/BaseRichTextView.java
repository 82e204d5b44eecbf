/*
 * Turns a ready rich text into one UI block params per row, for subclasses that lay out those
 * blocks inside a parent frame. The constructor inflates the subclass's layout straight into that
 * frame. On each bindText, a subclass can call createBlockParams to build the params in row order.
 * The link-click analytics value is read only while params are built, so it must be set before
 * that call, and changing it does not affect params that were already built.
 */
package com.jalladex.view.uicomponents.richtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dravizo.studentlifemobileapi.resource.subresource.RRTRowImageContent;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowCardContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowCardsCarouselContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowImagesCarouselContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowTextContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowYoutubeVideoContent;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowCard;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowCardsCarousel;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowImage;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowImagesCarousel;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowText;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowYoutubeVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a ready rich text in a parent frame: each row of the text is shown by the UI block of its
 * content type (text, image, images carousel, card, cards carousel, video)
 */
abstract class BaseRichTextView {

	@NonNull
	protected final Context context;

	// Value recorded with the clicks on the links of the text
	@Nullable
	private Integer linkClickAnalyticsExtraInt;

	BaseRichTextView(@NonNull Context context, @NonNull FrameLayout parent) {
		this.context = context;
		// getLayoutId is called here, before the subclass constructor body runs, so it must not
		// rely on subclass fields; attachToRoot is true, so the inflated layout is added to the
		// parent right away.
		LayoutInflater.from(context).inflate(this.getLayoutId(), parent, true);
	}

	@LayoutRes
	protected abstract int getLayoutId();

	@UiThread
	protected abstract void bindText(@Nullable ReadyRichText readyRichText);

	/**
	 * A null value is passed on as is to the text, card and cards-carousel params.
	 */
	void setLinkClickAnalyticsExtraInt(@Nullable Integer linkClickAnalyticsExtraInt) {
		this.linkClickAnalyticsExtraInt = linkClickAnalyticsExtraInt;
	}

	/**
	 * @return the params of the blocks showing the rows of the text (rows of unknown content are
	 * left out)
	 */
	@NonNull
	protected List<AbstractUIBParams> createBlockParams(@Nullable ReadyRichText readyRichText) {
		// A new list on each call, so callers may keep or change it.
		List<AbstractUIBParams> result = new ArrayList<AbstractUIBParams>();
		// A null text gives an empty list, so the subclass shows no rows.
		if (readyRichText == null) {
			return result;
		}
		// Params follow the row order, and rows whose content matches none of the six types are
		// skipped, so the list can be shorter than the rows: rows text, unknown, image give two
		// params, text then image.
		for (RRTRow row : readyRichText.rows) {
			if (row.content instanceof RRTRowTextContent) {
				// Only the text, card and cards-carousel params receive the analytics value;
				// image, images-carousel and video params do not.
				result.add(new UIBRRTRowText.Params(this.context).setTextContent(row).setLinkClickAnalyticsExtraInt(this.linkClickAnalyticsExtraInt));
			} else if (row.content instanceof RRTRowImageContent) {
				result.add(new UIBRRTRowImage.Params(this.context).setImageRowData(row));
			} else if (row.content instanceof RRTRowImagesCarouselContent) {
				result.add(new UIBRRTRowImagesCarousel.Params(this.context).setImagesCarouselRowData(row));
			} else if (row.content instanceof RRTRowCardContent) {
				// The card content is passed again as its own argument, cast after the instanceof
				// check above.
				result.add(new UIBRRTRowCard.Params(this.context).setCardRowContent(row, (RRTRowCardContent) row.content).setLinkClickAnalyticsExtraInt(this.linkClickAnalyticsExtraInt));
			} else if (row.content instanceof RRTRowCardsCarouselContent) {
				result.add(new UIBRRTRowCardsCarousel.Params(this.context).setCardsCarouselRowData(row).setLinkClickAnalyticsExtraInt(this.linkClickAnalyticsExtraInt));
			} else if (row.content instanceof RRTRowYoutubeVideoContent) {
				result.add(new UIBRRTRowYoutubeVideo.Params(this.context).setVideoRRTRow(row));
			}
		}
		return result;
	}
}
