package com.dravizo.androidutils.view.uicomponents.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.uicomponents.OLLAScrollView;
import com.dravizo.androidutils.view.uicomponents.OLLListOnScrollDiffListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple wrapper Class to the internal AndroidUtils implementation of the widgets.OLLATabLayout.
 * This should be used when building new fragments within the mobile application
 */
@SuppressWarnings ("deprecation")
public class OLLViewPagerWrapper extends FrameLayout {

    /**
     * Interface used to notify about scroll events on the header.
     */
    private interface OLLViewPagerWrapperScrollNotifier
    {
        /**
         * Notifies that the header scrolled by the given offset
         * @param by the scroll offset
         */
        void scrollBy(int by);

        /**
         * Notifies that the header scrolled from the top by the given offset
         * @param from the offset from the top
         */
        void scrollFromTop(int from);
    }

    /**
     * Some defined style constants.
     */
    private static final int PAGER_WRAPPER_STYLE_NO_TABS = 0;
    private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS = 1;
    private static final int PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_GRADIENT = 2;
    private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER = 3;
    private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_FULL_WIDTH = 4;
    private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER_FULL_WIDTH = 5;
    private static final int PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_PLAIN = 6;


    private OLLViewPager viewPager;
    private SlidingTabLayout stl;

    /**
     * The adapter used by the view pager. This object can be used as needed.
     */
    private MainPagerAdapter pagerAdapter;

    /**
     * An array of titles for this PagerAdapter. This replaces the Adapter's titles.
     */
    private final List<String> titlesList = new ArrayList<String>();

    /**
     * An optional header view and if necessary, a list of views in it that should be updated
     */
    private FrameLayout headerView;
    private final List<View> headerViews = new ArrayList<View>();
    
    /**
     * Any runnable to be run at the page selection
     */
    private final Map<Integer, Runnable> onPageChangeRunnablesMap = new HashMap<Integer, Runnable>();
    
    /**
     * The onPageChangeListener for the viewPager
     */
    @Nullable private OnPageChangeListener onPageChangeListener = null;
    
    /**
     * A container around the tabs layout
     */
    private View tabsLayoutContainer = null;

    /**
     * A way to update everything when the header size changed
     */
    private OLLViewPagerWrapperScrollNotifier onScrollNotifier;
    
    private boolean headerRelatedUpdatesDone = false;
    
    
    /**
     * Constructor
     * @param context
     */
    public OLLViewPagerWrapper(Context context) {

        super(context);
        this.initUI(context, null);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public OLLViewPagerWrapper(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.initUI(context, attrs);
    }

    /**
     * Adds a View at a specific position in the List
     * @param position The position of the view, in between 0 and pagerAdapter.getCount().
     * if null, the view will be added at the end
     * @param view The View to be added
     * @param title the Page title, fetched by pagerAdapter.getPageTitle(int)
     * @param updateUIAndAdapter should we update the UI componenents (TabsLayout, Adapter, ViewPager)?
     */
    private void addTabView(@Nullable Integer position, View view, String title, boolean updateUIAndAdapter) {
    	// This makes the next onDraw re-run updateHeaderMargin() so the new page picks up the
    	// header height.
    	this.headerRelatedUpdatesDone = false;
        int currentSize = this.pagerAdapter.getCount();
        if (position == null) {
        	this.titlesList.add(title);
        	this.pagerAdapter.addView(view);
        }
        else {
        	this.titlesList.add(position, title);
        	this.pagerAdapter.addView(view, position);
        }

        if (this.headerView != null) {
        	// When no position is given the page was appended, so its index is the size before the
        	// add. Runnables are keyed by this index.
        	this.prepareTabViewForHeader(view, (position != null) ? position : currentSize);
        }

        if (updateUIAndAdapter) {
        	this.viewPager.getAdapter().notifyDataSetChanged();
        	// The off-screen limit grows with the page count so every page stays attached. It is
        	// never below 1.
        	this.viewPager.setOffscreenPageLimit(Math.max(1, this.titlesList.size()));
        	this.stl.setViewPager(this.viewPager);
        }
    }

    /**
     * Creates a new instance of MainPagerAdapter
     */
    private MainPagerAdapter createAdapter() {

        return new MainPagerAdapter() {

            @Override
            public CharSequence getPageTitle(int position) {
                return OLLViewPagerWrapper.this.titlesList.get(position);
            }
        };
    }
    
    /**
     * Creates a OLLListOnScrollDiffListener and adds the margin View at the top of the list
     */
    private void createListOnScrollDiffListener(final View tabView, OLLAListView listView) {
    	OLLListOnScrollDiffListener scrollListener = new OLLListOnScrollDiffListener() {
			
			@Override
			public void onScrollChangedBy(int by) {
				// Only the page on screen drives the header. Off-screen pages kept alive by the
				// offscreen limit must not move it.
				if (OLLViewPagerWrapper.this.isTabViewCurrentlyDisplayed(tabView)) {
					OLLViewPagerWrapper.this.onScrollNotifier.scrollBy(by);
				}
			}
			
			@Override
			public void onScrollFromTopChanged(int from) {
				if (OLLViewPagerWrapper.this.isTabViewCurrentlyDisplayed(tabView)) {
					OLLViewPagerWrapper.this.onScrollNotifier.scrollFromTop(from);
				}
			}
		};
		
    	listView.addHeaderView(this.createMarginView());
		listView.addOnScrollListener(scrollListener);
    }

    /**
     * Creates a new view with the same height as the header.
     * Will be added later at the top of each scrolling page
     */
	@NonNull
    private View createMarginView() {

		View view = new View(this.getContext()) {

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// force height to be same as header
				this.setMeasuredDimension(1, OLLViewPagerWrapper.this.headerView.getMeasuredHeight());
			}
		};

		this.headerViews.add(view);
		
		return view;
    }
    
