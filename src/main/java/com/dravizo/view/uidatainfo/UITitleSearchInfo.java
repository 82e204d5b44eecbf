/*
 * Adds a search field under the page title on top of UISearchInfo, which is given the ids of the
 * search bar's edit text, progress bar and clear button. The header search button opens the search
 * container and shows the keyboard. The close button, or the back button through
 * interceptBackButtonAction, hides it, empties the text without starting a search and restores the
 * header button. searchOpen and openSearchButtonVisible together decide the header button's
 * visibility, so a visibility change asked for while the search is open takes effect on close. The
 * constructor registers the instance on the page last.
 */
package com.dravizo.view.uidatainfo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;

/**
 * A search field shown under the page title bar: the header search button shows it, its close
 * button (or the back button) hides it again
 *
 * @param <T> the type of the search results
 */
public abstract class UITitleSearchInfo<T> extends UISearchInfo<T> {

	@NonNull
	private final Activity activity;
	@NonNull
	private final View searchContainer;
	@NonNull
	private final View openSearchButton;
	@NonNull
	private final ListView searchResultListView;

	private boolean openSearchButtonVisible = true;
	private boolean searchOpen = false;

	public UITitleSearchInfo(@NonNull Activity activity, @NonNull AbstractPage page, @NonNull View rootView) {
		// Uses 3 as the character threshold passed to UISearchInfo.
		this(activity, page, rootView, 3);
	}

	public UITitleSearchInfo(@NonNull Activity activity, @NonNull AbstractPage page, @NonNull View rootView, int searchCharNumberThreshold) {
		super(activity, rootView, searchCharNumberThreshold, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button);
		this.activity = activity;
		this.searchContainer = rootView.findViewById(R.id.component_search_container);
		this.openSearchButton = rootView.findViewById(R.id.header_search_button);
		this.searchResultListView = (ListView) rootView.findViewById(R.id.component_search_bar_result_listview);

		this.openSearchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				openSearch();
				// The action is reported complete only after openSearch has run.
				callback.onUIActionCompleted();
			}
		});
		rootView.findViewById(R.id.component_search_bar_close_search_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				closeSearch();
				callback.onUIActionCompleted();
			}
		});
		// The container starts hidden, so only the header button shows until the search is opened.
		this.searchContainer.setVisibility(View.GONE);

		// Registration comes after every view is found and wired, so the page gets a ready
		// instance.
		page.setTitleSearchInfo(this);
	}

	/**
	 * Shows the search field over the title and gives it the focus
	 */
	protected void openSearch() {
		this.searchOpen = true;
		this.searchContainer.setVisibility(View.VISIBLE);
		this.openSearchButton.setVisibility(View.GONE);
		AndroidUtils.showSoftKeyboard(this.activity, this.getSearchEditText());
	}

	/**
	 * Hides the search field and clears the search text
	 */
	public void closeSearch() {
		this.searchOpen = false;
		AndroidUtils.hideSoftKeyboard(this.activity, this.getSearchEditText());
		// The text is emptied without triggering a search, so closing starts no query.
		this.setSearchTextWithoutTriggeringSearch("");
		this.searchContainer.setVisibility(View.GONE);
		// The header button returns only if setOpenSearchButtonVisible has not hidden it.
		this.openSearchButton.setVisibility(this.openSearchButtonVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * @return true if the search was open and got closed by the back button
	 */
	public boolean interceptBackButtonAction() {
		// With no open search, false leaves the back action to the caller.
		if (!this.searchOpen) {
			return false;
		}
		this.closeSearch();
		return true;
	}

	@NonNull
	public ListView getSearchResultListView() {
		return this.searchResultListView;
	}

	public void setOpenSearchButtonVisible(boolean visible) {
		this.openSearchButtonVisible = visible;
		// While the search is open, only the flag is stored, and closeSearch applies it.
		if (!this.searchOpen) {
			this.openSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setOpenSearchButtonRightMarginDip(int rightMarginDip) {
		// The cast requires the button's parent to give it margin layout params; the dip value is
		// converted to pixels and truncated to an int.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.openSearchButton.getLayoutParams();
		params.rightMargin = (int) AndroidUtils.dipToPixels(this.activity, rightMarginDip);
		this.openSearchButton.setLayoutParams(params);
	}
}
