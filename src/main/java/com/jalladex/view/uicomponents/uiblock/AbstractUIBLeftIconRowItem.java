/*
 * An icon row item that uses the left-icon layout and supplies its base row and icon view ids to
 * the parent class. Its Params sets the base row's left margin to zero.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class AbstractUIBLeftIconRowItem<P extends AbstractUIBLeftIconRowItem.Params> extends AbstractUIBIconRowItem<P> {
    AbstractUIBLeftIconRowItem(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_left_icon_row_item;
    }

    @Override
    @IdRes
    protected int getBaseRowViewResId() {
        return R.id.component_ui_block_left_icon_row_item_base;
    }

    @Override
    @IdRes
    protected int getThumbIconViewResId() {
        return R.id.component_ui_block_left_icon_row_item_icon;
    }


    public static abstract class Params<B extends AbstractUIBLeftIconRowItem> extends AbstractUIBIconRowItem.Params<B> {
        public Params(@NonNull Context context) {
            super(context);

            // The left margin is zeroed after the parent constructor runs, so it overrides
            // whatever left margin that constructor set; a caller can still change it afterwards.
            baseRowItemParams.setMarginLeftDip(0);
        }
    }
}
