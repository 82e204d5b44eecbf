/*
 * Draws one school persona choice as a styled button whose look reflects selection: the tuple's
 * Boolean says whether the persona is selected, and its String is the label. The constructor sets
 * the vertical padding once, and each binding rebuilds the button style from either the theme
 * accent color or gray.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;

/**
 * An {@link AbstractViewHolder} for a school persona selection row button.
 */
public final class SchoolPersonaSelectionButtonViewHolder extends AbstractREViewHolder<Tuple2<Boolean, String>> {
	
	public final OLLButton rowButton = rootView.findViewById(R.id.subpage_user_school_persona_edit__row_button);
	
	SchoolPersonaSelectionButtonViewHolder(MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
		
		// Only the top and bottom padding change, to 12dp converted to pixels for the activity;
		// left and right keep the layout's padding.
		int pxPadding = ViewUtils.dpToPx(controller.getActivity(), 12);
		rowButton.setPadding(rowButton.getPaddingLeft(), pxPadding, rowButton.getPaddingRight(), pxPadding);
	}
	
	public static SchoolPersonaSelectionButtonViewHolder getViewHolder(final MainViewManager mainViewManager, final ViewGroup parent, final View convertView, final Tuple2<Boolean, String> item) {
		return AbstractViewHolder.getViewHolder(SchoolPersonaSelectionButtonViewHolder.class, mainViewManager, parent, convertView, item);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_user_school_persona_edit__row;
	}
	
	@Override
	public void setViewHolderContent(Tuple2<Boolean, String> item) {
		
		int bgColor, borderColor, textColor, style;
		
		int accentColor = ThemeUtils.getAccentColor(controller.getActivity());
		
		// get1() is unboxed here, so a null Boolean would throw. When selected, the button gets an
		// accent fill and border, a dark oval ripple and white text; otherwise it gets a white
		// fill, gray border and text, and a light oval ripple.
		if (item.get1()){
			bgColor = accentColor;
			borderColor = accentColor;
			style = OLLRippleTouchFeedbackView.STYLE_OVAL_DARK;
			textColor = Color.WHITE;
		}else{
			bgColor = Color.WHITE;
			borderColor = ViewUtils.getColor(controller.getActivity(), R.color.gray);
			style = OLLRippleTouchFeedbackView.STYLE_OVAL_LIGHT;
			textColor = borderColor;
		}
		
		// A fresh Attrs is built for the chosen style on each binding, with a null attribute set,
		// and its custom colors are overridden before setOllStyle applies it.
		OLLRippleTouchFeedbackView.Attrs attrs = new OLLRippleTouchFeedbackView.Attrs(controller.getActivity(), null, style);
		attrs.customBackgroundColor = bgColor;
		attrs.customBorderColor = borderColor;
		
		rowButton.setOllStyle(attrs);
		
		rowButton.setTextColor(textColor);
		rowButton.setText(item.get2());
	}
}
