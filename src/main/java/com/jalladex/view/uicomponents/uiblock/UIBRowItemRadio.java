/*
 * Builds a row item with a radio button. Params creates one UIBBaseRowItem.Params and one
 * UIBRadioButton.Params in its constructor and forwards setTitle and setSelected to them.
 * applyParams hands each nested params object to the child view found in initView. The block
 * background defaults to white while the inner row item is transparent, so the white shows through
 * the row.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRowItemRadio extends AbstractUIB<UIBRowItemRadio.Params> {

    public static final class Params extends AbstractUIBParams<UIBRowItemRadio> {
        /**
         * Final and created once per Params, so repeated setter calls change the same nested
         * objects that applyParams later passes on.
         */
        @NonNull final UIBBaseRowItem.Params baseRowItemParams;
        @NonNull final UIBRadioButton.Params radioButtonParams;

        public Params(@NonNull Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);
            baseRowItemParams = new UIBBaseRowItem.Params(context);
            baseRowItemParams.setBackgroundColor(Color.TRANSPARENT);
            radioButtonParams = new UIBRadioButton.Params(context);
        }

        public Params setSelected(boolean selected) {
            radioButtonParams.setSelected(selected);
            return this;
        }

        public Params setTitle(@Nullable String title) {
            baseRowItemParams.setTitle(title);
            return this;
        }
    }

    private UIBVBaseRowItem mBaseRowItem;
    private UIBVRadioButton mRadioButton;

    UIBRowItemRadio(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);

        // Each child receives the nested params as they stand when this runs, including every
        // setTitle and setSelected call made before it.
        mBaseRowItem.setParams(params.baseRowItemParams);
        mRadioButton.setParams(params.radioButtonParams);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_row_item_radio;
    }

    @Override
    protected void initView(View rootView) {
        mBaseRowItem = rootView.findViewById(R.id.component_ui_block_row_item_radio_base);
        mRadioButton = rootView.findViewById(R.id.component_ui_block_row_item_radio_button);
    }

}
