/*
 * Hosts a ViewPager and a tab strip whose layout is chosen in init from a styleable integer, and
 * in styles 3 and 5 adds a header FrameLayout above the tabs that follows the scrolling of the
 * selected page. Pages come in through addPage, or through onFinishInflate when they are declared
 * as XML children. insertPage keeps pageTitles, the TabPagerAdapter list and pageSelectedActions
 * aligned by index. For scrollable pages a spacer of header height is placed at the top of the
 * content, and scroll callbacks drive applyScrollOffset, which moves the tab container and the
 * header together through their top margins. Heights are known only after measuring, so onDraw
 * calls initLayout once after each page insertion.
 */
package com.jalladex.view.uicomponents.tabview;

import app.core.StyleableAttrs;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.accessibility.AccessibilityUtils.AccessibilityHideMode;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.PageChangeListener;
import com.dravizo.androidutils.view.uicomponents.OLLListOnScrollDiffListener;
import com.dravizo.androidutils.view.uicomponents.OLLAScrollView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ViewPager with a tab layout. In the sliding tab styles a header is placed on top and moves with the scrolling of the pages. */
public class REViewPagerWrapper extends FrameLayout {

  /**
   * Header placed above the tabs (only in the sliding tab styles).
   */
  private FrameLayout headerView;
  /**
   * Set only in styles 3 and 5, the same styles that create headerView, so it is non-null whenever
   * registerPageScroll hooks a page. setHeaderOffset passes an absolute scroll to
   * applyScrollOffset and adjustHeaderOffset a relative difference.
   */
  private ScrollListener scrollListener;

  /**
   *  Spacer views added on top of the scrollable pages, sized to the header height.
   */
  private final List<View> spacerViews = new ArrayList<View>();
  /**
   * Title of pages 
   */
  private final List<String> pageTitles = new ArrayList<String>();
  /**
   * Actions run when the page at the given index is selected.
   */
  private final Map<Integer, Runnable> pageSelectedActions = new HashMap<Integer, Runnable>();

  /**
   * Outer listener that the listener installed on tabLayout forwards to. init sets it to a
   * PageChangeListener, and selectPage detaches it for a moment when updateUI is false.
   */
  @Nullable
  private ViewPager.OnPageChangeListener pageChangeListener = null;

  /** View of tab layout that is just above the content */
  private View tabContainer = null;
  /**
   * False until onDraw has run initLayout; insertPage resets it so the next draw places the tabs
   * and refresh offsets again with the new page.
   */
  private boolean headerLaidOut = false;
  /**
   * Read in onPageSelected: when true, the selected page gets hide mode YES and every other page
   * gets NO_HIDE_DESCENDANTS.
   */
  private boolean accessibilityForFullPage = false;

  /**
   * viewPager, tabLayout and adapter are assigned in every branch of init's switch from the
   * inflated layout.
   */
  private REViewPager viewPager;
  private SlidingTabLayout tabLayout;
  private TabPagerAdapter adapter;

  /**
   * init needs the attribute set to choose the tab style, so only the XML constructor exists.
   */
  public REViewPagerWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Lets the page scroll callbacks move the header through one interface, whether they report
   * absolute positions or differences.
   */
  private interface ScrollListener {
    void setHeaderOffset(int scroll);
    void adjustHeaderOffset(int diff);
  }

