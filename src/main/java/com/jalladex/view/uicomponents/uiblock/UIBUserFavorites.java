/*
 * Lays out a user's favorites as horizontally paged rows in a view pager wrapper. Each applyParams
 * call rebuilds every page from the Params. setFavorites picks how many tiles fit per page from
 * the screen width, splits the list into pages ending with a placeholder tile, and builds each
 * page as a horizontal LinearLayout of UIBUserFavorite blocks. The saved page index is then
 * restored, and a page-change listener reports new indexes to the caller's callback. A size-change
 * listener created in initView re-runs applyParams with the stored params, so the layout follows
 * changes in width.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.action.MainController;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.PageChangeListener;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBUserFavorites extends AbstractUIB<UIBUserFavorites.Params> {
	
	/**
	 * Setters return this so calls can be chained; equals ignores the callback, so two Params that
	 * differ only in their callback compare equal.
	 */
	public static final class Params extends AbstractUIBParams<UIBUserFavorites> {
		
		@NonNull private final List<UserFavorite> userFavorites	= new ArrayList<>();
		
		/**
		 * The school's maximum of favorites, which the editor enforces.
		 */
		private int maxFavoritesCount					= 4;
		/**
		 * Page shown after each rebuild.
		 */
		private int pageIndex							= 0;
		/**
		 * Receives the new page position whenever the user changes page.
		 */
		@Nullable private ResultCallback2<Integer> pageIndexChangedCallback	= null;
		
		public Params(final @NonNull Context context) {
			super(context);
		}
		
		/**
		 * Copies the elements into its own list, so later changes to the caller's list do not
		 * reach these params.
		 */
		public @NonNull Params setUserFavorites(final @NonNull List<UserFavorite> _userFavorites) {
			this.userFavorites.clear();
			this.userFavorites.addAll(_userFavorites);
			return this;
		}
		
		public @NonNull Params setMaxFavoritesCount(final int _maxFavoritesCount) {
			maxFavoritesCount = _maxFavoritesCount;
			return this;
		}
		
		public @NonNull Params setPageIndex(final int _pageIndex) {
			pageIndex = _pageIndex;
			return this;
		}
		
		public @NonNull Params setPageIndexChangedCallback(final @Nullable ResultCallback2<Integer> _pageIndexChangedCallback) {
			pageIndexChangedCallback = _pageIndexChangedCallback;
			return this;
		}
		
		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof Params)) {return false;}
			
			final Params p = (Params)o;
			return maxFavoritesCount == p.maxFavoritesCount
					&& pageIndex == p.pageIndex
					&& Utils.isListsEqual(userFavorites, p.userFavorites);
		}
		
	}
	
	/**
	 * Width bounds in dp for one tile: 80 is the least width for the first count search, and 94 is
	 * both the least width for larger counts and the upper clamp.
	 */
	private static final int MIN_FAV_WIDTH_DIP						= 80;
	private static final int MAX_FAV_WIDTH_DIP						= 94; //to keep items from growing too wide
	/**
	 * Per-page counts tried in order; the first entry is the default and is kept even when its
	 * tiles come out narrower than 80dp.
	 */
	private static final int[] FAV_COUNT_PER_PAGE_MIN_ENFORCED		= new int[]{3, 4}; //forcing checking first at 3 and then at 4
	/**
	 * Larger counts, accepted only while each tile would still get at least 94dp.
	 */
	private static final int[] FAV_COUNT_PER_PAGE_MAX_ENFORCED		= new int[]{6, 12};
	
	private REViewPagerWrapper viewPagerWrapper;
	
	UIBUserFavorites(final @NonNull Context context) {
		super(context);
	}
	
	@Override protected int getLayoutResId() {return R.layout.component_ui_block_user_favorites;}
	
	@Override
	protected void initView(final View view) {
		viewPagerWrapper = view.findViewById(R.id.component_ui_block_user_favorites_view_pager);
		
		// The listener is built around the pager and not stored; on a size change it re-applies
		// the current params so the counts and widths are recomputed.
		new ViewSizeChangeListener(viewPagerWrapper) {
			@Override
			protected void viewSizeChanged(final int _newWidth, final int _newHeight) {
				// Params is null until the block is first configured, so an early resize is
				// ignored.
				if (params == null) {return;}
				applyParams(params);
			}
		};
	}
	
	//configuration
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);
		
		final MainController _controller = MainController.fromContext(context);
		if (_controller == null) {return;}
		
		setFavorites(_controller.getPageNavigator(), params.userFavorites, params.maxFavoritesCount);
		// Pages are added first, so the index refers to a page that exists.
		setCurrentPageByIndex(params.pageIndex);
		setOnPageIndexChangedCallback(params.pageIndexChangedCallback);
	}
		
	private void setCurrentPageByIndex(final int _pageIndex) {
		viewPagerWrapper.setCurrentPageByIndex(_pageIndex);
	}
	
	private void setFavorites(final @NonNull MainViewManager _mainView, final @NonNull List<UserFavorite> _userFavorites, final int _maxFavoritesCount) {
		// Clearing first stops repeated rebuilds, such as those from resizes, from appending
		// duplicate pages.
		viewPagerWrapper.removeAllPages();
		
		final float screenWidthDIP = ViewUtils.pixelsToDip(context, ViewUtils.getScreenWidth(_mainView.getHost().getActivity()));
		int curItemsPerPage = FAV_COUNT_PER_PAGE_MIN_ENFORCED[0];
		float curItemWidthDIP = MIN_FAV_WIDTH_DIP;
		
		boolean limitReached = false;
		// Example on a 360dp screen: 4 tiles give 90dp, which is at least 80, so 4 at 90dp is
		// taken; the next loop tries 6 at 60dp, below 94, and stops. If 4 tiles fall below 80dp, 3
		// at 80dp stays and the next loop is skipped.
		for (int i = 1; i < FAV_COUNT_PER_PAGE_MIN_ENFORCED.length && !limitReached; ++i) {
			final int tmpItemsPerPage = FAV_COUNT_PER_PAGE_MIN_ENFORCED[i];
			final float tmpItemWidthDIP = screenWidthDIP / tmpItemsPerPage;
			if (tmpItemWidthDIP >= MIN_FAV_WIDTH_DIP) {
				curItemsPerPage = tmpItemsPerPage;
				curItemWidthDIP = tmpItemWidthDIP;
			}
			else {
				limitReached = true; //we can't fit any more items per screen
			}
		}
		
		// Example on a 600dp screen: after 4 at 150dp, 6 at 100dp passes the 94dp check, then 12
		// at 50dp fails, leaving 6 tiles of 100dp.
		for (int i = 0; i < FAV_COUNT_PER_PAGE_MAX_ENFORCED.length && !limitReached; ++i) {
			final int tmpItemsPerPage = FAV_COUNT_PER_PAGE_MAX_ENFORCED[i];
			final float tmpItemWidthDIP = screenWidthDIP / tmpItemsPerPage;
			if (tmpItemWidthDIP >= MAX_FAV_WIDTH_DIP) {
				curItemsPerPage = tmpItemsPerPage;
				curItemWidthDIP = tmpItemWidthDIP;
			}
			else {
				limitReached = true; //we can't fit any more items per screen
			}
		}
		
		// Leftover width from the clamp goes into the gaps: at 600dp, 6 tiles clamped to 94dp
		// leave 36dp.
		if (curItemWidthDIP > MAX_FAV_WIDTH_DIP) {
			curItemWidthDIP = MAX_FAV_WIDTH_DIP; //block cannot get too wide
		}
		
		// Spreads the free width over one more gap than there are tiles: at 600dp it is (600 - 6 *
		// 94) / 7, about 5.14dp.
		final float blankSpaceDP = (screenWidthDIP - curItemsPerPage * curItemWidthDIP) / (curItemsPerPage + 1);
		final List<List<UserFavorite>> _favoritesPageContent = createFavoritePagesContent(_userFavorites, curItemsPerPage, _maxFavoritesCount);
		
		for (final List<UserFavorite> curUFPage : _favoritesPageContent) {
			viewPagerWrapper.addPage(createFavoritesPage(_mainView, curUFPage, curItemWidthDIP, blankSpaceDP));
		}
		
		// The page tabs are shown only when there is more than one page.
		viewPagerWrapper.setTabsVisible(_favoritesPageContent.size() > 1);
	}
	
	private void setOnPageIndexChangedCallback(final @Nullable ResultCallback2<Integer> _pageIndexChangedCallback) {
		// The listener starts from the pager's current index and passes each new position to the
		// callback.
		viewPagerWrapper.setOnPageChangeListener(new PageChangeListener(viewPagerWrapper, viewPagerWrapper.getCurrentPageByIndex()) {
			
			@Override public void onPageScrollStateChanged(final int state) {}
			@Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}
			
			@Override
			protected void onPageChangedImpl(int position) {
				ResultCallback2.result(_pageIndexChangedCallback, position);
			}
		});
	}
	
	/**
	 * Sizes are converted from dp to px; every tile gets the same fixed width, wraps its height,
	 * and has a left margin equal to the gap.
	 */
	private @NonNull View createFavoritesPage(final @NonNull MainViewManager _mainView, final List<UserFavorite> _userFavoritesPage, final float _itemWidthDIP, final float _itemMarginDIP) {
		final int itemWidth = ViewUtils.dpToPx(context, _itemWidthDIP);
		final int horizontalMargin = ViewUtils.dpToPx(context, _itemMarginDIP);
		
		final LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.HORIZONTAL);
		
		for (final UserFavorite userFav : _userFavoritesPage) {
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = horizontalMargin;
			
			// Each tile is a full UIBUserFavorite block created through UIBlocksContainer, and its
			// inflated view is added to the row.
			result.addView(
					UIBlocksContainer.createUIBlock(
							_mainView.getHost().getActivity(),
							new UIBUserFavorite.Params(context, userFav)
					).getInflatedView()
					, lp);
		}
		
		return result;
	}
	
	@NonNull
	private List<List<UserFavorite>> createFavoritePagesContent(final @NonNull List<UserFavorite> allUserFavorites, final int maxFavsPerPage, final int maxAllFavorites) {
		final List<List<UserFavorite>> _fullFavoritesList = new ArrayList<>();
		
		final List<UserFavorite> tmpUserFavorites = new ArrayList<>(allUserFavorites);
		List<UserFavorite> favoritesPageContent = new ArrayList<>();
		
		while (!tmpUserFavorites.isEmpty()) {
			final UserFavorite curFav = tmpUserFavorites.remove(0);
			
			// A full page is closed only when another favorite arrives, so the loop never leaves
			// an empty page behind.
			if (favoritesPageContent.size() >= maxFavsPerPage){
				_fullFavoritesList.add(favoritesPageContent);
				favoritesPageContent = new ArrayList<>();
			}
			
			favoritesPageContent.add(curFav);
		}
		
		// A page that is already full is closed here so the placeholder starts a new page instead
		// of going past maxFavsPerPage.
		if (favoritesPageContent.size() >= maxFavsPerPage){
			_fullFavoritesList.add(favoritesPageContent);
			favoritesPageContent = new ArrayList<>();
		}
		
		// The placeholder is the get-started tile when there are no favorites and the add-favorite
		// tile otherwise; it is built from the matching sentinel id.
		final UserFavorite tmpFav = allUserFavorites.isEmpty() ? new UserFavorite(UIBUserFavorite.FAVORITE_ID_GET_STARTED) : new UserFavorite(UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE);
		favoritesPageContent.add(tmpFav);
		
		// The final page is kept at maxAllFavorites too: its tile still opens the editor, which
		// refuses a favorite past the maximum.
		_fullFavoritesList.add(favoritesPageContent);
		
		// The result always holds at least one page, and the last page always ends with the
		// placeholder.
		return _fullFavoritesList;
	}
	
}
