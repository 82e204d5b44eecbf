package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Abstract class extending AbstractSubPage for subpages that only contain an single EditText and a save button in the top right corner
 */
public abstract class AbstractTextFieldValueEditSubPage extends AbstractSubPage {
	
	/**
	 * The initial text in the EditText
	 */
	private final String initialText;
	
	/**
	 * The hint text resource id to display in the EditText
	 * Can be null for no hint
	 */
	private final @Nullable Integer hintTextResId;
	
	/**
	 * The maximum character count allowed in the EditText
	 */
	private final int maxCharCount;
	
	/**
	 * Whether or not to display a character counter
	 */
	private final boolean showCounter;
	
	
	private EditText editText;
	private TextView charCountTextView;

	public AbstractTextFieldValueEditSubPage(MainView _mainView, String initialText, @Nullable Integer hintTextResId, int maxCharCount, boolean showCounter) {
		super(_mainView);
		this.initialText = initialText;
		this.hintTextResId = hintTextResId;
		this.maxCharCount = maxCharCount;
		this.showCounter = showCounter;
	}

	
	
	
	/**
	 * Method that sets the current text field text
	 * @param _text
	 * @param _callback
	 */
	protected abstract void setTextAction(String _text, Callback<Void> _callback);
	

	
	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
		this.setWaitViewVisible(true);
		
		// Newlines are replaced by spaces before saving, so the stored value is always one line
		// even if pasted text held line breaks.
		this.setTextAction(this.editText.getText().toString().replaceAll("\n", " "), new Callback<Void>() {
			@Override
			public void result(@Nullable Void _resource) {
				// The page closes and the action completes only when setTextAction calls back; a
				// subclass that never calls back leaves the wait view shown.
				AbstractTextFieldValueEditSubPage.this.closeSubPage();
				_callback.onUIActionCompleted();
			}
		});
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_edit_text_field;
	}

	
	@Override
	public boolean isTransparent() {
		return true;
	}


	@Override
	public void initComponents(View _contentView) {
		this.editText = (EditText) _contentView.findViewById(R.id.subpage_update_status_edittext);

		// The length filter blocks typing past maxCharCount, so the counter never drops below zero
		// while editing.
		this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxCharCount) });
		
		if (this.hintTextResId != null) {
			this.editText.setHint(this.hintTextResId);
		}
		
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.editText, this.initialText);
		
		this.charCountTextView = (TextView) _contentView.findViewById(R.id.subpage_update_status_remaining_char_count_textview);
		
		if (this.showCounter) {
			
			this.editText.addTextChangedListener(new TextWatcherAdapter() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AbstractTextFieldValueEditSubPage.this.updateCharCountTextViewText();
				}
				
			});
		} else {
			// The counter view is hidden but still exists, because updateCharCountTextViewText
			// below writes to it in both cases.
			this.charCountTextView.setVisibility(View.GONE);
		}
		
		// Sets the counter once for the initial text, since the text watcher only fires on later
		// changes.
		this.updateCharCountTextViewText();
		this.setWaitViewVisible(false);
	}

	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Show keyboard
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.editText);
	}
	
	
	
	/**
	 * Updates the char count TextView
	 */
	private void updateCharCountTextViewText() {
		// Shows the characters left, e.g. maxCharCount 140 with 25 typed shows "115".
		this.charCountTextView.setText(Integer.toString(this.maxCharCount - this.editText.getText().length()));
	}

}
