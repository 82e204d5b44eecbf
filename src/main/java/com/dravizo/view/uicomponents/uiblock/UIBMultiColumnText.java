/*
 * Binds a row with left and right text columns. setParams applies padding to the whole inflated
 * view. For each column it then applies size, color, style and gravity only when given, and sets
 * the text. Finally it sets the row's click action. Unset styling is skipped, so a reused block
 * keeps styling from its last bind, while text, padding and the listener are always overwritten.
 * The short setter overloads delegate to the full ones, passing null for the values they omit.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

/**
 *
 * UI Block for multi column text (left and right texts)
 */
public class UIBMultiColumnText extends AbstractUIB<UIBMultiColumnText.Params> {

    private TextView textLeftView;
    private TextView textRightView;

    UIBMultiColumnText(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_multi_column_text;
    }

    @Override
    protected void initView(View inflatedView) {
        this.textLeftView = inflatedView.findViewById(R.id.ui_block_multi_column_text_1);
        this.textRightView = inflatedView.findViewById(R.id.ui_block_multi_column_text_3);
    }

    @Override
    public void setParams(@NonNull Params params){

        // These values are in pixels. The defaults are 16, 0, 16 and 0 raw pixels unless
        // setPaddingDip converted dip values.
        this.getInflatedView().setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
        
        if(params.textLeftSize != null){
            // setTextSize(float) uses scaled pixels, so a size of 14 gives 14sp.
            this.textLeftView.setTextSize(params.textLeftSize.intValue());
        }
        if(params.textRightSize != null){
            this.textRightView.setTextSize(params.textRightSize.intValue());
        }

        if(params.textLeftColor != null){
            this.textLeftView.setTextColor(params.textLeftColor.intValue());
        }
        if(params.textRightColor != null){
            this.textRightView.setTextColor(params.textRightColor.intValue());
        }

        if(params.textLeftStyle != null){
            // Typeface.create derives the requested style from the current family. The style is
            // also passed to setTypeface, so TextView can simulate bold or italic when the family
            // lacks it.
            this.textLeftView.setTypeface(Typeface.create(this.textLeftView.getTypeface(), params.textLeftStyle.intValue()), params.textLeftStyle.intValue());
        }
        if(params.textRightStyle != null){
            this.textRightView.setTypeface(Typeface.create(this.textRightView.getTypeface(), params.textRightStyle.intValue()), params.textRightStyle.intValue());
        }

        if (params.textLeftGravity != null) {
            // The value is used as Gravity flags for the text inside this column.
            this.textLeftView.setGravity(params.textLeftGravity.intValue());
        }
        if (params.textRightGravity != null) {
            this.textRightView.setGravity(params.textRightGravity.intValue());
        }

        // A null text clears the column on every bind.
        this.textLeftView.setText(params.textLeft);
        this.textRightView.setText(params.textRight);

        // A null action removes any earlier listener from the row.
        this.setOnClickListener(params.onClickAction);
    }

    public static final class Params extends AbstractUIBParams<UIBMultiColumnText>{

        public Params(@NonNull Context context){
            super(context);
        }

        @Nullable
        private String textLeft;
        @ColorInt
        @Nullable
        private Integer textLeftColor;
        @Nullable
        private Integer textLeftStyle;
        @Nullable
        private Integer textLeftGravity;
        @Nullable
        private Integer textLeftSize;

        @Nullable
        private String textRight;
        @ColorInt
        @Nullable
        private Integer textRightColor;
        @Nullable
        private Integer textRightStyle;
        @Nullable
        private Integer textRightGravity;
        @Nullable
        private Integer textRightSize;

        /**
         * These defaults are raw pixels, not dips, so their visible size depends on screen density
         * until setPaddingDip replaces them.
         */
        @Px
        private int paddingLeft = 16;
        @Px
        private int paddingTop = 0;
        @Px
        private int paddingRight = 16;
        @Px
        private int paddingBottom = 0;

        /**
         * Replaces all five left-column values at once, so nulls here discard styling set earlier
         * on this builder.
         */
        public Params setTextLeft(@Nullable String textLeft, @ColorInt @Nullable Integer textLeftColor, @Nullable Integer textLeftStyle, @Nullable Integer textLeftGravity, @Nullable Integer textLeftSize){
            this.textLeft = textLeft;
            this.textLeftColor = textLeftColor;
            this.textLeftStyle = textLeftStyle;
            this.textLeftGravity = textLeftGravity;
            this.textLeftSize = textLeftSize;
            return this;
        }

        /**
         * Sets only the text and size; color, style and gravity become null.
         */
        public Params setTextLeftWithSize(@Nullable String textLeft, @Nullable Integer textLeftSize){
            return this.setTextLeft(textLeft, null, null, null, textLeftSize);
        }

        public Params setTextLeft(@Nullable String textLeft){
            return this.setTextLeft(textLeft, null, null, null, null);
        }

        /**
         * Replaces all five right-column values at once, the same as the left-column setter.
         */
        public Params setTextRight(@Nullable String textRight, @ColorInt @Nullable Integer textRightColor, @Nullable Integer textRightStyle, @Nullable Integer textRightGravity, @Nullable Integer textRightSize){
            this.textRight = textRight;
            this.textRightColor = textRightColor;
            this.textRightStyle = textRightStyle;
            this.textRightGravity = textRightGravity;
            this.textRightSize = textRightSize;
            return this;
        }

        public Params setTextRight(@Nullable String textRight){
            return this.setTextRight(textRight, null, null, null, null);
        }

        @Nullable
        private OLLAOnClickListener onClickAction;
        
        public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction){
            this.onClickAction = onClickAction;
            return this;
        }

        /**
         * Applies one dip value to all four sides, for example 8dp all round.
         */
        public Params setPaddingDip(int padding){
            return this.setPaddingDip(padding, padding, padding, padding);
        }

        /**
         * Horizontal padding goes to left and right, and vertical padding to top and bottom.
         */
        public Params setPaddingDip(int horizontalPadding, int verticalPadding){
            return this.setPaddingDip(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }

        /**
         * Each value is converted with the builder's context, and the int cast drops any fraction.
         * At density 1.5, 7dp becomes 10.5 and is stored as 10px.
         */
        public Params setPaddingDip(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom){
            this.paddingLeft = (int) AndroidUtils.dipToPixels(context, paddingLeft);
            this.paddingTop = (int) AndroidUtils.dipToPixels(context, paddingTop);
            this.paddingRight = (int) AndroidUtils.dipToPixels(context, paddingRight);
            this.paddingBottom = (int) AndroidUtils.dipToPixels(context, paddingBottom);
            return this;
        }
    }

}
