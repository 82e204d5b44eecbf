/*
 * Shows a list row with a title and a description, each set from a string resource id or a literal
 * string through overloaded Params setters. initView caches the two text views. setParams runs the
 * base setParams, then passes both sources of each text to the base setTextViewText helper.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;

public class UIBListItem extends AbstractUIB<UIBListItem.Params> {

    public static final class Params extends AbstractUIBParams<UIBListItem> {
        /**
         * Public and unannotated, so callers may also set these fields directly instead of through
         * the setters.
         */
        public String titleText;
        public Integer titleTextResId;
        public String descriptionText;
        public Integer descriptionTextResId;

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * The setters are overloaded on Integer and String, so a call with a bare null literal is
         * ambiguous and does not compile. A null must be cast to the intended type.
         */
        public Params setDescriptionText(@StringRes @Nullable Integer descriptionTextResId) {
            this.descriptionTextResId = descriptionTextResId;
            return this;
        }

        public Params setDescriptionText(@Nullable String descriptionText) {
            this.descriptionText = descriptionText;
            return this;
        }

        public Params setTitleText(@StringRes @Nullable Integer titleTextResId) {
            this.titleTextResId = titleTextResId;
            return this;
        }

        public Params setTitleText(@Nullable String titleText) {
            this.titleText = titleText;
            return this;
        }
    }


    private TextView titleTextView;
    private TextView descriptionTextView;

    /**
     * Public, unlike the constructors of the sibling blocks, so it can be created from outside
     * this package.
     */
    public UIBListItem(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_list_element;
    }

    @Override
    protected void initView(View inflatedView) {
        this.titleTextView = (TextView)inflatedView.findViewById(R.id.uiblock_list_element_title_textview);
        this.descriptionTextView = (TextView)inflatedView.findViewById(R.id.uiblock_list_element_description_textview);
    }

    @Override
    public void setParams(@NonNull Params params) {
        super.setParams(params);

        this.setTextViewText(this.titleTextView, params.titleTextResId, params.titleText);
        this.setTextViewText(this.descriptionTextView, params.descriptionTextResId, params.descriptionText);
    }
}
