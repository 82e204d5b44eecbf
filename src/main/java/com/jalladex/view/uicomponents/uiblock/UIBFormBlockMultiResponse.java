/*
 * Read-only row that shows one answer text in a chosen color, built from Params through the
 * AbstractUIB applyParams cycle.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBFormBlockMultiResponse extends AbstractUIB<UIBFormBlockMultiResponse.Params> {

    public static class Params extends AbstractUIBParams<UIBFormBlockMultiResponse> {
        /**
         * When null, the answer TextView ends up empty once applyParams runs.
         */
        @Nullable
        private String formBlockResponseAnswerText;
        @ColorInt
        private int answerTextColor;

        /**
         * Defaults are a white background and the dark_gray3 answer color, so callers only
         * override what differs.
         */
        public Params(@NonNull Context c) {
            super(c);
            setBackgroundColor(Color.WHITE);
            answerTextColor = ViewUtils.getColor(c, R.color.dark_gray3);
        }

        public Params setAnswerTextColor(int answerTextColor) {
            this.answerTextColor = answerTextColor;
            return this;
        }

        /**
         * The resource is resolved to a string at once, so both setters fill the same field and
         * the last call wins.
         */
        public Params setFormBlockResponseAnswerText(@StringRes int formBlockResponseAnswerTextId) {
            this.formBlockResponseAnswerText = context.getString(formBlockResponseAnswerTextId);
            return this;
        }

        public Params setFormBlockResponseAnswerText(@Nullable String formBlockResponseAnswerText) {
            this.formBlockResponseAnswerText = formBlockResponseAnswerText;
            return this;
        }
    }

    private TextView answerTextView;

    public UIBFormBlockMultiResponse(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_form_block_response;
    }

    @Override
    protected void initView(View layout) {
        answerTextView = layout.findViewById(R.id.ui_block_form_block_response_answer);
    }

    @Override
    protected void applyParams(@NonNull Params params) {
        // Runs the base class first so shared parameters such as the background are applied before
        // the answer text and color.
        super.applyParams(params);

        answerTextView.setText(params.formBlockResponseAnswerText);
        answerTextView.setTextColor(params.answerTextColor);
    }
}
