package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, that follows the pager: the indicator slides with
 * the page scroll, the selected tab is scrolled into view and marked selected, and a click on a
 * tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

	private final int titleOffset;

	private int tabViewLayoutId;
	private int tabViewTextViewId;

	@Nullable private ColorStateList tabsTextColors = null;

	private ViewPager viewPager;
	@Nullable private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

	protected final SlidingTabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.setHorizontalScrollBarEnabled(false);
		// the strip fills the width when the tabs are narrower than this view
		this.setFillViewport(true);

		this.titleOffset = (int) (TITLE_OFFSET_DIPS * this.getResources().getDisplayMetrics().density);

		this.mTabStrip = this.createSlidingTabStrip(context);
		this.addView(this.mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * @return the row holding the tab views, drawing the selection indicator
	 */
	protected SlidingTabStrip createSlidingTabStrip(Context context) {
		return new SlidingTabStrip(context);
	}

	/**
	 * Creates the view of the tab of the given page. It must select the page when clicked.
	 */
	protected View createTabView(PagerAdapter adapter, OnClickListener tabClickListener, int position) {
		View tabView;
		TextView tabTitleView;
		if (this.tabViewLayoutId != 0) {
			tabView = LayoutInflater.from(this.getContext()).inflate(this.tabViewLayoutId, this.mTabStrip, false);
			tabTitleView = (TextView) tabView.findViewById(this.tabViewTextViewId);
		}
		else {
			tabTitleView = new TextView(this.getContext());
			tabTitleView.setGravity(Gravity.CENTER);
			tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
			tabTitleView.setTypeface(Typeface.DEFAULT_BOLD);
			tabTitleView.setAllCaps(true);
			int padding = (int) (TAB_VIEW_PADDING_DIPS * this.getResources().getDisplayMetrics().density);
			tabTitleView.setPadding(padding, padding, padding, padding);
			tabView = tabTitleView;
		}
		tabTitleView.setText(adapter.getPageTitle(position));
		if (this.tabsTextColors != null) {
			tabTitleView.setTextColor(this.tabsTextColors);
		}
		tabView.setOnClickListener(tabClickListener);
		return tabView;
	}

	/**
	 * Tabs are inflated from the given layout, their title set in the given TextView of it
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		this.tabViewLayoutId = layoutResId;
		this.tabViewTextViewId = textViewId;
	}

	/**
	 * Colors of the selection indicator, used in turn by the tabs
	 */
	public void setSelectedIndicatorColors(int... colors) {
		this.mTabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * @param unselectedColor the title color of the tabs
	 * @param selectedColor the title color of the tab of the selected page
	 */
	public void setTabsColors(int unselectedColor, int selectedColor) {
		this.tabsTextColors = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { selectedColor, unselectedColor });
		for (int i = 0; i < this.mTabStrip.getChildCount(); i++) {
			TextView tabTitleView = this.findTabTitleView(this.mTabStrip.getChildAt(i));
			if (tabTitleView != null) {
				tabTitleView.setTextColor(this.tabsTextColors);
			}
		}
	}

	/**
	 * Page change events of the pager are passed on to this listener
	 */
	public void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener listener) {
		this.viewPagerPageChangeListener = listener;
	}

	/**
	 * Binds this layout to the pager and rebuilds the tabs from its adapter
	 */
	public void setViewPager(ViewPager viewPager) {
		this.mTabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			this.populateTabStrip();
		}
	}

	/**
	 * Removes the tab at the given index, for a page removed from the pager
	 */
	public void removeTabViewByIndex(int index) {
		this.mTabStrip.removeViewAt(index);
	}

	@Nullable
	private TextView findTabTitleView(View tabView) {
		if (this.tabViewLayoutId != 0) {
			return (TextView) tabView.findViewById(this.tabViewTextViewId);
		}
		return (tabView instanceof TextView) ? (TextView) tabView : null;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = this.viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tabView = this.createTabView(adapter, new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			}, position);
			tabView.setSelected(position == this.viewPager.getCurrentItem());
			this.mTabStrip.addView(tabView);
		}
		this.mTabStrip.onViewPagerPageChanged(this.viewPager.getCurrentItem(), 0f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (this.viewPager != null) {
			this.scrollToTab(this.viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scrolls so that the tab, moved by the given offset, is shown at titleOffset from the left
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = this.mTabStrip.getChildCount();
		if (tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		View selectedChild = this.mTabStrip.getChildAt(tabIndex);
		int targetScrollX = selectedChild.getLeft() + positionOffset;
		if (tabIndex > 0 || positionOffset > 0) {
			// keeps part of the previous tab visible
			targetScrollX -= this.titleOffset;
		}
		this.scrollTo(targetScrollX, 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = SlidingTabLayout.this.mTabStrip.getChildCount();
			if (position >= 0 && position < tabStripChildCount) {
				SlidingTabLayout.this.mTabStrip.onViewPagerPageChanged(position, positionOffset);

				View selectedTitle = SlidingTabLayout.this.mTabStrip.getChildAt(position);
				int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
				SlidingTabLayout.this.scrollToTab(position, extraOffset);
			}
			if (SlidingTabLayout.this.viewPagerPageChangeListener != null) {
				SlidingTabLayout.this.viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
			if (SlidingTabLayout.this.viewPagerPageChangeListener != null) {
				SlidingTabLayout.this.viewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While dragging the indicator already follows onPageScrolled
			if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
				SlidingTabLayout.this.mTabStrip.onViewPagerPageChanged(position, 0f);
				SlidingTabLayout.this.scrollToTab(position, 0);
			}
			for (int i = 0; i < SlidingTabLayout.this.mTabStrip.getChildCount(); i++) {
				SlidingTabLayout.this.mTabStrip.getChildAt(i).setSelected(i == position);
			}
			if (SlidingTabLayout.this.viewPagerPageChangeListener != null) {
				SlidingTabLayout.this.viewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}
}