    /**
     * Creates a Runnable to run at page selection for ListView
     */
	@NonNull
    private Runnable createOnPageVisibleRunnableForListView(final ListView lv) {
		
		return new Runnable() {
			
			@Override
			public void run() {
				// maybe automatically scroll down
	    		if ((lv.getCount() > 1) && (lv.getFirstVisiblePosition() < 1) && (OLLViewPagerWrapper.this.isHeaderFullyVisible() == false)) {
	    			
	    			// The header's topMargin is 0 or negative here. Selecting item 0 at that
	    			// offset lines the list up with how far the header is hidden, and the notifier
	    			// then moves the tabs to the same place.
	    			int scrollOffset = ((LayoutParams)OLLViewPagerWrapper.this.headerView.getLayoutParams()).topMargin;
	    			lv.setSelectionFromTop(0, scrollOffset);
	    			OLLViewPagerWrapper.this.onScrollNotifier.scrollFromTop(-scrollOffset);
	    		}
			}
		};
	}
	
    /**
     * Creates a Runnable to run at page selection for OLLAScrollView
     */
	@NonNull
    private Runnable createOnPageVisibleRunnableForScrollView(final OLLAScrollView sv) {
		
		return new Runnable() {
			
			@Override
			public void run() {
				if ((sv.getScrollY() <= OLLViewPagerWrapper.this.stl.getMeasuredHeight()) && (OLLViewPagerWrapper.this.isHeaderFullyVisible() == false)) {
					// The negated header margin is the scroll distance that hides as much of the
					// header as is hidden now. For example, margin -80 gives scrollY 80.
					int scrollY = -((LayoutParams)OLLViewPagerWrapper.this.headerView.getLayoutParams()).topMargin;
					sv.scrollTo(0, scrollY);
					// If the content is too short to scroll that far, the header is moved to match
					// the actual position instead.
					if (sv.getScrollY() != scrollY) {
						// the scroll view could not reach the wanted position
						OLLViewPagerWrapper.this.updateHeaderMargin(OLLViewPagerWrapper.this.tabsLayoutContainer, sv.getScrollY(), true);
					}
				}
			}
		};
	}
    
    /**
     * Creates an OnScrollChangedListener for an OLLAScrollView and adds the margin View
     */
    private void createScrollViewOnScrollDiffListener(final View tabView, final OLLAScrollView scrollView) {
		
    	scrollView.setOnScrollChangedListener(new OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged() {
				if (OLLViewPagerWrapper.this.isTabViewCurrentlyDisplayed(tabView)) {
					OLLViewPagerWrapper.this.onScrollNotifier.scrollFromTop(scrollView.getScrollY());
				}
			}
		});
		
