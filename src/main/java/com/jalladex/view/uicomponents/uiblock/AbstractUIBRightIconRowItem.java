/*
 * An icon row item that uses the right-icon layout and supplies its base row and icon view ids to
 * the parent class. Its Params sets the base row's right margin to zero.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class AbstractUIBRightIconRowItem<P extends AbstractUIBRightIconRowItem.Params> extends AbstractUIBIconRowItem<P> {
    AbstractUIBRightIconRowItem(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_right_icon_row_item;
    }

    @Override
    @IdRes
    protected int getBaseRowViewResId() {
        return R.id.component_ui_block_right_icon_row_item__base;
    }

    @Override
    @IdRes
    protected int getThumbIconViewResId() {
        return R.id.component_ui_block_right_icon_row_item_icon;
    }


    public static abstract class Params<B extends AbstractUIBRightIconRowItem> extends AbstractUIBIconRowItem.Params<B> {
        public Params(@NonNull Context context) {
            super(context);

            // The right margin is zeroed after the parent constructor runs, so it overrides
            // whatever right margin that constructor set; later setters can still change it.
            baseRowItemParams.setMarginRightDip(0);
        }
    }
}
