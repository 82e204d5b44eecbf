/*
 * Shows a search field and seven on/off options prefilled from an initial filter. On validate, it
 * builds a new filter from the current widget states, hands it to the subclass only when it
 * differs from the initial one, and closes the page. initComponents must run before validation,
 * since it creates the views the validate action reads. The initial filter is only read; a fresh
 * filter object is built on each validation.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Edits the filter of the job listings (search text and kinds of jobs); the validate button
 * applies it
 */
abstract class JobListingFilterSubPage extends AbstractSubPage {

	@NonNull
	private final JobListingFilter initialFilter;

	private EditText searchEditText;
	private OnOffOptionView fullTimeView;
	private OnOffOptionView partTimeView;
	private OnOffOptionView summerView;
	private OnOffOptionView internshipView;
	private OnOffOptionView creditedView;
	private OnOffOptionView volunteerView;
	private OnOffOptionView onCampusView;

	JobListingFilterSubPage(@NonNull MainView mainView, @NonNull JobListingFilter initialFilter) {
		super(mainView);
		this.initialFilter = initialFilter;
	}

	/**
	 * Called with the new filter when it differs from the initial one
	 */
	protected abstract void filterChangeApplied(JobListingFilter newFilter);

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.JOB_SEARCH;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_joblisting_filter;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.filters;
	}

	@Override
	protected void initComponents(View view) {
		this.searchEditText = (EditText) view.findViewById(R.id.subpage_joblisting_filter_search_edittext);
		this.searchEditText.setText(this.initialFilter.searchStr);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.subpage_joblisting_filter_options_container);
		// Options are added in this order, which sets their on-screen order from top to bottom;
		// each returned view is kept so validation can read its state.
		this.fullTimeView = this.addOption(container, R.string.full_time, this.initialFilter.fullTime);
		this.partTimeView = this.addOption(container, R.string.part_time, this.initialFilter.partTime);
		this.summerView = this.addOption(container, R.string.summer, this.initialFilter.summer);
		this.internshipView = this.addOption(container, R.string.internship, this.initialFilter.internship);
		this.creditedView = this.addOption(container, R.string.credited, this.initialFilter.credited);
		this.volunteerView = this.addOption(container, R.string.volunteer, this.initialFilter.volunteer);
		this.onCampusView = this.addOption(container, R.string.on_campus, this.initialFilter.onCampus);
		// Shows the validate button, whose action is actionValidateButton, and hides the wait view
		// because no request runs on this page.
		this.setValidateButtonVisible(true);
		this.setWaitViewVisible(false);
	}

	@NonNull
	private OnOffOptionView addOption(@NonNull LinearLayout container, @StringRes int textResId, boolean checked) {
		// Each option is created in code with the main activity as its context, labeled from the
		// string resource, and fills the container's width.
		OnOffOptionView optionView = new OnOffOptionView(this.controller.getMainActivity());
		optionView.setText(this.controller.getMainActivity().getString(textResId));
		optionView.setChecked(checked);
		container.addView(optionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return optionView;
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		JobListingFilter newFilter = new JobListingFilter();
		// Trimmed, so for example "  nurse " becomes "nurse" and a field of only spaces becomes an
		// empty search.
		newFilter.searchStr = this.searchEditText.getText().toString().trim();
		newFilter.fullTime = this.fullTimeView.isChecked();
		newFilter.partTime = this.partTimeView.isChecked();
		newFilter.summer = this.summerView.isChecked();
		newFilter.internship = this.internshipView.isChecked();
		newFilter.credited = this.creditedView.isChecked();
		newFilter.volunteer = this.volunteerView.isChecked();
		newFilter.onCampus = this.onCampusView.isChecked();
		// The comparison uses JobListingFilter.equals; when nothing changed, filterChangeApplied
		// is not called and the page just closes.
		if (!newFilter.equals(this.initialFilter)) {
			this.filterChangeApplied(newFilter);
		}
		// Closes whether or not the filter changed, after any callback, and only then reports the
		// UI action as done.
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}
}
