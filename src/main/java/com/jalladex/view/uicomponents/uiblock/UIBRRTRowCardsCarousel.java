/*
 * Renders a row's cards-carousel content as a horizontal pager with one card block per card, all
 * cards sharing one fixed width taken from the pager's measured width. Params carries the row and
 * an optional analytics integer. applyParams narrows the row content to carousel content and hands
 * both to applyParamsWithContent, which clears and rebuilds every page on each call. initView
 * binds the pager and installs a size listener that re-applies the params once the pager has a
 * non-zero size, so widths read from getMeasuredWidth are computed again after layout.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.jalladex.androidutils.view.uicomponents.pager.REHorizontalPagerScrollView;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowCardContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowCardsCarouselContent;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRRTRowCardsCarousel extends AbstractUIB<UIBRRTRowCardsCarousel.Params> {
    
    public static class Params extends AbstractUIBParams<UIBRRTRowCardsCarousel> {
        private @Nullable RRTRow    cardsCarouselRowData;
        private @Nullable Integer   linkClickAnalyticsExtraInt;
        
        public Params(@NonNull Context context) {
            super(context);
        }
        
        public Params setCardsCarouselRowData(@Nullable RRTRow cardsCarouselRowData) {
            this.cardsCarouselRowData = cardsCarouselRowData;
            return this;
        }
        
        public Params setLinkClickAnalyticsExtraInt(@Nullable Integer linkClickAnalyticsExtraInt) {
            this.linkClickAnalyticsExtraInt = linkClickAnalyticsExtraInt;
            return this;
        }
    }
    
    /**
     * Gap between neighbouring cards in dip. It is converted to pixels once per rebuild and used
     * twice in the card width and once in each non-last page's right margin.
     */
    private static final int    CARDS_HORIZONTAL_SPACING_DIP    = 16;
    
    //==============================================================================================
    
    private REHorizontalPagerScrollView  cardsContainer;
    
    /**
     * Every card block in this carousel is created through this one recycler, which lives as long
     * as the block.
     */
    private final @NonNull UIBlockRecycler uiBlockRecycler = new UIBlockRecycler();
    
    /**
     * Shadow allowance of 2dp, computed once in the constructor and passed to sanitizePadding for
     * every padding value.
     */
    private final float cardShadowPaddingPixels;
    
    public UIBRRTRowCardsCarousel(@NonNull Context context) {
        super(context);
        
        cardShadowPaddingPixels = ViewUtils.dpToPx(context, 2.0F);
    }
    
    private void applyParamsWithContent(@NonNull Params _params, @Nullable RRTRow _cardsCarouselRowData, @Nullable RRTRowCardsCarouselContent _cardsCarouselRowContent) {
        // Pages are cleared first so that a refresh from the size listener does not append a
        // second set of cards, and so the hidden case keeps no old cards.
        cardsContainer.removeAllPages();
        
        MainController controller = MainController.fromContext(context);
        
        // A missing row, a row whose content is not carousel content, or no controller all hide
        // the pager after it has been emptied.
        if (_cardsCarouselRowData == null || _cardsCarouselRowContent == null || controller == null) {
            //hide if something failed
            
            cardsContainer.setVisibility(View.GONE);
            
        } else {
            // Widest a card may look. Wider space is not given to the card but turned into
            // centering margins below.
            int maxCardWidthPixels = Math.round(ViewUtils.dpToPx(context, 500.0F));
            int horizontalSpacingPixels = Math.round(ViewUtils.dpToPx(context, CARDS_HORIZONTAL_SPACING_DIP));
            
            int cardsLeftMarginPixels = sanitizePadding(ViewUtils.dpToPx(context, _cardsCarouselRowData.padding_left));
            int cardsRightMarginPixels = sanitizePadding(ViewUtils.dpToPx(context, _cardsCarouselRowData.padding_right));
            // The width is the measured pager width minus the left margin and two gaps, and the
            // right padding is not subtracted. Example: 1080px wide, left margin 48px, gap 48px
            // gives 1080 - 48 - 96 = 936px. Before layout the measured width can be 0, which is
            // why initView re-applies params once the size is non-zero.
            int cardFixedWidthPixels = Math.round(cardsContainer.getMeasuredWidth() - cardsLeftMarginPixels - horizontalSpacingPixels - horizontalSpacingPixels);
            // Half of the width beyond the 500dp cap, or 0 when the card fits. The integer
            // division drops an odd pixel. Example: 2000px card and 1500px cap give 250px on each
            // side. The card width itself is not reduced.
            int centeringOffsetMarginPixels = Math.max(0, (cardFixedWidthPixels - maxCardWidthPixels) / 2);
            
            int cardsCount = _cardsCarouselRowContent.cards.size();
            
            for (int i = 0; i < cardsCount; i++) {
                RRTRowCardContent cardContent = _cardsCarouselRowContent.cards.get(i);
                
                boolean isFirst = (i == 0);
                boolean isLast = (i == cardsCount - 1);
                
                // Card margins are all zero because spacing and centering are done through page
                // margins here. Every card gets the same fixed width.
                UIBRRTRowCard itemView = uiBlockRecycler.createUIBlock(controller.getActivity(), new UIBRRTRowCard.Params(context)
                                                                                                                .setCardRowContent(null, cardContent)
                                                                                                                .setLinkClickAnalyticsExtraInt(_params.linkClickAnalyticsExtraInt)
                                                                                                                .setCardTopMarginDip(0)
                                                                                                                .setCardLeftMarginDip(0)
                                                                                                                .setCardBottomMarginDip(0)
                                                                                                                .setCardRightMarginDip(0)
                                                                                                                .setCardFixedWidthPixels(cardFixedWidthPixels));
                
                // Only the first page carries the row's left padding plus the centering offset.
                int itemViewLeftMargin = isFirst ? cardsLeftMarginPixels + centeringOffsetMarginPixels : 0;
                // A non-last page's right margin holds its own right centering offset, the next
                // card's left centering offset and one gap, because later pages get no left
                // margin. Example: offset 250px and gap 48px give 548px. Only the last page adds
                // the row's right padding.
                int itemViewRightMargin = isLast ? cardsRightMarginPixels + centeringOffsetMarginPixels : centeringOffsetMarginPixels + centeringOffsetMarginPixels + horizontalSpacingPixels;
                cardsContainer.addPage(itemView.getInflatedView(), itemViewLeftMargin, itemViewRightMargin);
            }
            
            // Only top and bottom padding go on the pager, since left and right padding are
            // already in the first and last page margins.
            cardsContainer.setPadding(0, sanitizePadding(ViewUtils.dpToPx(context, _cardsCarouselRowData.padding_top)),
                                         0, sanitizePadding(ViewUtils.dpToPx(context, _cardsCarouselRowData.padding_bottom)));
            cardsContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Converts a pixel padding to an int through the shared card rule, using the 2dp shadow
     * allowance.
     */
    private int sanitizePadding(float value) {
        return AbstractUIBHorizontalCard.sanitizePaddingForCards(value, cardShadowPaddingPixels);
    }
    
    @Override
    protected void applyParams(@NonNull Params _params) {
        super.applyParams(_params);
        
        @Nullable RRTRow cardsCarouselRowData = _params.cardsCarouselRowData;
        // Any other content type, or no row, becomes null, so the carousel is hidden.
        @Nullable RRTRowCardsCarouselContent cardsCarouselRowContent = cardsCarouselRowData != null && cardsCarouselRowData.content instanceof RRTRowCardsCarouselContent ? ((RRTRowCardsCarouselContent)cardsCarouselRowData.content) : null;
         
        applyParamsWithContent(_params, cardsCarouselRowData, cardsCarouselRowContent);
    }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_rrt_row_cards_carousel;
    }

    @Override
    protected void initView(View view) {
        cardsContainer = view.findViewById(R.id.ui_block_rrt_row_cards_carousel_cards_container);
        
        new ViewSizeChangeListener(cardsContainer) {
            @Override
            protected void viewSizeChanged(int width, int height) {
                // Zero sizes and calls before any params are set are ignored, so no rebuild runs
                // with an unmeasured pager or with no data.
                if (width != 0 && height != 0 && params != null) {
                    applyParams(params);//refresh
                }
            }
        };
    }
 
}
