package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

/**
 * A page at the bottom of the pages stack, chosen with the bottom tabs
 */
public abstract class AbstractRootPage extends AbstractPage {

	protected AbstractRootPage(@NonNull MainView mainView) {
		super(mainView);
	}

	protected AbstractRootPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageInitialParams) {
		super(mainView, pageInitialParams);
	}
}