  /** Have the header listen to scrolling events on the page. */
  private void registerPageScroll(final View pageView, final int pageIndex) {
    // find scroll pane.
    View scrollableParent = ViewUtils.findParentOfTypes(pageView, PullToRefreshListViewContainer.class, OLLAListView.class, OLLAScrollView.class);

    // The action runs in onPageSelected and lines the newly selected page's scroll position up
    // with where the header currently sits.
    final Runnable action;
    // A pull-to-refresh container wraps a list, so its inner list is hooked exactly like a bare
    // OLLAListView.
    if (scrollableParent instanceof PullToRefreshListViewContainer) {
      final OLLAListView scrollItemsList = ((PullToRefreshListViewContainer)scrollableParent).getListView();
      setupListView(pageView, scrollItemsList);
      action = createListScrollAction(scrollItemsList);
    }
    else if (scrollableParent instanceof OLLAListView) {
      final OLLAListView scrollItemsList = (OLLAListView)scrollableParent;
      setupListView(pageView, scrollItemsList);
      action = createListScrollAction(scrollItemsList);
    }
    else if (scrollableParent instanceof OLLAScrollView) {
      final OLLAScrollView scrollItemsList = (OLLAScrollView)scrollableParent;
      setupScrollView(pageView, scrollItemsList);
      action = createScrollViewAction(scrollItemsList);
    }
    else {
      action = null; // page without a scroll pane
    }
    // Pages without a scroll pane get no entry, so onPageSelected finds null for them and runs
    // nothing.
    if (action != null) pageSelectedActions.put(pageIndex, action);
  }

  /** Removes a page and makes sure {@link #pageSelectedActions} remains consistent. */
  private void removePageAt(int at, boolean updateAdapter) {
    // drop the removed page's action, then shift the actions of the following pages.
    pageSelectedActions.remove(at);
    // getCount still includes the page being removed, so the loop reaches the last index; with 4
    // pages and at = 1, the actions at 2 and 3 move to 1 and 2.
    for (int i = at+1; i < adapter.getCount(); i++) {
      Runnable action = pageSelectedActions.remove(i);
      if (action != null) {
        pageSelectedActions.put(i-1, action);
      }
    }
    // The view is fetched before removal because removePageView finds the page again by indexOf.
    View page = adapter.getPageView(at);

    // remove title
    pageTitles.remove(at);
    // remove tab
    tabLayout.removeTab(at);
    // remove page
    adapter.removePageView(viewPager, page);
    // removeAllPages passes false and notifies the adapter once after its loop.
    if (updateAdapter) adapter.notifyDataSetChanged();
  }

  /** Places the tabs below the header and sets the refresh offsets of the pages. */
  private void initLayout() {
    // With a 120 px header and 48 px tabs the offset is -168, which gives an absolute margin of
    // 288; that is clamped to 120, so the tabs sit just below a fully shown header.
    final int headerHeight = headerView.getMeasuredHeight();
    final int itemVisibilityOffset = - headerHeight - tabLayout.getMeasuredHeight(); 
    applyScrollOffset(tabContainer, itemVisibilityOffset, true);
    // Each page inside a pull-to-refresh container gets its progress offset recomputed from the
    // now measured header and tab heights.
    for (int i=0; i < adapter.getCount(); i++) {
      updateRefreshOffset(adapter.getPageView(i));
    }
  }

  /** Called when tab scroll position changes. */
  private void applyScrollOffset(View view, int scroll, boolean absoluteOffset) {
    // tabContainer is found only in styles 3 and 5; in any other style the call returns here.
    if (view == null) return;
    final int headerHeight = headerView.getMeasuredHeight();

    // Update tab and page layout
    FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams) view.getLayoutParams();
    // In absolute mode scroll is the distance from the top, so scroll 0 gives margin headerHeight
    // (header fully shown). In relative mode the diff is subtracted from the current margin.
    if (absoluteOffset) tabParams.topMargin = headerHeight - scroll;
    else tabParams.topMargin -= scroll;
    // The clamp keeps the tabs between the top of this view and the bottom of a fully shown
    // header; with header 120 and scroll 200, margin 120 - 200 = -80 becomes 0.
    tabParams.topMargin = Math.max(0, tabParams.topMargin);
    tabParams.topMargin = Math.min(headerHeight, tabParams.topMargin);
    view.setLayoutParams(tabParams);

