package com.jalladex.view.subpage;

import androidx.annotation.NonNull;

import com.jalladex.view.MainViewManager;

/**
 * A page at the bottom of the pages stack, chosen with the bottom tabs.
 */
public abstract class RootPage extends BasePage {
	
	protected RootPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
}
