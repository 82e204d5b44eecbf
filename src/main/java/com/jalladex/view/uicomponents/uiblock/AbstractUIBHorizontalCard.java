/*
 * Draws an image row item as a card inside a FrameLayout container. The container's width is
 * fitted to the parent found by ViewUtils.findParentOfType: that parent's measured width minus its
 * padding and the card's horizontal margins, capped at 500 dip and at an optional fixed width. The
 * width is recomputed in applyParams, whenever the base view's size changes, and whenever it is
 * attached to a window. Margin values from Params become container padding after the shadow
 * padding is subtracted, floored at zero.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;

public abstract class AbstractUIBHorizontalCard<P extends AbstractUIBHorizontalCard.Params> extends AbstractUIBImageRowItem<P> {
    public static final int CARD_SHADOW_PADDING_DIP = 2;
    public static final int CARD_DISPLAY_MAX_WIDTH_DIP = 500;
    private final float cardShadowPaddingPixels;
    private final int cardContainerMaxWidthPixels;
    private View cardContainer;
    private View cardClickView;

    public AbstractUIBHorizontalCard(@NonNull Context context) {
        super(context);

        // Kept as a float so sanitizePaddingForCards can subtract it before rounding; the maximum
        // width is rounded to whole pixels once here.
        cardShadowPaddingPixels = ViewUtils.dpToPx(context, CARD_SHADOW_PADDING_DIP);

        cardContainerMaxWidthPixels = Math.round(ViewUtils.dpToPx(context, CARD_DISPLAY_MAX_WIDTH_DIP));
    }

    private @Nullable View getRelevantSizeParentView() {
        return ViewUtils.findParentOfType(getInflatedView(), false, HorizontalScrollView.class, View.class);
    }

    private int sanitizePadding(float marginDipNumber) {
        return sanitizePaddingForCards(marginDipNumber, cardShadowPaddingPixels);
    }

    // The card's shadow already takes up part of the margin.
    public static int sanitizePaddingForCards(float marginDipNumber, float cardShadowPaddingPixels) {
        int paddingPixels = Math.round(marginDipNumber - cardShadowPaddingPixels);
        return Math.max(0, paddingPixels);
    }

    @Override
    protected int getThumbImageUIBVResId() {
        return R.id.component_ui_block_list_item_image_thumb_image;
    }

    @Override
    protected int getBaseRowItemUIBVResId() {
        return R.id.component_ui_block_list_item_image_base;
    }

    @Override
    @NonNull protected View getOnClickListenerTargetView() {
        return cardClickView;
    }

    @UiThread
    private void updateCardContainerWidth() {
        // The cast requires the card container's parent to be a FrameLayout; any other parent type
        // throws ClassCastException here and in applyParams.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams)cardContainer.getLayoutParams());

        // When the width is unchanged, setLayoutParams is skipped. A size-change callback
        // therefore does not keep requesting layout with the same width.
        if (! updateCardContainerWidth(layoutParams, params)) {return;}

        cardContainer.setLayoutParams(layoutParams);
    }

    private boolean updateCardContainerWidth(@NonNull ViewGroup.MarginLayoutParams layoutParams, @Nullable P params) {
        View relevantSizeParentView = getRelevantSizeParentView();

        // Without a parent to measure against, or before params are applied, the width is left as
        // it is and false is returned.
        if (relevantSizeParentView == null || params == null) {
            return false;
        }

        // Example: a parent measured at 1080 px with no padding, and a card with 0 horizontal
        // margins, gives 1080. If 500 dip is 1000 px, the result is capped at 1000. These margins
        // come from the container's layout params, not from the padding set in applyParams.
        int correctWidthPixels = Math.min(
                relevantSizeParentView.getMeasuredWidth() - relevantSizeParentView.getPaddingLeft() - relevantSizeParentView.getPaddingRight() -
                        layoutParams.leftMargin - layoutParams.rightMargin,
                cardContainerMaxWidthPixels);

        // A fixed width can only narrow the card: with cardFixedWidthPixels 600 the result is
        // min(min(600, 1000), 1000) = 600, but a fixed 2000 still yields 1000.
        if (params.cardFixedWidthPixels != null) {
            correctWidthPixels = Math.min(Math.min(params.cardFixedWidthPixels, cardContainerMaxWidthPixels), correctWidthPixels);
        }

        if (layoutParams.width == correctWidthPixels) {return false;}

        layoutParams.width = correctWidthPixels;

        return true;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.ui_block_horizontal_card;
    }

    @Override
    protected void applyParams(@NonNull P params) {
        super.applyParams(params);

        // The layout params are modified in place and reassigned at the end, so gravity and width
        // changes are applied together.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams)cardContainer.getLayoutParams());

        layoutParams.gravity = params.cardGravity;

        // The Params margin values are applied as padding inside the container, reduced by the
        // shadow padding.
        cardContainer.setPadding(
                sanitizePadding(params.cardLeftMarginPixels),
                sanitizePadding(params.cardTopMarginPixels),
                sanitizePadding(params.cardRightMarginPixels),
                sanitizePadding(params.cardBottomMarginPixels)
        );

        // The return value is ignored here because setLayoutParams is called afterwards anyway for
        // the gravity change.
        updateCardContainerWidth(layoutParams, params);

        cardContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void initView(View baseView) {
        super.initView(baseView);
        cardContainer = baseView.findViewById(R.id.ui_block_horizontal_card_container);
        cardClickView = baseView.findViewById(R.id.ui_block_horizontal_card_click_view);

        // Recomputes the card width each time this listener reports a new size for baseView, since
        // the available width depends on the parent's measurement.
        new ViewSizeChangeListener(baseView) {
            @Override
            protected void viewSizeChanged(int viewWidth, int viewHeight) {
                updateCardContainerWidth();
            }
        };

        // Recomputes on attach, when the view has its ancestor chain and the parent lookup can
        // find a view to measure against; detaching does nothing.
        baseView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                updateCardContainerWidth();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }



    public static abstract class Params<B extends AbstractUIBHorizontalCard> extends AbstractUIBImageRowItem.Params<B> {
        /**
         * Null means no fixed width, so the card fills the available width up to the 500 dip cap.
         */
        @Nullable Integer cardFixedWidthPixels;
        private static final int DEFAULT_LEFT_MARGIN_DIP = 16;
        private static final int DEFAULT_RIGHT_MARGIN_DIP = 16;
        private static final int DEFAULT_TOP_MARGIN_DIP = 8;
        private static final int DEFAULT_BOTTOM_MARGIN_DIP = 8;

        int cardGravity = Gravity.CENTER;
        int cardLeftMarginPixels;
        int cardRightMarginPixels;
        int cardBottomMarginPixels;
        int cardTopMarginPixels;

        /**
         * Default margins of 16 dip left and right and 8 dip top and bottom are converted to
         * pixels here with this context.
         */
        public Params(@NonNull Context context) {
            super(context);

            setCardLeftMarginDip(DEFAULT_LEFT_MARGIN_DIP);
            setCardRightMarginDip(DEFAULT_RIGHT_MARGIN_DIP);
            setCardTopMarginDip(DEFAULT_TOP_MARGIN_DIP);
            setCardBottomMarginDip(DEFAULT_BOTTOM_MARGIN_DIP);
        }

        public Params<B> setCardFixedWidthPixels(@Nullable Integer cardFixedWidthPixels) {
            this.cardFixedWidthPixels = cardFixedWidthPixels;
            return this;
        }

        public Params<B> setCardGravity(int cardGravity) {
            this.cardGravity = cardGravity;
            return this;
        }

        /**
         * The dip value is converted with ViewUtils.dpToPx and rounded once when set, so only the
         * pixel result is stored.
         */
        public Params<B> setCardLeftMarginDip(@Nullable int cardLeftMarginDip) {
            cardLeftMarginPixels = Math.round(ViewUtils.dpToPx(context, cardLeftMarginDip));
            return this;
        }

        public Params<B> setCardRightMarginDip(@Nullable int cardRightMarginDip) {
            cardRightMarginPixels = Math.round(ViewUtils.dpToPx(context, cardRightMarginDip));
            return this;
        }

        public Params<B> setCardTopMarginDip(@Nullable int cardTopMarginDip) {
            cardTopMarginPixels = Math.round(ViewUtils.dpToPx(context, cardTopMarginDip));
            return this;
        }

        public Params<B> setCardBottomMarginDip(@Nullable int cardBottomMarginDip) {
            cardBottomMarginPixels = Math.round(ViewUtils.dpToPx(context, cardBottomMarginDip));
            return this;
        }
    }
}
