package com.dravizo.androidutils.view.uidatainfo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import java.util.List;

/**
 * 
 * A generic class to handle a search view that need to be performed at some real time<br>
 * Based on a List of some kind, mostly used as a subclass in specific List activities to escape complicated anonymous inner classes requirements
 * <br>The implementation needs to be thread safe so make sure to execute methods from the UI thread only or abuse synchronized blocks
 * 
 * <T> The type of the object contained in the list that we will return if a search succeeded
 * 
 *
 */
public abstract class UISearchInfo<T> {

	// UI Objects
	private final Activity activity;
	/**
	 * Root view that the search, progress bar and clear button views are looked up in.
	 */
	private final View inflatedView;
	/**
	 * Minimum text length that starts a search. Shorter text reports a null result list.
	 */
	private final int searchCharNumberThreshold;
	private final int initialSearchEditTextRightPadding;

	// We had protected the reference to the EditText for use in some subclass
	protected final EditText searchEditText;

	/**
	 * That objet is used to synchronise the search request
	 */
	private final Object searchActionsMutex = new Object();

	/**
	 * If we already waiting the result fro a previous search
	 */
	private boolean requestOnGoing = false;
	/**
	 * If we need to do a request
	 */
	private boolean requestNeeded = false;
	/**
	 * The last search text
	 */
	private String lastSearchText = "";
	/**
	 * If we are listening to search edit text changes
	 */
	private boolean listenTextChanges = true;
	/**
	 * If we currently clearing the edit text
	 */
	private boolean clearingSearch = false;

	/**
	 * The progress bar view to toggle on search
	 */
	private final View searchProgressbar;
	/**
	 * A button to click to clear the search text
	 */
	private View clearSearchButton;

	private final AbsListView.OnScrollListener onScrollListener;

	/**
	 * If the spinner is enabled or not
	 */
	private boolean spinnerEnabled = true;

	/**
	 * 
	 * @param _activity
	 * @param _inflatedView
	 * @param _searchEditTextRes
	 * @param _progressBarRes
	 * @param _clearSearchButtonRes
	 */
	public UISearchInfo(Activity _activity, View _inflatedView, int _searchEditTextRes, int _progressBarRes, int _clearSearchButtonRes) {
		this(_activity, _inflatedView, 3, _searchEditTextRes, _progressBarRes, _clearSearchButtonRes);
	}

