/*
 * Base for pages stacked above a root page. The back and close actions both call closeSubPage and
 * then complete the UI-action callback, so both buttons behave the same unless a subclass
 * overrides one.
 */
package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

/**
 * A page opened on top of a root page; its back and close buttons close it
 */
public abstract class AbstractSubPage extends AbstractPage {

	protected AbstractSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	protected AbstractSubPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageInitialParams) {
		super(mainView, pageInitialParams);
	}

	@Override
	protected void actionBackButton(OLLAUIActionListenerCallback _callback) {
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}

	@Override
	protected void actionCloseButton(OLLAUIActionListenerCallback _callback) {
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}
}
