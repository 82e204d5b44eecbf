/*
 * Shows one course entry: an icon in a ViewWithFlatScaledBackground with a fill colour, and a
 * title. setParams needs initView to have bound both views. It applies the colour, then either
 * clears the icon or loads the drawable resource. Finally it fills the title through the base
 * class's setTextViewText, which receives both the string resource and the plain text.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

public class UIBHomeCourseItem extends AbstractUIB<UIBHomeCourseItem.Params> {

    public static final class Params extends AbstractUIBParams<UIBHomeCourseItem> {

        /**
         * Null is allowed here and is drawn as Color.TRANSPARENT in setParams.
         */
        @ColorInt Integer iconColor;
        /**
         * Null clears the icon image in setParams.
         */
        @DrawableRes @Nullable Integer iconResId;
        @Nullable String titleText;
        /**
         * Both title fields are handed to setTextViewText, which chooses between them.
         */
        @Nullable @StringRes Integer titleTextResId;

        public Params(@NonNull Context c) {
            super(c);
        }

        public Params setIconColor(Integer iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Params setIconResId(@Nullable Integer iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        @Override
        public Params setOnClickListener(@Nullable OLLAOnClickListener onClickListener) {
            // Overridden only to narrow the return type to Params for chained calls.
            return (Params)super.setOnClickListener(onClickListener);
        }

        public Params setTitleText(@Nullable String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Params setTitleTextResId(@Nullable Integer titleTextResId) {
            this.titleTextResId = titleTextResId;
            return this;
        }
    }

    private ViewWithFlatScaledBackground iconImageView;
    private TextView titleText;

    UIBHomeCourseItem(@NonNull Context c) {
        super(c);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_home_course_item;
    }

    @Override
    protected void initView(View v) {
        this.iconImageView = (ViewWithFlatScaledBackground)v.findViewById(R.id.component_ui_block_list_course_item_icon_imageview);
        this.titleText = (TextView)v.findViewById(R.id.component_ui_block_list_course_item_title_text);
    }

    @Override
    public void setParams(@NonNull Params params) {
        super.setParams(params);
        // The conditional expression has int type, so iconColor is unboxed only when it is
        // non-null. Null becomes Color.TRANSPARENT (0).
        this.iconImageView.setAllPaintColors((params.iconColor == null ? Color.TRANSPARENT : params.iconColor));
        if (params.iconResId == null) {
            // Setting a null bitmap removes any icon shown for earlier params, so a reused block
            // does not keep a stale icon.
            this.iconImageView.setImageBitmap(null);
        }
        else {
            // The drawable resource id is passed to the shared image loader, which loads it into
            // the icon view.
            AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.iconImageView, params.iconResId);
        }
        this.setTextViewText(this.titleText, params.titleTextResId, params.titleText);
    }
}