	/**
	 * 
	 * @param _activity
	 * @param _inflatedView
	 * @param _searchCharNumberTreshold
	 * @param _searchEditTextRes
	 * @param _progressBarRes
	 * @param _clearSearchButtonRes
	 */
	public UISearchInfo(Activity _activity, View _inflatedView, int _searchCharNumberTreshold, int _searchEditTextRes, int _progressBarRes, int _clearSearchButtonRes) {
		this.activity = _activity;
		this.inflatedView = _inflatedView;
		this.searchCharNumberThreshold = _searchCharNumberTreshold;

		this.searchEditText = (EditText) this.inflatedView.findViewById(_searchEditTextRes);
		this.initialSearchEditTextRightPadding = this.searchEditText.getPaddingRight();

		// Padding for clear search button
		AndroidUtils.setViewPaddingRightDip(this.searchEditText, 8);		

		// Set focus change listener to the search Edit text view
		this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Last focus state seen, so the callback and analytics fire only on a real change.
			private boolean currentFocus = UISearchInfo.this.searchEditText.hasFocus();

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posts the check so the focus state is read after the framework has settled it.
				// Repeated events with no net change do nothing.
				UISearchInfo.this.inflatedView.post(new Runnable() {

					@Override
					public void run() {
						if (currentFocus == UISearchInfo.this.searchEditText.hasFocus()) {
							return;
						}

						currentFocus = UISearchInfo.this.searchEditText.hasFocus();

						if (currentFocus) {
							// Record Event, focus
							AnalyticsHandler.recordNewAppEvent(UISearchInfo.this.searchEditText, AnalyticsHandler.getActionForTextBoxFocus());
						}

						UISearchInfo.this.onSearchEditFocusChange(currentFocus);
					}
				});
			}
		});

		// Add text change listener to the search Edit text view
		this.searchEditText.addTextChangedListener(new TextWatcherAdapter() {

			private String previousText = UISearchInfo.this.searchEditText.getText().toString();

			/**
			 * When the EditText contents changes
			 */
			@Override
			public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
				// Ignores callbacks where the text did not actually change.
				if (this.previousText.equals(UISearchInfo.this.searchEditText.getText().toString())) {
					return;
				}

				this.previousText = UISearchInfo.this.searchEditText.getText().toString();

				// Empty text gets 8dip of right padding. Otherwise the padding goes back to its
				// original value.
				if (Utils.isStringNullOrEmpty(this.previousText)) {
					AndroidUtils.setViewPaddingRightDip(UISearchInfo.this.searchEditText,
							8);
				} else {
					AndroidUtils.setViewPaddingRightPx(UISearchInfo.this.searchEditText,
							UISearchInfo.this.initialSearchEditTextRightPadding);
				}

				// False while the text is set by setSearchTextWithoutTriggeringSearch, so that
				// change searches nothing.
				if (UISearchInfo.this.listenTextChanges) {
					// On change but not through a programmed modification
					UISearchInfo.this.startSearch();

					// Clearing through the clear button is recorded by that button's own listener,
					// not as a text change.
					if (!UISearchInfo.this.clearingSearch) {
						// Analytics record event
						AnalyticsHandler.recordNewAppEvent(UISearchInfo.this.searchEditText,
								AnalyticsHandler.getActionForTextBoxChange());
					}

					if (UISearchInfo.this.clearSearchButton != null) {
						UISearchInfo.this.clearSearchButton.setVisibility(
								((UISearchInfo.this.searchEditText.getText().length() == 0)
										? View.GONE
										: View.VISIBLE));
					}
				}
			}
		});

		// Show the search action on the keyboard
		this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Hide the keyboard when the search action is pressed
		this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView _v, int _actionId, KeyEvent _event) {
				if (_actionId == EditorInfo.IME_ACTION_SEARCH) {
					AndroidUtils.hideSoftKeyboard(UISearchInfo.this.activity, UISearchInfo.this.searchEditText);
					return true;
				}

				return false;
			}
		});


		// Set views
		this.searchProgressbar = this.inflatedView.findViewById(_progressBarRes);
		this.clearSearchButton = this.inflatedView.findViewById(_clearSearchButtonRes);

		// Set on click action in the clear_textview
		if (this.clearSearchButton != null) {
			this.clearSearchButton.setOnClickListener(new OLLAOnClickListener(AnalyticsHandler.getActionForTextBoxClear()) {

				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					UISearchInfo.this.clearSearchAction();
					_callback.onUIActionCompleted();
				}
			});

			this.clearSearchButton.setVisibility(View.GONE);
		}

		// Sets the progress bar to its idle state at start.
		this.setRequestOnGoing(false);

		this.onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard when the user starts dragging the list.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					UISearchInfo.this.actionClearSearchTextViewFocus();
				}	
			}
		};
	}

	/**
	 * 
	 * @param _activity
	 * @param _inflatedView
	 * @param _searchCharNumberTreshold
	 * @param _searchEditTextRes
	 * @param _progressBarRes
	 * @param _clearSearchButtonRes
	 * @param _showWhenEmptyView a view shown while the search text is empty (in place of the clear button)
	 * @param _dismissSearchView touching it hides the keyboard and removes the focus from the search text
	 */
	public UISearchInfo(Activity _activity, View _inflatedView, int _searchCharNumberTreshold, int _searchEditTextRes, int _progressBarRes, int _clearSearchButtonRes, final View _showWhenEmptyView, View _dismissSearchView) {
		this(_activity, _inflatedView, _searchCharNumberTreshold, _searchEditTextRes, _progressBarRes, _clearSearchButtonRes);

		this.searchEditText.addTextChangedListener(new TextWatcherAdapter() {

			@Override
			public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
				_showWhenEmptyView.setVisibility((_s.length() == 0) ? View.VISIBLE : View.GONE);
			}
		});

		_dismissSearchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				UISearchInfo.this.actionClearSearchTextViewFocus();
				return false;
			}
		});
	}

	/**
	 * Remove the focus from the text view.
	 */
	private void actionClearSearchTextViewFocus(){
		AndroidUtils.hideSoftKeyboard(this.activity, this.inflatedView);
		this.searchEditText.clearFocus();
	}

	/**
	 * Method executed when we call `startSearch` method
	 * <br><b>Implement this method</b>
	 * 
	 * @param _searchText
	 * @param _cb
	 */
	protected abstract void performSearch(String _searchText, Callback<List<T>> _cb);

	/**
	 * Method executed when we intiate `clearSearch` action
	 * <br><b>Override this method</b>
	 */
	protected void clearSearchAction() {
		// setText fires the text watcher synchronously, and that watcher reads this flag to skip
		// the change event.
		this.clearingSearch = true;
		this.searchEditText.setText("");
		this.clearingSearch = false;
		// Remove the focus from the text view.
		this.actionClearSearchTextViewFocus();
	}

	/**
	 * This method is called when the search edit text view focus changes
	 * <br>You may override this method for special behaviors on text field focus change
	 * 
	 * @param _currentFocus
	 */
	protected void onSearchEditFocusChange(boolean _currentFocus) {
		// Override to perform style change
	}

	/**
	 * This method gets called when the search list changes<br>
	 * Any class overriding this method should ensure that the arrays
	 * have already been sorted properly.
	 * <br><b>Implement this method</b>
	 * 
	 * @param _list
	 */
	protected abstract void searchResultListChanged(List<T> _list);

	/**
	 * Called with the result of performSearch.<br>
	 * Ignores results of outdated searches.
	 * 
	 * @param _searchText
	 * @param _list
	 */
	private void searchResult(final String _searchText, List<T> _list) {

		// Only one request is in flight at a time. A reply for outdated text is dropped, and if
		// the text changed meanwhile, a new search starts for the latest text.
		synchronized (this.searchActionsMutex) {
			this.setRequestOnGoing(false);
			if (!this.lastSearchText.equals(_searchText)) {
				if (this.requestNeeded) {
					this.requestNeeded = false;
					this.startSearch();
				}
				return;
			}

			this.customSearchResult(_list);
		}	
	}

	/**
	 * Gets run on the UI Thread
	 * 
	 * @param _onGoing
	 *            True if on going
	 */
	private void setRequestOnGoing(final boolean _onGoing) {
		// The flag is set at once. The progress bar updates later on the UI thread.
		this.requestOnGoing = _onGoing;

		// Run code on UI Thread
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (UISearchInfo.this.searchProgressbar == null) {
					return;
				}

				if (UISearchInfo.this.spinnerEnabled) {
					// INVISIBLE keeps the spinner's space in the layout. When the spinner is
					// disabled it is GONE and takes no space.
					UISearchInfo.this.searchProgressbar.setVisibility((_onGoing)
							? View.VISIBLE
							: View.INVISIBLE);
				} else {
					UISearchInfo.this.searchProgressbar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Passes the given result list to searchResultListChanged
	 * and starts a pending search if one is needed.
	 * 
	 * @param _list
	 */
	public final void customSearchResult(List<T> _list) {
		// Also used by subclasses to push results directly. It clears the in-flight state and runs
		// any search queued while waiting.
		synchronized(this.searchActionsMutex){
			this.setRequestOnGoing(false);
			this.searchResultListChanged(_list);
			if (this.requestNeeded) {
				this.requestNeeded = false;
				this.startSearch();
			}
		}
	}


	/**
	 * Performs the search if the search text reaches the
	 * search char number threshold.<br>
	 * <b>Calls the method</b> `searchResultListChanged` to pass list to the ui
	 */
	public void startSearch() {
		synchronized (this.searchActionsMutex) {
			final String searchText = this.searchEditText.getText().toString();

			// Short text clears the results right away and updates lastSearchText, so any reply
			// still in flight is treated as outdated.
			if (searchText.length() < this.searchCharNumberThreshold) {
				// not enough chars to search

				this.searchResultListChanged(null);

				this.lastSearchText = searchText;
				this.setRequestOnGoing(false);
				return;
			}

			this.lastSearchText = searchText;

			// While a request is in flight, only the latest text is remembered. searchResult
			// starts one more search when the reply arrives.
			if (this.requestOnGoing) {
				this.requestNeeded = true;
				return;
			}

			// Update boolean to true
			this.setRequestOnGoing(true);

			// Call the searcher
			this.performSearch(searchText, new Callback<List<T>>() {

				@Override
				public void result(@Nullable List<T> _list) {
					UISearchInfo.this.searchResult(searchText, _list);
				}
			});
		}
	}

	/**
	 * @return Current Search text
	 */
	@NonNull
	public final String getCurrentSearchText() {
		return this.searchEditText.getText().toString();
	}

	/**
	 * @return True if search is in progress, false otherwise
	 */
	public final boolean isSearchInProgress() {
		return this.requestOnGoing;
	}


	public final AbsListView.OnScrollListener getOnListViewScrollListener() {
		return this.onScrollListener;
	}

	/**
	 * @return the editText view used to to UI Search
	 */
	public EditText getSearchEditText() {
		return this.searchEditText;
	}

	/**
	 * To turn the search progress bar on or off
	 * 
	 * @param _searchStarted
	 */
	public final void setSearchStarted(boolean _searchStarted) {
		this.setRequestOnGoing(_searchStarted);
	}

	/**
	 * @param _text
	 */
	public final void setSearchTextWithoutTriggeringSearch(String _text)                                  {
		// Text changes are ignored only for the length of this synchronous set.
		this.listenTextChanges = false;

		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.searchEditText, _text);

		this.listenTextChanges = true;
	}

	/**
	 * To toggle the spinner display capabilities / preferences
	 * 
	 * @param _enabled
	 */
	public void setSpinnerEnabled(boolean _enabled) {
		this.spinnerEnabled = _enabled;
	}
}
