package com.jalladex.view.uicomponents.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, that follows the pager: the indicator slides with the
 * page scroll, the selected tab is scrolled into view, and a click on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

  /** Colors of the indicator and of the divider drawn after each tab. */
  public interface TabColorizer {
    int getIndicatorColor(int position);
    int getDividerColor(int position);
  }

  /** Gives the accessibility description of each tab. */
  public static abstract class TabDescriptionManager {
    protected abstract String getTabDescription(int index, int count);
  }

  private static final int TITLE_OFFSET_DIPS = 24;

  private final int titleOffset;
  private int tabViewLayoutId;
  private int tabViewTextViewId;

  private ViewPager viewPager;
  @Nullable private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
  @Nullable private TabDescriptionManager tabDescriptionManager;

  protected final SlidingTabStrip tabStrip;

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);
    // the strip fills the width when the tabs are narrower than this view
    setFillViewport(true);
    titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
    tabStrip = createIndicator(context);
    addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /** @return the row holding the tab views, drawing the selection indicator */
  protected SlidingTabStrip createIndicator(Context context) {
    return new SlidingTabStrip(context);
  }

  /** Creates the view of the tab of the given page. It must select the page when clicked. */
  View createTabView(PagerAdapter adapter, OnClickListener tabClickListener, int position) {
    TextView titleView;
    View tabView;
    if (tabViewLayoutId != 0) {
      tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
      titleView = (TextView) tabView.findViewById(tabViewTextViewId);
    } else {
      titleView = new TextView(getContext());
      titleView.setGravity(Gravity.CENTER);
      tabView = titleView;
    }
    titleView.setText(adapter.getPageTitle(position));
    tabView.setOnClickListener(tabClickListener);
    return tabView;
  }

  /** Tabs are inflated from the given layout, their title set in the given TextView of it. */
  public void setCustomTabView(int layoutResId, int textViewId) {
    tabViewLayoutId = layoutResId;
    tabViewTextViewId = textViewId;
  }

  public void setSelectedIndicatorColors(int... colors) {
    tabStrip.setIndicatorColors(colors);
  }

  public void setTabColors(int selectedColor, int unselectedColor) {
    tabStrip.applyTabColors(selectedColor, unselectedColor);
  }

  public void setClickableTabContentDescriptionManager(TabDescriptionManager manager) {
    tabDescriptionManager = manager;
    applyTabDescriptions();
  }

  /** Page change events of the pager are passed on to this listener. */
  public void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener listener) {
    viewPagerPageChangeListener = listener;
  }

  /** Binds this layout to the pager and rebuilds the tabs from its adapter. */
  public void setViewPager(ViewPager viewPager) {
    tabStrip.removeAllViews();
    this.viewPager = viewPager;
    if (viewPager != null) {
      viewPager.setOnPageChangeListener(new InternalViewPagerListener());
      populateTabStrip();
    }
  }

  /** Removes the tab of a page removed from the pager. */
  public void removeTab(int index) {
    tabStrip.removeViewAt(index);
    applyTabDescriptions();
  }

  private void populateTabStrip() {
    final PagerAdapter adapter = viewPager.getAdapter();
    if (adapter == null) return;
    for (int i = 0; i < adapter.getCount(); i++) {
      final int position = i;
      tabStrip.addView(createTabView(adapter, new OnClickListener() {
        @Override
        public void onClick(View v) {
          viewPager.setCurrentItem(position);
        }
      }, position));
    }
    applyTabDescriptions();
    tabStrip.setScrollPosition(viewPager.getCurrentItem(), 0f);
  }

  private void applyTabDescriptions() {
    if (tabDescriptionManager == null) return;
    final int count = tabStrip.getChildCount();
    for (int i = 0; i < count; i++) {
      tabStrip.getChildAt(i).setContentDescription(tabDescriptionManager.getTabDescription(i, count));
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (viewPager != null) scrollToTab(viewPager.getCurrentItem(), 0);
  }

  /** Scrolls so that the tab, moved by the given offset, is shown at titleOffset from the left. */
  private void scrollToTab(int tabIndex, int positionOffset) {
    if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) return;
    int targetScrollX = tabStrip.getChildAt(tabIndex).getLeft() + positionOffset;
    if (tabIndex > 0 || positionOffset > 0) {
      // keeps part of the previous tab visible
      targetScrollX -= titleOffset;
    }
    scrollTo(targetScrollX, 0);
  }

  private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
    private int scrollState;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      if (position >= 0 && position < tabStrip.getChildCount()) {
        tabStrip.setScrollPosition(position, positionOffset);
        View selectedTitle = tabStrip.getChildAt(position);
        scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
      }
      if (viewPagerPageChangeListener != null) {
        viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      scrollState = state;
      if (viewPagerPageChangeListener != null) viewPagerPageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageSelected(int position) {
      // While dragging the indicator already follows onPageScrolled.
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        tabStrip.setScrollPosition(position, 0f);
        scrollToTab(position, 0);
      }
      if (viewPagerPageChangeListener != null) viewPagerPageChangeListener.onPageSelected(position);
    }
  }
}
