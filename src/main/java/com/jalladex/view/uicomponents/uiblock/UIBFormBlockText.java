/*
 * Free-text or numeric form input backed by one EditText. applyFormBlockImpl reads the block's
 * required flag and type, sets the keyboard type and a length limit, and records isNumeric and
 * isNumericInteger. getValidatedUserFormBlockResponseData later uses those flags to parse the
 * trimmed text, showing an error dialog and answering null when parsing fails. A text watcher
 * reports empty or non-empty input as the user types.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.action.MainController;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;

public class UIBFormBlockText extends AbstractUIBFormBlock<UIBFormBlockText.Params> {

    public final static class Params extends AbstractUIBFormBlock.Params<UIBFormBlockText> {
        public Params(@NonNull Context c) {
            super(c);
        }
    }

    /**
     * Length caps applied through an InputFilter: 255 characters for text blocks, 16 for either
     * numeric type.
     */
    private static final int TEXT_FORM_BLOCK_CHAR_COUNT_LIMIT = 255;
    private static final int NUMBER_FORM_BLOCK_CHAR_COUNT_LIMIT = 16;

    /**
     * Set from the form block in applyFormBlockImpl; until then the block behaves as optional
     * plain text.
     */
    private boolean isRequired = false;
    private boolean isNumeric = false;
    private boolean isNumericInteger = false;
    private EditText editText;

    public UIBFormBlockText(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getSubLayoutResId() {
        return R.layout.ui_block_form_block_text;
    }

    @Override
    protected void applyFormBlockImpl(@NonNull MainController mainController, @NonNull FormBlock formBlock) {
        isRequired = formBlock.is_required;

        editText.setHint(formBlock.getFirstFormBlockContentHintText());

        // block_type 4 allows signed decimals and 6 signed integers; both set isNumeric, and only
        // 6 also demands an integer when validating.
        if (formBlock.block_type == 4) {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            isNumeric = true;
            isNumericInteger = false;
        }
        else if (formBlock.block_type == 6) {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            isNumeric = true;
            isNumericInteger = true;
        }
        else {
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
            isNumeric = false;
            isNumericInteger = false;
        }

        // setFilters replaces the whole filter array, so reapplying a form block swaps the limit
        // rather than stacking filters.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(isNumeric ? NUMBER_FORM_BLOCK_CHAR_COUNT_LIMIT : TEXT_FORM_BLOCK_CHAR_COUNT_LIMIT) });
    }

    @Override
    protected void initSubView(View layout) {
        editText = (EditText) layout.findViewById(R.id.ui_block_form_block_text_edittext);

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before the check, so input of only spaces counts as empty.
                fireUserInputState(Utils.isStringNullOrEmpty(editText.getText().toString().trim()));
            }
        });
    }

    private static boolean isValidNumber(@NonNull String value) {
        try {
            //noinspection ResultOfMethodCallIgnored
            Double.parseDouble(value);
            return true;
        } catch(Throwable e) {
            //ignore
        }
        return false;
    }

    private static boolean isValidIntegerNumber(@NonNull String value) {
        try {
            //noinspection ResultOfMethodCallIgnored
            Long.parseLong(value);
            return true;
        } catch(Throwable e) {
            //ignore
        }
        return false;
    }

    @Override
    void getValidatedUserFormBlockResponseData(@NonNull final FormBlock formBlock, @NonNull ResultCallback<FormBlockResponse> _userFormBlockResponseDataCallback) {
        final MainController mainController = MainController.fromContext(context);
        if (mainController == null) {
            _userFormBlockResponseDataCallback.result(null);
            return;
        }

        String currentInput = editText.getText().toString().trim();

        // By Java precedence this reads as (optional and empty) or non-numeric: every text block
        // passes unchecked, and a numeric block skips checks only when optional and empty. A
        // required numeric block with empty input falls through and fails the number check, since
        // parseDouble rejects an empty string.
        if (!isRequired && Utils.isStringNullOrEmpty(currentInput) || !isNumeric) {
            //no need to validate anything
            _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock, currentInput));
            return;
        }

        if (!isValidNumber(currentInput)) {
            ViewUtils.showDialog(new ViewUtils.DialogBuilder(mainController.getActivity())
                    .setTitle(R.string.form_number_validation_error_title).setMessage(R.string.form_number_validation_error_message));

            //invalid
            _userFormBlockResponseDataCallback.result(null);
            return;
        }

        //valid...

        if (isNumericInteger) {
            // Example: "1.5" passes the decimal check above but Long.parseLong rejects it, so a
            // block of type 6 shows the integer error and answers null.
            if (!isValidIntegerNumber(currentInput)) {
                ViewUtils.showDialog(new ViewUtils.DialogBuilder(mainController.getActivity())
                        .setTitle(R.string.form_number_validation_error_title)
                        .setMessage(R.string.form_number_integer_validation_error_message));

                //invalid
                _userFormBlockResponseDataCallback.result(null);
                return;
            }
        }

        //valid...
        _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock, currentInput));
    }
}
