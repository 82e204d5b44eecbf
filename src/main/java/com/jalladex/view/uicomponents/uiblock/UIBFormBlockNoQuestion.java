/*
 * Form block that shows only its layout and collects no input: initSubView and applyFormBlockImpl
 * do nothing, and the answer is always an id-only FormBlockResponse.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.utils.ResultCallback;

public class UIBFormBlockNoQuestion extends AbstractUIBFormBlock<UIBFormBlockNoQuestion.Params> {

    public final static class Params extends AbstractUIBFormBlock.Params<UIBFormBlockNoQuestion> {
        public Params(@NonNull Context c) {
            super(c);
        }
    }

    public UIBFormBlockNoQuestion(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getSubLayoutResId() {
        return R.layout.ui_block_form_block_no_question;
    }

    @Override
    protected void initSubView(View layout) {
        //do nothing
    }

    @Override
    protected void applyFormBlockImpl(@NonNull MainController mainController, @NonNull FormBlock formBlock) {
        //do nothing
    }

    @Override
    void getValidatedUserFormBlockResponseData(@NonNull FormBlock formBlock, @NonNull ResultCallback<FormBlockResponse> _userFormBlockResponseDataCallback) {
        // Unlike the other form blocks it does not look up the MainController, so this block's
        // answer is never null.
        _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock.id));
    }
}
