/*
 * Keeps a stack of BasePage screens inside the main_view_main_content frame and animates pages
 * into and out of it. The pages list is ordered top first: pushPage inserts at index 0 and
 * setRootPage keeps a RootPage at the last index, while mainContent's children run the other way
 * so newer pages draw above older ones. pushPage and removePageWithAnimation rerun
 * updateVisibility and updateBottomMargins, which walk the stack to hide pages under an opaque
 * full-screen page and to leave room for the tabs bar. Both callers of removePageWithAnimation
 * take the page out of the list first, so getTopPage inside it already returns the page being
 * revealed. An optional PageChangeListener is notified from pushPage, setRootPage and
 * removePageWithAnimation, and a size listener set up in the constructor reacts to orientation
 * changes.
 */
package com.jalladex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.jalladex.view.attendance.ItemRatingPage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.page.campusguide.EmergencyNotificationSubPage;
import com.jalladex.view.settings.pages.TermsOfUseAcceptancePage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.RootPage;
import app.action.MainController;
import app.core.ui.accessibility.AccessibilityFocusTask;
import app.core.ui.accessibility.AccessibilityUtils;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagesContainer extends FrameLayout {
    /**
     * Stack of open pages, top first: index 0 is the page seen on top and the last index holds the
     * RootPage once one has been set.
     */
    private final List<BasePage> pages = new ArrayList<>();

    /**
     * Frame that holds the page views; it is looked up in onFinishInflate, so pushing or removing
     * pages before inflation finishes would use a null field.
     */
    private FrameLayout mainContent;

    /**
     * Pixel height of the tabs bar, read once in the constructor and applied as a bottom margin by
     * updateBottomMargins.
     */
    private int tabsContainerHeight;
    /**
     * Last orientation seen by the size listener; starting at true means a first size change in
     * landscape counts as an orientation change.
     */
    private boolean portrait = true;
    private Runnable orientationChangeRunnable = null;

    /**
     * Optional; while null, add and remove events are dropped.
     */
    private PageChangeListener pageChangeListener;

    /**
     * Fired by notifyPageAdded and notifyPageRemoved; a RootPage add reports its class, any other
     * add reports nothing about the page.
     */
    public interface PageChangeListener {
        void onRootPageAdded(Class<? extends RootPage> pageClass);
        void onPageRemoved(BasePage page);
        void onNonRootPageAdded();
    }

    public MainViewPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOrientationListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mainContent = findViewById(R.id.main_view_main_content);
    }

    /**
     * Returns the live stack, not a copy, so a caller that changes it changes the container's
     * order too.
     */
    public List<BasePage> getPagesList() {
        return pages;
    }

    /**
     * Page directly beneath the top one, or null when fewer than two pages are open.
     */
    public BasePage getSecondTopPage() {
        if (pages.size() < 2) {
            return null;
        }
        return pages.get(1);
    }

    public @Nullable BasePage getTopPage() {
        if (pages.isEmpty()) {
            return null;
        }
        return pages.get(0);
    }

    /**
     * Walks down from the top and stops at the first page whose view is not VISIBLE; after
     * updateVisibility has run, the result ends at the first opaque full-screen page.
     */
    public List<BasePage> getTopVisiblePages() {
        List<BasePage> topVisiblePages = new ArrayList<>();
        for (BasePage page : pages) {
            if (page.getView().getVisibility() != View.VISIBLE) {
                break;
            }
            topVisiblePages.add(page);
        }
        return topVisiblePages;
    }

    public void closeSubPages() {
        if (pages.size() < 2) {
            return;
        }

        // Collects the pages between the top and the bottom one, so for [A, B, C, Root] B and C
        // close without animation and A closes last; with exactly two pages the loop adds nothing.
        // Gathering them first keeps the loop off pages while closes run.
        List<BasePage> subPages = new ArrayList<>();
        for (int i = 1; i < pages.size() - 1; i++) {
            subPages.add(pages.get(i));
        }

        for (BasePage subPage : subPages) {
            subPage.closeSubPageWithoutAnimation();
        }

        // The top page only closes if canBeClosedWithBackButton allows it; the bottom page is
        // never touched here.
        closeTopPageWithBackButton();
    }

    public void removePageAndSubPages(BasePage pageToRemove) {
        if (pages.isEmpty()) {
            return;
        }
        List<BasePage> subPagesToRemove = new ArrayList<>();

        int index = pages.indexOf(pageToRemove);
        if (index == -1) {
            return;
        }
        pages.remove(index);

        // Pages stacked above the removed one sit at lower indices; counting down from index - 1
        // keeps each remaining index valid while removing. For [A, B, C, Root] and C, C goes
        // first, then B and A, leaving [Root].
        if (pageToRemove.isApplyClosingToSubPages()) {
            for (int i = index - 1; i >= 0; i--) {
                subPagesToRemove.add(pages.remove(i));
            }
        }

        // Covering pages animate out first, each revealing whatever is now on top, and the removed
        // page itself goes last.
        for (BasePage subPage : subPagesToRemove) {
            removePageWithAnimation(subPage, true);
        }

        removePageWithAnimation(pageToRemove, true);
    }

    /**
     * Passing false makes createPageOutAnimation and createRevealAnimation return null, so cleanup
     * runs at once and the view is detached on the next handler pass.
     */
    public void removePage(BasePage page) {
        pages.remove(page);
        removePageWithAnimation(page, false);
    }

    /**
     * Closes the pages stacked above the given page, top first, so it becomes the top page again.
     */
    public void returnToPage(BasePage page) {
        // The containment check guarantees the loop ends, since popping the top repeatedly must
        // eventually expose the page.
        if (!pages.contains(page)) {
            return;
        }
        while (pages.get(0) != page) {
            removePage(pages.get(0));
        }
    }

    private void removePageWithAnimation(BasePage pageToRemove, boolean beforeCurrentTopRemove) {
        // Callers remove pageToRemove from pages beforehand, so this is the page being revealed,
        // or null if the stack is now empty.
        BasePage currentTopSub = getTopPage();

        // Visibility and margins are recomputed for the remaining stack before animating, so pages
        // the removed one covered show underneath it as it leaves.
        pageToRemove.viewRemoved();
        updateVisibility();
        updateBottomMargins();

        // Sizes are captured once so the out and reveal animations use the same width.
        int width = getWidth();
        int height = getHeight();
        Runnable runnable = new Runnable() {
            @Override public void run() {
                // The posted block detaches the view on a later pass of the current thread's
                // looper; viewAnimationRemovalOver and kill below run first, synchronously.
                new Handler().post(new Runnable() {  // delays removal from view
                    @Override public void run() {
                        updateBottomMargins();
                        pageToRemove.getView().clearAnimation();
                        mainContent.removeView(pageToRemove.getView());
                    }
                });

                pageToRemove.viewAnimationRemovalOver();
                pageToRemove.kill();
            }
        };
        // A null animation, for any non-animated removal or an unrecognised out-animation type,
        // runs the cleanup at once; otherwise onAnimationEnd runs it.
        Animation outAnimation = createPageOutAnimation(pageToRemove, width, height, beforeCurrentTopRemove);
        if (outAnimation == null) {
            runnable.run();
        } else {
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    runnable.run();
                }
            });
            pageToRemove.getView().startAnimation(outAnimation);
        }

        // The revealed page is made visible and active immediately, alongside the out animation
        // rather than after it.
        if (currentTopSub != null) {
            View currentTopMainView = currentTopSub.getView();
            currentTopMainView.setVisibility(View.VISIBLE);
            BasePage.setVisibleToAccessibility(currentTopSub, true);
            currentTopSub.viewDisplayed(false);

            Animation revealAnimation = createRevealAnimation(pageToRemove, width, beforeCurrentTopRemove);
            if (revealAnimation != null) {
                currentTopMainView.startAnimation(revealAnimation);
            }

            currentTopSub.applySoftInputMode();
        }

        // Listeners hear of the removal right away, before any out animation has finished.
        notifyPageRemoved(pageToRemove);
    }

    /**
     * Returns true only when a top page exists and accepts back-button closing; the closing itself
     * is left to the page's closeSubPage.
     */
    public boolean closeTopPageWithBackButton() {
        BasePage currentTopSub = getTopPage();
        if (currentTopSub != null) {
            if (currentTopSub.canBeClosedWithBackButton()) {
                currentTopSub.closeSubPage();
                return true;
            }
        }
        return false;
    }

    /**
     * Searches from the top, so the topmost page that is clazz or a subclass of it wins; null for
     * a null class or no match.
     */
    public <T extends BasePage> T findPage(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }

        for (BasePage page : pages) {
            if (clazz.isAssignableFrom(page.getClass())) {
                //noinspection unchecked
                return (T) page;
            }
        }

        return null;
    }

    public void setOnOrientationChangeRunnable(Runnable orientationChangeRunnable) {
        this.orientationChangeRunnable = orientationChangeRunnable;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public boolean hasBackButtonInterception() {
        BasePage currentTopSub = getTopPage();
        // False on an empty stack; otherwise the top page decides whether it handles back itself.
        return currentTopSub != null && currentTopSub.interceptBackButtonAction();
    }

    /**
     * Calls kill on each page but leaves the list and the views in place.
     */
    public void killAllPages() {
        for (BasePage page : pages) {
            page.kill();
        }
    }

    public void pushPage(final BasePage newPage) {
        if (newPage == null) {
            return;
        }

        // A page with the same unique ID is removed without animation first, stopping at the first
        // match; newPage's ID must be non-null since equals is called on it.
        String pageUniqueID = newPage.getPageUniqueID();
        for (BasePage page : pages) {
            if (pageUniqueID.equals(page.getPageUniqueID())) {
                removePage(page);

                break;
            }
        }

        // Pushing a RootPage first closes every open page except the four kinds exempted in
        // closeSubPagesOfRoot.
        closeSubPagesOfRoot(newPage);

        // topPage is read before the insert, so it is the page being covered; updateVisibility
        // also runs before the insert, leaving that page visible so it can shift during the in
        // animation.
        final BasePage topPage = getTopPage();
        updateVisibility();

        pages.add(0, newPage); // put the page higher

        int width = getWidth();
        int height = getHeight();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        final View view = newPage.getView();
        // addView appends the view as the last child, so it draws above earlier pages.
        mainContent.addView(view, params);

        // Margins are set straight away so the new view animates in its final layout position.
        updateBottomMargins();

        // Runs when the in animation ends, or at once when there is none: only then is the covered
        // page hidden, removed from accessibility and the listener notified.
        Runnable runnable = new Runnable() {
            @Override public void run() {
                updateBottomMargins();
                updateVisibility();
                view.clearAnimation();

                newPage.viewAdded();
                newPage.applySoftInputMode();
                newPage.viewDisplayed(false);

                BasePage.setVisibleToAccessibility(topPage, false);
                notifyPageAdded(newPage);
            }
        };

        Animation inAnimation = createPageInAnimation(newPage, width, height);
        if (inAnimation == null) {
            runnable.run();
        } else {
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    runnable.run();
                }
            });
            view.startAnimation(inAnimation);
        }

        // For the two side-slide types the covered page moves out in the same direction the new
        // page comes in; fillAfter false returns it to place afterwards, where the runnable's
        // updateVisibility may hide it.
        if (topPage != null) {
            Animation shiftAnimation = createShiftAnimation(newPage, width);
            if (shiftAnimation != null) {
                topPage.getView().startAnimation(shiftAnimation);
            }
        }
    }

    public void setRootPage(BasePage rootPage) {
        if (rootPage == null) {
            return;
        }

        // the root page is kept at the bottom of the stack
        RootPage currentRootPage = getCurrentRootPage();
        // Only a RootPage at the last index counts; its view is removed and it is killed directly,
        // with no animation and no removal notification.
        if (currentRootPage != null) {
            mainContent.removeView(currentRootPage.getView());
            currentRootPage.kill();
            pages.remove(pages.size() - 1);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        View view = rootPage.getView();
        // Child index 0 draws the root view beneath all page views, matching its place at the end
        // of pages.
        mainContent.addView(view, 0, params);
        pages.add(pages.size(), rootPage);

        updateBottomMargins();
        rootPage.viewAdded();

        // The root is only displayed and made accessible when no other page covers it.
        if (pages.size() == 1) {
            rootPage.applySoftInputMode();
            rootPage.viewDisplayed(false);
        }

        BasePage.setVisibleToAccessibility(rootPage, pages.size() == 1);
        notifyPageAdded(rootPage);
    }

    private void notifyPageAdded(BasePage page) {
        // The listener is read into a local once, and the unchecked cast below is backed by the
        // instanceof test.
        PageChangeListener listener = pageChangeListener;
        if (listener != null) {
            if (page instanceof RootPage) {
                listener.onRootPageAdded((Class<? extends RootPage>) page.getClass());
            } else {
                listener.onNonRootPageAdded();
            }
        }
    }

    private void notifyPageRemoved(BasePage page) {
        PageChangeListener listener = pageChangeListener;
        if (listener != null) {
            listener.onPageRemoved(page);
        }
    }

    public void focusAccessibility() {
        // Does nothing with accessibility off; otherwise the top page is looked up inside run, so
        // it reflects the stack when the task runs, not when it was created.
        if (!AccessibilityUtils.isAccessibilityEnabled()) {
            return;
        }

        new AccessibilityFocusTask(this) {
            @Override public void run() {
                BasePage topPage = MainViewPagesContainer.this.getTopPage();
                if (topPage == null) {
                    return;
                }

                topPage.focusAccessibilityOnFirstView();
            }
        };
    }

    /**
     * Every page from the top down to and including the first full-screen non-transparent page is
     * VISIBLE, all below INVISIBLE. For [transparent full-screen T, opaque full-screen A, Root], T
     * and A show and Root is hidden.
     */
    private void updateVisibility() {
        boolean alreadyShown = false;
        for (BasePage page : pages) {
            View view = page.getView();
            if (alreadyShown) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            if (page.isFullScreen() && !page.isTransparent()) {
                alreadyShown = true;
            }
        }
    }

    private void closeSubPagesOfRoot(BasePage page) {
        // Only a RootPage push closes anything; a copy of pages is iterated so the list can change
        // while each page closes.
        if (!(page instanceof RootPage)) {
            return;
        }

        List<BasePage> pagesCopy = new ArrayList<>(pages);
        for (BasePage pageToCheck : pagesCopy) { // these pages stay open
            if (pageToCheck instanceof EmergencyNotificationSubPage || pageToCheck instanceof TermsOfUseAcceptancePage || pageToCheck instanceof ItemRatingPage || pageToCheck instanceof OnboardingSubPage) {
                continue;
            }
            pageToCheck.closeSubPageWithoutAnimation();
        }
    }

    private RootPage getCurrentRootPage() {
        if (pages.isEmpty()) {
            return null;
        }

        // The root is recognised only at the last index; if something else sits there, null is
        // returned even when a RootPage is elsewhere in the stack.
        BasePage lastTopPage = pages.get(pages.size() - 1);
        if (lastTopPage instanceof RootPage) {
            return (RootPage) lastTopPage;
        } else {
            return null;
        }
    }

    /**
     * Moves the covered page a full width left or right to match the new page's side slide;
     * vertical slides and fades return null and leave it still.
     */
    private Animation createShiftAnimation(BasePage newSub, int width) {
        Animation animation = null;
        switch (newSub.getInAnimation()) {
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                animation = new TranslateAnimation(0, -width, 0, 0);
                break;
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(0, width, 0, 0);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                break;
        }

        if (animation != null) {
            animation.setDuration(BasePage.PAGE_ANIMATION_DURATION);
            animation.setFillAfter(false);
        }

        return animation;
    }

    /**
     * Brings the new page from just off one edge to its place, or fades alpha from 0 to 1; for a
     * width of 1080, slide left starts at x 1080 and ends at 0. fillAfter keeps the end state
     * until the runnable clears the animation.
     */
    private Animation createPageInAnimation(BasePage newSub, int width, int height) {
        Animation animation = null;
        switch (newSub.getInAnimation()) {
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                animation = new TranslateAnimation(width, 0, 0, 0);
                break;
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(-width, 0, 0, 0);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
                animation = new TranslateAnimation(0, 0, height, 0);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                animation = new TranslateAnimation(0, 0, -height, 0);
                break;
            case BasePage.ANIMATION_TOP_PAGE_FADE:
                animation = new AlphaAnimation(0, 1);
                break;
        }

        if (animation != null) {
            animation.setDuration(BasePage.PAGE_ANIMATION_DURATION);
            animation.setFillAfter(true);
        }

        return animation;
    }

    private Animation createRevealAnimation(BasePage animatingOut, int width, boolean beforeCurrentTopSubRemove) {
        // Only animated removals get a reveal; for slide left the leaving page goes to -width
        // while the revealed page comes from +width, so both move together.
        if (!beforeCurrentTopSubRemove) {
            return null;
        }

        Animation animation = null;
        switch (animatingOut.getOutAnimation()) {
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                animation = new TranslateAnimation(width, 0, 0, 0);
                break;
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(-width, 0, 0, 0);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                break;
        }

        if (animation != null) {
            animation.setDuration(BasePage.PAGE_ANIMATION_DURATION);
            animation.setFillAfter(false);
        }

        return animation;
    }

    private Animation createPageOutAnimation(BasePage animatingOut, int width, int height, boolean beforeCurrentTopSubRemove) {
        // Mirror of createPageInAnimation driven by getOutAnimation; fillAfter keeps the page at
        // its end position until the posted removal detaches the view.
        if (!beforeCurrentTopSubRemove) {
            return null;
        }

        Animation animation = null;
        switch (animatingOut.getOutAnimation()) {
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                animation = new TranslateAnimation(0, -width, 0, 0);
                break;
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                animation = new TranslateAnimation(0, width, 0, 0);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
                animation = new TranslateAnimation(0, 0, 0, -height);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                animation = new TranslateAnimation(0, 0, 0, height);
                break;
            case BasePage.ANIMATION_TOP_PAGE_FADE:
                animation = new AlphaAnimation(1, 0);
                break;
        }

        if (animation != null) {
            animation.setDuration(BasePage.PAGE_ANIMATION_DURATION);
            animation.setFillAfter(true);
        }

        return animation;
    }

    private void updateBottomMargins() {
        // Walks up from the bottom: pages keep a bottom margin of tabsContainerHeight until the
        // first full-screen page, which and every page above it get 0. For [A, full-screen B,
        // Root], Root keeps the margin while B and A lose it. Transparency is ignored here, unlike
        // updateVisibility.
        boolean isBottomViewVisible = true;

        for (int i = pages.size() - 1; i >= 0; i--) {
            BasePage page = pages.get(i);
            if (isBottomViewVisible && page.isFullScreen()) {
                isBottomViewVisible = false;
            }

            View view = page.getView();
            // The cast holds because pushPage and setRootPage add each page view with FrameLayout
            // layout params.
            FrameLayout.LayoutParams fl_params = (FrameLayout.LayoutParams) view.getLayoutParams();
            fl_params.bottomMargin = isBottomViewVisible ? tabsContainerHeight : 0;
            fl_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(fl_params);
        }
    }

    private void setupOrientationListener() {
        // Runs from the constructor, so the tabs height is ready before any page is added.
        tabsContainerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);

        new ViewSizeChangeListener(this) {
            @Override protected void viewSizeChanged(int width, int height) {
                // Compares the current orientation with the stored one before storing it; margins
                // are refreshed on every size change, rotated or not.
                boolean orientationChanged = (MainViewPagesContainer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) != portrait;
                portrait = (MainViewPagesContainer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                updateBottomMargins();

                if (orientationChanged) {
                    // A rotation is passed to MainController.openPage as SCREEN_ROTATION with 0
                    // for portrait and 1 otherwise, then the optional runnable runs.
                    MainController.openPage(MainViewPagesContainer.this.getContext(), OLLAAppAction.SCREEN_ROTATION, portrait ? 0 : 1);

                    if (orientationChangeRunnable != null) {
                        orientationChangeRunnable.run();
                    }
                }
            }
        };
    }
}
