/*
 * Onboarding page where the user picks favorite campus links and saves them to the account. When
 * the view is added, refreshUI loads the user's favorites from the cache manager and keeps up to
 * six in linkIcons order. It then builds a selectable list; if nothing qualifies, the page is
 * finished at once. Row taps drive a three-state machine that controls the Not now button, the
 * Next button and the progress view, and every state change goes through postState. Next sends the
 * selected items with addFavorites and finishes on success. Not now finishes without saving.
 */
package com.jalladex.view.onboarding;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.core.navigation.PageTypes.PageCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserFavoritesPage extends OnboardingSubPage {
	/**
	 * Ordered table of internal link kinds and their icons. Its order sets the display order and
	 * the selection priority in filterTopFavorites, and getIconResForLink returns the first
	 * matching entry's icon.
	 */
	private static final List<Tuple2<CampusLink.CampusLinkAppInternalURLS, Integer>> linkIcons = Arrays.asList(
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.COURSES,          R.drawable.ic_ob_courses),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.TIMETABLE,        R.drawable.ic_ob_calendar),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.CAMPUS_POI_LIST,  R.drawable.ic_ob_maps),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.EVENTS,           R.drawable.ic_ob_events),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.STORE_LIST,       R.drawable.ic_ob_groups_clubs),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.FRIENDS,          R.drawable.ic_ob_friends),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.INT_WEB_DIRECTORY, R.drawable.ic_ob_directory),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.ORIENTATION,      R.drawable.ic_ob_orientation),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING, R.drawable.ic_ob_dining),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.POSTS,            R.drawable.ic_ob_posts),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.JOBS,             R.drawable.ic_ob_careers),
			new Tuple2<>(CampusLink.CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST, R.drawable.ic_ob_services)
			);
	
	/**
	 * INITIAL means nothing is picked and Next is disabled. FAVORITES_SELECTED means at least one
	 * pick and Next is enabled. FAVORITES_UPDATING means a save is in flight, so list taps are
	 * ignored and Next is disabled.
	 */
	private enum FavoritesState {INITIAL, FAVORITES_SELECTED, FAVORITES_UPDATING}
	
	/**
	 * Assigned in initComponents and read by applyState, so applyState must not run before
	 * initComponents.
	 */
	private View notNowButton;
	private TextView nextButton;
	private View buttonProgressBar;
	
	/**
	 * Candidates shown in the list, rebuilt on each refreshUIImpl in linkIcons order.
	 */
	@NonNull
	private final List<UserFavorite> favorites = new ArrayList<>();
	/**
	 * The user's picks; HashSet lookups rely on UserFavorite's equals and hashCode.
	 */
	@NonNull
	private final Set<UserFavorite> selectedFavorites = new HashSet<>();
	private UIBListAdapter favoritesAdapter;
	@NonNull
	private FavoritesState state = FavoritesState.INITIAL;
	
	/**
	 * Field initializers run after super(mainView) returns, so controller must already be usable
	 * at that point.
	 */
	@ColorInt
	private final int unselectedBgColor = ViewUtils.getColor(controller.getMainActivity(), R.color.white);
	
	UserFavoritesPage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@UiThread
	private void refreshList() {
		
		// Read on every rebuild, so the selected color follows the current theme main color.
		final int selectedBgColor = ThemeUtils.getMainColor(controller.getMainActivity());
		
		favoritesAdapter.clear();
		for (final UserFavorite favorite : favorites) {
			final CampusLink link = favorite.getObjAsCampusLink();
			// Favorites that are not campus links get no row, so the list can be shorter than
			// favorites.
			if (link == null) continue;
			
			// Captured when the row is built. The click handler relies on this snapshot, which
			// stays current only because every click rebuilds the list.
			final boolean selected = selectedFavorites.contains(favorite);
			
			favoritesAdapter.add(
					new UIBlockListItemWithSelectableButton.Params(controller.getMainActivity())
					.setIconResId(getIconResForLink(link))
					.setSelectedTextColor(Color.WHITE)
					.setUnselectedTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.gray))
					.setSelectedBGColor(selectedBgColor)
					.setUnselectedBGColor(unselectedBgColor)
					.setSelected(selected)
					.setButtonText(link.name)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(final View clickedView, final @NonNull ClickCallback callback) {
							if (state == FavoritesState.FAVORITES_UPDATING) {
								return; // user can't interact w/ list when updating state
							}
							
							// Example: with one pick, deselecting it empties the set and posts
							// INITIAL; with no picks, selecting one gives size 1 and posts
							// FAVORITES_SELECTED. Taps that leave the count above zero, or move it
							// from one to two or more, keep the current state.
							if (selected) {
								selectedFavorites.remove(favorite);
								if (selectedFavorites.isEmpty()) {
									postState(FavoritesState.INITIAL);
								}
							} else {
								selectedFavorites.add(favorite);
								if (selectedFavorites.size() == 1) {
									postState(FavoritesState.FAVORITES_SELECTED);
								}
							}
							
							callback.complete();
							
							// Rebuilds so every row's captured flag and colors match the updated
							// set.
							refreshList();
						}
					}));
		}
		favoritesAdapter.notifyDataSetChanged();
	}
	
	private void postState(final @NonNull FavoritesState newState) {
		// Activity.runOnUiThread runs the action at once on the UI thread and posts it from any
		// other thread, so both click handlers and network callbacks can call this.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyState(newState);
			}
		});
	}
	
	@UiThread
	private void applyState(final @NonNull FavoritesState newState) {
		// The field is set before the views change, so the list's click guard sees the new state.
		state = newState;
		if (newState == FavoritesState.FAVORITES_SELECTED) {
			notNowButton.setVisibility(View.VISIBLE);
			nextButton.setText(R.string.next);
			nextButton.setEnabled(true);
			buttonProgressBar.setVisibility(View.GONE);
			
		} else if (newState == FavoritesState.FAVORITES_UPDATING) {
			notNowButton.setVisibility(View.INVISIBLE); //keep it invisible w/ same spacing
			nextButton.setText(R.string.loading);
			nextButton.setEnabled(false);
			buttonProgressBar.setVisibility(View.VISIBLE);
			
		} else { //FavoritesState.INITIAL
			notNowButton.setVisibility(View.VISIBLE);
			nextButton.setText(R.string.next);
			nextButton.setEnabled(false);
			buttonProgressBar.setVisibility(View.GONE);
		}
		
		// Every state change also hides the wait view that refreshUIImpl showed.
		setWaitViewVisible(false);
	}
	
	private void saveFavorites() {
		
		// Entering FAVORITES_UPDATING makes the list ignore taps until the request returns.
		postState(FavoritesState.FAVORITES_UPDATING);
		
		// Walks favorites rather than the set, so items go out in list order, which is linkIcons
		// order.
		final ArrayList<UserFavorite> updatedFavorites = new ArrayList<>();
		for (final UserFavorite favorite : favorites) {
			if (selectedFavorites.contains(favorite)) {
				updatedFavorites.add(favorite);
			}
		}
		
		controller.getAccountController().addFavorites(updatedFavorites, new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(final @Nullable ResourcesListResource<UserFavorite> resource, final int statusCode, final String errorMessage) {
				// Only a null resource together with status -1 counts as failure; any other
				// outcome, including a null resource with a different status, finishes the page
				// with animation.
				if (resource == null && statusCode == -1) { // error, return user to the list
					postState(FavoritesState.FAVORITES_SELECTED);
					
				} else {
					finishPage(true);
				}
			}
		});
	}
	
	private void finishPage(final boolean animated) {
		// Without a current user nothing happens, and the page stays where it is.
		if (controller.getSessionManager().getCurrentUser() != null) {
			onPageCompleted();
			OnboardingSubPage.goToPage(mainView, this, animated);
		}
	}
	
	private List<UserFavorite> filterTopFavorites(final @NonNull List<UserFavorite> allItems) {
		// tries to select a certain number of favorites and presents them to the user in a certain order
		
		final ArrayList<UserFavorite> ret = new ArrayList<>();
		// For each linkIcons entry in order, takes at most one favorite: the first one without an
		// id whose link matches. It stops once six are collected. Example: if the favorites match
		// only COURSES, EVENTS and JOBS, the result is those three in that order. If they match
		// more than six kinds, only the first six kinds are kept.
		for (final Tuple2<CampusLink.CampusLinkAppInternalURLS, Integer> linkIcon: linkIcons) {
			for (final UserFavorite userFavorite : allItems) {
				if (userFavorite.id != null) {
					continue; // select only favorites without an id
				}
				
				if (linkIcon.get1().matches(userFavorite.getObjAsCampusLink())) {
					ret.add(userFavorite);
					break;
				}
			}
			if (ret.size() >= 6) {
				return ret;
			}
		}
		
		return ret;
	}
	
	@DrawableRes @Nullable
	private static Integer getIconResForLink(final @Nullable CampusLink link) {
		// Null links and links that are not app-internal get no icon, and the null is passed
		// straight to setIconResId.
		if (link != null && CampusLink.CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type)) {
			for (final Tuple2<CampusLink.CampusLinkAppInternalURLS, Integer> entry : linkIcons) {
				if (entry.get1().matches(link)) {
					return entry.get2();
				}
			}
		}
		return null;
	}
	
	private void showErrorDialog() {
		// Non-cancelable, so Skip or Retry are the only ways out. Skip finishes without animation;
		// Retry runs refreshUI again.
		ViewUtils.showDialog(
				new ViewUtils.DialogBuilder(controller.getMainActivity()).setCancelable(false)
				.setTitle(R.string.error_message_something_went_wrong)
				.setMessage(R.string.error_message_tap_retry_to_try_again)
				.setNegativeButton(R.string.skip).setNegativeAction(new Runnable() {
					@Override
					public void run() {
						finishPage(false);
					}
				})
				.setPositiveButton(R.string.retry)
				.setPositiveAction(new Runnable() {
					@Override
					public void run() {
						refreshUI();
					}
				}));
	}
	
	@NonNull
	@Override
	PageCategory getFlowCategory() {
		return PageCategory.FAVORITES;
	}
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_USER_FAVORITES;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_user_favorites;
	}
	
	@Override
	protected void initComponents(final @NonNull View contentView) {
		final ListView listView = contentView.findViewById(R.id.subpage_onboarding_user_favorites_listview);
		// A null divider and zero height remove the separators between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(favoritesAdapter = new UIBListAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		});
		
		notNowButton = contentView.findViewById(R.id.subpage_onboarding_user_favorites_not_now_button);
		notNowButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ONBOARDING_MAYBE_LATER_BUTTON) {
			@Override
			public void onClickImpl(final View clickedView, final @NonNull ClickCallback callback) {
				// Leaves without saving the selection.
				finishPage(false);
				callback.complete();
			}
		});
		
		buttonProgressBar = contentView.findViewById(R.id.subpage_onboarding_user_favorites_button_progressbar);
		nextButton = contentView.findViewById(R.id.subpage_onboarding_user_favorites_next_button);
		nextButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_SETUP_NEXT) {
			@Override
			public void onClickImpl(final View clickedView, final @NonNull ClickCallback callback) {
				// Reached only while Next is enabled, which applyState allows only in
				// FAVORITES_SELECTED.
				saveFavorites();
				callback.complete();
			}
		});
	}
	
	@Override
	protected void refreshUIImpl(final @NonNull Runnable onComplete) {
		// The wait view stays up until applyState hides it after a successful load.
		setWaitViewVisible(true);
		controller.getCacheManager().getUserFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(final @Nullable ResourcesListResource<UserFavorite> resource) {
				// A null resource means the fetch failed; onComplete still runs, and the error
				// dialog appears only when there is a current user.
				if (resource == null) {
					onComplete.run();
					if (controller.getSessionManager().getCurrentUser() != null) {
						showErrorDialog();
					}
					return;
				}
				
				// The list and the state views are touched here, so the work runs on the UI
				// thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Picks are cleared on every load, so Retry or a revisit starts again from
						// INITIAL.
						selectedFavorites.clear();
						favorites.clear();
						favorites.addAll(filterTopFavorites(resource.resourcesList));
						
						if (favorites.isEmpty()) {
							// With nothing to show, the page is finished and onComplete is not
							// run.
							finishPage(true);
						} else {
							refreshList();
							postState(FavoritesState.INITIAL);
							onComplete.run();
						}
					}
				});
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Each time the view is added, the favorites are fetched again.
		refreshUI();
	}
}
