/*
 * Extends the shared list item with a tinted flat icon. The base class binds the title and
 * description views from the ids returned by the two getter overrides, and this class then binds
 * the icon view. setParams lets the base apply the texts, then either shows, loads and tints the
 * icon or hides it.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

public class UIBListItemWithFlatIcon extends AbstractUIBListItem<UIBListItemWithFlatIcon.Params> {

    public static final class Params extends AbstractUIBListItem.Params<UIBListItemWithFlatIcon> {
        @Nullable
        @DrawableRes
        Integer iconImageResId;

        /**
         * Optional tint. When it is null, setParams falls back to the app branding color for UI
         * controls.
         */
        @ColorInt
        @Nullable
        private Integer iconColor;

        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setIconColor(@ColorInt @Nullable Integer iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Params setIconImageResId(@Nullable Integer iconImageResId) {
            this.iconImageResId = iconImageResId;
            return this;
        }
    }


    private ViewWithFlatScaledBackground iconView;


    UIBListItemWithFlatIcon(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_item_icon;
    }

    @Override
    @IdRes
    int getTitleTextViewLayoutResId() {
        return R.id.component_ui_block_list_item_icon_title_text;
    }

    @Override
    @IdRes
    @Nullable
    Integer getDescriptionTextViewLayoutResId() {
        return R.id.component_ui_block_list_item_icon_description_text;
    }

    @Override
    protected void initView(View inflatedView) {
        // Lets the base class bind the title and description views from the overridden id getters
        // before the icon view is bound.
        super.initView(inflatedView);

        this.iconView = (ViewWithFlatScaledBackground)inflatedView.findViewById(R.id.component_ui_block_list_item_icon_imageview);
    }

    @Override
    public void setParams(@NonNull UIBListItemWithFlatIcon.Params params) {
        super.setParams(params);

        // Without an icon resource the view is hidden and its bitmap cleared, so an icon from an
        // earlier setParams call does not linger.
        if (params.iconImageResId == null) {
            this.iconView.setVisibility(View.GONE);
            this.iconView.setImageBitmap(null);
        }
        else {
            this.iconView.setVisibility(View.VISIBLE);
            AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.iconView, params.iconImageResId);
            // The same color is used for both the normal and the pressed paint, so the icon keeps
            // its color when pressed.
            int iconColor = params.iconColor == null ? AppBranding.getBrandingColorForUIControl(context) : params.iconColor;
            this.iconView.setPaintColor(iconColor);
            this.iconView.setPaintPressedColor(iconColor);
        }
    }
}
