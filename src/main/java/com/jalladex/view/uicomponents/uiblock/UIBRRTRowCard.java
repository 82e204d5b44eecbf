package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowCardContent;

/**
 * Card of a rich text (alone on its row, or in a cards carousel): its image, title and
 * description; a click opens its link
 */
public class UIBRRTRowCard extends AbstractUIBHorizontalCard<UIBRRTRowCard.Params> {

	UIBRRTRowCard(@NonNull Context context) {
		super(context);
	}

	public static class Params extends AbstractUIBHorizontalCard.Params<UIBRRTRowCard> {

		@Nullable
		private Integer linkClickAnalyticsExtraInt;

		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * @param cardRow the row of the card, or null for a card of a carousel (the row of the
		 * carousel places it)
		 */
		public Params setCardRowContent(@Nullable RRTRow cardRow, @NonNull final RRTRowCardContent cardContent) {
			if (cardRow != null) {
				setCardTopMarginDip(cardRow.padding_top);
				setCardLeftMarginDip(cardRow.padding_left);
				setCardBottomMarginDip(cardRow.padding_bottom);
				setCardRightMarginDip(cardRow.padding_right);
			}
			setTitle(cardContent.title);
			setDescription(cardContent.description);
			setImage(new AndroidImageLoaderUtils.OLLLoadableImage(cardContent.image_url));
			setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					// The link opening records the link click itself
					if (cardContent.link != null) {
						UIBRRTRowText.handleCampusLinkClick(v.getContext(), cardContent.link, null, linkClickAnalyticsExtraInt);
					}
				}
			});
			return this;
		}

		public Params setLinkClickAnalyticsExtraInt(@Nullable Integer linkClickAnalyticsExtraInt) {
			this.linkClickAnalyticsExtraInt = linkClickAnalyticsExtraInt;
			return this;
		}
	}
}
