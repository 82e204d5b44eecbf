/*
 * A right-icon row whose Params constructor sets the icon from the subclass's getIconImageResId
 * and tints it with the default list icon tint color.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class AbstractUIBRightNeutralColorIconRowItem<P extends AbstractUIBRightNeutralColorIconRowItem.Params> extends AbstractUIBRightIconRowItem<P> {
    AbstractUIBRightNeutralColorIconRowItem(@NonNull Context context) {
        super(context);
    }

    public static abstract class Params<B extends AbstractUIBRightNeutralColorIconRowItem> extends AbstractUIBRightIconRowItem.Params<B> {
        public Params(@NonNull Context context) {
            super(context);

            // This abstract method is called from the constructor, before any subclass field
            // initializers run, so an implementation must return a constant and must not depend on
            // its own fields.
            setIconImageResId(getIconImageResId());
            setIconColor(ViewUtils.getColor(context, R.color.default_list_icon_tint_color));
        }

        @DrawableRes
        protected abstract int getIconImageResId();
    }
}
