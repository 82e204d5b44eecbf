/*
 * Shows the campus guide: a paged top banner and, below it, a sectioned two-column tile grid in a
 * list. The banner's first page is the school branding image, followed by one page per featured
 * tile. initComponents builds the views and adapter and registers model, settings and session
 * listeners that call refreshUI or toggle full screen and the settings button. refreshUIRun
 * rebuilds the banner pages and grid sections from the school session's configuration. Size
 * changes of the root view or the list call relayoutAfterSizeChange, which recomputes banner
 * height, tile row height and list width from measured sizes, so these depend on a completed
 * layout pass.
 */
package com.jalladex.view.page.campusguide;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.accessibility.AccessibilityUtils.AccessibilityHideMode;
import app.core.ui.theme.ThemeUtils;
import app.core.model.listener.ModelListener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.attendance.QrScanPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.settings.pages.SettingsPage;
import com.jalladex.view.subpage.RootPage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public final class CampusGuidePage extends RootPage {
	
	//***************************************
	// VARIABLES
	//***************************************
	
	private REViewPagerWrapper bannerPager;
	private WebImageView brandingImageView;
	
	private OLLAListView listView;
	
	private AbstractSectionnedGridArrayAdapter<CampusGuideTile> tilesAdapter;
	
	/**
	 * Pixel padding on each side of a grid tile, also used in the row height calculation; read
	 * once in the constructor.
	 */
	private final int tilePadding;
	/**
	 * The branding page, taken from the pager at index 0 in initComponents. refreshUIRun removes
	 * all pages and re-adds this one first, so it stays the first banner page.
	 */
	private View bannerPage;
	
	
	//***************************************
	// CONSTRUCTOR AND INITIALIZATION
	//***************************************
	
	public CampusGuidePage(MainViewManager mainView) {
		super(mainView);
		
		tilePadding = controller.getActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_padding);
	}
	
	@Override
	public int getLayoutID() { return R.layout.page_campus_guide; }
	
	@Override
	protected int getSoftInputMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
	
	@Override
	public void initComponents(View rootView) {
		
		TextView titleTextView = rootView.findViewById(R.id.header_title_textview);
		ViewUtils.applyTextColor(titleTextView, Color.WHITE);
		
		// top banner
		final View topBanner = ViewUtils.getLayoutInflater(controller.getActivity()).inflate(R.layout.page_campus_guide_top_banner, null);
		bannerPager = topBanner.findViewById(R.id.page_campus_guide_banner_view_pager);
		bannerPager.setTabColors(Color.WHITE, Color.WHITE);
		bannerPager.setAccessibilityForFullPageViews(true);
		bannerPage = bannerPager.getPageAt(0);
		brandingImageView = bannerPage.findViewById(R.id.page_campus_guide_branding_imageview);
		
		new CampusGuideHeader(mainView, this);
		
		// listview
		listView = rootView.findViewById(R.id.page_campus_guide_listview);
		listView.addHeaderView(topBanner);
		
		// The footer is a bare view that always measures 1 px wide and one tile padding tall,
		// which leaves a bottom gap of that size under the grid.
		final int footerHeight = controller.getActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_padding);
		listView.addFooterView(new View(controller.getActivity()) {
			
			@SuppressWarnings("synthetic-access")
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				setMeasuredDimension(1, footerHeight);
			}
			
		});
		
		// Built before the list has been measured, so getColumnCount here may only yield its floor
		// of 1; the size listeners below recompute it once real sizes exist.
		tilesAdapter = new AbstractSectionnedGridArrayAdapter<CampusGuideTile>(controller.getActivity(), getColumnCount()) {
			
			@SuppressWarnings("synthetic-access")
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				
				View tileView = super.ollGetView(position, convertView, parent);
				// Only horizontal padding is added here; vertical spacing comes from the row
				// height in getColumnCount, which includes two paddings.
				tileView.setPadding(tilePadding, 0, tilePadding, 0);
				
				return tileView;
			}
			
			// Rows report disabled, so the list itself does not handle item clicks; each tile view
			// gets its own click listener in updateViewWithItem.
			@Override
			protected boolean ollIsEnabled(int position) { return false; }
			
			@Override
			protected View createGridElementView() {
				return new TileOptionView(getContext());
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public View getHeaderView(View convertView, ViewGroup parent, String section) {
				final UIBListSectionTitle.Params newParams = new UIBListSectionTitle.Params(controller.getActivity()).setTitleText(section).setTitleAllCaps(true).setTitleTextColor(ViewUtils.getColor(controller.getActivity(), R.color.gray));
				
				final View rootView = UIBlocksContainer.getAsViewHolder(controller.getActivity(), newParams, convertView).getInflatedView();
				final View titleView = rootView.findViewById(R.id.component_ui_block_list_section_title_text);
				final ViewGroup.LayoutParams lp = titleView == null ? null : titleView.getLayoutParams();
				
				int visibility = View.VISIBLE;
				// An empty section title comes from category id 0 in refreshUIRun. Such a header
				// keeps its place, with the title height set to 5 dp, so the first group gets a
				// small gap instead of a label.
				if(Utils.isStringNullOrEmpty(section)) {
					visibility = View.INVISIBLE; // invisible keeps the header's height
					if(lp != null) lp.height = ViewUtils.dpToPx(controller.getActivity(), 5f);
				}
				else if(lp != null) lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
				rootView.setVisibility(visibility);
				if(titleView != null && lp != null) titleView.setLayoutParams(lp);
				
				ViewUtils.initView(rootView);
				return rootView;
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			protected void updateViewWithItem(View view, final CampusGuideTile tile) { if(tile == null) return;
				
				final TileOptionView tileOptionView = (TileOptionView)view;
				tileOptionView.setTileViewBackgroundColor(getTileBackgroundColor(tile));
				tileOptionView.setTileViewBackgroundImageBitmapURL(getTileImageUrl(controller, tile));
				tileOptionView.setTileViewTitleText(tile.name);
				
				tileOptionView.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_GUIDE_TILE) {
					@Override
					public void onClickImpl(View view, @NonNull ClickCallback callback) {
						onTileClicked(mainView, tile, callback);
					}
				});
			}
			
		};
		// Two columns, matching the halving of the content width in getColumnCount.
		tilesAdapter.setColumnsNumber(2);
		listView.setAdapter(tilesAdapter);
		
		addModelListener(new ModelListener() {
			@Override
			public void onDataChanged() {
				refreshUI();
			}
			
			@Override
			public void onUserChanged() {
				refreshUI();
			}
			
			@Override
			public void onContentChanged() {
				refreshUI();
			}
		});
		
		addSettingsListener(new OLLSettingsAdapter() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void selectedSchoolPersonaChanged() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same rule as the initial setFullScreen call below: full screen only when
						// the setting is on and no visitor session exists. It is rerun here,
						// through runOnUiThread, whenever the persona changes.
						setFullScreen(controller.getAppSettings().isFullScreenEnabled() && controller.getUserController().getVisitorSession() == null);
					}
				});
			}
		});
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				// The settings button is shown only without a visitor session, the same test used
				// for the initial state below.
				setSettingsButtonVisible(controller.getUserController().getVisitorSession() == null);
			}
		});
		
		
		// Initialize components states
		
		setFullScreen(controller.getAppSettings().isFullScreenEnabled() && controller.getUserController().getVisitorSession() == null);
		setSettingsButtonVisible(controller.getUserController().getVisitorSession() == null);
		
		
		// Both the page root and the list are watched: the list width is derived from the root
		// width, while the banner and row sizes come from the list's measured size.
		new ViewSizeChangeListener(view) {
			@Override
			protected void viewSizeChanged(int w,	int h) {
				relayoutAfterSizeChange();
			}
		};
		
		new ViewSizeChangeListener(listView) {
			@Override
			protected void viewSizeChanged(int w,	int h) {
				relayoutAfterSizeChange();
			}
		};
		
		refreshUI();
	}
	
	
	//***************************************
	// METHODS
	//***************************************
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Relayout once the page is attached, since sizes measured before that may be zero.
		relayoutAfterSizeChange();
	}
	
	/**
	 * An empty tile color falls back to the theme's main color, and an unparsable one falls back
	 * to it too through parseColor's default argument.
	 */
	private int getTileBackgroundColor(CampusGuideTile tile) { return Utils.isStringNullOrEmpty(tile.color) ? ThemeUtils.getMainColor(controller.getActivity()) : ViewUtils.parseColor(tile.color, ThemeUtils.getMainColor(controller.getActivity())); }
	
	@Nullable
	private static String getTileImageUrl(MainController controller, CampusGuideTile tile) { 
		String imageURL = null;
		if(!Utils.isStringNullOrEmpty(tile.img_url)) {
			imageURL = AndroidImageLoaderUtils.isInternalResourceFileURL(tile.img_url) ? tile.img_url : controller.getPushController().resolveImageUrl(tile.img_url);
		}
		
		return imageURL;
	}
	
	/**
	 * Shared by grid tiles and featured banner tiles. A link is opened only when the tile's extra
	 * info yields a single campus link, but the callback is completed with the tile id either way.
	 */
	public static void onTileClicked(@NonNull MainViewManager mainView, @NonNull CampusGuideTile tile, ClickCallback callback) {
		final CampusLink campusLink = tile.getSingleCampusLinkFromExtraInfo();
		if(campusLink != null) CampusLinkListPage.openLink(mainView, campusLink);
		callback.completeWithId(tile.id);
		
	}
	
	private void resizeBannerHeight() {
		// Posted so the list has a measured width when it runs. The height is width / 1.8, so a
		// 1080 px wide list gives a 600 px tall banner, the same ratio used for tile images.
		getView().post(new Runnable() {
			@Override
			public void run() {
				final ViewGroup.LayoutParams topBannerLP = bannerPager.getLayoutParams();
				if(topBannerLP != null) {
					topBannerLP.height = (int)(listView.getMeasuredWidth() / 1.8f);
					bannerPager.setLayoutParams(topBannerLP);
				}
			}
		});
	}
	
	private void resizeListWidth() {
		ViewGroup.LayoutParams listViewLP = listView.getLayoutParams();
		if(listViewLP == null) return;
		
		// The width is the smallest of three limits. For a 1080 x 1920 screen, a 600 px tall list
		// and a 1080 px root view: maxWidth = 1440 and bannerWidth = 1080, so the list becomes
		// 1080 px wide.
		int maxWidth = (int)(Math.max(ViewUtils.getScreenWidth(controller.getActivity()), ViewUtils.getScreenHeight(controller.getActivity())) * 0.75f);
		int bannerWidth = (int)(listView.getMeasuredHeight() * 1.8f);
		
		listViewLP.width = Math.min(maxWidth, Math.min(bannerWidth, view.getMeasuredWidth()));
		listView.setLayoutParams(listViewLP);
	}
	
	private void updateTileColumnCount() {
		getView().post(new Runnable() {
			@Override
			public void run() {
				// Passes the pixel row height from getColumnCount to the adapter, using the list
				// width measured by then.
				tilesAdapter.setGridElementHeight(getColumnCount());
			}
		});
	}
	
	private void relayoutAfterSizeChange() {
		// resizeListWidth runs inside this posted task, while the banner and row height updates
		// post again. Those two therefore run after the new list width has been set.
		view.post(new Runnable() {
			@Override
			public void run() {
				resizeBannerHeight();
				updateTileColumnCount();
				resizeListWidth();
			}
		});
	}
	
	// height of a tile row: half the content width at a 1.8 ratio, plus the text box and padding
	private int getColumnCount() {
		// Six paddings are taken off the row width. Example: measured width 1000, padding 10, text
		// box 40 px gives content 940 and tile width 470; 470 / 1.8 = 261.1, plus 40 and 20,
		// yields 321. Before layout the width is 0 and the result falls to the floor of 1.
		final float contentWidth = listView.getMeasuredWidth() - tilePadding * 6;
		final float tileWidth = contentWidth / 2;
		final float tileAverageHeight = tileWidth / 1.8f + controller.getActivity().getResources().getDimension(R.dimen.campus_guide_tile_textbox_height) + tilePadding * 2;
		return Math.max((int)tileAverageHeight, 1);
	}
	
	private View createFeaturedTileView(CampusGuideTile tile) {
		final View tileView = ViewUtils.getLayoutInflater(controller.getActivity()).inflate(R.layout.component_campus_guide_featured_tile, null);
		
		final WebImageView imgView = tileView.findViewById(R.id.component_campus_guide_featured_tile_imageview);
		final TextView titleView = tileView.findViewById(R.id.component_campus_guide_featured_tile_titleview);
		final TextView descView = tileView.findViewById(R.id.component_campus_guide_featured_tile_descriptionview);
		
		AccessibilityUtils.setAccessibilityHideMode(titleView, AccessibilityHideMode.NO);
		AccessibilityUtils.setAccessibilityHideMode(descView, AccessibilityHideMode.NO);

		final View foregroundView = tileView.findViewById(R.id.component_campus_guide_featured_tile_foreground_view);
		OLLRFBGDrawable.createSquareDarkBgNoBorder(foregroundView);
		
		final int bgColor = getTileBackgroundColor(tile);
		// Text backgrounds reuse the tile color at alpha 180 out of 255, so the image partly shows
		// through under the title and description.
		final int textBgColor = Color.argb(180, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
		
		// An empty title or description hides its view rather than showing a blank colored strip.
		if(Utils.isStringNullOrEmpty(tile.name)) titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(tile.name);
			titleView.setBackgroundColor(textBgColor);
		}
		
		if(Utils.isStringNullOrEmpty(tile.description)) descView.setVisibility(View.GONE);
		else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(tile.description);
			descView.setBackgroundColor(textBgColor);
		}
		
		// The description is set on the foreground view that covers the tile, joining name and
		// description with a newline.
		AccessibilityUtils.setContentDescription(foregroundView, tile.name + "\n" + tile.description);
		
		imgView.setBitmapUrl(getTileImageUrl(controller, tile));
		
		tileView.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_GUIDE_FEATURED_TILE) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				onTileClicked(mainView, tile, callback);
			}
		});
		
		return tileView;
	}

	
	@Override
	protected void actionQRButton(@NonNull ClickCallback callback) {
		// When promptVisitorSignIn returns true the scanner is not opened; the callback is still
		// completed so the click finishes.
		if(controller.promptVisitorSignIn()) { callback.complete(); return; }
		
		mainView.showPage(new QrScanPage(mainView)); 
		callback.complete();
	}
	
	@Override
	protected void actionSearchButton(@NonNull ClickCallback callback) {
		openPage(new SearchResultsPage(mainView));
		callback.complete();
	}
	
	@Override
	protected void actionSecurityButton(@NonNull ClickCallback callback) {
		controller.showTopPage();
		callback.complete();
	}

	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		openPage(new SettingsPage(mainView));
		callback.complete();
	}

	
	@Override
	public Integer getAccTravFirstBodyViewId() { return R.id.page_campus_guide_listview; }

	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> viewArray) {
		// The header buttons are listed first in this order, then the title, for accessibility
		// traversal.
		viewArray.add(R.id.header_qr_button);
		viewArray.add(R.id.header_settings_button);
		viewArray.add(R.id.header_search_button);
		viewArray.add(R.id.header_title_textview);
	}
	
	@Override
	@NonNull 
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.CAMPUS_GUIDE; }


	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		final School school = controller.getModel().getSchoolSession().getSchool();
		final AppConfiguration appConfig = controller.getModel().getSchoolSession().getConfiguration();
		// Without a school or configuration, the wait view is shown and the grid is emptied; the
		// banner keeps its current pages.
		if(school == null || appConfig == null) {	
			setWaitViewVisible(true); 
			tilesAdapter.setContent(new ArrayList<>());
			return;
		}
		
		bannerPager.setTabColors(ThemeUtils.getMainColor(controller.getActivity()), Color.TRANSPARENT);
		setTitleComponentBackgroundColor(ThemeUtils.getMainColor(controller.getActivity()));
		setTitleComponentText(school.short_name);
		
		if(AccessibilityUtils.isAccessibilityEnabled()) {
			TextView titleView = getTitleView();
			if(titleView != null) AccessibilityUtils.setContentDescription(titleView, controller.getActivity().getString(R.string.campus_guide));
		}
		
		brandingImageView.setBitmapUrl(school.logo_url);
		
		final List<Tuple2NN<String, List<CampusGuideTile>>> tileObjects = new ArrayList<>();
		// The current banner index is saved before the pages are rebuilt and restored at the end,
		// so a refresh keeps the same position rather than resetting to the branding page.
		int pageIndex = bannerPager.getCurrentPageByIndex();
		bannerPager.removeAllPages();
		bannerPager.addPage(bannerPage);
		final List<CampusGuideTile> featuredTileList = new ArrayList<>();
		
		if(appConfig.personalized_guide != null) {
			setWaitViewVisible(false);
			
			appConfig.personalized_guide.forEach(category -> {
				final List<CampusGuideTile> categoryTileList = new ArrayList<>();
				// Category id 0 gets an empty title, which getHeaderView draws as a short
				// invisible spacer.
				String categoryTitle = category.id == 0 ? "" : category.name;
				tileObjects.add(new Tuple2NN<>(categoryTitle, categoryTileList));
				
				category.tiles.forEach(tile -> {
					// A rank of -1 keeps a tile out of the grid, and a featured_rank of -1 keeps
					// it out of the banner; a tile with both set appears in both places. Tiles
					// with a security service link are never featured.
					if(tile.rank != -1) categoryTileList.add(tile);
					if(tile.featured_rank != -1 && AppConfiguration.getSecurityServiceLink(tile) == null) {
						featuredTileList.add(tile);
					}
				});
				
			});
		}
		else setWaitViewVisible(true);
		
		// Tabs are shown only when there are featured pages to page through besides the branding
		// page.
		if(featuredTileList.isEmpty()) bannerPager.setTabsVisible(false);
		else { 
			bannerPager.setTabsVisible(true);
			// sort by featured rank
			Collections.sort(featuredTileList, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);
			
			featuredTileList.forEach(tile -> {
				bannerPager.addPage(createFeaturedTileView(tile));
			});
		}
		
		bannerPager.setCurrentPageByIndex(pageIndex);
		// Each Tuple2NN pairs a section title with its tiles in configuration order; categories
		// with no ranked tiles still add an empty section.
		tilesAdapter.setContent(tileObjects);
		
	}
	
}
