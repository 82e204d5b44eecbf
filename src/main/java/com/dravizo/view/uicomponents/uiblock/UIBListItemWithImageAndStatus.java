/*
 * Binds a list row with a title, an optional description, a status circle and an icon button,
 * using values from a Params object. The two id getters give the superclass the title and
 * description views, and initView stores the icon button and status circle. setParams therefore
 * needs initView to have run first. It shows or hides and colors the status circle, tints the icon
 * with the app branding color, and sets or clears the icon's background image. The click action
 * goes on the icon button only, not on the whole row.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;

/**
 *
 * UIB used in lists
 *
 * includes a status circle/indicator
 * and an optional image (with optional interaction)
 *
 */
public class UIBListItemWithImageAndStatus extends AbstractUIBListItem<UIBListItemWithImageAndStatus.Params> {

    private OLLIconButton imageView;
    private View statusView;

    UIBListItemWithImageAndStatus(@NonNull Context context){
        super(context);
    }

    /**
     * The return type allows null for layouts with no description view, but this layout always
     * returns a real id.
     */
    @IdRes
    @Nullable
    @Override
    Integer getDescriptionTextViewLayoutResId(){
        return R.id.ui_block_list_item_image_status_description_text;
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.component_ui_block_list_item_image_status;
    }

    @IdRes
    @Override
    int getTitleTextViewLayoutResId(){
        return R.id.ui_block_list_item_image_status_title_text;
    }

    /**
     * Runs the superclass setup first, then stores the two views specific to this layout; both
     * fields stay null until this has run.
     */
    @Override
    protected void initView(View inflatedView){
        super.initView(inflatedView);
        imageView = inflatedView.findViewById(R.id.ui_block_list_item_image_status_imageview);
        statusView = inflatedView.findViewById(R.id.ui_block_list_item_image_status_circle);
    }

    @Override
    public void setParams(@NonNull Params params){
        super.setParams(params);

        // With no color the circle becomes INVISIBLE rather than GONE, so the row keeps its layout
        // space whether or not a status is shown.
        if (params.statusColorResId == null) {
            this.statusView.setVisibility(View.INVISIBLE);
        } else {
            this.statusView.setVisibility(View.VISIBLE);
            ContextCompat.getColor(this.statusView.getContext(), params.statusColorResId);
            // The color resource is resolved through the status view's context and wrapped in a
            // CircleDrawable, which replaces any earlier background.
            AndroidUtils.setBackgroundDrawable(this.statusView, new CircleDrawable(ContextCompat.getColor(statusView.getContext(), params.statusColorResId)));
        }

        // The normal and pressed paint colors are both the branding color, so the icon tint does
        // not change while pressed.
        int brandingColor = AppBranding.getBrandingColorForUIControl(this.context);
        this.imageView.getIconImageView().setPaintColor(brandingColor);
        this.imageView.getIconImageView().setPaintPressedColor(brandingColor);

        // With no image id the background is cleared, so a reused block does not show an earlier
        // item's image.
        if(params.imageDrawableResId != null){
            this.imageView.setBackgroundResource(params.imageDrawableResId);
        } else {
            this.imageView.setBackgroundResource(0);
        }

        // The icon button is always made visible, even when its background was just cleared for
        // lack of an image.
        this.imageView.setVisibility(View.VISIBLE);
        // The square light background from OLLRFBGDrawable is applied only when a click action
        // exists.
        if(params.onClickAction != null){
            OLLRFBGDrawable.createSquareLightBg(this.imageView, true, null, null);
        }
        // This is set on every bind, so a null action removes a listener left from an earlier
        // bind.
        this.imageView.setOnClickListener(params.onClickAction);

    }

    /**
     * The setters return this for chaining. All three fields default to null, which means no click
     * action, no image and a hidden status circle.
     */
    public static final class Params extends AbstractUIBListItem.Params<UIBListItemWithImageAndStatus>{

        @Nullable
        private OLLAOnClickListener onClickAction;

        @DrawableRes
        @Nullable
        private Integer imageDrawableResId;

        @ColorRes
        @Nullable
        private Integer statusColorResId;

        public Params(@NonNull Context context){
            super(context);
        }

        /**
         * This keeps the action in this class for the icon button and does not pass it to the
         * superclass. The override narrows the return type so chaining keeps this Params type.
         */
        @Override
        public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
            this.onClickAction = onClickAction;
            return this;
        }

        public Params setImageDrawableResId(@Nullable Integer imageDrawableResId) {
            this.imageDrawableResId = imageDrawableResId;
            return this;
        }

        public Params setStatusColorResId(@ColorRes @Nullable Integer statusColorResId) {
            this.statusColorResId = statusColorResId;
            return this;
        }

        /**
         * This only narrows the return type so that chained calls stay on this Params type.
         */
        @Override
        public Params setDescriptionText(@Nullable String descriptionText) {
            super.setDescriptionText(descriptionText);
            return this;
        }

        @Override
        public Params setTitleText(@Nullable String titleText) {
            super.setTitleText(titleText);
            return this;
        }
    }

}
