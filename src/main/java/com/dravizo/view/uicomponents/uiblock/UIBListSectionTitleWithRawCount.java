/*
 * Binds a section header that shows a count as plain text in parentheses after the title.
 * setParams fills the title through the inherited setTextViewText from a resource id or a literal
 * string. It then builds the count string and passes it with no resource id.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;

/**
 * Used to set list section titles
 *
 * Shows a raw number in parentheses next to the title text
 */
public class UIBListSectionTitleWithRawCount extends AbstractUIB<UIBListSectionTitleWithRawCount.Params> {

    private TextView titleTextView;
    private TextView countTextView;

    UIBListSectionTitleWithRawCount(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.component_ui_block_list_section_title_with_raw_count;
    }

    @Override
    protected void initView(View inflatedView) {
        this.titleTextView = inflatedView.findViewById(R.id.component_ui_block_list_section_title_with_raw_count_title_text);
        this.countTextView = inflatedView.findViewById(R.id.component_ui_block_list_section_title_with_raw_count_count_text);

    }

    @Override
    public void setParams(@NonNull Params params) {
        setTextViewText(this.titleTextView, params.titleTextResId, params.titleText);
        // The int is joined into the string as is: a count of 7 shows "(7)", the default shows
        // "(0)", and -2 shows "(-2)".
        setTextViewText(this.countTextView, null, "(" +params.count+")");
    }

    /**
     * The setters return this for chaining. Unlike the badge variant, there is no all-caps option
     * here.
     */
    public static final class Params extends AbstractUIBParams<UIBListSectionTitleWithRawCount>{

        @Nullable
        @StringRes
        Integer titleTextResId;

        @Nullable
        String titleText;

        int count = 0;

        public Params(@NonNull Context context){
            super(context);
        }

        public Params setTitleTextResId(@Nullable Integer titleTextResId){
            this.titleTextResId = titleTextResId;
            return this;
        }

        public Params setTitleText(@Nullable String titleText){
            this.titleText = titleText;
            return this;
        }

        public Params setCount(int count){
            this.count = count;
            return this;
        }

    }
}
