/*
 * Wraps an OLLButton in a UI block and forwards styling, text, text color, margins and clicks
 * directly to that button. setParams does nothing, so callers configure the button through these
 * setters after initView has bound it.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;

public class UIBButton extends AbstractUIB {

	private OLLButton button;

	UIBButton(@NonNull Activity _activity) {
		super(_activity);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_action_button;
	}

	@Override
	protected void initView(View _view) {
		this.button = (OLLButton) _view.findViewById(R.id.component_ui_block_action_button_action_button);
	}

	public void setButtonMargin(int _margin) {
		// The cast assumes the button's layout params are MarginLayoutParams. Setting the params
		// again applies the new margins, and all four sides get the same value.
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) this.button.getLayoutParams();
		marginParams.topMargin = _margin;
		marginParams.leftMargin = _margin;
		marginParams.rightMargin = _margin;
		marginParams.bottomMargin = _margin;
		this.button.setLayoutParams(marginParams);
	}

	public void setOllStyle(OLLRippleTouchFeedbackView.Attrs _ollStyle) {
		this.button.setOllStyle(_ollStyle);
	}

	@Override
	public void setOnClickListener(View.OnClickListener _clickListener) {
		// Clicks are attached to the inner button, not to the block's whole view, so only the
		// button area reacts.
		this.button.setOnClickListener(_clickListener);
	}

	@Override
	public void setParams(@NonNull AbstractUIBParams _params) {

	}

	public void setText(@StringRes int _stringId) {
		this.button.setText(_stringId);
	}

	public void setTextColor(int _color) {
		this.button.setTextColor(_color);
	}

	public static final class Params extends AbstractUIBParams<UIBButton> {

		public Params(@NonNull Context _context) {
			super(_context);
		}
	}
}
