package com.jalladex.view.uicomponents.legacyvh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.jalladex.view.MainViewManager;

import app.action.MainController;

/**
 * View holder that keeps the page navigator and its controller for subclasses (J twin of D's
 * AbstractOLLViewHolder, whose host is D's main view)
 */
public abstract class AbstractREViewHolder<T> extends AbstractViewHolder<MainViewManager, T> {

	@NonNull
	protected final MainViewManager mainView;

	@NonNull
	protected final MainController controller;

	protected AbstractREViewHolder(@NonNull MainViewManager mainView, ViewGroup parentView) {
		super(mainView, parentView);
		this.mainView = mainView;
		this.controller = mainView.getHost();
	}

	@Override
	@NonNull
	protected View inflateView(MainViewManager mainView, ViewGroup parentView) {
		// Not attached: the list view adds the row to its parent
		return LayoutInflater.from(mainView.getHost().getActivity()).inflate(this.getLayoutResId(), parentView, false);
	}
}
