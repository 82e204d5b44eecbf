/*
 * Drives the home page header's appearance from a state value plus two inputs: a scroll offset and
 * whether there is room on the left and right. setState shows either the title text or the title
 * image, sets the overlay color and the search box listener, and then does one of two things. It
 * collapses the header while search is open, or it sizes the header, a separate dummy header view
 * and the search box margins from the scroll offset. setScrollFromTop and setLeftRightSpace only
 * store their inputs. Once a state has been applied, each posts a re-run of setState with the
 * current state. The scroll and spacing values recorded at the end of setState let a repeated call
 * return early.
 */
package com.dravizo.view.page.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.utils.Utils;

class HomePageHeaderViewHolder {


    static final class HomePageHeaderState {

        @NonNull
        final String title;

        @Nullable
        final String titleImageUrl;

        final int overlayColor;

        final View.OnClickListener onSearchBoxClickListener;

        final boolean isSearchOpen;

        /**
         * HomePageHeaderState does not override equals, so setState's check compares state objects
         * by identity. A new instance with identical fields still counts as a change.
         */
        HomePageHeaderState(@NonNull String _title, @Nullable String _titleImageUrl, int _overlayColor, View.OnClickListener _onSearchBoxClickListener, boolean _isSearchOpen) {
            this.title = _title;
            this.titleImageUrl = _titleImageUrl;
            this.overlayColor = _overlayColor;
            this.onSearchBoxClickListener = _onSearchBoxClickListener;
            this.isSearchOpen = _isSearchOpen;
        }
    }

    /**
     * The animated path hands the target height to the helper. The direct path writes the height,
     * truncated to whole pixels, and does nothing when the view has no layout params yet.
     */
    private static void setViewHeight(@NonNull View _view, float _height, boolean _animation) {
        if (_animation) {
            AndroidUtils.setViewHeightWithAnimation(_view, _height);
        }
        else {
            ViewGroup.LayoutParams lp = _view.getLayoutParams();
            if (lp == null) {
                return;
            }

            lp.height = (int) _height;
            _view.setLayoutParams(lp);
        }
    }

