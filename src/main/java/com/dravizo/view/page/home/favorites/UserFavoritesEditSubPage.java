package com.dravizo.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.home.UserFavoriteWelcomeMessageSubPage;
import com.dravizo.view.uicomponents.OLLADragListView;
import com.dravizo.view.uicomponents.uiblock.UIBUserFavorite;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserFavoritesEditSubPage extends AbstractSubPage{

	// ================== MODEL ==================
	private int currentFavoritesMax = 12;
	
	// ================== LOCAL VARIABLES ==================
	@Nullable
	private String currentSearchText = null;

	/**
	 * Full UserFavorite list obtained from the server
	 */
	@NonNull
	private final List<UserFavorite> rawUserFavoritesList = new ArrayList<>();
	/**
	 * Current UserFavorite list in the drag list view
	 */
	@NonNull
	private final List<UserFavorite> currentUserFavorites = new ArrayList<>();

	/**
	 * current displayed elements in the drag list view
	 */
	@NonNull
	private final List<Object> currentDisplayFavorites = new ArrayList<>(); 

	private boolean isReordering = false; 

	private boolean isPerformingChange = false;
	/**
	 * Elements (Tuple2NN<List<UserFavorite> /* old value* / , List<UserFavorite> /*new Value* / >) are the changes to perform on the {@link #currentUserFavorites} list in the drag list.<br/>
	 * When they are performed, the changes are sent to the server.
	 */
	@NonNull
	private final List<Tuple2NN<List<UserFavorite>, List<UserFavorite>>> currentChangesQueue = new ArrayList<>();

	/**
	 * Contains the favorite ids associated to their favorite(same set as {@link #rawUserFavoritesList}).<br/> 
	 * Key is a string containing the obj_type + "-" + obj_id<br/>
	 * The value is the favorite id. 
	 */
	@NonNull
	private final Map<String, Integer> favoriteIdsMap = new HashMap<>();


	// ================== VIEW OBJECTS ==================
	private UserFavoriteListAdapter dragListAdapter;
	private TextView closeButton;
	private View progressBar;


	/**
	 * Creates a new UserFavoritesEditSubPage.
	 * @param main_view
	 */
	public UserFavoritesEditSubPage(@NonNull MainView main_view) {
		super(main_view);
	}

	// ================== LOCAL METHODS ==================

	/**
	 * Add user favorites as DisplayedFavorite at the end of the {@link #currentDisplayFavorites} list.<br/>
	 * Must be called on UI THREAD.
	 * @param favorites_to_add the list of favorites to add
	 * @param section_title_string_id the title of the list of favorites added(null if no title)
	 * @param is_favorite_addable if the favorite can be added
	 */
	@UiThread
	private void addDisplayFavorites(@NonNull List<UserFavorite> favorites_to_add, @Nullable Integer section_title_string_id, boolean is_favorite_addable) {
		this.addDisplayFavorites(favorites_to_add, section_title_string_id, false, is_favorite_addable, null, null, null);
	}

	/**
	 * Add user favorites as DisplayedFavorite at the end of the {@link #currentDisplayFavorites} list.<br/>
	 * Must be called on UI THREAD.
	 * @param favorites_to_add the list of favorites to add
	 * @param section_title_string_id the title of the list of favorites added(null if no title)
	 * @param search_result true if the favorites are from a search result
	 * @param is_favorite_toggleable if the favorite can be toggled
	 * @param section_hint_text the section displayed at the right on the section header, null for nothing
	 * @param section_callback_button_text the section callback button text, null for nothing
	 * @param callback_click_listener the click listener for the callback button, null for nothing
	 */
	@UiThread
	private void addDisplayFavorites(@NonNull List<UserFavorite> favorites_to_add, @Nullable Integer section_title_string_id, boolean search_result, boolean is_favorite_toggleable, @Nullable String section_hint_text, @Nullable String section_callback_button_text, @Nullable OLLAOnClickListener callback_click_listener) {
		if(section_title_string_id != null) {
			this.currentDisplayFavorites.add(new DisplayedFavoriteSection(this.controller.getMainActivity().getString(section_title_string_id), section_hint_text, section_callback_button_text, callback_click_listener));
		}
		for(UserFavorite user_favorite : favorites_to_add) {
			this.currentDisplayFavorites.add(new DisplayedFavorite(user_favorite, this.isReordering, search_result, is_favorite_toggleable));
		}
	}

	/**
	 * Enqueue a user favorites update.<br/>
	 * Can be called from any thread
	 * @param _old_user_favorites_list
	 * @param _new_user_favorites_list
	 * @param _queue_task
	 */
	private void enqueueUserFavoriteUpdate(@NonNull List<UserFavorite> _old_user_favorites_list, @NonNull List<UserFavorite> _new_user_favorites_list, boolean _queue_task) {
		// A direct call (_queue_task false) sends its request at once only when no request is in
		// flight. Otherwise the pair of lists is queued and sent later from
		// onWebServiceRequestFinished, with _queue_task true, so the check is skipped for it. The
		// flag test and the enqueue happen under the same lock, so two callers cannot both start a
		// request.
		if(!_queue_task) {
			synchronized(this.currentChangesQueue) {
				if(this.isPerformingChange == false) {
					this.setPerformingChange(true);
				} else {
					this.currentChangesQueue.add(new Tuple2NN<>(_old_user_favorites_list, _new_user_favorites_list));
					return;
				}
			}
		}

		if(_old_user_favorites_list.size() > _new_user_favorites_list.size()) {
			// Element removed
			UserFavorite element_removed = this.findFirstMissingFavorite(_old_user_favorites_list, _new_user_favorites_list);
			if(element_removed == null) { 
				// refresh WRONG
				this.refreshUI();
				return;
			} else {
				this.enqueueUserFavoriteUpdateRemove(_old_user_favorites_list, element_removed);
			}
		} else if(_old_user_favorites_list.size() < _new_user_favorites_list.size()) {
			// Element added
			UserFavorite element_added = this.findFirstMissingFavorite(_new_user_favorites_list, _old_user_favorites_list);
			if(element_added == null) { 
				// refresh WRONG
				this.refreshUI();
				return;
			} else {
				this.enqueueUserFavoriteUpdateAdd(_old_user_favorites_list, element_added);
			}
		} else {
			// Order change
			this.enqueueUserFavoriteUpdateReorder(_old_user_favorites_list, _new_user_favorites_list);
		}
	}

	/**
	 * Enqueue a user favorites update: addition<br/>
	 * Can be called from any thread
	 * @param _old_user_favorites
	 * @param _added_user_favorite
	 */
	private void enqueueUserFavoriteUpdateAdd(@NonNull final List<UserFavorite> _old_user_favorites, @NonNull final UserFavorite _added_user_favorite) {
		this.controller.getWebserviceAPISubController().postUserFavorite(_added_user_favorite, new PostRequestCallBack<UserFavorite>() {
			@Override
			protected void requestResult(@Nullable UserFavorite new_resource, int result_status, String error_message) {
				if(new_resource != null) {
					setFavoriteId(_added_user_favorite, new_resource.id);
				}

				// On success if 201, use OK (200) status
				if(result_status == 201) {
					result_status = 200;
				}
				onWebServiceRequestFinished(result_status, _old_user_favorites);
			}
		});
	}

	/**
	 * Enqueue a user favorites update: removal<br/>
	 * Can be called from any thread
	 * @param _old_user_favorites
	 * @param _removed_user_favorite
	 */
	private void enqueueUserFavoriteUpdateRemove(@NonNull final List<UserFavorite> _old_user_favorites, @NonNull final UserFavorite _removed_user_favorite) {
		Integer favorite_id = this.getFavoriteId(_removed_user_favorite);
		// Without a server id there is nothing to delete. Reporting 404 goes through the failure
		// path, which shows the error and reverts the list.
		if(favorite_id == null) {
			this.onWebServiceRequestFinished(404, _old_user_favorites);
		} else {
			this.controller.getWebserviceAPISubController().deleteUserFavorite(favorite_id, new DeleteRequestCallBack<UserFavorite>() {
				@Override
				public void requestResult(UserFavorite new_resource, int result_status, String error_message) {
					// A successful delete returns 204, which is normalised to 200. The id is
					// dropped only on success, so a failed delete keeps the mapping for the
					// reverted list.
					if(result_status == 204) {
						result_status = 200;
						setFavoriteId(_removed_user_favorite, null);
					}
					onWebServiceRequestFinished(result_status, _old_user_favorites);
				}
			});
		}
	}

	/**
	 * Enqueue a user favorites update: reorder<br/>
	 * Can be called from any thread
	 * @param _old_user_favorites
	 * @param _new_user_favorites_order
	 */
	private void enqueueUserFavoriteUpdateReorder(@NonNull final List<UserFavorite> _old_user_favorites, @NonNull List<UserFavorite> _new_user_favorites_order) {
		// The reorder request needs a server id for every favorite in the new order. If one is
		// missing, nothing is sent and the change fails as 404 and is reverted.
		List<Integer> user_favorites_ids_list = new ArrayList<>();
		for(UserFavorite user_favorite : _new_user_favorites_order) {
			Integer user_favorite_id = this.getFavoriteId(user_favorite);
			if(user_favorite_id == null) {
				this.onWebServiceRequestFinished(404, _old_user_favorites);
				return;
			}
			user_favorites_ids_list.add(user_favorite_id);
		}
		this.controller.getWebserviceAPISubController().putUserFavoritesOrder(user_favorites_ids_list, new CallbackNN<Integer>() {
			@Override
			public void result(@NonNull Integer _result_status) {
				onWebServiceRequestFinished(_result_status, _old_user_favorites);
			}
		});
	}

	/**
	 * Find in _biggest_list the first UserFavorite missing in _other_list.<br/>
	 * The biggest list should contain an element missing in _other_list.<br/>
	 * Can be called from any thread.
	 * @param _biggest_list
	 * @param _other_list
	 * @return the first missing element, may be null if something didn't went well
	 */
	@Nullable
	private UserFavorite findFirstMissingFavorite(@NonNull List<UserFavorite> _biggest_list, @NonNull List<UserFavorite> _other_list) {
		// Returns null when _biggest_list is not strictly larger. When every compared position
		// matches, the extra element is the one just past the end of _other_list. For example,
		// comparing [A,B,C] with [A,C] returns B at index 1, and comparing [A,B] with [A] returns
		// B at index 1.
		if(_biggest_list.size() <= _other_list.size()) {
			return null;
		} else if(_other_list.isEmpty()) {
			return _biggest_list.get(0);
		} else {
			for(int i = 0; i < _other_list.size(); i++) {
				UserFavorite user_favorite_in_biggest = _biggest_list.get(i);
				UserFavorite user_favorite_in_other = _other_list.get(i);
				if(user_favorite_in_biggest.obj_type != user_favorite_in_other.obj_type
						|| user_favorite_in_biggest.obj_id != user_favorite_in_other.obj_id) {
					return user_favorite_in_biggest;
				}
			}
			return _biggest_list.get(_other_list.size());
		}
	}

	@Nullable
	@UiThread
	private DisplayedFavorite getDisplayedFavorite(int _obj_type, int _obj_id) {
		for(Object display_favorite : this.currentDisplayFavorites) {
			if(display_favorite instanceof DisplayedFavorite) {
				DisplayedFavorite user_favorite = (DisplayedFavorite)display_favorite;
				if(user_favorite.userFavorite.obj_id == _obj_id && user_favorite.userFavorite.obj_type == _obj_type) {
					return user_favorite;
				}
			}
		}
		return null;
	}

	@Nullable
	private Integer getFavoriteId(@NonNull UserFavorite _favorite) {
		return this.favoriteIdsMap.get(this.getFavoriteKey(_favorite));
	}

	@NonNull
	private String getFavoriteKey(@NonNull UserFavorite _favorite) {
		// The key has the form "obj_type-obj_id". For example, type 1 with id 42 gives "1-42".
		return _favorite.obj_type + "-" + _favorite.obj_id;
	}

	/**
	 * Should be called on UI THREAD
	 * @param _user_favorites
	 * @return _user_favorites filtered by the current search text, the returned list could be the same list as _user_favorites
	 */
	@NonNull
	@UiThread
	private List<UserFavorite> getSearchFilteredList(@NonNull List<UserFavorite> _user_favorites) {
		if(Utils.isStringNullOrEmpty(this.currentSearchText)) {
			return _user_favorites;
		} else {
			List<UserFavorite> results = new ArrayList<>();
			for(UserFavorite user_favorite : _user_favorites) {
				String user_favorite_display_title = UIBUserFavorite.getFavoriteTitleText(this.controller.getMainActivity(), user_favorite);

				if(user_favorite_display_title != null && Utils.toLowerCase(user_favorite_display_title).contains(Utils.toLowerCase(this.currentSearchText))) {
					results.add(user_favorite);
				}
			}
			return results;
		}
	}

	/**
	 * Should be called on UI THREAD
	 * @param _obj_type
	 * @param _obj_id
	 * @return user favorite in the {@link #currentUserFavorites} list
	 */
	@Nullable
	@UiThread
	private UserFavorite getUserFavorite(int _obj_type, int _obj_id) {
		for(UserFavorite user_favorite : this.currentUserFavorites) {
			if(user_favorite.obj_id == _obj_id && user_favorite.obj_type == _obj_type) {
				return user_favorite;
			} 
		}
		return null;
	}

	@NonNull
	private String getUserFavoritesHintText() {
		// This is the section hint for "My favorites". For example, 3 favorites with a maximum of
		// 12 gives "(3/12)".
		return "(" + this.currentUserFavorites.size() + "/" + this.currentFavoritesMax + ")";
	}

	private void onToggleFavoriteRun(@NonNull final DisplayedFavorite _displayed_favorite, int _obj_type, int _obj_id) {
		// The old order is copied before the change so that a failed request can restore it. The
		// new list is also passed as a copy.
		List<UserFavorite> old_user_favorites_order = new ArrayList<>(this.currentUserFavorites);
		if(_displayed_favorite.isFavorited) {
			UserFavorite removed_user_favorite = this.getUserFavorite(_obj_type, _obj_id);
			if(removed_user_favorite == null) {
				// User favorite not found, should never happen
				return;
			} else {
				this.currentUserFavorites.remove(removed_user_favorite);
			}
		} else {
			this.currentUserFavorites.add(_displayed_favorite.userFavorite);
		}
		this.enqueueUserFavoriteUpdate(old_user_favorites_order, new ArrayList<>(this.currentUserFavorites), false);
		this.refreshLocalUIRun();
	}

	/**
	 * When a web service request is finished.<br/>
	 * Can be called from any thread.
	 * @param _result_status
	 * @param _old_user_favorites_order
	 */
	private void onWebServiceRequestFinished(int _result_status, @NonNull final List<UserFavorite> _old_user_favorites_order) {
		// Any status other than 200 cancels every queued change, because each queued pair was
		// computed from a state that now will not exist. The displayed list is restored to the
		// order before this request. A status of -1 skips the toast but still reverts.
		if(_result_status != 200) {
			if(_result_status != -1) {
				AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.favorites_save_error_message);
			}
			// Reverting failed change
			synchronized(this.currentChangesQueue) {
				// Empty changes queue
				this.currentChangesQueue.clear();
				// Enable close button
				this.setPerformingChange(false);
			}
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Revert current user favorites to old order
					currentUserFavorites.clear();
					currentUserFavorites.addAll(_old_user_favorites_order);
					refreshLocalUIRun();
				}
			});
		} else {
			// On success the next queued change is taken in FIFO order and sent outside the lock.
			// The performing flag stays true until the queue is found empty, which keeps the close
			// button disabled for the whole chain.
			Tuple2NN<List<UserFavorite>, List<UserFavorite>> change_to_perform = null;

			synchronized(this.currentChangesQueue) {
				if(this.currentChangesQueue.isEmpty()) {
					// No more changes to do
					this.setPerformingChange(false);
				} else {
					change_to_perform = this.currentChangesQueue.remove(0);
				}
			}

			if(change_to_perform != null) {
				this.enqueueUserFavoriteUpdate(change_to_perform.get1(), change_to_perform.get2(), true);
			}
		}
	}

	/**
	 * Refresh local UI.<br/>
	 * Must be called on UI THREAD.
	 */
	@UiThread
	private void refreshLocalUIRun() {
		this.setSearchButtonVisible(!this.isReordering);
		// currentSearchText is null only when search is closed. An empty string means search is
		// open with no criteria, and the close button is hidden in that state.
		this.closeButton.setVisibility(this.currentSearchText == null ? View.VISIBLE : View.GONE);

		this.updateDisplayedFavoritesList();
		this.dragListAdapter.setItemList(this.currentDisplayFavorites);
	}

	private void setFavoriteId(@NonNull UserFavorite _favorite, @Nullable Integer _new_favorite_id) {
		String favorite_key = this.getFavoriteKey(_favorite);
		if(_new_favorite_id == null) {
			this.favoriteIdsMap.remove(favorite_key);
		} else {
			this.favoriteIdsMap.put(favorite_key, _new_favorite_id);
		}
	}

	/**
	 * Set isPerformingChange(only to be modified here) to the given value
	 * @param _performingChange
	 */
	private void setPerformingChange(final boolean _performingChange) {
		// This is the only place the flag is written. Queued callers read it under the
		// currentChangesQueue lock, and the button and progress bar update is posted to the UI
		// thread because callers may run on network threads.
		this.isPerformingChange = _performingChange;
		// Replace close button by a progress bar while performing change
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_performingChange) {
					UserFavoritesEditSubPage.this.closeButton.setText(R.string.loading_text_saving);
					UserFavoritesEditSubPage.this.progressBar.setVisibility(View.VISIBLE);
					UserFavoritesEditSubPage.this.closeButton.setEnabled(false);
				} else {
					UserFavoritesEditSubPage.this.closeButton.setText(R.string.close);
					UserFavoritesEditSubPage.this.progressBar.setVisibility(View.GONE);
					UserFavoritesEditSubPage.this.closeButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Update the {@link #currentDisplayFavorites} objects list.<br/>
	 * Must be called on UI THREAD.
	 */
	@UiThread
	private void updateDisplayedFavoritesList() {
		this.currentDisplayFavorites.clear();


		// There are three states: search closed (null), search open with no text (""), and search
		// with text. Section titles and hints are hidden only when there is search text. The
		// reorder button appears only when search is closed and there are at least two favorites.
		boolean is_search = this.currentSearchText != null;
		boolean is_search_with_criteria = is_search && this.currentSearchText.length() > 0; 
		// New favorites can be added only while not reordering and below currentFavoritesMax. For
		// example, with 12 of 12 favorites, the other sections are shown but cannot be toggled.
		boolean is_favorite_addable = !this.isReordering && this.currentUserFavorites.size() < this.currentFavoritesMax;

		if(is_search_with_criteria) {
			this.currentDisplayFavorites.add(new DisplayedFavoriteSection(this.controller.getMainActivity().getString(R.string.search_results)));
		}

		// non-displayable favorite ids(because already put somewhere else)
		Set<Tuple2NN<Integer, Integer>> not_allowed_favorite_ids = new HashSet<>();

		// "My favorites" list
		List<UserFavorite> my_favorites_list = this.getSearchFilteredList(this.currentUserFavorites);

		if(!my_favorites_list.isEmpty()) {
			String display_my_favorites_callback_text = null;
			OLLAOnClickListener display_my_favorites_callback_listener = null;
			if(!is_search && my_favorites_list.size() != 1) {
				display_my_favorites_callback_text = this.controller.getMainActivity().getString(this.isReordering ? R.string.done : R.string.reorder);
				display_my_favorites_callback_listener = new OLLAOnClickListener(this.isReordering ? OLLAAppAction.STOP_FAVORITES_REORDER : OLLAAppAction.START_FAVORITES_REORDER) {
					@Override
					public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
						UserFavoritesEditSubPage.this.isReordering = !UserFavoritesEditSubPage.this.isReordering;
						UserFavoritesEditSubPage.this.refreshLocalUIRun();
						_callback.onUIActionCompleted();
					}
				};
			}

			// Mark favorites in this list as non displayable(because already put)
			for(UserFavorite user_favorite : my_favorites_list) {
				not_allowed_favorite_ids.add(new Tuple2NN<>(user_favorite.obj_type, user_favorite.obj_id));
			}
			String display_my_favorites_hint_text = is_search_with_criteria ? null : this.getUserFavoritesHintText();
			addDisplayFavorites(my_favorites_list, is_search_with_criteria ? null : R.string.my_favorites, true, true, display_my_favorites_hint_text, display_my_favorites_callback_text, display_my_favorites_callback_listener);
		}

		// While reordering, only "My favorites" is displayed, so drag positions map directly onto
		// currentUserFavorites.
		if(this.isReordering) {
			// End of display because we are reordering
			return;
		}

		// "Campus guide"(obj_type=1) and "My profile"(obj_type=2) lists
		List<UserFavorite> campus_guide_favorites_list = new ArrayList<>();
		List<UserFavorite> my_profile_favorites_list = new ArrayList<>();
		for(UserFavorite raw_user_favorite : this.rawUserFavoritesList) {
			if(not_allowed_favorite_ids.contains(new Tuple2NN<>(raw_user_favorite.obj_type, raw_user_favorite.obj_id))) {
				// This favorite was already found in a list
			} else {
				if(raw_user_favorite.obj_type == 1) {
					// Campus Guide favorite
					campus_guide_favorites_list.add(raw_user_favorite);
				} else if(raw_user_favorite.obj_type == 2) {
					// My Profile favorite
					my_profile_favorites_list.add(raw_user_favorite);
				}
			}
		}
		campus_guide_favorites_list = this.getSearchFilteredList(campus_guide_favorites_list);
		my_profile_favorites_list = this.getSearchFilteredList(my_profile_favorites_list);

		if(!campus_guide_favorites_list.isEmpty()) {
			addDisplayFavorites(campus_guide_favorites_list, is_search_with_criteria ? null : R.string.campus_guide, is_favorite_addable);
		}
		if(!my_profile_favorites_list.isEmpty()) {
			addDisplayFavorites(my_profile_favorites_list, is_search_with_criteria ? null : R.string.my_profile, is_favorite_addable);
		}

		if(is_search_with_criteria && my_favorites_list.isEmpty() && campus_guide_favorites_list.isEmpty() && my_profile_favorites_list.isEmpty()) {
			this.currentDisplayFavorites.add(new DisplayedFavoriteSection("", this.controller.getMainActivity().getString(R.string.no_results)));
		}
	}

	// ================== OVERRIDE METHODS ==================

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EDIT_USER_FAVORITES;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_favorites_d;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.favorites;
	}

	@Override
	protected void initComponents(View _root_view) {
		OLLADragListView drag_list_view = (OLLADragListView) _root_view.findViewById(R.id.subpage_my_favorites_draglistview);
		drag_list_view.init();

		drag_list_view.setDragListCallback(new DragListView.DragListCallback() {
			/**
			 * Position 0 is the section header
			 * @param _position
			 * @return true if can drag
			 */
			private boolean isPositionDraggable(int _position) {
				// Row 0 is the "My favorites" section header, so list row n is favorite n-1. Only
				// rows 1..currentUserFavorites.size() are draggable. With 3 favorites that is rows
				// 1 to 3, which keeps drags out of the other sections. This depends on no
				// search-results header being shown above it.
				return _position != 0 // my favorites
						&& _position - 1 < UserFavoritesEditSubPage.this.currentUserFavorites.size(); // Only favorites within the range of favorites can be dragged
			}

			@Override
			public boolean canDragItemAtPosition(int _position) {
				return this.isPositionDraggable(_position);
			}
			@Override
			public boolean canDropItemAtPosition(int _position) {
				return this.isPositionDraggable(_position);
			}
		});

		drag_list_view.setDragListListener(new com.woxthebox.draglistview.DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragEnded(int _from_position, int _to_position) {
				if(_from_position == _to_position) {
					return;
				}
				/* Remove position is -1 because of the list header */
				List<UserFavorite> old_user_favorites_order = new ArrayList<>(UserFavoritesEditSubPage.this.currentUserFavorites);
				// Both indices are shifted by one for the header. The list is copied before and
				// after the move so that the queued change keeps snapshots unaffected by later
				// edits.
				UserFavorite user_favorite = UserFavoritesEditSubPage.this.currentUserFavorites.remove(_from_position - 1);
				/* Insert position is -1 because of the list header */
				UserFavoritesEditSubPage.this.currentUserFavorites.add(_to_position - 1, user_favorite);
				List<UserFavorite> new_user_favorites_order_copy = new ArrayList<>(UserFavoritesEditSubPage.this.currentUserFavorites);

				UserFavoritesEditSubPage.this.enqueueUserFavoriteUpdate(old_user_favorites_order, new_user_favorites_order_copy, false);

				// Favorite reorder drop
				OLLController.recordNewAppEvent(UserFavoritesEditSubPage.this.controller.getMainActivity(), null, OLLAAppAction.FAVORITE_REORDER_DROP, null);
			}
		});

		this.dragListAdapter = new UserFavoriteListAdapter() {
			@Override
			protected void onToggleFavorite(final int _obj_type, final int _obj_id) {
				// The displayed item is looked up before posting, and the toggle itself runs on
				// the UI thread because it mutates currentUserFavorites.
				final DisplayedFavorite displayed_favorite = UserFavoritesEditSubPage.this.getDisplayedFavorite(_obj_type, _obj_id);
				if(displayed_favorite == null) {
					// Should never happen
					return;
				}

				UserFavoritesEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						onToggleFavoriteRun(displayed_favorite, _obj_type, _obj_id);
					}
				});
			}
		};
		drag_list_view.setAdapter(this.dragListAdapter);

		this.closeButton = (TextView) _root_view.findViewById(R.id.subpage_my_favorites_close_button);
		this.progressBar = _root_view.findViewById(R.id.subpage_my_favorites_progressbar);

		this.closeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				UserFavoritesEditSubPage.this.closeSubPage();
				_callback.onUIActionCompleted();
			}
		});


		// Create a search info
		new UITitleSearchInfo<Object>(this.controller.getMainActivity(), this, _root_view, 0) {
			@Override
			public void closeSearch() {
				super.closeSearch();
				UserFavoritesEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserFavoritesEditSubPage.this.currentSearchText = null;
						UserFavoritesEditSubPage.this.refreshLocalUIRun();
					}
				});
			}

			@Override
			protected void openSearch() {
				super.openSearch();
				UserFavoritesEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserFavoritesEditSubPage.this.currentSearchText = "";
						UserFavoritesEditSubPage.this.refreshLocalUIRun();
					}
				});
			}

			@Override
			protected void performSearch(final String _search_text, Callback<List<Object>> _search_callback) {
				UserFavoritesEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserFavoritesEditSubPage.this.currentSearchText = _search_text;
						UserFavoritesEditSubPage.this.refreshLocalUIRun();
					}
				});
				// The search produces no result objects of its own. It only stores the text and
				// rebuilds the displayed list on the UI thread.
				_search_callback.result(null); // No search result object
			}

			@Override
			protected void searchResultListChanged(List<Object> new_search_result_list) {
				// DO NOTHING
			}
		};
	}

	@Override
	public synchronized void kill() {
		super.kill();
		synchronized (this.currentChangesQueue) {
			this.currentChangesQueue.clear();
		}
	}

	public void refreshAsSoonAsUserModificationOver() {
		// Wait for the user modification on going is over to refresh
		final boolean[] first_refresh_done = new boolean[]{false};

		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserModificationOnGoing(boolean _userModificationOnGoing) {
				if(_userModificationOnGoing) {
					return;
				}
				// This is checked before and again inside the lock, so that the listener and the
				// direct call below trigger at most one refresh between them. The refresh happens
				// once the session's user modification is no longer ongoing.
				if(!first_refresh_done[0] && !UserFavoritesEditSubPage.this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
					synchronized(first_refresh_done) {
						if(!first_refresh_done[0] && !UserFavoritesEditSubPage.this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
							first_refresh_done[0] = true;
						} else {
							return;
						}
					}

					UserFavoritesEditSubPage.this.refreshUI();
				}
			}
		});

		// If no modification is ongoing right now, refresh immediately. Otherwise the listener
		// above performs the refresh when the modification ends.
		synchronized(first_refresh_done) {
			if(!first_refresh_done[0] && !this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
				first_refresh_done[0] = true;
			} else {
				return;
			}
		}
		this.refreshUI();
	}

	@Override
	protected void refreshUIImpl(final Runnable _refresh_end_runnable) {
		this.setWaitViewVisible(true);

		// Removing previous changes
		synchronized (this.currentChangesQueue) {
			this.currentChangesQueue.clear();
		}

		// Refresh list of user favorites
		this.controller.getNewContentCounterViewsController().startUpdateUserFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> _resource) {
				if(_resource == null) {
					UserFavoritesEditSubPage.this.closeSubPage();
					return;
				}
				AppConfiguration app_configuration = UserFavoritesEditSubPage.this.controller.getModel().getSchoolInfo().getAppConfiguration();
				if(app_configuration == null) {
					UserFavoritesEditSubPage.this.closeSubPage();
					return;
				}

				// The favorites limit comes from the school configuration, and the default of 12
				// applies only until this refresh succeeds. A missing resource or configuration
				// closes the sub page instead of showing a stale list.
				UserFavoritesEditSubPage.this.currentFavoritesMax = app_configuration.max_num_user_favorites;

				UserFavoritesEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserFavoritesEditSubPage.this.rawUserFavoritesList.clear();
						UserFavoritesEditSubPage.this.currentUserFavorites.clear();
						UserFavoritesEditSubPage.this.favoriteIdsMap.clear();

						for(UserFavorite user_favorite : _resource.resourcesList) {
							rawUserFavoritesList.add(user_favorite);
							setFavoriteId(user_favorite, user_favorite.id);
							// Only entries with a server id count as current favorites. Entries
							// without an id are still kept in rawUserFavoritesList, where they
							// appear as addable items in the other sections.
							if(user_favorite.id != null) {
								currentUserFavorites.add(user_favorite);
							}
						}
						UserFavoritesEditSubPage.this.refreshLocalUIRun();
						UserFavoritesEditSubPage.this.setWaitViewVisible(false);
						_refresh_end_runnable.run();
					}
				});

			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Display user favorite welcome message if first use of the edit user favorite sub page
		UserFavoriteWelcomeMessageSubPage.displayIfNeeded(this.mainView);
		// Refresh user favorites list as soon as the user modifications are over
		this.refreshAsSoonAsUserModificationOver();
	}
}
