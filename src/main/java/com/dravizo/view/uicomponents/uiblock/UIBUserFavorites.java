/*
 * Lays out the user's favorites as horizontally swiped pages inside a view pager wrapper.
 * setParams returns early when there is no controller or when the new params equal the stored
 * ones. Otherwise setFavorites clears the pager and picks a per-page count and item width from the
 * screen width in dips. It then splits the list into pages and adds one row of child favorite
 * blocks per page, after which the stored page index is selected and the page-change callback is
 * installed. initView must run first, since every step uses viewPagerWrapper.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;

public class UIBUserFavorites extends AbstractUIB<UIBUserFavorites.Params> {
	
	UIBUserFavorites(@NonNull Context context) {
		super(context);
	}
	
	
	/**
	 * Builder-style settings whose setters return this for chaining. userFavorites is an owned
	 * copy: setUserFavorites clears it and copies the given list.
	 */
	public static final class Params extends AbstractUIBParams<UIBUserFavorites> {
		
		@NonNull
		private final List<UserFavorite> userFavorites = new ArrayList<UserFavorite>();
		private int maxFavoritesCount = 4;
		private int pageIndex = 0;
		@Nullable
		private CallbackNN<Integer> pageIndexChangedCallback = null;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * The callback is not compared, so params that differ only in their callback count as
		 * equal and setParams skips them.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof Params == false) {
				return false;
			}
			Params params = (Params) obj;
			return this.maxFavoritesCount == params.maxFavoritesCount && this.pageIndex == params.pageIndex && Utils.isListsEqual(this.userFavorites, params.userFavorites);
		}
		
		public Params setMaxFavoritesCount(int maxFavoritesCount) {
			this.maxFavoritesCount = maxFavoritesCount;
			return this;
		}
		
		public Params setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
			return this;
		}
		
		public Params setPageIndexChangedCallback(@Nullable CallbackNN<Integer> pageIndexChangedCallback) {
			this.pageIndexChangedCallback = pageIndexChangedCallback;
			return this;
		}
		
		public Params setUserFavorites(@NonNull List<UserFavorite> userFavorites) {
			this.userFavorites.clear();
			this.userFavorites.addAll(userFavorites);
			return this;
		}
	}
	
	private static final int MIN_FAV_WIDTH_DIP = 80;
	private static final int MAX_FAV_WIDTH_DIP = 94;
	/**
	 * The first entry is the fallback count, used at MIN_FAV_WIDTH_DIP; each later entry is taken
	 * only while the screen width divided by it stays at least MIN_FAV_WIDTH_DIP.
	 */
	private static final int[] FAV_COUNT_PER_PAGE_MIN_ENFORCED = new int[] {3, 4};
	/**
	 * Tried only if every later minimum entry fit; each count is taken while the width per
	 * favorite stays at least MAX_FAV_WIDTH_DIP.
	 */
	private static final int[] FAV_COUNT_PER_PAGE_MAX_ENFORCED = new int[] {6, 12};
	
	
	
	private OLLViewPagerWrapper viewPagerWrapper;
	
	
	@NonNull
	private List<List<UserFavorite>> createFavoritePagesContent(@NonNull List<UserFavorite> userFavorites, int favoritesPerPageCount, int maxFavoritesCount) {
		List<List<UserFavorite>> res = new ArrayList<>();
		List<UserFavorite> remainingFavorites = new ArrayList<>(userFavorites);
		List<UserFavorite> currentPage = new ArrayList<>();
		
		while(remainingFavorites.isEmpty() == false) {
			UserFavorite fav = remainingFavorites.remove(0);
			
			if(currentPage.size() >= favoritesPerPageCount) {
				res.add(currentPage);
				currentPage = new ArrayList<>();
			}
			
			currentPage.add(fav);
		}
		
		
		// Closes an exactly full page so the trailing entry starts a new page instead of exceeding
		// the per-page count.
		if(currentPage.size() >= favoritesPerPageCount) {
			res.add(currentPage);
			currentPage = new ArrayList<>();
		}
		
		// The create (-1) / edit (-2) entry is always the last one, and is only shown while
		// there are still less than maxFavoritesCount favorites
		if(userFavorites.size() < maxFavoritesCount) {
			currentPage.add(userFavorites.isEmpty() ? new UserFavorite(-1) : new UserFavorite(-2));
		}
		if(currentPage.isEmpty() == false) {
			res.add(currentPage);
		}
		
		return res;
	}
	
	@NonNull
	private View createFavoritesPage(@NonNull MainView mainView, @NonNull List<UserFavorite> pageFavorites, float favWidthDip, float favMarginDip) {
		int favWidthPx = (int) AndroidUtils.dipToPixels(this.context, favWidthDip);
		int favMarginPx = (int) AndroidUtils.dipToPixels(this.context, favMarginDip);
		
		LinearLayout favPageLayout = new LinearLayout(this.context);
		favPageLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		for(UserFavorite fav : pageFavorites) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(favWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = favMarginPx;
			
			UIBUserFavorite.Params favParams = new UIBUserFavorite.Params(this.context, fav);
			
			View favView = UIBlocksContainer.createUIBlock(mainView.getController().getMainActivity(), favParams).getInflatedView();
			favPageLayout.addView(favView, lp);
		}
		
		return favPageLayout;
	}
	private void setCurrentPageByIndex(int index) {
		this.viewPagerWrapper.setCurrentPageByIndex(index);
	}
	private void setFavorites(@NonNull MainView mainView, @NonNull List<UserFavorite> userFavorites, int maxFavoritesCount) {
		this.viewPagerWrapper.clearAllTabViews();
		
		// Find the options that fit the screen the best
		float containerWidthDip = AndroidUtils.pixelsToDip(this.context, AndroidUtils.getScreenWidth(mainView.getController().getMainActivity()));
		// Example at 300dip: 300/4 = 75 is below 80, so the result is 3 per page at 80dip, with a
		// margin of (300-240)/4 = 15dip.
		int favoritesPerPageCount = FAV_COUNT_PER_PAGE_MIN_ENFORCED[0];
		float favWidthDip = MIN_FAV_WIDTH_DIP;
		boolean bound = false;
		for(int i = 1; i < FAV_COUNT_PER_PAGE_MIN_ENFORCED.length && !bound; i++) {
			int count = FAV_COUNT_PER_PAGE_MIN_ENFORCED[i];
			float width = containerWidthDip / count;
			if(width >= MIN_FAV_WIDTH_DIP) {
				favoritesPerPageCount = count;
				favWidthDip = width;
			} else {
				bound = true;
			}
		}
		// Find the options that fit the screen the best
		for(int i = 0; i < FAV_COUNT_PER_PAGE_MAX_ENFORCED.length && !bound; i++) {
			int count = FAV_COUNT_PER_PAGE_MAX_ENFORCED[i];
			float width = containerWidthDip / count;
			if(width >= MAX_FAV_WIDTH_DIP) {
				favoritesPerPageCount = count;
				favWidthDip = width;
			} else {
				bound = true;
			}
		}
		
		if(favWidthDip > MAX_FAV_WIDTH_DIP) {
			favWidthDip = MAX_FAV_WIDTH_DIP;
		}
		
		// Splits the leftover width into count+1 gaps, one left margin per child and one at the
		// right edge. For 600dip: (600 - 6*94)/7 ≈ 5.14dip.
		float marginDip = (containerWidthDip - (favoritesPerPageCount * favWidthDip)) / (favoritesPerPageCount + 1);
		
		List<List<UserFavorite>> pagesContent = this.createFavoritePagesContent(userFavorites, favoritesPerPageCount, maxFavoritesCount);
		for(List<UserFavorite> pageContent : pagesContent) {
			this.viewPagerWrapper.addTabView(this.createFavoritesPage(mainView, pageContent, favWidthDip, marginDip));
		}
		
		// Tab indicators are shown only when there is more than one page.
		this.viewPagerWrapper.setTabsVisible(pagesContent.size() > 1);
	}
	private void setOnPageIndexChangedCallback(CallbackNN<Integer> callback) {
		// Only page selection is forwarded; with a null callback, selections are ignored.
		this.viewPagerWrapper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int arg0) {/*Implemented without interest*/}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {/*Implemented without interest*/}
			@Override public void onPageSelected(int arg0) {
				if(callback != null) {
					callback.result(arg0);
				}
			}
		});
	}
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_user_favorites_d;
	}

	@Override
	protected void initView(View topView) {
		this.viewPagerWrapper = (OLLViewPagerWrapper) topView.findViewById(R.id.component_ui_block_user_favorites_view_pager);
	}

	@Override
	public void setParams(@NonNull Params params) {
		OLLController controller = OLLController.getController(this.context);
		// Nothing is stored here, so a later call with the same params still builds the pages.
		if(controller == null) {
			return;
		}
		
		// If it is the same parameters that were previously set, then do nothing
		if(this.params != null && Utils.isObjectsEqual(this.params, params)) {
			return;
		}
		this.params = params;
		
		
		this.setFavorites(controller.getMainView(), params.userFavorites, params.maxFavoritesCount);
		this.setCurrentPageByIndex(params.pageIndex);

		this.setOnPageIndexChangedCallback(params.pageIndexChangedCallback);
	}

}
