/*
 * A section title with a count shown next to it in parentheses. Params holds the title as a
 * literal string or a resource id, plus an integer count. applyParams passes both to the inherited
 * setTextViewText helper for the two text views found in initView.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBListSectionTitleWithRawCount extends AbstractUIB<UIBListSectionTitleWithRawCount.Params> {

    private TextView titleTextView;
    private TextView countTextView;

// ================================================================================
// Constructor
// ================================================================================

    UIBListSectionTitleWithRawCount(@NonNull Context context) {
        super(context);
    }

// ================================================================================
// Lifecycle - UI
// ================================================================================

    @Override
    protected void applyParams(@NonNull Params params) {
        // The title's resource id and literal text are both handed to the helper.
        setTextViewText(titleTextView, params.titleTextResId, params.titleText);
        // The count is always shown as raw digits in parentheses. For example, 3 becomes "(3)",
        // the default 0 becomes "(0)" and -1 becomes "(-1)".
        setTextViewText(countTextView, null, "("+params.count+")");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_section_title_with_raw_count;
    }

    @Override
    protected void initView(View view) {
        titleTextView = view.findViewById(R.id.component_ui_block_list_section_title_with_raw_count_title_text);
        countTextView = view.findViewById(R.id.component_ui_block_list_section_title_with_raw_count_count_text);
    }

// ================================================================================
// Params
// ================================================================================

    public static final class Params extends AbstractUIBParams<UIBListSectionTitleWithRawCount> {
        int count = 0;
        @Nullable String titleText;
        @Nullable @StringRes Integer titleTextResId;

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * Any int is accepted; no range check is made before it is formatted.
         */
        public Params setCount(int count) {
            this.count = count;
            return this;
        }

        public Params setTitleText(@Nullable String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Params setTitleTextResId(@Nullable Integer titleTextResId) {
            this.titleTextResId = titleTextResId;
            return this;
        }
    }
}
