/*
 * Base for blocks that render one form block. The final initView inflates a shared layout, finds
 * the body rich text and hint views, inflates the subclass's sub-layout into the main container
 * and passes it to initSubView. The final applyParams fills the body and hint from the FormBlock,
 * then calls applyFormBlockImpl with the MainController. Subclasses report whether their input is
 * empty through fireUserInputState, which forwards to the callback in params, and they supply the
 * response through getValidatedUserFormBlockResponseData.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTV2;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.uicomponents.richtext.RERichTextView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public abstract class AbstractUIBFormBlock<P extends AbstractUIBFormBlock.Params> extends AbstractUIB<P> {
    private RERichTextView bodyRichTextView;
    private TextView hintTextView;

    AbstractUIBFormBlock(@NonNull Context context) {
        super(context);
    }

    protected abstract void applyFormBlockImpl(@NonNull MainController mainControl, @NonNull FormBlock formBlock);

    @Override
    protected final void applyParams(@NonNull P params) {
        super.applyParams(params);

        MainController mainControl = MainController.fromContext(context);
        // With no MainController reachable from the context, the method returns before any view is
        // touched, so the views keep whatever they showed before.
        if (mainControl == null) {
            return;
        }
        FormBlock formBlock = params.formBlock;
        // A null form block likewise leaves the body and hint untouched and skips
        // applyFormBlockImpl.
        if (formBlock == null) {
            return;
        }

        RRTV2 v2 = formBlock.body_json.v2;
        // The rich text view is shown only when the v2 body exists and has at least one child.
        // Otherwise its content is cleared with null and the view is hidden, so an empty body
        // leaves no blank gap.
        if (v2 != null && ! v2.children.isEmpty()) {
            bodyRichTextView.setContent(formBlock.body_json);
            bodyRichTextView.setVisibility(View.VISIBLE);
        } else {
            bodyRichTextView.setContent(null);
            bodyRichTextView.setVisibility(View.GONE);
        }

        // The hint is hidden when hint_text is null or empty, and set and shown otherwise.
        if (Utils.isStringNullOrEmpty(formBlock.hint_text)) {
            hintTextView.setVisibility(View.GONE);
        } else {
            hintTextView.setText(formBlock.hint_text);
            hintTextView.setVisibility(View.VISIBLE);
        }

        // Runs last, so subclass code can rely on the body and hint already reflecting this form
        // block.
        applyFormBlockImpl(mainControl, formBlock);
    }

    /**
     * Reads the params applied most recently; before any params are applied, the report is dropped
     * and no callback fires.
     */
    final void fireUserInputState(boolean contentIsEmpty) {
        Params params = this.params;
        if (params == null) {return;}
        ResultCallback2.result(params.formBlockEmptyChangedCallback, contentIsEmpty);
    }

    abstract void getValidatedUserFormBlockResponseData(@NonNull FormBlock formBlock, @NonNull ResultCallback<FormBlockResponse> callback);

    @Override
    protected final int getLayoutResId() {
        return R.layout.ui_block_form_block_abstract;
    }

    @LayoutRes
    protected abstract int getSubLayoutResId();

    @Override
    protected final void initView(View baseView) {
        LinearLayout mainContainer = baseView.findViewById(R.id.uib_form_block_abstract_main_container);
        bodyRichTextView = baseView.findViewById(R.id.uib_form_block_abstract_body_rich_text_view);
        hintTextView = baseView.findViewById(R.id.uib_form_block_abstract_hint_textview);

        // The sub-layout is inflated with a null root, so its XML root's layout params are not
        // applied. That is why addView supplies MATCH_PARENT width and WRAP_CONTENT height
        // explicitly.
        View subView = ViewUtils.getLayoutInflater(context).inflate(getSubLayoutResId(), null);
        mainContainer.addView(subView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // Called after the sub-view is in the container, so the subclass receives a view that
        // already has a parent.
        initSubView(subView);
    }

    protected abstract void initSubView(View subView);


    public static abstract class Params<B extends AbstractUIBFormBlock> extends AbstractUIBParams<B> {

        /**
         * Package-private and assigned only through the fluent setters below; both may stay null.
         */
        @Nullable FormBlock formBlock;
        @Nullable ResultCallback2<Boolean> formBlockEmptyChangedCallback;

        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setFormBlock(@Nullable FormBlock formBlock) {
            this.formBlock = formBlock;
            return this;
        }

        public Params setFormBlockEmptyChangedCallback(@Nullable ResultCallback2<Boolean> formBlockEmptyChangedCallback) {
            this.formBlockEmptyChangedCallback = formBlockEmptyChangedCallback;
            return this;
        }
    }
}
