/*
 * Renders one featured tile: a TileOptionView with a centered title, a hint, a background image
 * loaded from a URL and an optional branding colour. Params collects these values, and setParams
 * pushes all of them onto the tile in one pass. setParams needs initView to have bound the tile
 * view first. Clicks go to the tile view and not the block's root. UIBFeaturedItems reads
 * TARGET_TILE_WIDTH_DIP to size each tile it lays out.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.view.page.campusguide.TileOptionView;

public class UIBFeaturedItem extends AbstractUIB<UIBFeaturedItem.Params> {

    /**
     * Package-private width in dip. UIBFeaturedItems converts it to pixels and uses it as each
     * tile's layout width.
     */
    static final int TARGET_TILE_WIDTH_DIP = 160;
    public static final float TILE_IMAGE_RATIO = 1.80f;

    public static class Params extends AbstractUIBParams<UIBFeaturedItem> {

        public Params(@NonNull Context c) {
            super(c);
        }

        @Nullable private String titleText;
        @Nullable private String hintText;
        @Nullable private String imageURL;
        /**
         * Defaults to false, which gives a background colour of 0 and a dark gray title in
         * setParams.
         */
        private boolean useBrandingColor;

        public Params setTitleText(@Nullable String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Params setHintText(@Nullable String hintText) {
            this.hintText = hintText;
            return this;
        }

        public Params setImageURL(@Nullable String imageURL) {
            this.imageURL = imageURL;
            return this;
        }

        @Override
        public Params setOnClickListener(@Nullable OLLAOnClickListener onClickListener) {
            // Overridden only to narrow the return type to Params, so chained setter calls keep
            // this subclass's type.
            return (Params)super.setOnClickListener(onClickListener);
        }

        public Params setUseBrandingColor(boolean useBrandingColor) {
            this.useBrandingColor = useBrandingColor;
            return this;
        }
    }

    private TileOptionView tileOptionView;

    UIBFeaturedItem(@NonNull Context c) {
        super(c);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_featured_item_d;
    }

    @Override
    protected void initView(View v) {
        this.tileOptionView = (TileOptionView)v.findViewById(R.id.component_ui_block_featured_item_tile_option_view);
        this.tileOptionView.getTitleTextView().setGravity(Gravity.CENTER);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener is attached to the inner tile view, so initView must already have run for
        // tileOptionView to be set.
        this.tileOptionView.setOnClickListener(onClickListener);
    }

    @Override
    public void setParams(@NonNull Params params) {
        super.setParams(params);

        this.tileOptionView.setTileViewTitleText(params.titleText);
        this.tileOptionView.setTileViewHintText(params.hintText);
        this.tileOptionView.setTileViewBackgroundImageBitmapURL(params.imageURL);
        // With branding on, the background comes from AppBranding and the title turns white. With
        // branding off, the colour is 0 (fully transparent ARGB) and the title is dark gray from
        // resources. The two colours switch together so the title stays readable against the
        // background.
        this.tileOptionView.setTileViewBackgroundColor(params.useBrandingColor ? AppBranding.getBrandingColorForUIControl(this.context) : 0);
        this.tileOptionView.getTitleTextView().setTextColor((params.useBrandingColor ? Color.WHITE : AndroidUtils.getColor(this.context, R.color.dark_gray3)));
    }
}