    // Update title bar layout.
    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerView.getLayoutParams();
    // The header trails the tabs by its own height: tab margin 0 puts the header at -headerHeight,
    // entirely above this view, and tab margin headerHeight puts it at 0.
    params.topMargin = tabParams.topMargin - headerHeight;
    headerView.setLayoutParams(params);

    // Keep the spacer heights equal to the header height.
    for (View spacer : spacerViews) {
      ViewGroup.LayoutParams spacerParams = spacer.getLayoutParams();
      if (spacerParams != null) {
        // Every spacer is set to the current measured header height on each call, so list and
        // scroll content begins below the header.
        spacerParams.height = headerView.getMeasuredHeight();
        spacer.setLayoutParams(spacerParams);

        // The spec values passed here don't matter, because the spacer's onMeasure always reports
        // width 1 and the header height.
        spacer.measure(1, headerView.getMeasuredHeight());
      }
    }
  }

  /**
   * Start offset is header height minus tab height, end offset is header height plus 16 dp; with a
   * 120 px header and 48 px tabs the start is 72 px.
   */
  private void setRefreshOffset(PullToRefreshListViewContainer container) {
    container.setProgressViewOffset(false, headerView.getMeasuredHeight()-tabLayout.getMeasuredHeight(), headerView.getMeasuredHeight() + 
        ViewUtils.dpToPx(getContext(), 16.0F));
  }

  private void updateRefreshOffset(View page) {
    final View parent = ViewUtils.findParentOfTypes(page, PullToRefreshListViewContainer.class);
    // Pages outside a pull-to-refresh container get no offset and return here.
    if (parent == null) return;
    
    if (parent instanceof PullToRefreshListViewContainer) {
      setRefreshOffset((PullToRefreshListViewContainer)parent);
    }
  }
  
  // If index is null, adds to end.
  private void insertPage(Integer at, View page, String titleToAdd, boolean updateUI) {
    headerLaidOut = false; // forces layout on next draw.
    // Read before adding, so when at is null it equals the index the appended page ends up at.
    final int previousCount = adapter.getCount();

    if(at == null) {
      pageTitles.add(titleToAdd);
      adapter.addPage(page);
    } else {
      // Titles and adapter pages share the same index, so getPageTitle(position) names the
      // matching page.
      pageTitles.add(at, titleToAdd);
      adapter.insertPage(page, at);
    }

    // scrollable pages must register to hook the header events.
    if (headerView != null) registerPageScroll(page, at != null ? at : previousCount);

    // adoptChildPages passes false; onFinishInflate then notifies the adapter and resets the tabs
    // once for all pages.
    if (updateUI) {
      PagerAdapter pagerAdapter = viewPager.getAdapter();
      if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();

      // keep all pages alive.
      viewPager.setOffscreenPageLimit(Math.max(1, pageTitles.size()));

      // reset viewpager
      tabLayout.setViewPager(viewPager);
    }
  }

  /**
   * Titles come from pageTitles, which insertPage and removePageAt keep in step with the adapter's
   * page list.
   */
  private TabPagerAdapter createAdapter() {
    return new TabPagerAdapter() {
      @Override
      public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
      }
    };
  }

  /**
   * Whatever specs it receives, the spacer reports width 1 and the header's current measured
   * height. It is recorded in spacerViews so applyScrollOffset can resize it.
   */
  private View createSpacerView() {
    final View spacer = new View(getContext()) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(1, headerView.getMeasuredHeight());
      }        
    };
    spacerViews.add(spacer);
    return spacer;
  }
  
  private Runnable createListScrollAction(ListView listView) {
    return new Runnable() {
      @Override
      public void run() {
        // Lists with at most one row, the spacer header included in the count, have nothing to
        // align.
        if (listView.getCount() <= 1) return;
        // Acts only when the spacer row is still visible and the header is partly hidden. With
        // header margin -50, row 0 is placed 50 px above the list top and the header offset is set
        // to 50, so both stay where they were.
        if (listView.getFirstVisiblePosition() < 1 && !isHeaderAtTop()) {
          // show header for new scroll position.
          int offset = ((FrameLayout.LayoutParams)headerView.getLayoutParams()).topMargin;
          listView.setSelectionFromTop(0, offset);
          // update header position
          scrollListener.setHeaderOffset(-offset);
        }  
      }
    };
  }
  
  private Runnable createScrollViewAction(OLLAScrollView scrollView) {
    return new Runnable() {
      @Override
      public void run() {
        // Acts when the scroll view is within the tab height of the top and the header is partly
        // hidden. If scrollTo can't reach the offset, the tabs are placed from it directly; with
        // header margin -50, header 120 and a reach of 20, the tab margin 170 clamps to 120 and
        // the header shows fully.
        if (scrollView.getScrollY() <= tabLayout.getMeasuredHeight() && !isHeaderAtTop()) {
          int offset = -((FrameLayout.LayoutParams)headerView.getLayoutParams()).topMargin;
          scrollView.scrollTo(0, offset);
          if (scrollView.getScrollY() != offset) {
            applyScrollOffset(tabContainer, -offset, true);
          }
        }  
      }
    };
  }

  /**
   * Scroll events move the header only while this page is the selected one, because the other live
   * pages can still report scrolls.
   */
  private void setupScrollView(final View pageView, final OLLAScrollView scrollView) {
    scrollView.setOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        if (isCurrentPage(pageView)) scrollListener.setHeaderOffset(scrollView.getScrollY());
      }
    });
    // add spacer on top of the scroll content
    View content = scrollView.getChildAt(0);
    // The spacer is added only when the first child is a LinearLayout; the scroll listener above
    // is set either way.
    if (!(content instanceof LinearLayout)) return;
    ((LinearLayout) content).addView(createSpacerView(), 0);
  }

  private void setupListView(final View pageView, final OLLAListView list) {
    // Relative differences and absolute from-top values both drive the header, and each is ignored
    // unless this page is selected.
    final OLLListOnScrollDiffListener callback = new OLLListOnScrollDiffListener() {
      @Override
      public void onScrollChangedBy(int diff) {
        if (isCurrentPage(pageView)) scrollListener.adjustHeaderOffset(diff);
      }
      @Override
      public void onScrollFromTopChanged(int scroll) {
        if (isCurrentPage(pageView)) scrollListener.setHeaderOffset(scroll);
      }
    };
    // add spacer
    list.addHeaderView(createSpacerView());
    list.addOnScrollListener(callback);
  }

  /**
   * Identity comparison with the adapter's view at the pager's current item.
   */
  private boolean isCurrentPage(View view) {
    return adapter.getPageView(getCurrentPageByIndex()) == view;
  }

  /**
   * With updateUI false, only pageChangeListener is detached around setCurrentItem and restored
   * afterwards, on the empty path too; the listener installed on tabLayout in init stays in place.
   */
  public void selectPage(@Nullable Integer at, boolean updateUI) {
    ViewPager.OnPageChangeListener pageListener = pageChangeListener;
    // remove listener, so it won't be called for this change.
    if (!updateUI) setOnPageChangeListener(null);

    final int count = adapter.getCount();
    if (count < 1) { // no pages.
      if (!updateUI) setOnPageChangeListener(pageListener);
      return;
    }

    // set selected page.
    final int position;

    // Index is clamped: null or negative gives 0, and anything above the last index gives count -
    // 1; at = 7 with 3 pages selects 2.
    if(at == null || at < 0) position = 0;
    else {
      if (at > count - 1) position = count -1; // don't set the item over the max index.
      else position = at;
    }
    viewPager.setCurrentItem(position);

    // reset listener
    if (!updateUI) setOnPageChangeListener(pageListener);
  }

  /**
   * Adds the page with an empty title.
   */
  public void addPage(View pageToAdd) {
    addPage(pageToAdd, "");
  }

  public void addPage(View pageToAdd, String titleToAdd) {
    insertPage(null, pageToAdd, titleToAdd, true);
  }

  public void removeAllPages() {
    // Removing from the end keeps lower indices valid and leaves removePageAt no later actions to
    // shift.
    for (int i = adapter.getCount() - 1; i >= 0; i--) {
      removePageAt(i, false);
    }
    adapter.notifyDataSetChanged();
  }

  public void setTabColors(int selectedColor, int unselectedColor) {
    tabLayout.setTabColors(selectedColor, unselectedColor);
  }

  public View getPageAt(int position) {
    return adapter.getPageView(position);
  }

  public int getCurrentPageByIndex() {
    // Returns 0 while viewPager is not yet set.
    if (viewPager == null) return 0;
    return viewPager.getCurrentItem();
  }

  public FrameLayout getHeaderView() {
    return headerView;
  }

  public int getPagesCount() {
    return adapter.getCount();
  }

  private boolean isHeaderAtTop() {
    // True only when the header's top margin is 0, meaning it is fully shown; always false in
    // styles without a header.
    return headerView != null && ((FrameLayout.LayoutParams)headerView.getLayoutParams()).topMargin == 0;
  }

  private void adoptChildPages() {
    // add pages
    List<View> pages = new ArrayList<View>();
    List<String> titles = new ArrayList<String>();

    // Move the child views declared in XML (except the first child and the header view) into the pager.
    for (int i = getChildCount()-1; i >= 1; i--) {
      final View child = getChildAt(i);
      if (child != headerView) {
        removeView(child);
        Object tagName = child.getTag();
        titles.add(0, tagName == null ? "" : tagName.toString());// tag is the page title.
        pages.add(0, child); // keeps the original order
      }
    }
    // Inserted at explicit indices with updateUI false; the caller notifies the adapter
    // afterwards.
    for (int i=0; i < pages.size(); i++) {
      String title = titles.get(i);
      View page = pages.get(i);
      insertPage(i, page, title, false);
    }
  }

  private void init(Context context, final AttributeSet attrs) {
    // FrameLayout skips onDraw by default, and this view relies on onDraw to trigger initLayout.
    setWillNotDraw(false);

    // get stuff from layout.
    final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.REViewPagerWrapper, 0, 0);
    final int tabStyle;
    int tabNormalColor;
    final int tabSelectedColor;
    final float tabMarginLeft, tabMarginRight;
    try {
      // grab values.
      tabStyle = a.getInteger(4, 0);
      tabSelectedColor = a.getColor(2, ThemeUtils.getAccentColor(context));
      tabNormalColor = a.getColor(3, Color.GRAY);
      tabMarginLeft = a.getDimension(0, 0);
      tabMarginRight = a.getDimension(1, 0);
    } finally {
      a.recycle();
    }

    // tab layout style
    switch(tabStyle) {
    case 1:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_top_tabs, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      // A generated id stops several wrappers inflated from the same layout from sharing one pager
      // id.
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);
      tabLayout = (SlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      tabLayout.setViewPager(viewPager);
      break;
    case 4:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_top_tabs_full_width, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);
      tabLayout = (SlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      tabLayout.setViewPager(viewPager);
      break;
    case 3:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_top_tabs_sliding, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);
      tabLayout = (SlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      tabLayout.setViewPager(viewPager);
      
      // add header view
      {
        // Added after the inflated layout, so it is a later child placed at the top-left of this
        // view.
        headerView = new FrameLayout(getContext());

        // top matches parent top
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        addView(headerView, params);
      }
      
      tabContainer = findViewById(R.id.component_view_pager_wrapper_tablayout_container);
      // Moving the tab container to the end of the child list draws it above the header added just
      // before.
      tabContainer.bringToFront();
      
      scrollListener = new ScrollListener() {
        @Override
        public void setHeaderOffset(int scroll) {
          applyScrollOffset(tabContainer, scroll, true);
        }
        @Override
        public void adjustHeaderOffset(int diff) {
          applyScrollOffset(tabContainer, diff, false);
        }
      };
      break;
    case 5:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_top_tabs_sliding_full_width, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);
      tabLayout = (SlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      tabLayout.setViewPager(viewPager);

      // add header view
      {
        headerView = new FrameLayout(getContext());

        // top matches parent top
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        addView(headerView, params);
      }

      tabContainer = findViewById(R.id.component_view_pager_wrapper_tablayout_container);
      tabContainer.bringToFront();

      scrollListener = new ScrollListener() {
        @Override
        public void adjustHeaderOffset(int diff) {
          applyScrollOffset(tabContainer, diff, false);
        }
        @Override
        public void setHeaderOffset(int scroll) {
          applyScrollOffset(tabContainer, scroll, true);
        }
      };
      break;
    case 2:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_bottom_circle_tabs_gradient, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);

      // The circle layout is stored as tabLayout so margins, descriptions and the page listener
      // below apply to it as well.
      final RECircleSlidingTabLayout RECircleLayout = (RECircleSlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      tabLayout = RECircleLayout;
      RECircleLayout.setSelectorSelectedColor(tabSelectedColor);
      RECircleLayout.setSelectorUnselectedColor(tabNormalColor);
      break;
    case 6:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_bottom_circle_tabs_plain, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);

      final RECircleSlidingTabLayout RECircleLayout2 = (RECircleSlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      tabLayout = RECircleLayout2;
      RECircleLayout2.setSelectorSelectedColor(tabSelectedColor);
      RECircleLayout2.setSelectorUnselectedColor(tabNormalColor);
      break;
    default:
      ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_view_pager_no_tabs, this, true);
      viewPager = (REViewPager) findViewById(R.id.component_view_pager_wrapper_viewpager);
      viewPager.setId(ViewUtils.generateViewId());
      adapter = createAdapter();
      viewPager.setAdapter(adapter);
      tabLayout = (SlidingTabLayout) findViewById(R.id.component_view_pager_wrapper_tablayout);
      break;
    }

    // apply tab margins.
    {
      // Margins apply in every style; the float dimensions are truncated to whole pixels.
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)tabLayout.getLayoutParams();
      params.leftMargin = (int)tabMarginLeft;
      params.rightMargin = (int)tabMarginRight;
      tabLayout.setLayoutParams(params);
    }

    // set accessibility stuff for the tabs.
    tabLayout.setClickableTabContentDescriptionManager(new SlidingTabLayout.TabDescriptionManager() {
      @Override
      protected String getTabDescription(int index, int count) {
        // Shown 1-based: index 0 of 3 reads as page 1 of 3.
        return context.getString(R.string.accessibility_navigate_to_page_x_out_of_y, index + 1, count);
      }
    });

    // Page events reach this listener, which runs the page's selected action and the accessibility
    // update before forwarding to pageChangeListener.
    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override 
      public void onPageSelected(int position) {
        // Actions are keyed by position, which removePageAt keeps aligned after removals.
        final Runnable action = pageSelectedActions.get(position);
        if (action != null) action.run();
        // The accessibility handling below runs even when no listener is set.
        if (accessibilityForFullPage) {
          // expose only the selected page to accessibility services.
          View currentPage = getPageAt(position);
          AccessibilityUtils.setAccessibilityHideMode(currentPage, AccessibilityHideMode.YES);
          AccessibilityUtils.clearFocusForAccessibility(currentPage);
          for (int i = 0; i < getPagesCount(); i++) {
            View refPage = getPageAt(i);
            if (i != position) AccessibilityUtils.setAccessibilityHideMode(refPage, AccessibilityHideMode.NO_HIDE_DESCENDANTS);
          }
        }
        if (pageChangeListener == null) return;
        pageChangeListener.onPageSelected(position);
      }
      @Override 
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
      @Override 
      public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
      }
    });

    // Default outer listener; setOnPageChangeListener replaces it.
    setOnPageChangeListener(new PageChangeListener(this));
  }

  /** 
   * Sets a listener for when different pages are swiped to. */
  public void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener listener) {
    // Only stored here; forwarding happens in the listener installed on tabLayout in init.
    pageChangeListener = listener;
  }

  public void setPageMargin(int pageMargin) {
    viewPager.setPageMargin(pageMargin);
  }

  /** 
   *  Ignores the pressed state.
   */
  @Override
  public void setPressed(boolean value) {
  }

  /** 
   * Sets if view pager control pages can be swiped. 
   */
  public void setSwipeable(boolean value) {
    viewPager.setSwipeable(value);
  }

  /** Shows or hides the tab layout. */
  public void setTabsVisible(boolean value) {
    tabLayout.setVisibility(value ? VISIBLE : GONE);
  }

  /** When set, only the selected page is exposed to accessibility services. */
  public void setAccessibilityForFullPageViews(boolean b) {
    // Takes effect from the next onPageSelected call.
    this.accessibilityForFullPage  = b;
  }

  /** Changes the selected page without notifying the listener. If index is null, selects the first page. */
  public void setCurrentPageByIndex(@Nullable Integer at) {
    selectPage(at, false);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    final int childCount = getChildCount();
    // In the sliding styles the header is an extra child, so XML pages exist only with more than
    // two children, otherwise more than one; for example pager layout, header and 2 XML pages give
    // 4.
    if (headerView == null && childCount > 1 || headerView != null && childCount > 2) {
      // has child pages already in XML. 
      adoptChildPages();

      adapter.notifyDataSetChanged();
      // reset viewpager
      tabLayout.setViewPager(viewPager);
    }

    // keep all pages alive.
    viewPager.setOffscreenPageLimit(Math.max(1, adapter.getCount()));
  }

  /** onDraw so that we can get all the heights properly. */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    if (headerView == null) return;
    if (headerLaidOut) return; // onDraw could be called more than once. 
    headerLaidOut = true;
    // Measured heights are available once drawing starts, so tabs and refresh offsets are
    // positioned here.
    initLayout();
  }

  /**
   * Keeps the page views in order and uses each view itself as the pager's item object, so
   * isViewFromObject compares identity and getItemPosition returns the view's list index.
   */
  static class TabPagerAdapter extends PagerAdapter {

    private final ArrayList<View> pageViews = new ArrayList<>();

    public void addPage(View page) {
      insertPage(page, pageViews.size());
    }

    public void insertPage(View page, int position) {
      pageViews.add(position, page);
    }

    public View getPageView(int position) {
      return pageViews.get(position);
    }

    public void removePage(ViewPager viewPager, int position) {
      // Detaching and reattaching the adapter makes the pager drop its current items and rebuild
      // them from the shorter list.
      viewPager.setAdapter(null);
      pageViews.remove(position);
      viewPager.setAdapter(this);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
      View pageView = pageViews.get(position);
      container.removeView(pageView);
    }

    public void removePageView(ViewPager viewPager, View pageView) {
      // Position comes from indexOf, so the view must be one added through addPage or insertPage.
      int pos = pageViews.indexOf(pageView);
      removePage(viewPager, pos);
    }

    @Override
    public int getCount() {
      return pageViews.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
      int idx = pageViews.indexOf(object);
      // Views no longer in the list report POSITION_NONE so the pager destroys them on
      // notifyDataSetChanged; kept views report their current index.
      if (idx == -1) {
        return POSITION_NONE;
      } else {
        return idx;
      }
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
      View pageView = pageViews.get(position);
      // The stored view itself is attached and returned, which is what isViewFromObject compares
      // against.
      container.addView(pageView);
      return pageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      return view == object;
    }

  }
}
