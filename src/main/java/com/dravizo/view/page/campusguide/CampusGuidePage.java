/*
 * Builds the campus guide root page: a list whose header is a swipeable banner (a branding page
 * followed by one page per featured tile) and whose body is a two-column sectioned grid of tiles
 * grouped by category. initComponents wires up the banner, the grid adapter, the header manager
 * and the model, settings and session listeners, then asks for a first refresh. refreshUIRun
 * rebuilds the banner pages and the grid content from the current school and app configuration on
 * every refresh. Banner and tile heights depend on the page's measured width, so they are
 * recomputed in posted runnables when the view is added or resized. Tile clicks from both the
 * banner and the grid go through onTileClickAction.
 */
package com.dravizo.view.page.campusguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public final class CampusGuidePage extends AbstractRootPage {

    /**
     * Factory hook for this page: buildPageParams returns null, so no parameters come from JSON,
     * and buildPage ignores the params it receives.
     */
    public static final PageFactory.AbstractPageBuilder<CampusGuidePage> BUILDER = new PageFactory.AbstractPageBuilder<CampusGuidePage>() {

        @Override
        public CampusGuidePage buildPage(MainView mainView, PageFactory.AbstractPageParams<CampusGuidePage> params) {
            return new CampusGuidePage(mainView);
        }

        @Override
        public PageFactory.AbstractPageParams<CampusGuidePage> buildPageParams(JSONObject json) {
            return null;
        }

    };

    /**
     * The banner fields and the adapter are set in initComponents, so refreshUIRun and the posted
     * height updates need that method to have run first.
     */
    private ImageView brandingImageView;
    private View bannerFirstPage;
    private OLLViewPagerWrapper bannerViewPager;
    private AbstractSectionnedGridArrayAdapter<CampusGuideTile> gridviewAdapter;

    /**
     * Pixel size of campus_guide_tile_padding, read once in the constructor. It sets the
     * horizontal padding of each grid row, the bottom margin of section headers, the footer height
     * and part of the tile height formula.
     */
    private final int tilesPadding;

    public CampusGuidePage(MainView mainView) {
        super(mainView);

        this.tilesPadding = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_padding);
    }

    /**
     * Two columns share the width minus six paddings; each tile image keeps a 1.8:1 ratio, then
     * the text box height and two paddings are added. Example with width 1080, padding 10 and text
     * box 60: (1080 - 60) / 2 / 1.8 = 283.3, plus 60 plus 20 gives 363. The result is clamped so
     * the adapter never gets a height below 1.
     */
    private int calculateTileHeight() {
        final int height = (int)((this.getView().getMeasuredWidth() - 6 * this.tilesPadding) / 2.0f / 1.8f + this.controller.getMainActivity().getResources().getDimension(R.dimen.campus_guide_tile_textbox_height) + 2 * this.tilesPadding);
        return height < 1 ? 1 : height;
    }

    /**
     * Inflates one banner page for a featured tile. An empty title or description hides that text
     * view; otherwise the text sits on a band of the tile colour. Clicks are logged as
     * CAMPUS_GUIDE_FEATURED_TILE and handled by onTileClickAction.
     */
    private View createFeaturedTileView(final CampusGuideTile campusGuideTile) {
        //inflate featured tile view
        final Activity mainActivity = this.controller.getMainActivity();
        final View featuredTileView = AndroidUtils.getLayoutInflaterFromContext(mainActivity).inflate(R.layout.component_campus_guide_featured_tile, null);

        //get sub views
        final WebImageView imageView = (WebImageView)featuredTileView.findViewById(R.id.component_campus_guide_featured_tile_imageview);
        final TextView titleTextView = (TextView)featuredTileView.findViewById(R.id.component_campus_guide_featured_tile_titleview);
        final TextView descriptionTextView = (TextView)featuredTileView.findViewById(R.id.component_campus_guide_featured_tile_descriptionview);
        final View foregroundView = featuredTileView.findViewById(R.id.component_campus_guide_featured_tile_foreground_view);

        OLLRFBGDrawable.createSquareDarkBgNoBorder(foregroundView);

        final int tileColor = this.getTileColor(campusGuideTile);
        // Keeps the tile's RGB but sets alpha to 180 of 255, so the image shows through the text
        // band.
        final int tileColorTransparent = Color.argb(180, Color.red(tileColor), Color.green(tileColor), Color.blue(tileColor));

        //prepare data for display
        if(Utils.isStringNullOrEmpty(campusGuideTile.name)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(campusGuideTile.name);
            titleTextView.setBackgroundColor(tileColorTransparent);
        }

        if(Utils.isStringNullOrEmpty(campusGuideTile.description)) {
            descriptionTextView.setVisibility(View.GONE);
        }
        else {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(campusGuideTile.description);
            descriptionTextView.setBackgroundColor(tileColorTransparent);
        }

        //set image bitmap
        imageView.setBitmapUrl(getTileImageURL(this.controller, campusGuideTile));

        featuredTileView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_FEATURED_TILE) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
                onTileClickAction(CampusGuidePage.this.mainView, campusGuideTile, callback);
            }

        });

        return featuredTileView;
    }

    /**
     * An empty tile colour falls back to the branding colour for UI controls; a non-empty one is
     * parsed, with the same branding colour passed to parseColor as its second argument.
     */
    private int getTileColor(CampusGuideTile campusGuideTile) {
        if(Utils.isStringNullOrEmpty(campusGuideTile.color)) {
            return AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
        }
        else {
            return AndroidUtils.parseColor(campusGuideTile.color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
        }
    }

    /**
     * Returns null when the tile has no image URL. Internal resource URLs are returned unchanged;
     * any other URL is mapped through the cached tile images sub-controller, whose updates trigger
     * a refresh of this page.
     */
    @Nullable
    private static String getTileImageURL(OLLController controller, CampusGuideTile campusGuideTile) {
        if(Utils.isStringNullOrEmpty(campusGuideTile.img_url)) {
            return null;
        }
        if(AndroidImageLoaderUtils.isInternalResourceFileURL(campusGuideTile.img_url)) {
            //not cached, this is a default tile image so just return the raw url :
            return campusGuideTile.img_url;
        }
        return controller.getCachedTileImagesSubController().getCachedImageUrl(campusGuideTile.img_url);
    }

    /**
     * Opens the tile's campus link only when its extra info yields a single one; otherwise nothing
     * opens. In both cases the callback is completed with the tile id, so the UI action always
     * finishes.
     */
    public static void onTileClickAction(@NonNull MainView mainView, @NonNull CampusGuideTile campusGuideTile, OLLAUIActionListenerCallback callback) {
        CampusLink campusLink = campusGuideTile.getSingleCampusLinkFromExtraInfo();
        if(campusLink != null) {
            CampusLinksSubPage.openCampusLink(mainView, campusLink);
        }
        callback.onUIActionCompleted(campusGuideTile.id);
    }

    /**
     * Posted to the page view so it runs after layout, when the measured width is known. The
     * banner height becomes width / 1.8, e.g. 1080 gives 600. Nothing changes if the pager has no
     * layout params yet.
     */
    private void updateBrandingImageHeight() {
        this.getView().post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams layoutParams = bannerViewPager.getLayoutParams();
                if(layoutParams != null) {
                    layoutParams.height = (int)(getView().getMeasuredWidth() / 1.8f);
                    bannerViewPager.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Posted for the same reason as the banner update, so calculateTileHeight reads the measured
     * width and not a pre-layout value.
     */
    private void updateTileHeight() {
        this.getView().post(new Runnable() {
            @Override
            public void run() {
                gridviewAdapter.setGridElementHeight(calculateTileHeight());
            }
        });
    }

    @Override
    protected void actionQRButton(OLLAUIActionListenerCallback callback) {

    	// The QR scanning page opens only when actionIsPromptForLoginIfNecessary returns false;
    	// when it returns true nothing opens here, but the callback is still completed.
    	if (!this.controller.actionIsPromptForLoginIfNecessary()) {
    		this.mainView.openPage(new QRScanningSubPage(this.mainView));
    	}
    	callback.onUIActionCompleted();
    }
    
    @Override
    protected void actionSearchButton(OLLAUIActionListenerCallback callback) {

        this.openPage(new GlobalSearchSubPage(this.mainView));
        callback.onUIActionCompleted();
    }
    
    @Override
    protected void actionSecurityButton(OLLAUIActionListenerCallback callback) {
        
        this.controller.actionOpenSecurityPage();
        callback.onUIActionCompleted();
    }

    @Override
    protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
        this.openPage(new UserSettingsSubPage(this.mainView));
        callback.onUIActionCompleted();
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_GUIDE;
    }

    @Override
    public int getLayoutID() {
        return R.layout.page_campus_guide2;
    }

    @Override
    public AbstractPage.MultiPaneMode getMultiPaneMode() {
        return AbstractPage.MultiPaneMode.ALWAYS;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public void initComponents(View rootView) {

        final TextView titlebarTextView = (TextView)rootView.findViewById(R.id.header_title_textview);
        AndroidUtils.setTextViewShadowColor(titlebarTextView, Color.WHITE);

        // Inflated without a parent, because it is added below as the list header and so scrolls
        // together with the tiles.
        final View bannerView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.page_campus_guide_top_banner_d, null);

        this.bannerViewPager = (OLLViewPagerWrapper)bannerView.findViewById(R.id.page_campus_guide_banner_view_pager);
        this.bannerViewPager.setTabsColors(Color.WHITE, Color.WHITE);
        // The branding page is kept in a field so refreshUIRun can put it back after clearing
        // every banner page.
        this.bannerFirstPage = this.bannerViewPager.getInflatedPageView(0);
        this.brandingImageView = (ImageView)this.bannerFirstPage.findViewById(R.id.page_campus_guide_branding_imageview);

        // Built only for its side effects: it wires the header buttons and registers its own
        // listeners on this page, so no reference is kept. It reads views from getView(), which
        // must already exist here.
        new CampusGuidePageHeaderManager(this.mainView, this);

        //setup list view
        final OLLAListView listView = (OLLAListView)rootView.findViewById(R.id.page_campus_guide_listview);
        listView.addHeaderView(bannerView);

        final Activity activity = this.controller.getMainActivity();
        final int bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_padding);
        // Spacer footer that always measures as 1 pixel wide by one tile padding tall, whatever
        // the measure specs, leaving a gap under the last row.
        final View footerView = new View(this.controller.getMainActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                this.setMeasuredDimension(1, bottomPadding);
            }
        };
        listView.addFooterView(footerView);

        final Context context = this.controller.getMainActivity();

        // The first tile height may come from a view that has not been measured yet;
        // updateTileHeight replaces it once a real width exists.
        this.gridviewAdapter = new AbstractSectionnedGridArrayAdapter<CampusGuideTile>(this.controller.getMainActivity(), this.calculateTileHeight()) {
            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                View v = super.ollGetView(position, convertView, parent);
                // Only left and right padding is applied to each row; vertical spacing is already
                // part of the computed tile height.
                v.setPadding(CampusGuidePage.this.tilesPadding, 0, CampusGuidePage.this.tilesPadding, 0);
                return v;
            }

            @Override
            protected void updateViewWithItem(View v, final CampusGuideTile campusGuideTile) {
                // A null item leaves the cell's view as it is, with no colour, image, title or
                // click listener set.
                if(campusGuideTile == null) {
                    return;
                }

                // This cast holds because createGridElementView below always returns a
                // TileOptionView.
                TileOptionView tileOptionView = (TileOptionView)v;
                tileOptionView.setTileViewBackgroundColor(getTileColor(campusGuideTile));
                tileOptionView.setTileViewBackgroundImageBitmapURL(getTileImageURL(CampusGuidePage.this.controller, campusGuideTile));
                tileOptionView.setTileViewTitleText(campusGuideTile.name);

                tileOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_TILE) {

                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
                        onTileClickAction(CampusGuidePage.this.mainView, campusGuideTile, callback);
                    }

                });
            }

            @Override
            protected View createGridElementView() {
                return new TileOptionView(context);
            }

            // Returning false for every position turns off the list's selection highlight; clicks
            // still work through each tile's own listener.
            @Override
            protected boolean ollIsEnabled(int position) {
                //disable for highlight selection
                return false;
            }

            @Override
            public View getHeaderView(View convertView, ViewGroup parent, String sectionTitle) {
                // Assumes the base header is a ViewGroup whose second child uses LinearLayout
                // params; any other layout would fail these casts.
                final ViewGroup rootView = (ViewGroup)super.getHeaderView(convertView, parent, sectionTitle);

                final View sectionTextView = rootView.getChildAt(0);
                final LinearLayout.LayoutParams sectionTextViewLayoutParams = (LinearLayout.LayoutParams)rootView.getChildAt(1).getLayoutParams();
                sectionTextViewLayoutParams.bottomMargin = CampusGuidePage.this.tilesPadding;

                final ViewGroup.LayoutParams rootViewLayoutParams = rootView.getLayoutParams();

                int visibility;
                // An empty section title, which refreshUIRun gives to category id 0, turns the
                // header into an invisible 5 dp spacer. Otherwise its height is the two children's
                // layout heights plus the bottom margin set just above.
                if(Utils.isStringNullOrEmpty(sectionTitle)) {
                    visibility = View.INVISIBLE;
                    rootViewLayoutParams.height = (int) AndroidUtils.dipToPixels(this.getContext(), 5);
                }
                else {
                    visibility = View.VISIBLE;
                    rootViewLayoutParams.height = (sectionTextView.getLayoutParams().height + sectionTextViewLayoutParams.height + sectionTextViewLayoutParams.bottomMargin);
                }

                rootView.setVisibility(visibility);
                rootView.setLayoutParams(rootViewLayoutParams);

                return rootView;
            }

        };
        // Two columns, matching the division by 2 in calculateTileHeight.
        this.gridviewAdapter.setColumnsNumber(2);
        listView.setAdapter(this.gridviewAdapter);

        //add listeners
        this.addModelListener(new OLLModelAdapter() {

            @Override
            public void appConfigurationChanged() {
                refreshUI();
            }

            @Override
            public void schoolChanged() {
                refreshUI();
            }

            @Override
            public void cachedTileImagesUpdated() {
                refreshUI();
            }

        });
        this.addSettingsListener(new OLLSettingsAdapter() {

            @Override
            public void selectedSchoolPersonaChanged() {
                // Moved onto the UI thread before changing the layout. The page goes full screen
                // only when the school persona forbids login and no user is signed in.
                CampusGuidePage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boolean fullScreen = CampusGuidePage.this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && CampusGuidePage.this.controller.getSessionManager().getCurrentUser() == null;
                        CampusGuidePage.this.setFullScreen(fullScreen);
                    }

                });
            }

        });
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                // The settings button is shown only while no user is signed in.
                CampusGuidePage.this.setSettingsButtonVisible(CampusGuidePage.this.controller.getSessionManager().getCurrentUser() == null);
            }
        });

        //initial full screen and settings button state
        boolean fullScreen = this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && this.controller.getSessionManager().getCurrentUser() == null;
        // Applies once the same rules the listeners use, because the listeners run only on later
        // changes.
        this.setFullScreen(fullScreen);
        this.setSettingsButtonVisible(this.controller.getSessionManager().getCurrentUser() == null);

        // Attached to the page view; every size change recomputes banner and tile heights and then
        // refreshes the content.
        new OnViewSizeChangedListener(this.view) {

            @Override
            protected void viewSizeChanged(int w, int h) {
                CampusGuidePage.this.updateBrandingImageHeight();
                CampusGuidePage.this.updateTileHeight();
                CampusGuidePage.this.refreshUI();
            }

        };

        this.refreshUI();
    }

    /**
     * When the school or app configuration is missing, the wait view is shown, the grid is emptied
     * and the method returns early, leaving the banner pages untouched. Otherwise the title bar,
     * logo, banner pages and grid are rebuilt from scratch.
     */
    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        School school = this.controller.getModel().getSchoolInfo().getSchool();
        AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
        if(school == null || appConfiguration == null) {
    		this.setWaitViewVisible(true);
    		this.gridviewAdapter.setContent(new ArrayList<>());
            return;
        }

        this.bannerViewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 0);

        this.setTitleComponentBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
        this.setTitleComponentText(school.short_name);

        String logoUrl = school.logo_url;
        if(!Utils.isStringNullOrEmpty(logoUrl)) {
            AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.brandingImageView, this.controller.getCachedTileImagesSubController().getCachedImageUrl(logoUrl));
        }

        final List<Tuple2NN<String, List<CampusGuideTile>>> categories = new ArrayList<>();

        // The current banner index is saved before the pages are cleared and restored below, so a
        // refresh does not jump the banner back to its first page.
        int currentPageIndex = this.bannerViewPager.getCurrentPageByIndex();

        this.bannerViewPager.clearAllTabViews();

        // The branding page is always added first, so featured tiles take indexes from 1 onward.
        this.bannerViewPager.addTabView(this.bannerFirstPage);

        final List<CampusGuideTile> featuredTiles = new ArrayList<>();
        if(appConfiguration.personalized_guide != null){
	        this.setWaitViewVisible(false);
	
	        for(final CampusGuideCategory campusGuideCategory : appConfiguration.personalized_guide) {
	            final List<CampusGuideTile> tiles = new ArrayList<>();
	            // Category id 0 gets an empty title, which the adapter shows as a spacer rather
	            // than a titled section.
	            categories.add(new Tuple2NN<>(campusGuideCategory.id == 0 ? "" : campusGuideCategory.name, tiles));
	
	            for(CampusGuideTile campusGuideTile : campusGuideCategory.tiles) {
	
	                // A rank of -1 keeps a tile out of the grid and a featured_rank of -1 keeps it
	                // out of the banner. The two checks are independent, so a tile can appear in
	                // both places or in neither.
	                if(campusGuideTile.rank != -1) {
	                    tiles.add(campusGuideTile);
	                }
	                if(campusGuideTile.featured_rank != -1) {
	                    //only featured tiles that are not security tiles
	                    if (AppConfiguration.getSecurityServiceLink(campusGuideTile) == null) {
	                    	featuredTiles.add(campusGuideTile);
	                    }
	                }
	
	            }
	        }
        }
        else{
        	// With no personalized guide, the wait view stays on, the grid gets an empty list and
        	// the banner holds only the branding page.
        	this.setWaitViewVisible(true);
        }

        if(featuredTiles.isEmpty()) {
            // With no featured tiles the banner has only the branding page, so its tabs are
            // hidden.
            this.bannerViewPager.setTabsVisible(false);
        }
        else {
            this.bannerViewPager.setTabsVisible(true);

            // Featured tiles are placed in the order set by BY_FEATURED_RANK_COMPARATOR, not in
            // category order.
            Collections.sort(featuredTiles, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);

            for(CampusGuideTile campusGuideTile : featuredTiles) {
                this.bannerViewPager.addTabView(this.createFeaturedTileView(campusGuideTile));
            }
        }


        this.bannerViewPager.setCurrentPageByIndex(currentPageIndex);

        // The grid receives one (title, tiles) pair per category, in configuration order; a
        // category can be present with no tiles.
        this.gridviewAdapter.setContent(categories);
    }

    /**
     * Recomputes the banner and tile heights once the page view has been added, since the first
     * values may predate any measured width.
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        this.updateBrandingImageHeight();
        this.updateTileHeight();
    }

}
