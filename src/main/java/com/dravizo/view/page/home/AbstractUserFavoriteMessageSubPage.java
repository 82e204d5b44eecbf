/*
 * Builds the body shared by the favorites message dialogs. Subclasses pass resource IDs for the
 * icon's circle color, the icon, an optional title and the message, plus an optional plain details
 * string. initSubComponents binds these into the subpage_user_favorite_message layout and hides
 * the title or details view when its value is null. Tapping outside does not close the dialog. Its
 * close button calls closeSubPage() and then completes the UI action, so a subclass that overrides
 * closeSubPage() runs its extra steps from that button.
 */
package com.dravizo.view.page.home;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

/**
 * Abstract implementation for dialogs displaying messages about favorites
 */
public abstract class AbstractUserFavoriteMessageSubPage extends AbstractTransparentBackgroundSubPage {

    /**
     * Background circle color of the top icon
     */
    @ColorRes
    private final int iconBGCircleColor;

    /**
     * ResId of the icon
     */
    @DrawableRes
    private final int iconResId;

    /**
     * ResId of the title text
     */
    @Nullable
    @StringRes
    private final Integer titleText;

    /**
     * ResId of the message text
     */
    @StringRes
    private final int messageText;

    /**
     * Details text
     */
    @Nullable
    private final String detailsText;

    /**
     * Package-private, so only subclasses in this package can build the dialog. The color and icon
     * are resource IDs, not resolved values; the color is resolved against the main activity only
     * when the view is bound.
     */
    AbstractUserFavoriteMessageSubPage(@NonNull MainView _mainView, int _iconBGCircleColor, int _iconResId, @Nullable Integer _titleText, int _messageText, @Nullable String _detailsText) {
        super(_mainView);

        this.iconBGCircleColor = _iconBGCircleColor;
        this.iconResId = _iconResId;
        this.titleText = _titleText;
        this.messageText = _messageText;

        this.detailsText = _detailsText;
    }

    /**
     * Do not close with click out
     */
    @Override
    protected boolean canClickOutSideToClose() {
        // Returning false keeps an outside tap from dismissing the dialog. The close button below
        // is the path shown here that reaches closeSubPage().
        return false;
    }

    @Override
    protected int getSubLayoutID() {
        return R.layout.subpage_user_favorite_message;
    }

    /**
     * Runs the bindings in layout order: icon background, icon, title, message, details, close
     * button. The circle drawable is built from the color resolved at this point.
     */
    @Override
    protected void initSubComponents(@NonNull View _view) {

        // Init top icon BG
        AndroidUtils.setBackgroundDrawable(_view.findViewById(R.id.subpage_user_favorite_message_icon_container), new CircleDrawable(AndroidUtils.getColor(this.controller.getMainActivity(), this.iconBGCircleColor)));

        // Init top icon
        ImageView iconView = (ImageView) _view.findViewById(R.id.subpage_user_favorite_icon_view);
        AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), iconView, this.iconResId);

        // Init title
        TextView titleTextView = (TextView) _view.findViewById(R.id.subpage_user_favorite_title_textview);
        // A null title hides the view instead of leaving it empty. The welcome dialog passes a
        // title and the removed-favorites dialog passes null.
        if (this.titleText == null) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            // The view is set visible explicitly on this branch rather than relying on the
            // layout's default visibility.
            titleTextView.setVisibility(View.VISIBLE);
            // The Integer is unboxed to int, so the setText(int) overload runs and the value is
            // treated as a string resource ID, not as literal text.
            titleTextView.setText(this.titleText);
        }

        // Init message
        TextView messageTextView = (TextView) _view.findViewById(R.id.subpage_user_favorite_message_textview);
        messageTextView.setText(this.messageText);

        // Init details
        TextView detailsTextView = (TextView) _view.findViewById(R.id.subpage_user_favorite_details_textview);
        // Details are a runtime string, not a resource. Null hides the view, so no empty gap
        // remains under the message.
        if (this.detailsText == null) {
            detailsTextView.setVisibility(View.GONE);
        }
        else {
            detailsTextView.setVisibility(View.VISIBLE);
            detailsTextView.setText(this.detailsText);
        }

        // Init close button
        _view.findViewById(R.id.subpage_user_favorite_message_close_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
            @Override
            public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _callback) {
                // closeSubPage() runs before the callback, so the work a subclass adds in its
                // override is already done when the action is reported complete.
                AbstractUserFavoriteMessageSubPage.this.closeSubPage();
                _callback.onUIActionCompleted();
            }
        });
    }

}
