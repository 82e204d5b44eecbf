/*
 * Supplies the analytics actions, open-button icon and accessibility strings that the abstract
 * floating-action-button menu overlay needs, leaving all behaviour to that base class.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.dravizo.controller.service.analytics.OLLAAppAction;

public class REFABMenuOverlay extends AbstractFABMenuOverlay {
	
	public REFABMenuOverlay(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Each gesture that opens or closes the menu is logged with its own action.
	 */
	@Override protected OLLAAppAction getAnalyticsAppActionOpenButton(){
		return OLLAAppAction.ADD_BUTTON;
	}
	
	@Override protected OLLAAppAction getAnalyticsAppActionCloseButton(){
		return OLLAAppAction.BACK_CLOSE_BUTTON;
	}
	
	@Override protected OLLAAppAction getAnalyticsAppActionCloseClickOutside(){
		return OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE;
	}
	
	@Override protected int getOpenButtonDrawableResId(){
		return R.drawable.ic_add_simple;
	}
	
	@Override protected int getContentDescriptionOpenTextResId(){
		return R.string.add;
	}
	
	@Override protected int getContentDescriptionCloseTextResId(){
		return R.string.close;
	}
	
}