    private static void setViewRLMargins(View _view, float _leftMargin, float _rightMargin) {
        ViewGroup.LayoutParams layoutParams_ = _view.getLayoutParams();
        if (layoutParams_ == null) {
            return;
        }
        // Only margin-capable layout params carry left and right margins. Other params, or none at
        // all, leave the view unchanged.
        if (! (layoutParams_ instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }


        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams_;
        marginLayoutParams.leftMargin = (int) _leftMargin;
        marginLayoutParams.rightMargin = (int) _rightMargin;

        _view.setLayoutParams(layoutParams_);
    }

    @NonNull
    private final OLLController controller;

    @NonNull
    private final Context context;

    private final float minimizedHeight;

    private final float expandedHeight;

    private final float minSearchHMargin;

    private final float maxSearchHMargin;

    @NonNull
    private final View rootView;

    @NonNull
    private final View dummyHeaderView;

    private final View buttonsContainer;

    private final View coloredBackgroundView;

    private final View titlesContainer;

    private final TextView titleTextView;

    private final WebImageView titleImageView;

    private final View searchBoxContainer;

    private final View searchBoxButton;

    @Nullable
    private HomePageHeaderState currentState = null;

    /**
     * Scroll offset used by the last applied state. It starts equal to scrollFromTop, both 0.
     */
    @Nullable
    private Integer lastScrollFromTop = 0;

    @Nullable
    private Integer scrollFromTop = 0;

    private boolean hasLeftSpace = true;

    private boolean hasRightSpace = true;

    /**
     * The spacing used by the last applied state, compared like lastScrollFromTop.
     */
    private boolean lastHasLeftSpace = true;

    private boolean lastHasRightSpace = true;

    /**
     * Pixel sizes are computed once here. The minimized height is 64dp, the search margins range
     * from 8dp to 45dp, and the expanded height comes from a dimension resource.
     */
    HomePageHeaderViewHolder(@NonNull OLLController _controller, @NonNull View _headerContainer, @NonNull View _dummyHeaderView) {
        this.controller = _controller;
        this.context = this.controller.getMainActivity();

        this.minimizedHeight = AndroidUtils.dipToPixels(this.context, 64);
        this.expandedHeight = this.context.getResources().getDimension(R.dimen.home_header_height);
        this.minSearchHMargin = AndroidUtils.dipToPixels(this.context, 8);
        this.maxSearchHMargin = AndroidUtils.dipToPixels(this.context, 45);

        this.rootView = _headerContainer.findViewById(R.id.component_home_page_header_root_view);
        // The dummy header view comes from the caller and is not looked up in the header
        // container. setState sizes it next to the root view.
        this.dummyHeaderView = _dummyHeaderView;
        this.buttonsContainer = _headerContainer.findViewById(R.id.component_home_page_header_buttons_container);
        this.coloredBackgroundView = _headerContainer.findViewById(R.id.component_home_page_header_colored_background);

        this.titlesContainer = _headerContainer.findViewById(R.id.component_home_page_header_titles_container);
        this.titleTextView = (TextView) _headerContainer.findViewById(R.id.component_home_page_header_title_textview);
        this.titleImageView = (WebImageView) _headerContainer.findViewById(R.id.component_home_page_header_title_imageview);

        this.searchBoxContainer = _headerContainer.findViewById(R.id.component_home_page_header_search_box_container);
        this.searchBoxButton = _headerContainer.findViewById(R.id.component_home_page_header_search_box_button);
    }

    /**
     * Only stores the flags until a state exists. After that, the posted runnable reads
     * currentState when it runs, not when it is posted, and re-applies it.
     */
    public void setLeftRightSpace(boolean _hasLeftSpace, boolean _hasRightSpace) {
        this.hasLeftSpace = _hasLeftSpace;
        this.hasRightSpace = _hasRightSpace;

        if (this.currentState != null) {
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    HomePageHeaderState currentState_original = HomePageHeaderViewHolder.this.currentState;
                    HomePageHeaderViewHolder.this.setState(currentState_original);
                }
            });
        }
    }

    /**
     * Null means "no scroll position" and selects the minimized default branch in setState. Like
     * setLeftRightSpace, this does nothing visible before the first setState.
     */
    public void setScrollFromTop(@Nullable Integer _scrollFromTop) {
        this.scrollFromTop = _scrollFromTop;

        if (this.currentState != null) {
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    HomePageHeaderState currentState_original = HomePageHeaderViewHolder.this.currentState;
                    HomePageHeaderViewHolder.this.setState(currentState_original);
                }
            });
        }
    }

    void setState(@NonNull HomePageHeaderState state) {
        // Skips only when the state object, the scroll offset and the spacing are all unchanged.
        if ((this.currentState != null) && this.currentState.equals(state) && Utils.isObjectsEqual(this.lastScrollFromTop, this.scrollFromTop)
                && (this.lastHasLeftSpace == this.hasLeftSpace) && (this.lastHasRightSpace == this.hasRightSpace)) {
            return;
        }

        // An empty or null image URL falls back to the text title, and the image view is given a
        // null URL. Otherwise only the image is shown.
        if (Utils.isStringNullOrEmpty(state.titleImageUrl)) {
            this.titleTextView.setVisibility(View.VISIBLE);
            this.titleImageView.setVisibility(View.GONE);

            this.titleTextView.setText(state.title);
            this.titleImageView.setBitmapUrl(null);
        }
        else {
            this.titleTextView.setVisibility(View.GONE);
            this.titleImageView.setVisibility(View.VISIBLE);

            // The URL is passed through the cached tile images sub-controller before it reaches
            // the image view.
            this.titleImageView.setBitmapUrl(this.controller.getCachedTileImagesSubController().getCachedImageUrl(state.titleImageUrl));
        }

        this.coloredBackgroundView.setBackgroundColor(state.overlayColor);
        this.searchBoxButton.setOnClickListener(state.onSearchBoxClickListener);

        if (state.isSearchOpen) {
            // Acts only on the transition into search. Repeat calls while search stays open leave
            // the faded, collapsed header alone.
            if ((this.currentState == null) || (! this.currentState.isSearchOpen)) {
                AndroidUtils.setViewVisibleWithFadeAnimation(this.titlesContainer, View.INVISIBLE);
                AndroidUtils.setViewVisibleWithFadeAnimation(this.buttonsContainer, View.INVISIBLE);
                AndroidUtils.setViewVisibleWithFadeAnimation(this.searchBoxContainer, View.INVISIBLE);
                setViewHeight(this.rootView, this.minimizedHeight, true);
                setViewHeight(this.dummyHeaderView, this.minimizedHeight, true);
            }
        }
        else {
            AndroidUtils.setViewVisibleWithFadeAnimation(this.titlesContainer, View.VISIBLE);
            AndroidUtils.setViewVisibleWithFadeAnimation(this.buttonsContainer, View.VISIBLE);
            AndroidUtils.setViewVisibleWithFadeAnimation(this.searchBoxContainer, View.VISIBLE);

            float headerHeight;
            float dummyHeaderHeight;
            float searchBoxMarginLeft;
            float searchBoxMarginRight;

            // Default
            if (this.scrollFromTop == null) {
                // With no scroll offset, the header and the dummy header both sit at the minimized
                // height. The titles are hidden through alpha 0, and each margin takes its side's
                // limit.
                headerHeight = this.minimizedHeight;
                dummyHeaderHeight = this.minimizedHeight;

                searchBoxMarginLeft = this.hasLeftSpace ? this.maxSearchHMargin : this.minSearchHMargin;
                searchBoxMarginRight = this.hasRightSpace ? this.maxSearchHMargin : this.minSearchHMargin;

                this.titlesContainer.setAlpha(0);
            }
            else {
                // Example, with an expanded height of 200px and a minimized height of 64px: a
                // scroll of 68 gives a header height of max(64, 132) = 132, while the dummy view
                // stays at 200.
                headerHeight = Math.max(this.minimizedHeight, this.expandedHeight - this.scrollFromTop);
                dummyHeaderHeight = this.expandedHeight;

                // alpha is 0 at the top of the page and 1 once the scroll equals the collapse
                // range, which is expanded minus minimized. In the example, 68 / 136 = 0.5, so the
                // titles are drawn at 0.5 opacity.
                float alpha = this.scrollFromTop / (this.expandedHeight - this.minimizedHeight);
                this.titlesContainer.setAlpha(1 - alpha);

                // The margin grows from the minimum toward the maximum, then is capped per side. A
                // side without space stays at 8dp. In the example, 8 + 0.5 × 37 = 26.5 on a side
                // with space.
                float searchBoxMargin = this.minSearchHMargin + alpha * (this.maxSearchHMargin - this.minSearchHMargin);
                searchBoxMarginLeft = Math.min(this.hasLeftSpace ? this.maxSearchHMargin : this.minSearchHMargin, searchBoxMargin);
                searchBoxMarginRight = Math.min(this.hasRightSpace ? this.maxSearchHMargin : this.minSearchHMargin, searchBoxMargin);
            }

            // Heights animate only when leaving search mode. Ordinary scroll updates resize the
            // views directly.
            boolean animation = ((this.currentState != null) && this.currentState.isSearchOpen);
            setViewHeight(this.rootView, headerHeight, animation);
            setViewHeight(this.dummyHeaderView, dummyHeaderHeight, animation);
            setViewRLMargins(this.searchBoxContainer, (int) searchBoxMarginLeft, (int) searchBoxMarginRight);
        }


        // These values are recorded last so the early-return check compares against what was
        // actually applied.
        this.currentState = state;
        // Recording the inputs here, after the views are updated, makes the early-return check
        // compare against what was actually applied.
        this.lastScrollFromTop = this.scrollFromTop;
        this.lastHasLeftSpace = this.hasLeftSpace;
        this.lastHasRightSpace = this.hasRightSpace;
    }

}
