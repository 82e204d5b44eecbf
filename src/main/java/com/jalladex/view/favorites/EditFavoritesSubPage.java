/*
 * Lets the user pick and order their favorites in a drag-and-drop list, and saves each change to
 * the server one request at a time. refreshUIImpl loads every candidate entry: those with a server
 * id form the user's current favorites, and their ids are kept by type and object id. rebuildItems
 * then turns these lists and the search text into header and favorite rows for the adapter.
 * Starring, unstarring or dragging edits userFavorites locally first, then applyChanges diffs the
 * old and new snapshots into one add, remove or reorder call. The saving flag and the pendingSaves
 * queue make the calls run one after another. A failed call empties the queue and puts back the
 * list as it was before that change.
 */
package com.jalladex.view.favorites;

import app.action.MainController;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.uicomponents.READragListView;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorite;
import com.woxthebox.draglistview.DragListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditFavoritesSubPage extends SubPage {
	
	private TextView closeButton;
	private View progressBar;
	private FavoriteListAdapter adapter;
	/**
	 * Replaced by the school configuration's limit on each successful load; the count label and
	 * the non-favorite rows read it.
	 */
	private int maxFavorites = 12;
	
	/**
	 * Null while search is closed, empty while search is open without a query, otherwise the
	 * filter text; the close button shows only while it is null.
	 */
	@Nullable
	private String searchText = null;
	
	/**
	 * Every entry returned by the server, including those the user has not starred; the
	 * non-favorite sections are built from it.
	 */
	@NonNull
	private final List<UserFavorite> allFavorites = new ArrayList<>();
	/** The user's current favorites, in display order. */
	@NonNull
	private final List<UserFavorite> userFavorites = new ArrayList<>();
	/**
	 * Rows handed to the adapter: FavoriteHeaderItem and FavoriteItem objects in display order,
	 * rebuilt from scratch by rebuildItems.
	 */
	@NonNull
	private final List<Object> listItems = new ArrayList<>();
	
	/**
	 * While true only the user's favorites are listed, and the search button is hidden.
	 */
	private boolean reorderMode = false;
	
	/**
	 * Read and written under the pendingSaves lock; true from the first request of a change until
	 * the queue drains or a request fails.
	 */
	private boolean saving = false;
	/**
	 * Each entry holds the before and after snapshots of one change that arrived while another
	 * save was running.
	 */
	@NonNull
	private final List<Tuple2<List<UserFavorite>, List<UserFavorite>>> pendingSaves = new ArrayList<>();
	
	/**
	 * Maps favoriteKey to the server id of a saved favorite; an entry without a mapping cannot be
	 * removed or reordered.
	 */
	@NonNull
	private final Map<String, Integer> favoriteIds = new HashMap<>();
	
	public EditFavoritesSubPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	/**
	 * Appends an optional header row and then one row for each favorite, all with the same
	 * included and draggable flags and the current reorderMode.
	 */
	@UiThread
	private void addItems(@NonNull final List<UserFavorite> list, @Nullable final Integer headerTitle, final boolean included, final boolean draggable, @Nullable final String headerAction, @Nullable final String reorderButtonText, @Nullable final ActionClickListener reorderButtonListener) {
		if (headerTitle != null) listItems.add(new FavoriteHeaderItem(controller.getActivity().getString(headerTitle), headerAction, reorderButtonText, reorderButtonListener));
		
		for (final UserFavorite item : list) {
			listItems.add(new FavoriteItem(item, reorderMode, included, draggable));
		}
	}
	
	/**
	 * fromQueue is true only when onSaveResult starts a queued change, which already owns the
	 * saving slot. Since each user edit changes one entry, the size difference picks the request:
	 * for example old [A,B,C] and new [A,C] is a removal of B, while equal sizes mean a reorder.
	 */
	private void applyChanges(@NonNull final List<UserFavorite> oldList, @NonNull final List<UserFavorite> currentList, final boolean fromQueue) {
		if (!fromQueue) synchronized (pendingSaves) {
			if (saving) {
				pendingSaves.add(new Tuple2<>(oldList, currentList));
				return;
			}
			setSaving(true);
		}
		
		if (oldList.size() > currentList.size()) {
			final UserFavorite removed = findChangedFavorite(oldList, currentList);
			if (removed == null) {
				refreshUI();
				return;
			}
			removeFavorite(oldList, removed);
		}
		else if (oldList.size() < currentList.size()) {
			final UserFavorite added = findChangedFavorite(currentList, oldList);
			if (added == null) {
				refreshUI();
				return;
			}
			addFavorite(oldList, added);
		}
		else {
			reorderFavorites(oldList, currentList);
		}
		
	}
	
	/**
	 * The server's id for the new favorite is stored so later removal or reordering can refer to
	 * it. 201 is turned into 200 because onSaveResult treats only 200 as success.
	 */
	private void addFavorite(@NonNull final List<UserFavorite> oldList, @NonNull final UserFavorite added) {
		controller.getAccountController().addFavorite(added, new PostRequestCallBack<UserFavorite>() {
			@Override
			protected void requestResult(@Nullable final UserFavorite result, int httpResponseCode, final String requestCode) {
				if (result != null) setFavoriteId(added, result.id);
				if (httpResponseCode == HttpURLConnection.HTTP_CREATED) httpResponseCode = HttpURLConnection.HTTP_OK;
				onSaveResult(httpResponseCode, oldList);
			}
		});
	}
	
	/**
	 * With no stored id, no request is sent, and the change is rolled back at once through a 404
	 * result.
	 */
	private void removeFavorite(@NonNull final List<UserFavorite> oldList, @NonNull final UserFavorite removed) {
		final Integer removedFavoriteId = getFavoriteId(removed);
		if (removedFavoriteId == null) {
			onSaveResult(HttpURLConnection.HTTP_NOT_FOUND, oldList);
			return;
		}
		
		controller.getAccountController().removeFavorite(removedFavoriteId, new DeleteRequestCallBack<UserFavorite>() {
			@Override
			protected void requestResult(@NonNull final SLMAPIWebServiceCaller.SLMAPIRequestResult<UserFavorite> result) {
				int httpResponseCode = result.getHttpResponseCode();
				// Only a 204 answer drops the stored id; any other code reaches onSaveResult
				// unchanged and is treated as a failure.
				if (httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
					httpResponseCode = HttpURLConnection.HTTP_OK;
					setFavoriteId(removed, null);
				}
				onSaveResult(httpResponseCode, oldList);
			}
		});
	}
	
	/**
	 * The server receives the complete new order as ids; if any favorite lacks an id, nothing is
	 * sent and the change is rolled back as a 404.
	 */
	private void reorderFavorites(@NonNull final List<UserFavorite> oldList, @NonNull final List<UserFavorite> currentList) {
		final List<Integer> ids = new ArrayList<>();
		for (final UserFavorite fav : currentList) {
			final Integer id = getFavoriteId(fav);
			if (id == null) {
				onSaveResult(HttpURLConnection.HTTP_NOT_FOUND, oldList);
				return;
			}
			ids.add(id);
		}
		
		controller.getAccountController().updateUserFavoritesOrder(ids, new ResultCallback2<Integer>() {
			@Override
			public void result(@NonNull final Integer result) {
				onSaveResult(result, oldList);
			}
		});
	}
	
	/**
	 * Compares the lists position by position by type and object id, and returns the entry of the
	 * longer list at the first mismatch. If no mismatch is found, the extra entry is the last one.
	 * Example: longer [A,B,C] and shorter [A,C] mismatch at index 1, so B is returned; longer
	 * [A,B] and shorter [A] return B.
	 */
	@Nullable
	private UserFavorite findChangedFavorite(@NonNull final List<UserFavorite> longerList, @NonNull final List<UserFavorite> shorterList) {
		if (longerList.size() <= shorterList.size()) return null;
		
		if (shorterList.isEmpty()) return longerList.get(0);
		
		for (int i = 0; i < shorterList.size(); i++) {
			final UserFavorite favoriteA = longerList.get(i);
			final UserFavorite favoriteB = shorterList.get(i);
			if (favoriteA.obj_type != favoriteB.obj_type || favoriteA.obj_id != favoriteB.obj_id) return favoriteA;
		}
		
		return longerList.get(shorterList.size());
	}
	
	@Nullable
	@UiThread
	private FavoriteItem findListItem(final int type, final int id) {
		for (final Object obj : listItems) {
			if (!(obj instanceof FavoriteItem)) continue;
			final FavoriteItem item = (FavoriteItem) obj;
			final UserFavorite fav = item.favorite;
			if (fav.obj_type == type && fav.obj_id == id) return item;
		}
		return null;
	}
	
	@Nullable
	private Integer getFavoriteId(@NonNull final UserFavorite favorite) {
		// Null means the favorite has no saved server copy that this page knows of.
		return favoriteIds.get(favoriteKey(favorite));
	}
	
	@NonNull
	private String favoriteKey(@NonNull final UserFavorite favorite) {
		// Example: type 1 and object id 42 give "1-42".
		return favorite.obj_type + "-" + favorite.obj_id;
	}
	
	@NonNull
	@UiThread
	private List<UserFavorite> filterBySearch(@NonNull final List<UserFavorite> list) {
		if (Utils.isStringNullOrEmpty(searchText)) return list;
		
		final List<UserFavorite> filteredList = new ArrayList<>();
		for (final UserFavorite favorite : list) {
			final String title = UIBUserFavorite.getFavoriteTitleText(controller.getActivity(), favorite);
			if (title != null && Utils.normalizeString(title).contains(Utils.normalizeString(searchText))) filteredList.add(favorite);
		}
		
		return filteredList;
	}
	
	/**
	 * Returns the instance held in userFavorites, so that remove() drops that exact element even
	 * when the row holds another copy.
	 */
	@Nullable
	@UiThread
	private UserFavorite findFavorite(final int type, final int id) {
		for (final UserFavorite favorite : userFavorites) {
			if (favorite.obj_type == type && favorite.obj_id == id) return favorite;
		}
		
		return null;
	}
	
	@NonNull
	private String getCountLabel() {
		// Example: 3 favorites with a limit of 12 give "(3/12)".
		return "(" + userFavorites.size() + "/" + maxFavorites + ")";
	}
	
	/**
	 * The snapshot is taken before the list is changed, so applyChanges can diff it and a failure
	 * can restore it. A starred row is removed and any other row is appended at the end; the view
	 * refreshes right away, before the server answers.
	 */
	private void toggleFavorite(@NonNull final FavoriteItem item, final int objType, final int objId) {
		final List<UserFavorite> oldList = new ArrayList<>(userFavorites);
		if (item.is_starred) {
			final UserFavorite favorite = findFavorite(objType, objId);
			if (favorite == null) return;
			userFavorites.remove(favorite);
		}
		else {
			userFavorites.add(item.favorite);
		}
		
		applyChanges(oldList, new ArrayList<>(userFavorites), false);
		updateViews();
	}
	
	/**
	 * Runs from request callbacks, so list changes are posted to the UI thread. Any code except
	 * 200 is a failure, and -1 fails without showing a toast. After a failure the queue is emptied
	 * and the list becomes the snapshot taken before this change, which also drops the queued
	 * edits made after it.
	 */
	private void onSaveResult(final int httpResponseCode, @NonNull final List<UserFavorite> oldList) {
		if (httpResponseCode != HttpURLConnection.HTTP_OK) {
			if (httpResponseCode != -1) ViewUtils.showToast(controller.getActivity(), R.string.favorites_save_error_message);
			synchronized (pendingSaves) {
				pendingSaves.clear();
				setSaving(false);
			}
			controller.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userFavorites.clear();
					userFavorites.addAll(oldList);
					updateViews();
				}
			});
			return;
		}
		
		final Tuple2<List<UserFavorite>, List<UserFavorite>> next;
		// On success the next queued change keeps the saving slot; the slot is released only once
		// the queue is empty.
		synchronized (pendingSaves) {
			if (pendingSaves.isEmpty()) {
				setSaving(false);
				next = null;
			}
			else {
				next = pendingSaves.remove(0);
			}
		}
		if (next != null) applyChanges(next.get1(), next.get2(), true);
	}
	
	@UiThread
	private void updateViews() {
		setSearchButtonVisible(!reorderMode);
		closeButton.setVisibility(searchText == null ? View.VISIBLE : View.GONE);
		rebuildItems();
		adapter.setItemList(listItems);
	}
	
	/**
	 * A null id removes the mapping, so the map only holds favorites known to be saved.
	 */
	private void setFavoriteId(@NonNull final UserFavorite favorite, @Nullable final Integer id) {
		final String key = favoriteKey(favorite);
		if (id == null) {
			favoriteIds.remove(key);
		}
		else {
			favoriteIds.put(key, id);
		}
	}
	
	/**
	 * The flag changes at once, while the button and progress bar change later on the UI thread.
	 * The close button stays disabled for as long as a save is running.
	 */
	private void setSaving(final boolean saving) {
		this.saving = saving;
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (saving) {
					closeButton.setText(R.string.loading_text_saving);
					progressBar.setVisibility(View.VISIBLE);
					closeButton.setEnabled(false);
				}
				else {
					closeButton.setText(R.string.close);
					progressBar.setVisibility(View.GONE);
					closeButton.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Example: dragging row 1 to row 3 moves userFavorites[0] to index 2, since row 0 is the
	 * header. The drop is also reported through MainController.openPageInContext with
	 * FAVORITE_REORDER_DROP.
	 */
	private void moveFavorite(final int fromPosition, final int toPosition) {
		if (fromPosition == toPosition) return;
		
		final List<UserFavorite> oldList = new ArrayList<>(userFavorites);
		
		// Positions are offset by one for the header row
		final UserFavorite movedItem = userFavorites.remove(fromPosition - 1);
		userFavorites.add(toPosition - 1, movedItem);
		
		applyChanges(oldList, new ArrayList<>(userFavorites), false);
		MainController.openPageInContext(controller.getActivity(), null, OLLAAppAction.FAVORITE_REORDER_DROP, null);
	}
	
	@UiThread
	private void rebuildItems() {
		listItems.clear();
		final boolean searching = searchText != null;
		// An open search with an empty query still hides the reorder button but keeps the normal
		// section headers.
		final boolean hasSearchFilter = searching && (searchText.length() > 0);
		
		if (hasSearchFilter) listItems.add(new FavoriteHeaderItem(controller.getActivity().getString(R.string.search_results)));
		
		final Set<Tuple2<Integer, Integer>> favoriteTypeAndIds = new HashSet<>();
		final List<UserFavorite> filteredFavorites = filterBySearch(userFavorites);
		
		if (!filteredFavorites.isEmpty()) {
			final String reorderText;
			final ActionClickListener reorderClickListener;
			// Reordering is offered only outside search and with at least two favorites.
			if (searching || filteredFavorites.size() == 1) {
				reorderText = null;
				reorderClickListener = null;
			}
			else {
				reorderText = controller.getActivity().getString(reorderMode ? R.string.done : R.string.reorder);
				final OLLAAppAction event = reorderMode ? OLLAAppAction.STOP_FAVORITES_REORDER : OLLAAppAction.START_FAVORITES_REORDER;
				reorderClickListener = new ActionClickListener(event) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
						reorderMode = !reorderMode;
						updateViews();
						callback.complete();
					}
				};
			}
			
			// Keys of the favorites already listed, so the sections below do not list them a
			// second time.
			for (final UserFavorite fav : filteredFavorites) {
				favoriteTypeAndIds.add(new Tuple2<>(fav.obj_type, fav.obj_id));
			}
			
			final String headerAction = hasSearchFilter ? null : getCountLabel();
			addItems(filteredFavorites, hasSearchFilter ? null : R.string.my_favorites, true, true, headerAction, reorderText, reorderClickListener);
		}
		
		// In reorder mode only the favorites section is shown.
		if (reorderMode) {
			return;
		}
		
		final List<UserFavorite> campusGuides = new ArrayList<>();
		final List<UserFavorite> myProfiles = new ArrayList<>();
		
		for (final UserFavorite fav : allFavorites) {
			if (favoriteTypeAndIds.contains(new Tuple2<>(fav.obj_type, fav.obj_id))) continue;
			// Type 1 entries go under the campus_guide header and type 2 under my_profile; entries
			// of any other type are not listed.
			if (fav.obj_type == 1) {
				campusGuides.add(fav);
			}
			else if (fav.obj_type == 2) {
				myProfiles.add(fav);
			}
		}
		
		final List<UserFavorite> filteredCampusGuides = filterBySearch(campusGuides);
		final List<UserFavorite> filteredMyProfiles = filterBySearch(myProfiles);
		
		// The rows in these sections are passed as not included; this flag, given as their
		// draggable value, is true only outside reorder mode and under the limit.
		final boolean included = !reorderMode && userFavorites.size() < maxFavorites;
		if (!filteredCampusGuides.isEmpty()) {
			addSection(filteredCampusGuides, hasSearchFilter ? null : R.string.campus_guide, included);
		}
		
		if (!filteredMyProfiles.isEmpty()) {
			addSection(filteredMyProfiles, hasSearchFilter ? null : R.string.my_profile, included);
		}
		
		// When a filter matches nothing, one header row with the no_results text is shown instead
		// of an empty list.
		if (hasSearchFilter && filteredFavorites.isEmpty() && filteredCampusGuides.isEmpty() && filteredMyProfiles.isEmpty()) {
			listItems.add(new FavoriteHeaderItem("", controller.getActivity().getString(R.string.no_results)));
		}
	}
	
	@UiThread
	private void addSection(@NonNull final List<UserFavorite> list, @Nullable final Integer headerTitle, final boolean draggable) {
		addItems(list, headerTitle, false, draggable, null, null, null);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.favorites;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_favorites;
	}
	
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.drag_listview_internal_view;
	}
	
	@Override
	protected void getAccTravOrderViewIds(@NonNull final List<Integer> viewIdsList) {
		super.getAccTravOrderViewIds(viewIdsList);
		viewIdsList.add(R.id.subpage_my_favorites_close_button);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EDIT_USER_FAVORITES;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected void initComponents(final View contentView) {
		final READragListView dragListView = contentView.findViewById(R.id.subpage_my_favorites_draglistview);
		dragListView.setupRecyclerView();
		dragListView.setDragListCallback(new DragListView.DragListCallback() {
			// Row 0 is the header, and rows 1 to userFavorites.size() are the user's favorites;
			// only those rows can be dragged or dropped onto.
			private boolean isDraggable(final int position) {
				return position != 0 && (position - 1) < userFavorites.size();
			}
			
			@Override
			public boolean canDragItemAtPosition(final int position) {
				return isDraggable(position);
			}
			
			@Override
			public boolean canDropItemAtPosition(final int position) {
				return isDraggable(position);
			}
		});
		dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
			
			@Override
			public void onItemDragEnded(final int oldPosition, final int newPosition) {
				moveFavorite(oldPosition, newPosition);
			}
		});
		
		adapter = new FavoriteListAdapter() {
			
			@Override
			protected void toggleFavorite(final int objType, final int objId) {
				// The row is found by type and id, and the change is posted to the UI thread
				// because toggleFavorite edits lists that rebuildItems reads there.
				final FavoriteItem item = findListItem(objType, objId);
				if (item == null) return;
				
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EditFavoritesSubPage.this.toggleFavorite(item, objType, objId);
					}
				});
			}
			
			@Override
			protected void onItemMoved(final int fromPosition, final int toPosition) {
				moveFavorite(fromPosition, toPosition);
			}
		};
		dragListView.setAdapter(adapter);
		
		addModelListener(new ModelListener() {
			@Override
			public void onContentChanged() {
				// Only while the list was never drawn, so that queued saves are kept
				if (allFavorites.isEmpty()) refreshUI();
			}
		});
		
		closeButton = contentView.findViewById(R.id.subpage_my_favorites_close_button);
		progressBar = contentView.findViewById(R.id.subpage_my_favorites_progressbar);
		
		// Since saving disables this button, the page cannot be closed from it while a request is
		// running.
		closeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
		
		new SearchHeader<Object>(controller.getActivity(), this, contentView, 0) {
			@Override
			public void closeSearch() {
				super.closeSearch();
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchText = null;
						updateViews();
					}
				});
			}
			
			@Override
			protected void openSearch() {
				super.openSearch();
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchText = "";
						updateViews();
					}
				});
			}
			
			@Override
			protected void performSearch(@NonNull final String query, @NonNull final ResultCallback<List<Object>> callback) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchText = query;
						updateViews();
					}
				});
				callback.result(null);
			}
			
			@Override
			protected void searchResultListChanged(final List<Object> results) {
			}
		};
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		synchronized (pendingSaves) {
			pendingSaves.clear();
		}
	}
	
	/**
	 * The one-element array is shared with the listener, so this path calls refreshUI at most
	 * once. That happens right away if no user modification is running, otherwise on the first
	 * session change that is no longer pending. The check is repeated inside the lock so two
	 * threads cannot both pass it.
	 */
	public void refreshWhenSessionReady() {
		final boolean[] refreshed = new boolean[1];
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionChanged(final boolean isSessionPending) {
				if (isSessionPending) return;
				if (refreshed[0] || controller.getUserController().isCurrentUserModificationOnGoing()) return;
				synchronized (refreshed) {
					if (refreshed[0] || controller.getUserController().isCurrentUserModificationOnGoing()) return;
					refreshed[0] = true;
				}
				refreshUI();
			}
		});
		
		synchronized (refreshed) {
			if (refreshed[0] || controller.getUserController().isCurrentUserModificationOnGoing()) return;
			refreshed[0] = true;
		}
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable uiRefreshDoneLogic) {
		setWaitViewVisible(true);
		synchronized (pendingSaves) {
			pendingSaves.clear();
		}
		
		controller.getNotificationController().getUserFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> result, final int responseCode, final String requestCode) {
				if (result == null) {
					closeSubPageWithHttpErrorCode(responseCode);
					return;
				}
				
				final AppConfiguration config = controller.getDataSource().getSchoolSession().getConfiguration();
				// Right after a sign-in the school's configuration can answer after the favorites:
				// the list waits for it (onContentChanged reads them again).
				if (config == null) {
					uiRefreshDoneLogic.run();
					return;
				}
				// Set before the lists are filled on the UI thread, so getCountLabel and the limit
				// check use the new value.
				maxFavorites = config.max_num_user_favorites;
				
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// All three collections are rebuilt together in server order. Entries with
						// an id are current favorites, and the rest are only candidates;
						// setFavoriteId with a null id clears any stale mapping.
						allFavorites.clear();
						userFavorites.clear();
						favoriteIds.clear();
						
						for (final UserFavorite fav : result.resourcesList) {
							allFavorites.add(fav);
							setFavoriteId(fav, fav.id);
							if (fav.id != null) userFavorites.add(fav);
						}
						
						updateViews();
						
						setWaitViewVisible(false);
						uiRefreshDoneLogic.run();
					}
				});
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		HomePage.refresh(mainView);
		refreshWhenSessionReady();
	}
	
}
