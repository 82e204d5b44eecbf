/*
 * A text block that only supplies its layout and the id of its content TextView. The text binding
 * is inherited from AbstractUIBText, and Params adds nothing to the inherited text parameters.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

/**
 * Text UI block for "my activity"
 *
 */
public class UIBMyActivity extends AbstractUIBText<UIBMyActivity.Params> {

    UIBMyActivity(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_my_activity;
    }

    @Override
    protected int getContentTextViewId() {
        return R.id.component_ui_block_my_activity_textview;
    }

    public static final class Params extends AbstractUIBText.Params<UIBMyActivity>{

        public Params(@NonNull Context context){
            super(context);
        }

    }


}
