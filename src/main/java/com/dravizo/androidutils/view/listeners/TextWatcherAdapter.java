/*
 * Implements each TextWatcher callback as an empty method, so a subclass overrides only the calls
 * it needs.
 */
package com.dravizo.androidutils.view.listeners;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher doing nothing, to override only the calls needed.
 */
public abstract class TextWatcherAdapter implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
