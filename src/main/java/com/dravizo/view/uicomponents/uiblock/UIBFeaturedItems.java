/*
 * Fills a LinearLayout container with one UIBFeaturedItem per entry in Params. Every tile gets the
 * same pixel width and height, computed once in the constructor. setParams first empties the
 * container, then builds each child block through this block's own UIBlockRecycler and adds its
 * inflated view.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UIBFeaturedItems extends AbstractUIB<UIBFeaturedItems.Params> {

    public static class Params extends AbstractUIBParams<UIBFeaturedItems> {

        public Params(@NonNull Context c) {
            super(c);
        }

        @NonNull
        final List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();

        public Params setFeaturedItems(@Nullable List<UIBFeaturedItem.Params> featuredItems) {
            this.featuredItems.clear();
            // A null list leaves the params empty, and setParams then shows no tiles.
            if (featuredItems != null) this.featuredItems.addAll(featuredItems);
            return this;
        }
    }

    private LinearLayout mainContainer;

    @NonNull
    private final UIBlockRecycler uiBlockRecycler;

    private final float tileWidth;
    private final float tileHeight;

    UIBFeaturedItems(@NonNull MainActivity activity) {
        super(activity);

        this.uiBlockRecycler = new UIBlockRecycler();

        this.tileWidth = AndroidUtils.dipToPixels(activity, UIBFeaturedItem.TARGET_TILE_WIDTH_DIP);
        // Both sizes are converted from dip with the activity's density once per block and reused
        // for every tile.
        this.tileHeight = AndroidUtils.dipToPixels(activity, 128.88889f);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_featured_items;
    }

    @Override
    protected void initView(View v) {
        this.mainContainer = (LinearLayout)v.findViewById(R.id.component_ui_block_featured_tiles_container);
    }

    @UiThread
    @Override
    public void setParams(@NonNull Params params) {
        // Clearing first means a repeated call replaces the tiles instead of appending to them.
        this.mainContainer.removeAllViews();
        for (UIBFeaturedItem.Params itemParams : params.featuredItems) {
            // The cast holds because the constructor accepts only a MainActivity.
            UIBFeaturedItem item = this.uiBlockRecycler.createUIBlock((MainActivity)this.context, itemParams);
            // The float sizes are truncated to whole pixels. At density 2.0 a tile is 320 px wide
            // and 257 px tall, since 128.88889 × 2 = 257.78 becomes 257.
            this.mainContainer.addView(item.getInflatedView(), new LinearLayout.LayoutParams((int)this.tileWidth, (int)this.tileHeight));
        }
    }
}
