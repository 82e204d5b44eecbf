/*
 * Renders a home-screen item block made of an optional colored circle and a title, a description
 * and a hint text, all configured through a chainable Params builder. The block inflates its
 * layout, initView binds the four child views, and setParams then applies a Params instance to
 * them. Each text can come from a string resource id or a literal string, and both are handed to
 * the shared base helper, which decides what is shown.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

public class UIBHomeItem extends AbstractUIB<UIBHomeItem.Params> {

    /**
     * Holds the values applied by UIBHomeItem.setParams. The fields are package-private and are
     * read there directly, and every setter returns this so calls can be chained.
     */
    public static final class Params extends AbstractUIBParams<UIBHomeItem> {
        @ColorInt
        Integer circleColor;

        @Nullable
        @StringRes
        Integer titleTextResId;
        @Nullable
        String titleText;

        @Nullable
        @StringRes
        Integer descriptionTextResId;
        @Nullable
        String descriptionText;

        @Nullable
        @StringRes
        Integer hintTextResId;
        @Nullable
        String hintText;
        /**
         * Defaults to gray and is applied on every setParams call, so a Params that never sets it
         * still resets the hint color to gray.
         */
        @ColorRes
        int hintTextColorRes = R.color.gray;


        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setCircleColor(Integer circleColor) {
            this.circleColor = circleColor;
            return this;
        }

        public Params setDescriptionText(@Nullable String descriptionText) {
            this.descriptionText = descriptionText;
            return this;
        }

        public Params setDescriptionTextResId(@Nullable Integer descriptionTextResId) {
            this.descriptionTextResId = descriptionTextResId;
            return this;
        }

        public Params setHintText(@Nullable String hintText) {
            this.hintText = hintText;
            return this;
        }

        public Params setHintTextColorRes(@ColorRes int hintTextColorRes) {
            this.hintTextColorRes = hintTextColorRes;
            return this;
        }

        public Params setHintTextResId(@Nullable Integer hintTextResId) {
            this.hintTextResId = hintTextResId;
            return this;
        }

        /**
         * Casts the base setter's result to Params so a chain such as
         * setOnClickListener(...).setTitleText(...) keeps the builder type.
         */
        @Override
        public Params setOnClickListener(@Nullable OLLAOnClickListener onClickListener) {
            return (Params)super.setOnClickListener(onClickListener);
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


    private TextView titleText;
    private TextView descriptionText;
    private TextView hintText;
    private View circleView;


    UIBHomeItem(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_home_item;
    }

    @Override
    protected void initView(View inflatedView) {
        // Views are looked up once here and cached in fields; setParams dereferences them, so it
        // must only run after initView.
        this.circleView = inflatedView.findViewById(R.id.component_ui_block_home_item_circle_view);
        this.titleText = (TextView)inflatedView.findViewById(R.id.component_ui_block_home_item_title_text);
        this.descriptionText = (TextView)inflatedView.findViewById(R.id.component_ui_block_home_item_description_text);
        this.hintText = (TextView)inflatedView.findViewById(R.id.component_ui_block_home_item_hint_text);
    }

    @Override
    public void setParams(@NonNull Params params) {
        super.setParams(params);

        // A null color hides the circle entirely. Any other value, including 0, shows it with a
        // freshly created CircleDrawable as its background.
        if (params.circleColor == null) {
            this.circleView.setVisibility(View.GONE);
        }
        else {
            this.circleView.setVisibility(View.VISIBLE);
            AndroidUtils.setBackgroundDrawable(this.circleView, new CircleDrawable(params.circleColor));
        }

        // Each text view receives both of its sources, and choosing between them is left to the
        // base helper.
        this.setTextViewTextWithVisibily(this.titleText, params.titleTextResId, params.titleText);
        this.setTextViewTextWithVisibily(this.descriptionText, params.descriptionTextResId, params.descriptionText);
        this.setTextViewTextWithVisibily(this.hintText, params.hintTextResId, params.hintText);
        // The hint color is resolved through the Params' context rather than the block's own,
        // using the resource id stored in Params.
        this.hintText.setTextColor(AndroidUtils.getColor(params.context, params.hintTextColorRes));
    }
}
