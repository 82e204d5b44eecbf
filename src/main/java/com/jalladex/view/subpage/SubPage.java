package com.jalladex.view.subpage;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.MainViewManager;

/**
 * A page opened on top of a root page; its back and close buttons close it.
 */
public abstract class SubPage extends BasePage {
	
	protected SubPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	protected void actionBackButton(@NonNull ClickCallback callback) {
		closeSubPage();
		callback.complete();
	}
	
	@Override
	protected void actionCloseButton(@NonNull ClickCallback callback) {
		closeSubPage();
		callback.complete();
	}
}
