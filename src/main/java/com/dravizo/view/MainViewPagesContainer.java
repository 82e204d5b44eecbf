package com.dravizo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractPage.MultiPaneMode;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagesContainer extends FrameLayout{

    private FrameLayout mainContent;
    private View mainContentEmptyHintTextView;
    private View mainContentSeparatorViewLeft;
    private View mainContentSeparatorViewRight;

    private int tabsMargin;
    private int minSubPaneWidth;
    private int multiPaneWidthThreshold;

    private final List<AbstractPage> subpagesList;
    private boolean portraitOrientation;
    private boolean multiPaneMode;

    private Runnable onOrientationChangeRunnable;

    private MainViewPagesContainerPageChangeListener pageChangeListener;

    @SuppressWarnings("nls")
    public MainViewPagesContainer(Context context) {
        super(context);

        this.subpagesList = new ArrayList<>();
        this.portraitOrientation = true;
        this.multiPaneMode = false;
        this.onOrientationChangeRunnable = null;

        this.init();
    }

    @SuppressWarnings("nls")
    public MainViewPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.subpagesList = new ArrayList<>();
        this.portraitOrientation = true;
        this.multiPaneMode = false;
        this.onOrientationChangeRunnable = null;

        this.init();
    }

    @SuppressWarnings("nls")
    public MainViewPagesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.subpagesList = new ArrayList<>();
        this.portraitOrientation = true;
        this.multiPaneMode = false;
        this.onOrientationChangeRunnable = null;

        this.init();
    }

    /**
     * Called from the constructor to initialize
     */
    private void init() {
        // tabsMargin must be loaded before setMinSubPaneWidth, since the threshold is derived from
        // it.
        this.tabsMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
        this.setMinSubPaneWidth(this.getContext().getResources().getDimensionPixelSize(R.dimen.main_view_sub_pane_min_width));

        new OnViewSizeChangedListener(this){
            @Override
            protected void viewSizeChanged(int w, int h) {
                // Runs on each size change: it refreshes multi-pane mode and the layout, and fires
                // the rotation event and callback only when the orientation actually flips.
                boolean isPortraitNow = (MainViewPagesContainer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                boolean orientationChanged = isPortraitNow != MainViewPagesContainer.this.portraitOrientation;
                MainViewPagesContainer.this.portraitOrientation = isPortraitNow;

                MainViewPagesContainer.this.multiPaneMode = w > MainViewPagesContainer.this.multiPaneWidthThreshold;
                MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
                MainViewPagesContainer.this.updateSeparatorVisibility(true);

                if (orientationChanged){
                    OLLController.recordNewAppEvent(MainViewPagesContainer.this.getContext(), OLLAAppAction.SCREEN_ROTATION, MainViewPagesContainer.this.portraitOrientation ? 0 : 1);

                    if (MainViewPagesContainer.this.onOrientationChangeRunnable != null){
                        MainViewPagesContainer.this.onOrientationChangeRunnable.run();
                    }
                }
            }
        };
    }

    /********************************************
     * Kills all fragments
     ******************************************** */
    public void kill(){
        //kill all subpages
        for (AbstractPage page : this.subpagesList){
            // Kills pages without removing their views or emptying the list.
            page.kill();
        }
    }

    /********************************************
     * View finished inflating
     *
     * @see android.view.View#onFinishInflate()
     ******************************************** */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mainContent = (FrameLayout)this.findViewById(R.id.main_view_main_content);

        this.mainContentEmptyHintTextView = this.findViewById(R.id.main_view_main_empty_hint_textview);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.mainContentEmptyHintTextView.getLayoutParams();
        // The empty-hint text sits to the right of the sub pane. It uses the measured width, which
        // is typically still zero at inflate time, giving the minimum sub pane width.
        params.leftMargin = this.getSubPaneWidth() + this.tabsMargin;

        this.mainContentSeparatorViewLeft = this.findViewById(R.id.main_view_main_content_separator_view_left);
        this.mainContentSeparatorViewRight = this.findViewById(R.id.main_view_main_content_separator_view_right);
    }

    /********************************************
     * Pages management
     ******************************************** */

    /**
     * @return get the minimum sub pane width
     */
    public int getMinSubPaneWidth() {
        return this.minSubPaneWidth;
    }

    /**
     * @param minimumSubPanelWidth - the minimum width for a sub panel view
     */
    public void setMinSubPaneWidth(int minimumSubPanelWidth) {
        this.minSubPaneWidth = minimumSubPanelWidth;
        // Multi-pane starts when the container is wider than two minimum sub panes plus the tabs
        // margin. Example: minimum 300 and tabs 100 give a threshold of 700.
        this.multiPaneWidthThreshold =  this.minSubPaneWidth * 2 + this.tabsMargin;
    }

    /**
     * @return the list of pages
     */
    public List<AbstractPage> getPagesList(){
        return this.subpagesList;
    }

    /**
     * @return the current root page
     */
    public AbstractRootPage getCurrentRootPage(){
        if (this.subpagesList.isEmpty()){
            return null;
        }

        AbstractPage topPage = this.subpagesList.get(this.subpagesList.size() - 1);
        if (topPage instanceof AbstractRootPage){
            return (AbstractRootPage)topPage;
        }
        return null;
    }

    /**
     * Recompute the margins of the views according to orientation
     * Should be called when view is displayed as well as when an orientation change occurs
     */
    private void updateAllPagesMarginWithOrientation(){
        boolean activeTabs = true;
        boolean leftPaneActive = false;
        boolean rightPaneActive = false;

        // The stack is walked from the root (last index) toward the top (index 0), so the pane
        // flags set by lower pages decide the margins of the pages opened above them.
        for (int i = this.subpagesList.size() - 1; i >= 0; i--){
            AbstractPage page = this.subpagesList.get(i);

            //deactivate tabs if page is full screen overriding multi-pane, or full screen with no side pane open
            if (activeTabs && (page.isFullScreenAndOverridesMultiPane() || (!leftPaneActive && !rightPaneActive && page.isFullScreen()))){
                activeTabs = false;
            }

            View pageView = page.getView();
            //the views are added within a FrameLayout with params set explicitly
            FrameLayout.LayoutParams frameLayoutParameters = (FrameLayout.LayoutParams)pageView.getLayoutParams();
            frameLayoutParameters.leftMargin = 0;
            if (activeTabs){
                frameLayoutParameters.bottomMargin = this.tabsMargin;
            }
            else{
                frameLayoutParameters.bottomMargin = 0;
            }

            if (leftPaneActive && !page.isFullScreenAndOverridesMultiPane()){
                frameLayoutParameters.leftMargin += this.getSubPaneWidth();
            }
            if (rightPaneActive && !page.isFullScreenAndOverridesMultiPane()){
                // A page opened over an ON_SUBPAGE_OPEN page is offset past the wide pane, landing
                // in the remaining sub pane width. Example: measured width 1200, tabs 100, sub
                // pane 366 gives a left margin of 1200 - 100 - 366 = 734.
                frameLayoutParameters.leftMargin += this.getMeasuredWidth() - (activeTabs ? this.tabsMargin : 0) - this.getSubPaneWidth();
            }

            boolean widthChanged = false;
            if (this.multiPaneMode){
                if (page.getMultiPaneMode() == MultiPaneMode.ALWAYS){
                    frameLayoutParameters.width = this.getSubPaneWidth();
                    page.getView().setVisibility(View.VISIBLE);
                }
                else if (page.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN){
                    int newWidth;
                    // An ON_SUBPAGE_OPEN page shrinks to leave room for a sub pane only when
                    // something is open above it (i > 0) that does not take the whole screen;
                    // otherwise it fills the parent.
                    if ((i > 0) && !this.subpagesList.get(i - 1).isFullScreenAndOverridesMultiPane()){
                        newWidth = this.getMeasuredWidth() - (activeTabs ? this.tabsMargin : 0) - this.getSubPaneWidth();
                        page.getView().setVisibility(View.VISIBLE);
                    }
                    else{
                        newWidth = LayoutParams.MATCH_PARENT;
                    }

                    widthChanged = frameLayoutParameters.width != newWidth;
                    if (widthChanged){
                        float fromWidth = pageView.getMeasuredWidth();
                        frameLayoutParameters.width = newWidth;
                        float toWidth = newWidth;

                        // MATCH_PARENT is a negative constant, so the real target width is
                        // computed here to keep the scale ratio meaningful; otherwise fromWidth /
                        // toWidth would have a negative denominator.
                        if (toWidth == LayoutParams.MATCH_PARENT){
                            if (i > 0){
                                toWidth = this.getMeasuredWidth() - (activeTabs ? this.tabsMargin : 0) - this.getSubPaneWidth();
                            }
                            else{
                                toWidth = this.getMeasuredWidth() - (activeTabs ? this.tabsMargin : 0);
                            }
                        }

                        // Starts scaled at the old width relative to the new one and grows or
                        // shrinks to 1 horizontally, pivoting on the left edge.
                        ScaleAnimation animation = new ScaleAnimation(
                            fromWidth / toWidth, 1,
                            1, 1,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                        animation.setDuration(300);

                        pageView.startAnimation(animation);
                    }
                }
                else{
                    frameLayoutParameters.width = FrameLayout.LayoutParams.MATCH_PARENT;
                }
            }
            else{
                frameLayoutParameters.width = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            pageView.setLayoutParams(frameLayoutParameters);

            //for sub panels in multi-pane mode, track which side pane applies to the next pages
            if (this.multiPaneMode){
                if (leftPaneActive){
                    //deactivate panel on 'full screen and overrides multi-pane' pages
                    if (page.isFullScreenAndOverridesMultiPane() && (page.getMultiPaneMode() == MultiPaneMode.NONE)){
                        leftPaneActive = false;
                    }
                }
                else{
                    //activate panel on 'ALWAYS MULTI PANE' pages
                    if (page.getMultiPaneMode() == MultiPaneMode.ALWAYS){
                        //deactivate right pane for single pane mode
                        rightPaneActive = false;
                        leftPaneActive = true;
                    }
                }

                if (rightPaneActive){
                    //deactivate panel on 'full screen and overrides multi-pane' pages
                    if (page.isFullScreenAndOverridesMultiPane() && (page.getMultiPaneMode() == MultiPaneMode.NONE)){
                        rightPaneActive = false;
                    }
                }
                else{
                    //activate panel on 'ON SUBPAGE OPEN' pages
                    if (page.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN){
                        //deactivate left pane for single pane mode
                        leftPaneActive = false;
                        rightPaneActive = true;
                    }
                }
            }
        }
    }

    /**
     * Update visibility of all pages according to the pages stack
     */
    private void updateAllPagesVisibility(){

        if (this.multiPaneMode){
            this.mainContentEmptyHintTextView.setVisibility(View.VISIBLE);
        }
        else{
            this.mainContentEmptyHintTextView.setVisibility(View.INVISIBLE);
        }

        boolean transparentMode = false;
        boolean hideUnderneathFullScreenPanels = false;

        // The loop runs from the top page (index 0) toward the root, so a non-transparent
        // full-screen page hides everything underneath it.
        for (AbstractPage page : this.subpagesList){
            if (transparentMode){
                page.getView().setVisibility(View.INVISIBLE);
            }
            else if (hideUnderneathFullScreenPanels && (!this.multiPaneMode || page.getMultiPaneMode() == MultiPaneMode.NONE)){
                page.getView().setVisibility(View.INVISIBLE);
            }
            else{
                page.getView().setVisibility(View.VISIBLE);
            }

            if (page.isFullScreenAndOverridesMultiPane() && !page.isTransparent()){
                transparentMode = true;
            }
            if (page.isFullScreen() && !page.isTransparent()){
                hideUnderneathFullScreenPanels = true;
            }

        }
    }

    /**
     * Updates the visibility and margins of the pane separators, bringing emergency notifications to the front
     *
     * @param bringToFront - bring visible separators to the front
     */
    private void updateSeparatorVisibility(boolean bringToFront){
        // With an empty stack the separators are left exactly as they were.
        AbstractPage topPage = this.getTopPage();
        if (topPage == null){
            return;
        }

        boolean activeTabs = true;
        boolean leftPaneActive = false;
        boolean rightPaneActive = false;
        for (int i = this.subpagesList.size() - 1; i >= 0; i--){
            AbstractPage page = this.subpagesList.get(i);

            //bring emergency notification on top
            if (page instanceof EmergencyNotificationSubPage){
                page.getView().setVisibility(View.VISIBLE);
                page.getView().bringToFront();
            }

            //deactivate tabs if page is full screen overriding multi-pane, or full screen with no side pane open
            if (activeTabs && (page.isFullScreenAndOverridesMultiPane() || (!leftPaneActive && !rightPaneActive && page.isFullScreen()))){
                activeTabs = false;
            }

            if (this.multiPaneMode){
                if (leftPaneActive){
                    //deactivate panel on 'full screen and overrides multi-pane' pages
                    if (page.isFullScreenAndOverridesMultiPane() && (page.getMultiPaneMode() == MultiPaneMode.NONE)){
                        leftPaneActive = false;
                    }
                }
                else{
                    //activate panel on 'ALWAYS MULTI PANE' pages
                    if (page.getMultiPaneMode() == MultiPaneMode.ALWAYS){
                        //deactivate right pane for single pane mode
                        rightPaneActive = false;
                        leftPaneActive = true;
                    }
                }

                if (rightPaneActive){
                    //deactivate panel on 'full screen and overrides multi-pane' pages
                    if (page.isFullScreenAndOverridesMultiPane() && (page.getMultiPaneMode() == MultiPaneMode.NONE)){
                        rightPaneActive = false;
                    }
                }
                else{
                    //activate panel on 'ON SUBPAGE OPEN' pages
                    if (page.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN){
                        //deactivate left pane for single pane mode
                        leftPaneActive = false;
                        rightPaneActive = true;
                    }
                }
            }
        }

        FrameLayout.LayoutParams leftSeparatorParams = (FrameLayout.LayoutParams)this.mainContentSeparatorViewLeft.getLayoutParams();
        FrameLayout.LayoutParams rightSeparatorParams = (FrameLayout.LayoutParams)this.mainContentSeparatorViewRight.getLayoutParams();

        leftSeparatorParams.rightMargin = 0;
        leftSeparatorParams.bottomMargin = 0;

        rightSeparatorParams.rightMargin = 0;
        rightSeparatorParams.bottomMargin = 0;

        if (activeTabs){
            leftSeparatorParams.bottomMargin += this.tabsMargin;
            rightSeparatorParams.bottomMargin += this.tabsMargin;
        }

        View viewToHide;
        // When the top page is itself the wide ON_SUBPAGE_OPEN pane, both separators are hidden.
        if (topPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN){
            this.mainContentSeparatorViewLeft.setVisibility(View.INVISIBLE);
            viewToHide = this.mainContentSeparatorViewRight;
        }
        else if (leftPaneActive){
            // The left separator sits at the right edge of the left sub pane: its right margin is
            // the container width minus one sub pane width.
            leftSeparatorParams.rightMargin += this.getMeasuredWidth() - this.getSubPaneWidth();
            this.mainContentSeparatorViewLeft.setVisibility(View.VISIBLE);
            viewToHide = this.mainContentSeparatorViewRight;
        }
        else if (rightPaneActive){
            rightSeparatorParams.rightMargin = this.getSubPaneWidth();
            this.mainContentSeparatorViewRight.setVisibility(View.VISIBLE);
            viewToHide = this.mainContentSeparatorViewLeft;
        }
        else{
            this.mainContentSeparatorViewLeft.setVisibility(View.INVISIBLE);
            viewToHide = this.mainContentSeparatorViewRight;
        }
        viewToHide.setVisibility(View.INVISIBLE);

        this.mainContentSeparatorViewLeft.setLayoutParams(leftSeparatorParams);
        this.mainContentSeparatorViewRight.setLayoutParams(rightSeparatorParams);

        // Separators are raised above the pages only on demand; close paths pass false so the
        // separators do not jump over a page that is still animating out.
        if ((this.mainContentSeparatorViewLeft.getVisibility() == View.VISIBLE) && bringToFront){
            this.mainContentSeparatorViewLeft.bringToFront();
        }
        if ((this.mainContentSeparatorViewRight.getVisibility() == View.VISIBLE) && bringToFront){
            this.mainContentSeparatorViewRight.bringToFront();
        }
    }

    /********************************************
     * Handle back stack button
     ******************************************** */

    /**
     * @return true if the action has been processed and shouldn't be processed normally
     */
    public boolean interceptBackButtonAction(){
        AbstractPage topPage = this.getTopPage();

        if (topPage == null){
            return false;
        }
        return topPage.interceptBackButtonAction();
    }

    /********************************************
     * Add, remove pages
     ******************************************** */

    /**
     * Add a new page
     */
    public void openPage(AbstractPage page){
        if (page == null){
            return;
        }

        String newPageUniqueID = page.getPageUniqueID();

        // Only one page per unique ID is kept: an already open page with the same ID is closed
        // without animation before the new one is pushed, and at most one such match is removed
        // because of the break.
        for (AbstractPage currentPage : this.subpagesList){
            if (newPageUniqueID.equals(currentPage.getPageUniqueID())){
                this.closeSubPageWithoutAnimation(currentPage);
                break;
            }
        }

        // close all sub pages if we are pushing a new root page
        this.attemptCloseAllSubPagesIfNecessary(page);

        AbstractPage oldTopPage = this.getTopPage();
        // Visibility is recomputed before the new page is inserted, so the pages underneath are
        // hidden according to the stack as it was; the new page itself stays visible since it is
        // not in the list yet.
        this.updateAllPagesVisibility();

        // Index 0 of subpagesList is always the top (most recently opened) page and the last index
        // is the root page, so new pages are inserted at the front.
        this.subpagesList.add(0, page);

        // Width and height are captured before the view is added, and the in animations use these
        // values as their translation distances.
        int width = this.getWidth();
        int height = this.getHeight();

        FrameLayout.LayoutParams addedSubPageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addedSubPageParams.gravity = Gravity.TOP | Gravity.LEFT;

        final View subPageView = page.getView();
        this.mainContent.addView(subPageView, addedSubPageParams);
        this.updateAllPagesMarginWithOrientation();

        final AbstractPage addedPage = page;
        Runnable onTopPageAnimationEndRunnable = new Runnable(){
            @Override
            public void run(){
                // Margins are recomputed again after the animation, because measured widths may
                // only be valid once the new view has been laid out; visibility then follows the
                // stack with the new page on top.
                MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
                MainViewPagesContainer.this.updateAllPagesVisibility();
                MainViewPagesContainer.this.updateSeparatorVisibility(true);

                //in case of animation, clear animation
                subPageView.clearAnimation();

                addedPage.viewAdded();
                addedPage.applySoftInputMode();
                addedPage.viewDisplayed();

                MainViewPagesContainer.this.firePageOpened(addedPage);
            }
        };

        // When the page has no in animation (an in-animation code other than 0 to 4), the
        // end-of-animation work runs synchronously, so viewAdded, viewDisplayed and the opened
        // callback fire before openPage returns.
        Animation inAnimationForTopPage = this.createInAnimationForTopPage(page, width, height);
        if (inAnimationForTopPage == null){
            onTopPageAnimationEndRunnable.run();
        }
        else{
            inAnimationForTopPage.setAnimationListener(new AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}


                @Override
                public void onAnimationEnd(Animation animation) {
                    onTopPageAnimationEndRunnable.run();
                }
            });
            subPageView.startAnimation(inAnimationForTopPage);
        }


        // The previous top page slides in the opposite direction of the new page only for
        // horizontal in animations (codes 0 and 1); see createInAnimationForLowerPage.
        if (oldTopPage != null){
            //animation for the page below the inserted one
            Animation inAnimationForLowerPage = this.createInAnimationForLowerPage(page, width);
            if (inAnimationForLowerPage != null){
                oldTopPage.getView().startAnimation(inAnimationForLowerPage);
            }
        }
    }


    private void attemptCloseAllSubPagesIfNecessary(final AbstractPage newPageToOpen){
        //see if we are opening a root page
        if (!(newPageToOpen instanceof AbstractRootPage)){
            return;
        }

        // copy to prevent CME
        for (AbstractPage subpage : new ArrayList<>(this.subpagesList)) {
            if (subpage instanceof EmergencyNotificationSubPage) {
                continue;
            }

            subpage.closeSubPageWithoutAnimation();
        }
    }

    public void silentlyReplaceRootPageWith(final AbstractPage newPageToOpen){
        if (newPageToOpen == null){
            return;
        }

        AbstractRootPage currentRootPage = this.getCurrentRootPage();
        if (currentRootPage != null){
            // The root page is assumed to be the last element, which is why its removal is by the
            // last index. The replacement goes to the bottom of both the view order and the list,
            // with no animation and no margin update.
            this.mainContent.removeView(currentRootPage.getView());
            currentRootPage.kill();
            this.subpagesList.remove(this.subpagesList.size() - 1); // remove the current root page
        }

        FrameLayout.LayoutParams addedSubPageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addedSubPageParams.gravity = Gravity.TOP | Gravity.LEFT;

        final View subPageView = newPageToOpen.getView();
        this.mainContent.addView(subPageView, 0, addedSubPageParams); // add to bottom of stack
        this.subpagesList.add(this.subpagesList.size(), newPageToOpen);

        this.firePageOpened(newPageToOpen);
    }

    /**
     * Close the sub page
     */
    public void closeSubPage(AbstractPage page){
        // Only a page in the stack can be closed; other calls are ignored.
        if (this.subpagesList.isEmpty()){
            return;
        }

        List<AbstractPage> pagesToCloseImmediately = new ArrayList<>();

        int index = this.subpagesList.indexOf(page);
        if (index == -1){
            return;
        }
        this.subpagesList.remove(index);

        //if it was a 'multi pane' subpage, close all subpages opened on top of it
        if (page.getMultiPaneMode() != MultiPaneMode.NONE){
            for (int i = index - 1; i >= 0; i--){
                //remove all subpages above
                pagesToCloseImmediately.add(this.subpagesList.remove(i));
            }
        }

        // Pages above are closed without animation before the page itself, which is closed with
        // animation.
        for (AbstractPage pageToCloseImmediately : pagesToCloseImmediately){
            this.performCloseRemovedSubPage(pageToCloseImmediately, false);
        }
        this.performCloseRemovedSubPage(page, true);
    }

    public void closeSubPageWithoutAnimation(AbstractPage page){
        this.subpagesList.remove(page);
        this.performCloseRemovedSubPage(page, false);
    }

    /**
     * Closes the top page if it can be closed with the back button
     *
     * @return true if the page was closed and the back button press handled
     */
    public boolean closeTopPage(){
        AbstractPage topPage = this.getTopPage();
        if ((topPage != null) && topPage.canBeClosedWithBackButton()){
            topPage.closeSubPage();
            return true;
        }
        return false;
    }

    /**
     * Closes a page already removed from the pages stack and calls the listeners
     *
     * @param page - the removed page
     * @param handlePageUnderneath - false to disable animations
     */
    private void performCloseRemovedSubPage(final AbstractPage page, boolean handlePageUnderneath){
        // This must run after the page has been removed from the list, so the new top page is the
        // page underneath.
        AbstractPage newTopPage = this.getTopPage();

        page.viewRemoved();

        //after removal of a page, 'regenerate' all margins from previous 'pages pile' properties
        this.updateAllPagesVisibility();
        this.updateAllPagesMarginWithOrientation();
        this.updateSeparatorVisibility(false);

        int width = this.getWidth();
        int height = this.getHeight();

        Runnable onTopPageAnimationEndRunnable = new Runnable(){
            @Override
            public void run(){
                //post the view removal to the message queue
                new Handler().post(new Runnable(){

                    @Override
                    public void run() {
                        //regenerate all margins from previous 'pages pile' properties
                        MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
                        MainViewPagesContainer.this.updateSeparatorVisibility(false);

                        //in case of animation, clear animation
                        page.getView().clearAnimation();
                        MainViewPagesContainer.this.mainContent.removeView(page.getView());
                    }
                });
                page.viewAnimationRemovalOver();
                page.kill();
            }
        };

        Animation outAnimationForTopPage = this.createOutAnimationForTopPage(page, width, height, handlePageUnderneath);
        if (outAnimationForTopPage == null){
            onTopPageAnimationEndRunnable.run();
        }
        else{
            outAnimationForTopPage.setAnimationListener(new AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}


                @Override
                public void onAnimationEnd(Animation animation) {
                    onTopPageAnimationEndRunnable.run();
                }

            });
            page.getView().startAnimation(outAnimationForTopPage);
        }

        // The revealed page is made visible and displayed right away, while the closed page is
        // still animating out above it.
        if (newTopPage != null){
            newTopPage.getView().setVisibility(View.VISIBLE);
            newTopPage.viewDisplayed();
            if (handlePageUnderneath){
                Animation outAnimationForLowerPage = this.createOutAnimationForLowerPage(page, width, handlePageUnderneath);
                if (outAnimationForLowerPage != null){
                    newTopPage.getView().startAnimation(outAnimationForLowerPage);
                }
            }

            //apply input mode
            newTopPage.applySoftInputMode();
        }

        this.firePageClosed(page);
    }


    /********************************************
     * Animation Creation
     ******************************************** */

    /**
     * Creates the animation for the added page
     */
    private Animation createInAnimationForTopPage(AbstractPage page, int width, int height){
        Animation animation = null;
        switch(page.getInAnimation()){
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                // Animation codes: 0 and 1 are horizontal slides, 2 and 3 are vertical slides, 4
                // is a fade; any other value means no animation. The fill-after setting keeps the
                // final frame until clearAnimation runs.
                animation = new TranslateAnimation(width, 0, 0, 0);
                break;
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(-width, 0, 0, 0);
                break;
            case AbstractPage.ANIMATION_TOP_PAGE_SLIDES_UP:
                animation = new TranslateAnimation(0, 0, height, 0);
                break;
            case AbstractPage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                animation = new TranslateAnimation(0, 0, -height, 0);
                break;
            case AbstractPage.ANIMATION_TOP_PAGE_FADE:
                animation = new AlphaAnimation(0, 1);
                break;
            default:
                return null;
        }

        animation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * Creates the out animation for the top page being removed
     *
     * @param page
     * @param width
     * @param height
     * @param animate - false to disable animation
     */
    private Animation createOutAnimationForTopPage(AbstractPage page, int width, int height, boolean animate){
        if (!animate){
            return null;
        }

        Animation animation = null;
        switch(page.getOutAnimation()){
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                animation = new TranslateAnimation(0, -width, 0, 0);
                break;
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(0, width, 0, 0);
                break;
            case AbstractPage.ANIMATION_TOP_PAGE_SLIDES_UP:
                animation = new TranslateAnimation(0, 0, 0, -height);
                break;
            case AbstractPage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                animation = new TranslateAnimation(0, 0, 0, height);
                break;
            case AbstractPage.ANIMATION_TOP_PAGE_FADE:
                animation = new AlphaAnimation(1, 0);
                break;
            default:
                return null;
        }

        animation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * Creates the in animation for the page below the new top page
     */
    private Animation createInAnimationForLowerPage(AbstractPage page, int width){
        Animation animation = null;
        switch(page.getInAnimation()){
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                // The lower page moves in the same direction as the incoming page, and fill-after
                // is off, so it snaps back to its place once the animation ends.
                animation = new TranslateAnimation(0, -width, 0, 0);
                break;
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(0, width, 0, 0);
                break;
            default:
                return null;
        }

        animation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
        animation.setFillAfter(false);

        return animation;
    }


    /**
     * Creates the out animation for the page below the removed top page
     */
    private Animation createOutAnimationForLowerPage(AbstractPage page, int width, boolean animate){
        if (!animate){
            return null;
        }

        Animation animation = null;
        switch(page.getOutAnimation()){
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                animation = new TranslateAnimation(width, 0, 0, 0);
                break;
            case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(-width, 0, 0, 0);
                break;
            default:
                return null;
        }

        animation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
        animation.setFillAfter(false);

        return animation;
    }

    /********************************************
     * Pages getters
     ******************************************** */

    /**
     * @param rootPageClass - a class extending AbstractPage
     * @return the page opened if it is already instantiated
     * Works in O(N), N being the number of open sub pages
     * Returns null if the page wasn't found
     */
    public <T extends AbstractPage> T getPageWithClass(Class<T> rootPageClass){
        if (rootPageClass == null){
            return null;
        }

        for (AbstractPage page : this.subpagesList){
            // The class must match exactly, so subclasses are not found. The search starts from
            // the top page, so the topmost instance is returned.
            if (rootPageClass.equals(page.getClass())){
                @SuppressWarnings("unchecked")
                T page2 = (T)page;
                return page2;
            }
        }
        return null;
    }

    /**
     * @return the one-before top page if the size of the array is >= 2
     */
    public AbstractPage getSecondTopPage(){
        if (this.subpagesList.size() < 2){
            return null;
        }

        return this.subpagesList.get(1);
    }

    /**
     * @return the top page
     */
    @Nullable
    public AbstractPage getTopPage(){
        if (this.subpagesList.isEmpty()){
            return null;
        }

        return this.subpagesList.get(0);
    }

    /**
     * @return the list of visible pages
     */
    public List<AbstractPage> getTopVisiblePages(){
        ArrayList<AbstractPage> result = new ArrayList<>();
        // Collects visible pages from the top down and stops at the first page that is not
        // visible.
        for (AbstractPage page : this.subpagesList){
            if (page.getView().getVisibility() == View.VISIBLE){
                result.add(page);
            }
            else{
                break;
            }
        }
        return result;
    }

    /********************************************
     * Listeners listener callers
     ******************************************** */

    /**
     * Sets the page change listener
     */
    public void setPageChangeListener(MainViewPagesContainerPageChangeListener pageChangeListener){
        this.pageChangeListener = pageChangeListener; //if pageChangeListener is null, stop notifying caller of page change
    }

    /**
     * Calls the pageChangeListener.pageClosed(page) method if the pageChangeListener isn't null
     */
    private void firePageClosed(AbstractPage page){
        if (this.pageChangeListener != null){
            this.pageChangeListener.pageClosed(page);
        }
    }

    /**
     * Calls the pageChangeListener.pageOpened() method if the pageChangeListener isn't null
     */
    private void firePageOpened(AbstractPage page){
        if (this.pageChangeListener != null){
            if (page instanceof AbstractRootPage){
                this.pageChangeListener.rootPageOpened(((AbstractRootPage)page).getClass());
            }
            else{
                this.pageChangeListener.pageOpened();
            }
        }
    }

    /**
     * Listener notified when pages are opened or closed
     */
    public interface MainViewPagesContainerPageChangeListener{
        void pageClosed(AbstractPage page);
        void pageOpened();
        void rootPageOpened(Class<? extends AbstractRootPage> pageClass);
    }

    /********************************************
     * Call callback
     ******************************************** */

    public void setOnOrientationChangeRunnable(Runnable onOrientationChangeRunnable){
        this.onOrientationChangeRunnable = onOrientationChangeRunnable;
    }

    /********************************************
     * Utilitarian methods
     ******************************************** */

    /**
     * @return the width of content in multi-pane mode
     */
    private int getSubPaneWidth(){
        // The sub pane width is one third of the width left after the tabs margin, but never less
        // than the minimum. Example: (1200 - 100) / 3 = 366.
        return Math.max((this.getMeasuredWidth() - this.tabsMargin) / 3, this.minSubPaneWidth);
    }

    public void closeAllSubPagesWithOneAnimation() {
        if (this.subpagesList.size() < 2){
            return;
        }

        List<AbstractPage> pagesToCloseImmediately = new ArrayList<>();
        //add all pages except top and root page
        for (int i = 1; i < this.subpagesList.size() - 1; i++){
            pagesToCloseImmediately.add(this.subpagesList.get(i));
        }

        for (AbstractPage pageToCloseImmediately : pagesToCloseImmediately){
            pageToCloseImmediately.closeSubPageWithoutAnimation();
        }

        this.closeTopPage();
    }
}
