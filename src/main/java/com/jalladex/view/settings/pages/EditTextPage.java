/*
 * Presents a single text field for editing one value, set up entirely from the EditTextParams
 * passed to the constructor. initComponents applies the input type, length limit, hint and initial
 * text, and wires an optional remaining-character counter. When the validate button is pressed,
 * the entered text is handed to the caller's validator together with a completion callback, and
 * the validator decides whether to accept it. Invoking that callback closes the page and completes
 * the click. Without a validator the click just completes and the page stays open.
 */
package com.jalladex.view.settings.pages;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public final class EditTextPage extends SubPage {

	/**
	 * Builder for the page's settings; each setter returns this so calls can be chained. Defaults
	 * are empty initial text, single line, no counter, no length limit and no hint.
	 */
	public static final class EditTextParams {
		@NonNull
		final OLLAAppContext analyticsContext;
		
		/**
		 * Receives the final text paired with a callback; the page closes only when the validator
		 * calls that callback.
		 */
		private @Nullable ResultCallback2<Tuple2<String, ResultCallback<Void>>> validator;
		@StringRes private @Nullable Integer hintResId;
		private @NonNull String initialText = "";
		private @Nullable Integer maxLength;
		private boolean multiLine = false;
		private boolean showCharCount;
		/**
		 * Left at 0 when setTitle is never called, and returned as is by getTitleStringResId.
		 */
		@StringRes private int titleResId;
		
		public EditTextParams(@NonNull OLLAAppContext analyticsContext) {
			this.analyticsContext = analyticsContext;
		}
		
		public EditTextParams setValidator(@Nullable ResultCallback2<Tuple2<String, ResultCallback<Void>>> validator) {
			this.validator = validator;
			return this;
		}

		public EditTextParams setHint(@StringRes int hintResId) {
			this.hintResId = hintResId;
			return this;
		}

		public EditTextParams setInitialText(@NonNull String initialText) {
			this.initialText = initialText;
			return this;
		}

		public EditTextParams setMaxLength(@Nullable Integer maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public EditTextParams setMultiLine(boolean multiLine) {
			this.multiLine = multiLine;
			return this;
		}

		public EditTextParams setShowCharCount(boolean showCharCount) {
			this.showCharCount = showCharCount;
			return this;
		}

		public EditTextParams setTitle(@StringRes int titleResId) {
			this.titleResId = titleResId;
			return this;
		}
	}

	private final @NonNull EditTextParams params;

	public EditTextPage(MainViewManager mainView, @NonNull EditTextParams params) {
		super(mainView);
		this.params = params;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return params.analyticsContext;
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_edit_text_field;
	}

	@Override
	protected int getTitleStringResId() {
		return params.titleResId;
	}

	private EditText editText;
	private TextView remainingCountView;

	@Override
	public void initComponents(View containerView) {
		editText = (EditText) containerView.findViewById(R.id.subpage_update_status_edittext);
		// Both modes capitalise sentences; only multi-line mode adds the flag that lets the field
		// accept line breaks.
		editText.setInputType(params.multiLine ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		if (params.maxLength != null) {
			// setFilters replaces the field's filter array, so this length cap is the only filter
			// applied here.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(params.maxLength) });
		}
		if (params.hintResId != null) {
			editText.setHint(params.hintResId);
		}
		ViewUtils.setEditTextContent(editText, params.initialText);

		remainingCountView = (TextView) containerView.findViewById(R.id.subpage_update_status_remaining_char_count_textview);
		if (params.showCharCount) {
			editText.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					updateRemainingCount();
				}
			});
		} else {
			remainingCountView.setVisibility(View.GONE);
		}
		// Runs regardless of showCharCount so the count reflects the initial text before any
		// typing; when the counter is hidden it only updates a view that is gone.
		updateRemainingCount();
		
		setWaitViewVisible(false);
	}


	private void updateRemainingCount() {
		if (params.maxLength == null) {
			return;
		}
		// Shows how many characters remain under maxLength, e.g. a limit of 140 with 12 typed
		// gives "128". With no limit nothing is written, so a counter requested without
		// setMaxLength is never filled in.
		remainingCountView.setText(Integer.toString(params.maxLength - editText.getText().length()));
	}

	@Override
	@SuppressWarnings("null")
	protected void actionValidateButton(@NonNull final ClickCallback clickCallback) {
		// The wait view is shown before the validator check, so without a validator it is
		// hidden again and the click is completed.
		setWaitViewVisible(true);
		
		if (params.validator == null) {
			setWaitViewVisible(false);
			clickCallback.complete();
			return;
		}
		
		final String finalText;
		if (params.multiLine) {
			finalText = editText.getText().toString();
		} else { // replace new line by spaces
			// Any newline left in single-line text, for example from the initial text, becomes a
			// space: "a\nb" is sent as "a b".
			finalText = editText.getText().toString().replaceAll("\n", " ");
		}
		
		// Until the validator calls this, the wait view shown above stays visible and the click
		// stays incomplete.
		ResultCallback<Void> cb = new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void nothing) {
				closeSubPage();
				clickCallback.complete();
			}
		};

		Tuple2<String, ResultCallback<Void>> pair = new Tuple2<>(finalText, cb);

		//forward the validation to the caller, let him validate the text
		params.validator.result(pair);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Opens the keyboard on the field once the page is on screen; editText must already have
		// been found in initComponents.
		ViewUtils.showKeyboard(controller.getActivity(), editText);
	}
}