    	// adds the margin View directly
    	View vg = scrollView.getChildAt(0);
		// The margin view is inserted only when the scroll view's single child is a LinearLayout.
		// Other content gets no top spacing.
		if ((vg != null) && (vg instanceof LinearLayout)) {
			((LinearLayout)vg).addView(this.createMarginView(), 0);
		}
    }
    
    /**
     * Initializes this view. Will inflate the correct layout and bind the viewPager and the OLLATabLayout
     */
    private void initUI(Context context, AttributeSet attrs) {
    	
    	// FrameLayout skips onDraw by default. It is needed here to run the one-time header update
    	// after layout.
    	this.setWillNotDraw(false);
    	
        float rightMargin, leftMargin;
        int pagerWrapperStyle;
        int selectedColor;
        int unselectedColor;
        // The attributes are read inside try so the TypedArray is recycled even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLViewPagerWrapper, 0, 0);
        try {
			// Get styled attributes
        	pagerWrapperStyle = a.getInteger(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperStyle, PAGER_WRAPPER_STYLE_NO_TABS);
        	selectedColor = a.getColor(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperSelectorSelectedColor, AppBranding.getBrandingColorForUIControl(context));
        	unselectedColor = a.getColor(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperSelectorUnselectedColor, Color.GRAY);
        	leftMargin = a.getDimension(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperHeaderMarginLeft, 0f);
        	rightMargin = a.getDimension(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperHeaderMarginRight, 0f);
        }
        finally {
            a.recycle();
        }

		boolean hasHeader;
		// inflate the corresponding layout
		if (pagerWrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS || pagerWrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_FULL_WIDTH) {
        	
            AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(((pagerWrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS) ?
            	R.layout.component_view_pager_top_tabs_d : R.layout.component_view_pager_top_tabs_full_width_d)
            	, this, true);
            this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
            this.viewPager.setId(AndroidUtils.generateViewId());
            this.pagerAdapter = this.createAdapter();
            this.viewPager.setAdapter(this.pagerAdapter);
            this.stl = (OLLSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
            this.stl.setViewPager(this.viewPager);
        	
        	hasHeader = false;
        }
        else if (pagerWrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER || pagerWrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER_FULL_WIDTH) {
        	
            AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(((pagerWrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER) ?
        		R.layout.component_view_pager_top_tabs_sliding_d : R.layout.component_view_pager_top_tabs_sliding_full_width_d)
            	, this, true);
            this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
            this.viewPager.setId(AndroidUtils.generateViewId());
            this.pagerAdapter = this.createAdapter();
            this.viewPager.setAdapter(this.pagerAdapter);
            this.stl = (OLLSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
            this.stl.setViewPager(this.viewPager);
            
            this.headerView = new FrameLayout(this.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            this.addView(this.headerView, params);
            this.tabsLayoutContainer = this.findViewById(R.id.component_view_pager_wrapper_tablayout_container);
            // The tabs container is raised above the header FrameLayout added just before, so the
            // tabs stay visible while the header slides under them.
            this.tabsLayoutContainer.bringToFront();
            
            this.onScrollNotifier = new OLLViewPagerWrapperScrollNotifier() {

				@Override
				public void scrollBy(int by) {
					OLLViewPagerWrapper.this.updateHeaderMargin(OLLViewPagerWrapper.this.tabsLayoutContainer, by, false);
				}

				@Override
				public void scrollFromTop(int from) {
					OLLViewPagerWrapper.this.updateHeaderMargin(OLLViewPagerWrapper.this.tabsLayoutContainer, from, true);
				}
			};
            
            hasHeader = true;
        }
        else if (pagerWrapperStyle == PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_GRADIENT || pagerWrapperStyle == PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_PLAIN) {
        	
            AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(((pagerWrapperStyle == PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_GRADIENT) ?
            	R.layout.component_view_pager_bottom_circle_tabs_gradient_d : R.layout.component_view_pager_bottom_circle_tabs_plain_d)
            	, this, true);
            this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
            this.viewPager.setId(AndroidUtils.generateViewId());
            this.pagerAdapter = this.createAdapter();
            this.viewPager.setAdapter(this.pagerAdapter);
            OLLCircleSlidingTabLayout circleSLT = (OLLCircleSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
            circleSLT.setSelectorSelectedColor(selectedColor);
            circleSLT.setSelectorUnselectedColor(unselectedColor);
            this.stl = circleSLT;
        	
        	hasHeader = false;
        }
        else {

        	// this corresponds to PAGER_WRAPPER_STYLE_NO_TABS
        	
            AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_view_pager_no_tabs_d, this, true);
            this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
            this.viewPager.setId(AndroidUtils.generateViewId());
            this.pagerAdapter = this.createAdapter();
            this.viewPager.setAdapter(this.pagerAdapter);
            this.stl = (OLLSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
        	
        	hasHeader = false;
        }
        
        // Only the sliding-header styles keep a header, and header-only code checks headerView for
        // null.
        if (!hasHeader) {
        	this.headerView = null;
        }

		// update the margins of the OLLATabLayout
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.stl.getLayoutParams();
        params.leftMargin = (int)leftMargin;
        params.rightMargin = (int)rightMargin;
        this.stl.setLayoutParams(params);
        
        // redirects the main onPageChangeListener for the stl
        this.stl.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The page runnable runs before the client listener, so the header is already
				// repositioned when the client sees the selection.
				Runnable r = OLLViewPagerWrapper.this.onPageChangeRunnablesMap.get(position);
				if (r != null) {
					r.run();
				}
				OnPageChangeListener listener = OLLViewPagerWrapper.this.onPageChangeListener;
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				OnPageChangeListener listener = OLLViewPagerWrapper.this.onPageChangeListener;
				if (listener != null) {
					listener.onPageScrolled(position, arg1, arg2);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				OnPageChangeListener listener = OLLViewPagerWrapper.this.onPageChangeListener;
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
        });
        
        // sets the onPageChangeListener specific for this class
        this.setOnPageChangeListener(new OLLAOnPageChangeListener(this));
    }
    
    /**
     * Initializes the lists of views and titles from the inflated views in this component.
     * Only to be called once @ onFinishInflate to initialize this viewPagerWrapper
     */
    private void initViewListsFromInflatedViews() {

        // gets and removes the inflated views from the adapter
        List<String> titles = new ArrayList<String>();
        List<View> views = new ArrayList<View>();
        // Children are scanned from the last index down to 1; index 0 is the layout inflated by
        // initUI, so it is never taken as a page. Inserting at index 0 of both lists keeps titles
        // and views in their XML order.
        for (int i = this.getChildCount() - 1; i >= 1; --i) {

        	// not count if one of them is the header
        	View childAt = this.getChildAt(i);
        	if (childAt == this.headerView) {
        		continue;
        	}
        	// Each child is detached from this FrameLayout before it goes to the adapter, because
        	// instantiateItem adds the same View object to the ViewPager, and a view can have only
        	// one parent.
        	this.removeView(childAt);
            Object oTag = childAt.getTag();
        	// A child's tag becomes its tab title; a child without a tag gets an empty title.
        	titles.add(0, (oTag == null) ? "" : oTag.toString());
        	views.add(0, childAt);
        }
        
        // update the views to display in the ViewPager
    	for (int i = 0 ; i < views.size() ; ++i) {
    		String title = titles.get(i);
    		View view = views.get(i);

    		this.addTabView(i, view, title, false);
    	}
    }
    
    /**
     * @return true : is the header view fully visible ? <br/>
     * 		   false : should we hide the header ?
     */
    private boolean isHeaderFullyVisible() {
    	
    	return (this.headerView != null) && (((LayoutParams)this.headerView.getLayoutParams()).topMargin == 0);
    }

	/**
	 * @return is it the current page visible on the viewPager ?
	 */
	private boolean isTabViewCurrentlyDisplayed(View tabView) {

		return this.pagerAdapter.getView(this.getCurrentPageByIndex()) == tabView;
	}

	/**
	 * Binds the scrolling content of a page to the header and registers the Runnable to run when the page is selected
	 */
	private void prepareTabViewForHeader(View tabView, int position) {

		View view = AndroidUtils.getViewFromTree(tabView, PullToRefreshListViewContainer.class, OLLAListView.class, OLLAScrollView.class);
		OLLAListView listView;
		Runnable r;
		if (view instanceof PullToRefreshListViewContainer) {
			listView = ((PullToRefreshListViewContainer)view).getListView();
			this.createListOnScrollDiffListener(tabView, listView);
			r = this.createOnPageVisibleRunnableForListView(listView);
		}
		else if (view instanceof OLLAListView) {
			listView = (OLLAListView)view;
			this.createListOnScrollDiffListener(tabView, listView);
			r = this.createOnPageVisibleRunnableForListView(listView);
		}
		else if (view instanceof OLLAScrollView) {
			OLLAScrollView scrollView = (OLLAScrollView)view;
			this.createScrollViewOnScrollDiffListener(tabView, scrollView);
			r = this.createOnPageVisibleRunnableForScrollView(scrollView);
		}
		else {
			r = null;
		}

		if (r != null) {
			this.onPageChangeRunnablesMap.put(position, r);
		}
	}
    
    /**
     * Removes a View by its index in the pagerAdapter. Updates the ViewPager if requested
     * @param pagerIndex is the index of the View to be removed in the pagerAdapter
     * @param updateUIAndAdapter should we update the UI componenents (TabsLayout, Adapter, ViewPager)?
     */
    private void removeTabViewByIndex(int pagerIndex, boolean updateUIAndAdapter) {
    	
    	// update the Runnables
    	this.onPageChangeRunnablesMap.remove(pagerIndex);
    	for (int i = pagerIndex + 1 ; i < this.pagerAdapter.getCount() ; ++i) {
    		Runnable r = this.onPageChangeRunnablesMap.remove(i);
    		if (r != null) {
    			this.onPageChangeRunnablesMap.put(i - 1, r);
    		}
    	}
    	
    	View viewToBeRemoved = this.pagerAdapter.getView(pagerIndex);
    	
    	// removes the view and its title
		this.stl.removeTabViewByIndex(pagerIndex);
		this.titlesList.remove(pagerIndex);
    	this.pagerAdapter.removeView(this.viewPager, viewToBeRemoved);
    	
    	// notifies the adapter only if requested
    	if (updateUIAndAdapter) {
    		this.pagerAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
	 * Updates the top margin of the given view according to the position of the header.
	 * Doesn't apply any change if the given view is null.
	 * @param view the view to be modified
	 * @param where the difference of where to put it
	 * @param isAbsolute is the "where" param only a modifier on the current position (push/ pull)?
	 *   or the position of the Header, direct reference to 0?
	 */
	private void updateHeaderMargin(@Nullable View view, int where, boolean isAbsolute) {

		if (view == null) {
			return;
		}
		
		int headerHeight = this.headerView.getMeasuredHeight();
		
		LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
		if (isAbsolute) {
			// In absolute mode "where" is the scroll distance from the top. With a 200px header,
			// where = 50 gives topMargin 150; where = 250 gives -50, then clamped to 0.
			layoutParams.topMargin = headerHeight - where;
		}
		else {
			// In relative mode a positive "by" (content scrolled up) pulls the tabs up by that
			// much, before the clamp below.
			layoutParams.topMargin -= where;
		}
		// The tabs container's topMargin is kept in [0, headerHeight]: 0 means the header is fully
		// hidden, headerHeight means the tabs sit right under a fully shown header.
		layoutParams.topMargin = Math.max(0, layoutParams.topMargin);
		layoutParams.topMargin = Math.min(headerHeight, layoutParams.topMargin);
		
		view.setLayoutParams(layoutParams);
		
		LayoutParams headerLP = (LayoutParams) this.headerView.getLayoutParams();
		// The header follows the tabs container: topMargin 0 when the container is at
		// headerHeight, -headerHeight when the container reaches 0. isHeaderFullyVisible relies on
		// this header margin being 0.
		headerLP.topMargin = -headerHeight + layoutParams.topMargin;
		this.headerView.setLayoutParams(headerLP);
		
		for (View headerDummyView : this.headerViews) {
			
			ViewGroup.LayoutParams lp = headerDummyView.getLayoutParams();
			if (lp != null) {
				// Margin views take the header's measured height so that scrolling content starts
				// below the header; their own onMeasure also forces that height.
				lp.height = this.headerView.getMeasuredHeight();
				headerDummyView.setLayoutParams(lp);
				headerDummyView.measure(1, this.headerView.getMeasuredHeight());
			}
		}
	}

	/**
	 * Changes the progressView offsets for a PullToRefreshListViewContainer
	 */
	private void updatePullListViewsWithHeader(PullToRefreshListViewContainer vg) {

		// The pull-to-refresh spinner starts just under the header, minus the tab strip height,
		// and ends 16dp below the header.
		vg.setProgressViewOffset(false, this.headerView.getMeasuredHeight() - this.stl.getMeasuredHeight(), (int)(this.headerView.getMeasuredHeight() + AndroidUtils.dipToPixels(this.getContext(), 16f)));
	}
    
    /**
     * Updates all the UI elements related to the header and its visibility
     */
    @SuppressWarnings("unchecked")
	private void updateViewsWithHeader(View page) {

    	View view = AndroidUtils.getViewFromTree(page, PullToRefreshListViewContainer.class);
    	if (view == null) {
    		return;
    	}
    	if (view instanceof PullToRefreshListViewContainer) {
    		this.updatePullListViewsWithHeader((PullToRefreshListViewContainer)view);
    	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	
    	super.onDraw(canvas);
    	
    	if (this.headerView == null)
    		return;
    	
    	// The header layout is updated only on the first draw after a page is added: measured
    	// heights are valid by then, and addTabView clears the flag so a later draw runs the
    	// update again.
    	if (this.headerRelatedUpdatesDone)
    		return;
    	
    	this.headerRelatedUpdatesDone = true;
    	
    	this.updateHeaderMargin();
    }

	@Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        int childCount = this.getChildCount();
        // Pages were declared in XML only if there are more children than the inflated layout,
        // plus the header FrameLayout when the style has one: more than 1 without a header, more
        // than 2 with one.
        if ((this.headerView == null && childCount > 1) || (this.headerView != null && childCount > 2)) {

            this.initViewListsFromInflatedViews();
            this.pagerAdapter.notifyDataSetChanged();
            this.stl.setViewPager(this.viewPager);
        }
        // Every page is kept off-screen alive (at least 1), so instantiateItem and destroyItem
        // don't keep re-adding the held views and margin views stay measured. With 4 pages the
        // limit is 4.
        this.viewPager.setOffscreenPageLimit(Math.max(1, this.pagerAdapter.getCount()));

    }
	
	@Override
	public void setPressed(boolean pressed) {
		// ignore setPressed
	}
    
    /**
     * Adds a View to be displayed as a ViewPager page. Will update UI elements
	 * @param view the View to be added as a page
     */
    public void addTabView(View view) {
    	this.addTabView(view, "");
    }
    
    /**
     * Adds a View to be displayed as a ViewPager page. Will update UI elements
     * @param view the View to be added as a page
     * @param title the Page Title
     */
    public void addTabView(View view, String title) {
    	this.addTabView(null, view, title, true);
    }
    
    /**
     * Clears and removes every single Page view
     */
    public void clearAllTabViews() {
    	
    	// Pages are removed from the last to the first so the lower indices stay valid, and the
    	// adapter is notified once at the end.
    	for (int i = this.pagerAdapter.getCount() - 1 ; i >= 0 ; --i) {
    		this.removeTabViewByIndex(i, false);
    	}
    	this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * @return the current selected page on the ViewPager
     */
    public int getCurrentPageByIndex() {

		if (this.viewPager == null) {
			return 0;
		}
        return this.viewPager.getCurrentItem();
    }
    
    /**
     * @return the headerView
     */
    public FrameLayout getHeaderView() {
        return this.headerView;
    }
    
    /**
     * @return a View that is displayed under the given index
     */
    public View getInflatedPageView(int position) {
        return this.pagerAdapter.getView(position);
    }

    /**
     * @return Count of ViewPager's children
     */
    public int getPagesCount() {
        return this.pagerAdapter.getCount();
    }

    /**
     * Removes a View at a specific position in the List. Updates the UI Elements
     * @param position
     */
    public void removeTabViewByIndex(int position) {
    	this.removeTabViewByIndex(position, true);
    }

    /**
     * Sets the current selected page on the ViewPager
      * @param index if null, current index page will be set to 0
     */
    public void setCurrentPageByIndex(@Nullable Integer index) {
    	this.setCurrentPageByIndex(index, false);
    }

    /**
     * Sets the current selected page on the ViewPager
      * @param index if null, current index page will be set to 0
     * @param keepListener should the onPageChange listener be kept?
     */
    public void setCurrentPageByIndex(@Nullable Integer index, boolean keepListener) {

    	OnPageChangeListener listenerBackup = this.onPageChangeListener;
    	// The listener is cleared while switching pages so a programmatic change doesn't report
    	// onPageSelected to the client. The page runnables still run, since they are called by the
    	// stl listener.
    	if (!keepListener) {
    		this.setOnPageChangeListener(null);
    	}
    	
        int count = this.pagerAdapter.getCount();
        // With no pages the previous listener is restored and nothing else is done.
        if (count < 1) {
        	this.setOnPageChangeListener(listenerBackup);
        	return;
        }
		// The index is clamped to [0, count-1], and null counts as 0. For example, with 3 pages, 7
		// becomes 2 and -1 becomes 0.
		int pos = (index == null || index < 0) ? 0 :
			(index > count - 1) ? count - 1 : index;

		this.viewPager.setCurrentItem(pos);

    	if (!keepListener) {
    		this.setOnPageChangeListener(listenerBackup);
    	}
    }

    /**
     * Set the onPageChangeListener that will bind all the onPageChange events. Shouldn't be used outside this class.
     * @param listener
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

    /**
     * Sets the margin between pages
     */
    public void setPageMargin(int margin) {
    	this.viewPager.setPageMargin(margin);
	}

    /**
     * Set the ViewPager swipeable or not
     * @param swipeable
     */
    public void setSwipeable(boolean swipeable) {
        this.viewPager.setSwipeable(swipeable);
    }

	/**
	 * Set the tab counter of the tab at the given position to the given number
	 * If the UI component for the tab was not created, it will be
	 * @param fragmentContext
	 * @param tabPosition
	 * @param countToSet
	 */
	public void setTabCounter(Activity fragmentContext, int tabPosition, int countToSet) {
		if (this.stl instanceof OLLSlidingTabLayout) {
			((OLLSlidingTabLayout)this.stl).setTabCounter(fragmentContext, tabPosition, countToSet);
		}
	}

	/**
	 * Sets the text that will be displayed in a tab given by its position
	 * @param fragmentContext
	 * @param tabPosition
	 * @param textToDisplay
	 */
	public void setTabText(Activity fragmentContext, int tabPosition, String textToDisplay) {
		if (this.stl instanceof OLLSlidingTabLayout) {
			((OLLSlidingTabLayout)this.stl).setTabText(fragmentContext, tabPosition, textToDisplay);
		}
	}

	/**
	 * Sets the colors for the Tabs
	 * @param unselectedColorId the regular color for the tab
	 * @param selectedColorId the color for the tab when it's selected
	 */
	public void setTabsColors(int unselectedColorId, int selectedColorId) {

		this.stl.setTabsColors(unselectedColorId, selectedColorId);
	}

    /**
     * Show or hide the Tabs
     * @param tabsVisible
     ***/
	public void setTabsVisible(boolean tabsVisible) {
		this.stl.setVisibility(tabsVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Updates everything that should be updated when the header changed size
	 */
	public void updateHeaderMargin() {
		
		// The negative offset makes headerHeight - where exceed headerHeight, so the clamp puts
		// the tabs just below a fully shown header. For example, header 200 and tabs 48 give where
		// = -248, so topMargin = 448, clamped to 200.
		int scrollOffset = -this.headerView.getMeasuredHeight() - this.stl.getMeasuredHeight();
		
		this.updateHeaderMargin(this.tabsLayoutContainer, scrollOffset, true);
		
		for (int i = 0 ; i < this.pagerAdapter.getCount() ; ++i) {
			this.updateViewsWithHeader(this.pagerAdapter.getView(i));
		}
	}
    
    
    /**
     * A simple Adapter dealing directly with View objects
     */
    class MainPagerAdapter extends PagerAdapter {

        private final ArrayList<View> views = new ArrayList<View>();

        public void addView(View view) {
        	this.addView(view, this.views.size());
        }

        public void addView(View view, int position) {
        	this.views.add(position, view);
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(this.views.get(position));
		}

        @Override
        public int getCount() {
            return this.views.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
        	int index = this.views.indexOf(object);
            // Views missing from the list report POSITION_NONE so the ViewPager drops them on
            // notifyDataSetChanged. Other views keep their current index.
            return (index == -1) ? POSITION_NONE : index;
        }

		public View getView(int position) {
			return this.views.get(position);
		}

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        View v = this.views.get(position);
	        container.addView(v);
	        return v;
	    }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void removeView(ViewPager container, int position) {

        	// The adapter is detached and re-attached around the removal so the ViewPager drops
        	// the cached items whose positions are now stale.
        	container.setAdapter(null);
        	this.views.remove(position);
        	container.setAdapter(this);
        }

        public void removeView(ViewPager container, View view) {
        	this.removeView(container, this.views.indexOf(view));
        }
    }

}
