/*
 * Base view holder for this app's rows: it keeps the MainView and its controller for subclasses
 * and inflates the subclass's layout with the main activity's inflater.
 */
package com.dravizo.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.view.MainView;

public abstract class AbstractOLLViewHolder<T> extends AbstractViewHolder<MainView, T> {

	@NonNull
	protected final MainView mainView;
	@NonNull
	protected final OLLController controller;

	protected AbstractOLLViewHolder(@NonNull MainView mainView, ViewGroup parentView) {
		super(mainView, parentView);
		this.mainView = mainView;
		this.controller = mainView.getController();
	}

	@Override
	@NonNull
	protected View inflateView(MainView mainView, ViewGroup parentView) {
		// attachToRoot is false, so parentView supplies the layout params but the view is not
		// added to it here.
		return mainView.getController().getMainActivity().getLayoutInflater().inflate(this.getLayoutResId(), parentView, false);
	}
}
