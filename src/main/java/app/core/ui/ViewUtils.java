/*
 * Gathers the app's view helpers in one static class: building and showing alert and choice
 * dialogs, toasts, unit and color conversions, span building, view-tree searches, keyboard and
 * focus handling, locale contexts and thin pass-throughs to AndroidUtils. Callers fill a
 * DialogBuilder or ChoiceDialogBuilder (with ChoiceOptions) and hand it to showDialog or
 * showChoiceDialog, which move to the main thread through MAIN_HANDLER, skip finishing activities
 * and build an AndroidX AlertDialog from the builder's fields. Each button press, choice or cancel
 * goes through recordEvent, so analytics actions are logged before the caller's Runnable or
 * callback runs. The class holds no state besides the main-thread handler.
 */
package app.core.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.tuple.Tuple2;
import com.oohlalamobiledsu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.ui.theme.ThemeUtils;

/**
 * View, dialog, color and keyboard helpers of the app. Dialogs are built with {@link DialogBuilder}
 * or {@link ChoiceDialogBuilder} and shown on the UI thread with AndroidX alert dialogs.
 */
public final class ViewUtils {

    /**
     * Bound to the main looper when the class loads, so any thread can post dialog and toast work
     * through it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ViewUtils() {
    }

    /**
     * Placement of a choice dialog, and look of a dialog button.
     */
    public enum DialogStyle {
        /**
         * Keeps the choice dialog window at its default gravity; showChoiceDialogNow only moves
         * the window for the two overflow styles.
         */
        MULTI_CHOICE_DIALOG_STYLE_CENTERED,
        /**
         * Pins the choice dialog window to the bottom of the screen.
         */
        MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM,
        /**
         * Pins the choice dialog window to the top and end corner, which is the right side in
         * left-to-right layouts.
         */
        MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT,
        /**
         * As a button style: the button is filled with the theme's main color and its text turns
         * white.
         */
        FULL,
        /**
         * As a button style: only the text takes the main color; styleButton draws no border or
         * background here.
         */
        OUTLINED
    }

    /**
     * Look of a choice in a choice dialog.
     */
    public enum ButtonStyles {
        /**
         * The choice's label is drawn in red.
         */
        LIGHT_RED_ROUNDED,
        /**
         * Leaves the label unstyled; showChoiceDialogNow treats it like LIGHT_ROUNDED or no style.
         */
        LIGHT_NO_BORDERS,
        /**
         * The choice's label is drawn in bold.
         */
        DARK_ROUNDED,
        LIGHT_ROUNDED
    }

    /**
     * Called when the positive button of a dialog is pressed; extra is the typed text of an input
     * dialog, null otherwise.
     */
    public interface DialogListener {
        /**
         * Runs after the positive action, with the dialog and the builder it came from, so one
         * listener can serve several dialogs and tell them apart.
         */
        void onClick(DialogInterface dialog, DialogBuilder dialogBuilder, @Nullable Object extra);
    }

    /**
     * A message dialog with up to three buttons, optionally with a text input.
     */
    public static class DialogBuilder {
        /**
         * The context dialogs are built in; showDialog unwraps it to find an activity and skips
         * the dialog when that activity is finishing.
         */
        @NonNull
        final Context context;
        @Nullable
        private CharSequence title;
        @Nullable
        private CharSequence message;
        @Nullable
        private CharSequence positiveText;
        @Nullable
        private CharSequence negativeText;
        @Nullable
        private CharSequence neutralText;
        /**
         * Only used while neutralText is null: the neutral slot then becomes the see-more button
         * instead of a normal neutral button.
         */
        @Nullable
        private CharSequence seeMoreText;
        @Nullable
        private Runnable positiveAction;
        @Nullable
        private Runnable negativeAction;
        @Nullable
        private Runnable neutralAction;
        /**
         * Hooked to the dialog's dismiss listener, so it also runs after a cancel and after a
         * positive press that closes the dialog.
         */
        @Nullable
        private Runnable dismissAction;
        @Nullable
        private DialogListener actionListener;
        /**
         * When null the positive and negative buttons fall back to the handler's default yes and
         * no actions; a null neutral event records nothing.
         */
        @Nullable
        private IAnalyticsAppAction positiveEvent;
        @Nullable
        private IAnalyticsAppAction negativeEvent;
        @Nullable
        private IAnalyticsAppAction neutralEvent;
        /**
         * Null leaves the button as the dialog theme draws it.
         */
        @Nullable
        private DialogStyle positiveStyle;
        @Nullable
        private DialogStyle negativeStyle;
        @Nullable
        private DialogStyle neutralStyle;
        /**
         * With false, the back key and touches outside leave the dialog open and no cancel event
         * is recorded.
         */
        private boolean cancelable = true;
        private boolean fullScreen = false;
        private boolean centered = false;
        private boolean linksClickable = false;
        private boolean scrollable = false;
        private boolean showIcon = false;
        private boolean dismissOnPositive = true;
        private boolean stackedButtons = false;
        /**
         * Any of the four input fields being set makes the dialog show a text field; see hasInput.
         */
        @Nullable
        private Integer inputType;
        @Nullable
        private CharSequence inputHint;
        @Nullable
        private String inputText;
        @Nullable
        private ResultCallback<String> inputCallback;

        /**
         * Nothing is shown or resolved here; string resources passed to the setters are looked up
         * at once with this context.
         */
        public DialogBuilder(@NonNull Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(@StringRes int title) {
            // Resolved at call time, so the text uses the context's language at build time, not at
            // show time.
            return setTitle(context.getString(title));
        }

        public DialogBuilder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(@StringRes int message) {
            return setMessage(context.getString(message));
        }

        public DialogBuilder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setPositiveButton(@StringRes int text) {
            return setPositiveButton(context.getString(text));
        }

        public DialogBuilder setPositiveButton(@Nullable CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public DialogBuilder setNegativeButton(@StringRes int text) {
            return setNegativeButton(context.getString(text));
        }

        public DialogBuilder setNegativeButton(@Nullable CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /**
         * Setting neutral text takes the neutral slot away from the see-more button.
         */
        public DialogBuilder setNeutralText(@StringRes int text) {
            return setNeutralText(context.getString(text));
        }

        public DialogBuilder setNeutralText(@Nullable CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public DialogBuilder setPositiveAction(@Nullable Runnable action) {
            this.positiveAction = action;
            return this;
        }

        public DialogBuilder setNegativeAction(@Nullable Runnable action) {
            this.negativeAction = action;
            return this;
        }

        public DialogBuilder setNeutralAction(@Nullable Runnable action) {
            this.neutralAction = action;
            return this;
        }

        /**
         * Runs whenever the dialog goes away, whichever way it was closed.
         */
        public DialogBuilder setDismissAction(@Nullable Runnable action) {
            this.dismissAction = action;
            return this;
        }

        public DialogBuilder setActionListener(@Nullable DialogListener listener) {
            this.actionListener = listener;
            return this;
        }

        public DialogBuilder setPositiveEvent(@Nullable OLLAAppAction event) {
            this.positiveEvent = event;
            return this;
        }

        public DialogBuilder setNegativeEvent(@Nullable OLLAAppAction event) {
            this.negativeEvent = event;
            return this;
        }

        public DialogBuilder setNeutralEvent(@Nullable OLLAAppAction event) {
            this.neutralEvent = event;
            return this;
        }

        public DialogBuilder setPositiveStyle(@Nullable DialogStyle style) {
            this.positiveStyle = style;
            return this;
        }

        public DialogBuilder setNegativeStyle(@Nullable DialogStyle style) {
            this.negativeStyle = style;
            return this;
        }

        public DialogBuilder setNeutralStyle(@Nullable DialogStyle style) {
            this.neutralStyle = style;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public DialogBuilder setCentered(boolean centered) {
            this.centered = centered;
            return this;
        }

        public DialogBuilder setLinksClickable(boolean linksClickable) {
            this.linksClickable = linksClickable;
            return this;
        }

        public DialogBuilder setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public DialogBuilder setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        /**
         * With false, the positive button runs its action but leaves the dialog open.
         */
        public DialogBuilder setDismissOnPositive(boolean dismissOnPositive) {
            this.dismissOnPositive = dismissOnPositive;
            return this;
        }

        public DialogBuilder setStackedButtons(boolean stackedButtons) {
            this.stackedButtons = stackedButtons;
            return this;
        }

        /**
         * The message is cut to a few lines and this text becomes a button that shows it whole.
         */
        public DialogBuilder setSeeMoreText(@StringRes int text) {
            // Resolved at call time; the effect only happens when no neutral text is set, since
            // showDialogNow gives the neutral button to neutralText first.
            this.seeMoreText = context.getString(text);
            return this;
        }

        /**
         * Takes android.text.InputType flags, as handed to EditText.setInputType.
         */
        public DialogBuilder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public DialogBuilder setInputHint(@StringRes int hint) {
            return setInputHint(context.getString(hint));
        }

        public DialogBuilder setInputHint(@Nullable CharSequence hint) {
            this.inputHint = hint;
            return this;
        }

        public DialogBuilder setInputText(@Nullable String text) {
            this.inputText = text;
            return this;
        }

        /**
         * Makes the dialog an input dialog: the typed text is handed over when the positive button
         * is pressed.
         */
        public DialogBuilder setInputCallback(@Nullable ResultCallback<String> callback) {
            this.inputCallback = callback;
            return this;
        }

        boolean hasInput() {
            // True as soon as one input field is set, for example only a hint, which is enough to
            // add the text field and a default OK button.
            return inputCallback != null || inputType != null || inputHint != null || inputText != null;
        }
    }

    /**
     * A list of choices shown as a dialog; each choice runs its action and closes the dialog.
     */
    public static class ChoiceDialogBuilder {
        /**
         * Kept as an Activity so showChoiceDialog can check isFinishing when the posted task
         * finally runs.
         */
        @NonNull
        final Activity activity;
        @NonNull
        final DialogStyle style;
        @Nullable
        private CharSequence title;
        @Nullable
        private CharSequence message;
        /**
         * Counts positions in the list after sorting by order, not in adding order; any value of
         * zero or more turns the list into a single-choice list.
         */
        private int defaultChoiceIndex = -1;
        /**
         * Zero means no icon: showChoiceDialogNow only calls setIcon for a non-zero id.
         */
        private int iconResId = 0;
        /**
         * Filled in adding order; showChoiceDialogNow copies and sorts it when the dialog is
         * built, so the builder's own list keeps its order.
         */
        final List<ChoiceOption> options = new ArrayList<>();

        public ChoiceDialogBuilder(@NonNull Activity activity, @NonNull DialogStyle style) {
            this.activity = activity;
            this.style = style;
        }

        public ChoiceDialogBuilder setTitle(@StringRes int title) {
            return setTitle(activity.getString(title));
        }

        public ChoiceDialogBuilder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public ChoiceDialogBuilder setMessage(@StringRes int message) {
            this.message = activity.getString(message);
            return this;
        }

        /**
         * The choice at this index is shown checked; -1 for none.
         */
        public ChoiceDialogBuilder setDefaultChoiceIndex(int index) {
            this.defaultChoiceIndex = index;
            return this;
        }

        /**
         * Icon shown beside the title; 0 for none.
         */
        public ChoiceDialogBuilder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /**
         * Adds a choice; picking it records the given analytics action.
         */
        public ChoiceOption addOption(@NonNull OLLAAppAction event) {
            final ChoiceOption option = new ChoiceOption(activity, event);
            options.add(option);
            return option;
        }
    }

    /**
     * One choice of a {@link ChoiceDialogBuilder}.
     */
    public static class ChoiceOption {
        @NonNull
        private final Context context;
        /**
         * Logged through recordEvent with id as its value when this choice is picked.
         */
        @NonNull
        final OLLAAppAction event;
        /**
         * A null text gives an empty label rather than a missing row, so positions still match the
         * options list.
         */
        @Nullable
        CharSequence text;
        @Nullable
        Runnable action;
        @Nullable
        ButtonStyles style;
        /**
         * Null logs the event without a value.
         */
        @Nullable
        Integer id;
        /**
         * Defaults to zero, so choices never given an order keep their adding order; options A(0),
         * B(-1), C(0) are listed B, A, C.
         */
        int order = 0;

        /**
         * Package-private: within this class, addOption creates each option with the builder's
         * activity as its context.
         */
        ChoiceOption(@NonNull Context context, @NonNull OLLAAppAction event) {
            this.context = context;
            this.event = event;
        }

        public ChoiceOption setText(@StringRes int text) {
            return setText(context.getString(text));
        }

        public ChoiceOption setText(@Nullable CharSequence text) {
            this.text = text;
            return this;
        }

        public ChoiceOption setAction(@Nullable Runnable action) {
            this.action = action;
            return this;
        }

        public ChoiceOption setStyle(@Nullable ButtonStyles style) {
            this.style = style;
            return this;
        }

        /**
         * The id is logged with the choice's analytics action.
         */
        public ChoiceOption setId(int id) {
            this.id = id;
            return this;
        }

        /**
         * Choices are listed by ascending order, then in the order they were added.
         */
        public ChoiceOption setOrder(int order) {
            this.order = order;
            return this;
        }
    }

    private static void recordEvent(@NonNull Context context, @Nullable IAnalyticsAppAction action, @Nullable Integer value) {
        // A null action lets buttons and choices without an analytics event share the same code
        // path.
        if (action == null) {
            return;
        }
        // The analytics context is looked up on every call, so an event is logged in whatever
        // context is current when the button is pressed.
        AnalyticsHandler.recordNewAppEvent(context, AnalyticsHandler.getCurrentAnalyticsContext(context), action, value);
    }

    private static void runSafely(@Nullable Runnable runnable) {
        // Lets every optional action field be run without a null check at each call site.
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void runOnUiThread(@NonNull Runnable runnable) {
        // Already on the main thread the work runs at once, so a dialog requested from a click
        // handler appears in the same frame; elsewhere it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Shows the dialog on the UI thread; nothing is shown once the activity is finishing.
     */
    public static void showDialog(@NonNull final DialogBuilder builder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, because the activity may start finishing between
                // the request and the moment the main thread gets to it.
                final Activity activity = getActivity(builder.context);
                // A context that wraps no activity gives null and the dialog is still shown; only
                // a found, finishing activity stops it.
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                showDialogNow(builder);
            }
        });
    }

    private static void showDialogNow(@NonNull final DialogBuilder builder) {
        final Context context = builder.context;
        // Null title or message simply leave those areas empty; cancelable governs both the back
        // key and outside touches.
        final AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(builder.cancelable);
        if (builder.showIcon) {
            // Uses the app's own launcher icon from its application info, not a per-dialog icon.
            alert.setIcon(context.getApplicationInfo().icon);
        }
        final EditText input;
        if (builder.hasInput()) {
            // The field sits in a padded LinearLayout so it lines up with the dialog's text
            // instead of touching the window edges.
            input = new EditText(context);
            if (builder.inputType != null) {
                input.setInputType(builder.inputType);
            }
            input.setHint(builder.inputHint);
            if (builder.inputText != null) {
                // Prefilled through setEditTextContent, which places the cursor after the given
                // text.
                setEditTextContent(input, builder.inputText);
            }
            // 20 dp on each side, converted with dpToPx for the screen density.
            final int padding = dpToPx(context, 20);
            final LinearLayout container = new LinearLayout(context);
            container.setPadding(padding, 0, padding, 0);
            container.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            alert.setView(container);
        } else {
            input = null;
        }
        // A positive button appears without set text only when something would react to it: with
        // setPositiveAction(r) alone the button reads the platform OK string; with no text,
        // action, listener or input there is no positive button at all.
        final CharSequence positiveText = builder.positiveText != null ? builder.positiveText
                : (builder.positiveAction != null || builder.actionListener != null || input != null) ? context.getString(android.R.string.ok) : null;
        if (positiveText != null) {
            // The null listener is replaced after show() below, since the button only exists once
            // the dialog is shown and a listener of our own lets dismissOnPositive keep the dialog
            // open.
            alert.setPositiveButton(positiveText, null);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no negative event the handler's default "no" action is logged, then the
                    // caller's action runs; the platform closes the dialog on this button.
                    recordEvent(context, builder.negativeEvent != null ? builder.negativeEvent : AnalyticsHandler.getActionForDialogNo(), null);
                    runSafely(builder.negativeAction);
                }
            });
        }
        if (builder.neutralText != null) {
            alert.setNeutralButton(builder.neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the negative button there is no default event, so recordEvent logs
                    // nothing when neutralEvent is null.
                    recordEvent(context, builder.neutralEvent, null);
                    runSafely(builder.neutralAction);
                }
            });
        } else if (builder.seeMoreText != null) {
            // Given a null listener here; its click handler is replaced after show() so pressing
            // it expands the message instead of closing the dialog.
            alert.setNeutralButton(builder.seeMoreText, null);
        }
        // Fires on the back key or an outside touch when cancelable; a cancel also dismisses, so
        // dismissAction runs after this as well.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recordEvent(context, AnalyticsHandler.getActionForDialogCancel(), null);
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                runSafely(builder.dismissAction);
            }
        });

        // Buttons and the message view can only be looked up after show(), which is why all
        // customisation below follows this call.
        final AlertDialog dialog = alert.create();
        dialog.show();

        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Null when no positive text was resolved above, in which case no positive handling or
        // style is applied.
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordEvent(context, builder.positiveEvent != null ? builder.positiveEvent : AnalyticsHandler.getActionForDialogOkYes(), null);
                    // The text is read before the dialog is dismissed and before any callback
                    // runs, so all three receivers get the same value.
                    final String text = input == null ? null : input.getText().toString();
                    if (builder.dismissOnPositive) {
                        dialog.dismiss();
                    }
                    // Order of delivery: the positive Runnable, then the action listener, then the
                    // input callback, each skipped when null.
                    runSafely(builder.positiveAction);
                    if (builder.actionListener != null) {
                        builder.actionListener.onClick(dialog, builder, text);
                    }
                    if (builder.inputCallback != null) {
                        builder.inputCallback.result(text);
                    }
                }
            });
            styleButton(context, positiveButton, builder.positiveStyle);
        }
        // getButton gives null for a slot without text, and styleButton ignores null buttons.
        styleButton(context, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), builder.negativeStyle);
        styleButton(context, dialog.getButton(DialogInterface.BUTTON_NEUTRAL), builder.neutralStyle);

        // May be null for some layouts, in which case centering, links, scrolling and see-more are
        // all skipped.
        final TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            if (builder.centered) {
                messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // Links win over plain scrolling; LinkMovementMethod extends ScrollingMovementMethod,
            // so a linked message still scrolls.
            if (builder.linksClickable) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (builder.scrollable) {
                messageView.setMovementMethod(new ScrollingMovementMethod());
            }
            // Same condition that gave the neutral slot to seeMoreText above, so the neutral
            // button here is the see-more button.
            if (builder.seeMoreText != null && builder.neutralText == null) {
                // The message is cut to four lines until the button is pressed; the press lifts
                // the limit and hides the button for good.
                messageView.setMaxLines(4);
                final Button seeMoreButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                seeMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageView.setMaxLines(Integer.MAX_VALUE);
                        v.setVisibility(View.GONE);
                    }
                });
            }
        }
        // Only acts when the button bar turns out to be a LinearLayout; any other parent leaves
        // the buttons side by side.
        if (builder.stackedButtons && positiveButton != null && positiveButton.getParent() instanceof LinearLayout) {
            final LinearLayout buttonBar = (LinearLayout) positiveButton.getParent();
            // A vertical bar stacks the buttons, and END gravity keeps them against the trailing
            // edge.
            buttonBar.setOrientation(LinearLayout.VERTICAL);
            buttonBar.setGravity(Gravity.END);
        }
        final Window window = dialog.getWindow();
        if (builder.fullScreen && window != null) {
            // Set after show(), because the window's layout is otherwise reset when the dialog is
            // first laid out.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (input != null) {
            // The field takes focus and the window asks for the soft keyboard, so the user can
            // type at once.
            input.requestFocus();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    private static void styleButton(@NonNull Context context, @Nullable Button button, @Nullable DialogStyle style) {
        // A null button (slot without text) or null style leaves the theme's look untouched.
        if (button == null || style == null) {
            return;
        }
        // Read on every call, so a branding change made while the app runs is picked up by the
        // next dialog.
        final int color = ThemeUtils.getMainColor(context);
        if (style == DialogStyle.FULL) {
            button.setBackgroundColor(color);
            button.setTextColor(Color.WHITE);
        } else if (style == DialogStyle.OUTLINED) {
            button.setTextColor(color);
        }
    }

    /**
     * Shows the choices on the UI thread after the current task, so choices added right after this
     * call are part of the dialog.
     */
    public static void showChoiceDialog(@NonNull final ChoiceDialogBuilder builder) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (builder.activity.isFinishing()) {
                    return;
                }
                showChoiceDialogNow(builder);
            }
        });
    }

    private static void showChoiceDialogNow(@NonNull final ChoiceDialogBuilder builder) {
        final Activity activity = builder.activity;
        // A copy, so sorting leaves the builder's list in adding order and options added later do
        // not touch a dialog already built.
        final List<ChoiceOption> options = new ArrayList<>(builder.options);
        Collections.sort(options, new Comparator<ChoiceOption>() {
            @Override
            public int compare(ChoiceOption o1, ChoiceOption o2) {
                // Integer.compare cannot overflow as subtraction could with extreme order values;
                // Collections.sort is stable, so equal orders keep adding order.
                return Integer.compare(o1.order, o2.order);
            }
        });
        final CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < labels.length; i++) {
            final ChoiceOption option = options.get(i);
            final SpannableString label = new SpannableString(option.text == null ? "" : option.text);
            // Only the red and bold styles change the label; LIGHT_NO_BORDERS, LIGHT_ROUNDED and
            // null all give plain text.
            if (option.style == ButtonStyles.LIGHT_RED_ROUNDED) {
                label.setSpan(new ForegroundColorSpan(Color.RED), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (option.style == ButtonStyles.DARK_ROUNDED) {
                label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            labels[i] = label;
        }
        // A one-element array, because the anonymous listeners below can only capture effectively
        // final variables yet must share a changing flag.
        final boolean[] chosen = {false};
        final DialogInterface.OnClickListener onChoice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a position in the sorted copy, the same list the labels were built
                // from, so label and option always match.
                final ChoiceOption option = options.get(which);
                // Set before dismissing, so the dismiss listener sees it and does not log a cancel
                // for a picked choice.
                chosen[0] = true;
                dialog.dismiss();
                // The dialog is closed first, then the choice's event is logged with its id, then
                // its action runs.
                recordEvent(activity, option.event, option.id);
                runSafely(option.action);
            }
        };
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        if (builder.message != null) {
            // With a message the title and message share one custom title view: title "Sort" and
            // message "Pick one" give "Sort", a blank line, then "Pick one", with only "Sort" in
            // bold.
            final SpannableStringBuilder header = new SpannableStringBuilder();
            if (builder.title != null) {
                header.append(builder.title);
                header.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                header.append("\n\n");
            }
            header.append(builder.message);
            final TextView headerView = new TextView(activity);
            final int padding = dpToPx(activity, 20);
            // Padding on left, top and right only; the list below supplies its own spacing.
            headerView.setPadding(padding, padding, padding, 0);
            headerView.setText(header);
            alert.setCustomTitle(headerView);
        } else {
            // Without a message a plain title is used; a null title leaves the dialog without a
            // header.
            alert.setTitle(builder.title);
        }
        if (builder.iconResId != 0) {
            alert.setIcon(builder.iconResId);
        }
        if (builder.defaultChoiceIndex >= 0) {
            // A radio-style list with that position checked; picking still goes through onChoice
            // and closes the dialog.
            alert.setSingleChoiceItems(labels, builder.defaultChoiceIndex, onChoice);
        } else {
            alert.setItems(labels, onChoice);
        }
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any close without a pick, whether back key, outside touch or dismissal by code,
                // counts as a cancel.
                if (!chosen[0]) {
                    recordEvent(activity, AnalyticsHandler.getActionForDialogCancel(), null);
                }
            }
        });
        final AlertDialog dialog = alert.create();
        // Outside touches close the choice dialog, and the dismiss listener logs them as a cancel.
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        if (window != null) {
            // Placement is set on the window before show(), so the dialog opens in place; CENTERED
            // and the button styles leave the default gravity.
            if (builder.style == DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM) {
                window.setGravity(Gravity.BOTTOM);
            } else if (builder.style == DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT) {
                window.setGravity(Gravity.TOP | Gravity.END);
            }
        }
        dialog.show();
    }

    /**
     * Shows an already built dialog on the UI thread, unless the activity is finishing.
     */
    public static void showDialog(@NonNull final Activity activity, @NonNull final Dialog dialog) {
        // Activity.runOnUiThread runs at once when already on the UI thread and posts otherwise;
        // the finishing check happens when the task runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Asks for a whole number; the callback gets nothing when the text is not a number.
     */
    public static void showNumberInput(@NonNull Activity activity, @NonNull String hint, @NonNull final ResultCallback2<Integer> callback) {
        // A numeric keyboard with OK and Cancel; Cancel never reaches the input callback, since it
        // only fires on the positive button.
        showDialog(new DialogBuilder(activity).setInputType(android.text.InputType.TYPE_CLASS_NUMBER).setInputHint(hint)
                .setPositiveButton(android.R.string.ok).setNegativeButton(android.R.string.cancel).setInputCallback(new ResultCallback<String>() {
            @Override
            public void result(@Nullable String value) {
                try {
                    // Surrounding spaces are trimmed and null becomes empty: " 42 " gives 42,
                    // while "" or "4.5" throw and the callback is not called.
                    callback.result(Integer.parseInt(value == null ? "" : value.trim()));
                } catch (NumberFormatException e) {
                    // not a number: nothing to report
                }
            }
        }));
    }

    public static void showDatePickerDialog(@NonNull Activity activity, int year, int month, int dayOfMonth, @NonNull DatePickerDialog.OnDateSetListener listener) {
        // The picker is built on getDialogContext, not the activity itself, so date and time
        // pickers share one themed context.
        showDialog(activity, new DatePickerDialog(getDialogContext(activity), listener, year, month, dayOfMonth));
    }

    public static void showDatePickerDialog(@NonNull Activity activity, @NonNull GregorianCalendar date, @NonNull DatePickerDialog.OnDateSetListener listener) {
        // Calendar months are zero-based, which is also what DatePickerDialog expects, so MONTH
        // passes through unchanged.
        showDatePickerDialog(activity, date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DAY_OF_MONTH), listener);
    }

    /**
     * The context date and time pickers are built with.
     */
    public static Context getDialogContext(@NonNull Activity activity) {
        return AndroidUtils.getDateTimePickerDialogContext(activity);
    }

    /**
     * Tells the user that this needs a signed-in account and offers to sign in.
     */
    public static void showSignInPrompt(@NonNull Activity activity) {
        // Only an OK button is shown; pressing it logs the default yes action and closes the
        // dialog.
        showDialog(new DialogBuilder(activity).setTitle(R.string.sign_in).setMessage(R.string.visitor_sign_in_locked_message)
                .setPositiveButton(android.R.string.ok));
    }

    public static void showWelcomeDialog(@NonNull Activity activity) {
        // The app's label from the package manager is formatted into the title string; the single
        // button just closes the dialog.
        showDialog(new DialogBuilder(activity).setTitle(activity.getString(R.string.onboarding_x_get_started, activity.getApplicationInfo().loadLabel(activity.getPackageManager())))
                .setPositiveButton(R.string.get_started));
    }

    /**
     * Shows the anchor's content description as a short hint.
     */
    public static void showTooltip(@NonNull Context context, @NonNull View anchor) {
        final CharSequence hint = anchor.getContentDescription();
        // A view without a content description, or with an empty one, shows nothing.
        if (hint != null && hint.length() > 0) {
            showToast(context, hint);
        }
    }

    public static void showToast(@NonNull Context context, @StringRes int message) {
        showToast(context, context.getString(message));
    }

    public static void showToast(@NonNull final Context context, @Nullable final CharSequence message) {
        // A null message is dropped before any thread hop, so callers may pass optional text
        // directly.
        if (message == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always made on the main thread, since runOnUiThread posts when called from
                // elsewhere.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dpToPx(@NonNull Context context, float dp) {
        // Rounded to the nearest whole pixel, so layout sizes computed from it are integers.
        return Math.round(AndroidUtils.dipToPixels(context, dp));
    }

    public static float pixelsToDip(@NonNull Context context, float pixels) {
        return AndroidUtils.pixelsToDip(context, pixels);
    }

    public static float pxToSp(@NonNull Context context, float px) {
        // Divides by the scaled density, which includes the user's font scale: 42 px at a scaled
        // density of 2.0 gives 21 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    @NonNull
    public static LayoutInflater getLayoutInflater(@NonNull Context context) {
        return LayoutInflater.from(context);
    }

    @ColorInt
    public static int getColor(@NonNull Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @ColorInt
    public static int getColor(@NonNull Resources resources, int colorRes) {
        // A null theme resolves the plain color value, without theme attributes.
        return ResourcesCompat.getColor(resources, colorRes, null);
    }

    /**
     * A color string such as "#2960D9" as a color; null when it cannot be parsed.
     */
    @Nullable
    public static Integer parseColor(@Nullable String color) {
        return AndroidUtils.parseColor(color);
    }

    @ColorInt
    public static int parseColor(@Nullable String color, @ColorInt int defaultColor) {
        final Integer parsed = parseColor(color);
        // Falls back to the default both for null input and for text that cannot be parsed.
        return parsed == null ? defaultColor : parsed;
    }

    /**
     * The color with its alpha multiplied by the factor.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        // Only the alpha changes: 0xFF2960D9 with a factor of 0.5 gives an alpha of round(127.5) =
        // 128, so 0x802960D9.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * "2960D9" for an opaque blue; the alpha is left out.
     */
    public static String colorToHexString(@ColorInt int color) {
        // The mask drops the alpha and %06X zero-pads to six upper-case digits, so 0x800000FF
        // becomes "0000FF"; Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%06X", 0xFFFFFF & color);
    }

    /**
     * A stable background color for the avatar of a person without a picture.
     */
    @ColorInt
    public static int getAvatarColor(@NonNull Context context, @Nullable String name) {
        return AndroidUtils.userNameStringToAvatarBGColor(context, name);
    }

    public static void setViewVisibility(@Nullable View view, int visibility) {
        // Skips the call when nothing would change, and tolerates a null view.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the view sliding from the bottom; the runnable runs once the animation ends.
     */
    public static void setViewVisibility(@Nullable View view, int visibility, @Nullable Runnable animationEnd) {
        if (view != null) {
            AndroidUtils.setViewVisibleWithPopFromBottomAnimation(view, visibility, animationEnd);
        }
    }

    /**
     * Fades the view in or out.
     */
    public static void animateVisibility(@NonNull View view, int visibility) {
        AndroidUtils.setViewVisibleWithFadeAnimation(view, visibility);
    }

    public static void animateHeight(@NonNull View view, float heightPx) {
        AndroidUtils.setViewHeightWithAnimation(view, heightPx);
    }

    public static void setViewAlpha(@Nullable View view, float alpha) {
        AndroidUtils.setViewAlpha(view, alpha);
    }

    public static void setViewSize(@NonNull View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent may have no layout params; plain ViewGroup params are
        // made then, otherwise the existing ones keep their type and margins.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting the params again is what requests a new layout; changing width and height alone
        // would not.
        view.setLayoutParams(params);
    }

    public static void setBackground(@NonNull View view, @Nullable Drawable background) {
        view.setBackground(background);
    }

    public static void applyTextColor(@NonNull TextView textView, @ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * Gives the view the default content padding on all sides.
     */
    public static void applyDefaultPadding(@NonNull View view) {
        // 16 dp converted once and used on all four sides.
        final int padding = dpToPx(view.getContext(), 16);
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * Applies the app fonts to the view and all its children.
     */
    public static void initView(@Nullable View view) {
        if (view == null) {
            return;
        }
        final Activity activity = getActivity(view.getContext());
        // Fonts need an activity; a view whose context wraps none is left as it is.
        if (activity != null) {
            Fonts.applyFontsToViewRec(activity, view);
        }
    }

    /**
     * Called when a page's view goes away: the keyboard opened for one of its fields is closed.
     */
    public static void releaseView(@NonNull Activity activity, @Nullable View view) {
        // findFocus also finds a focused child, so a field deep inside the page still closes the
        // keyboard.
        if (view != null && view.findFocus() != null) {
            hideKeyboard(activity, view);
        }
    }

    /**
     * The view consumes touches, so they never reach the views behind it.
     */
    public static void blockClicks(@NonNull View view) {
        AndroidUtils.createDummyInterceptingClickListener(view);
    }

    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        if (view != null) {
            AndroidUtils.hideSoftKeyboard(context, view);
        }
    }

    public static void hideKeyboard(@NonNull Activity activity) {
        final View focus = activity.getCurrentFocus();
        // With nothing focused the decor view stands in, so the keyboard can still be closed
        // through the window.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        AndroidUtils.showSoftKeyboard(context, view);
    }

    /**
     * Removes the focus from the view and closes the keyboard.
     */
    public static void clearFocus(@NonNull Activity activity, @NonNull View view) {
        // Focus is dropped first, then the keyboard is hidden for the same view.
        view.clearFocus();
        hideKeyboard(activity, view);
    }

    public static void setEditTextContent(@NonNull EditText editText, @Nullable String text) {
        // Null is written as an empty string, so the field is cleared rather than left unchanged.
        AndroidUtils.setEditTextAndPlaceCursorToTheEnd(editText, text == null ? "" : text);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static int getScreenWidth(@NonNull Activity activity) {
        return AndroidUtils.getScreenWidth(activity);
    }

    public static int getScreenHeight(@NonNull Activity activity) {
        return AndroidUtils.getScreenHeight(activity);
    }

    /**
     * Stops a fling of a recycler or list view.
     */
    public static void stopScroll(@Nullable View view) {
        // instanceof is false for null, so a null or other view is ignored; a zero smoothScrollBy
        // on a list view replaces any running fling with an empty one.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).stopScroll();
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollBy(0, 0);
        }
    }

    /**
     * The adapter position of the first visible item, or null when the layout manager is not a
     * linear one.
     */
    @Nullable
    public static Integer getScrollPosition(@NonNull RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and is accepted too; an empty list gives
        // RecyclerView.NO_POSITION rather than null.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return null;
    }

    /**
     * Shows the count, "99+" above two digits; hidden when zero.
     */
    public static void setCounterText(@NonNull Activity activity, @NonNull TextView counterView, int count) {
        AndroidUtils.updateTextViewWith2DigitsCounter(activity, counterView, count);
    }

    public static void setCountText(@Nullable TextView counterView, int count) {
        AndroidUtils.updateTextViewWith2DigitsCounter(counterView, count);
    }

    public static void setCheckBoxTint(@NonNull CompoundButton checkBox, @ColorInt int uncheckedColor, @ColorInt int checkedColor) {
        setButtonTint(checkBox, uncheckedColor, checkedColor);
    }

    public static void setRadioButtonTint(@NonNull CompoundButton radioButton, @ColorInt int uncheckedColor, @ColorInt int checkedColor) {
        setButtonTint(radioButton, uncheckedColor, checkedColor);
    }

    private static void setButtonTint(@NonNull CompoundButton button, @ColorInt int uncheckedColor, @ColorInt int checkedColor) {
        // A ColorStateList takes the first matching state set; the empty set matches everything,
        // so it has to come after the checked state or the checked color would never be used.
        CompoundButtonCompat.setButtonTintList(button, new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{checkedColor, uncheckedColor}));
    }

    public static void setSwitchColors(@NonNull SwitchCompat switchView, @ColorInt int trackUnchecked, @ColorInt int thumbUnchecked, @ColorInt int trackChecked, @ColorInt int thumbChecked) {
        // Same ordering as setButtonTint: checked first, then the empty catch-all state.
        final int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{}};
        DrawableCompat.setTintList(DrawableCompat.wrap(switchView.getTrackDrawable()), new ColorStateList(states, new int[]{trackChecked, trackUnchecked}));
        DrawableCompat.setTintList(DrawableCompat.wrap(switchView.getThumbDrawable()), new ColorStateList(states, new int[]{thumbChecked, thumbUnchecked}));
    }

    public static void setFabColors(@NonNull FloatingActionButton fab, @ColorInt int backgroundColor, @ColorInt int iconColor) {
        // The background tint colors the button's circle, while the color filter tints only its
        // icon.
        fab.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        fab.setColorFilter(iconColor);
    }

    /**
     * A circle of the color with the number written in it (map markers, list icons).
     */
    @NonNull
    public static Drawable createNumberedIcon(@NonNull Context context, int number, @ColorInt int color) {
        return AndroidUtils.createDrawableCircleWithNumber(context, number, color);
    }

    @NonNull
    public static Spanned createColoredText(@NonNull String text, @ColorInt int color, int start, int end) {
        final SpannableString result = new SpannableString(text);
        // start and end are not checked here; out-of-range values make setSpan throw, unlike
        // highlightRanges and withClickableSpan below.
        result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The text with every occurrence of the words in the color and bold, ignoring case.
     */
    @NonNull
    public static Spanned highlight(@NonNull String text, @ColorInt int color, @NonNull String[] words) {
        return AndroidUtils.getHtmlHighlightedString(text, color, words);
    }

    @NonNull
    public static Spanned highlightRange(@NonNull String text, @ColorInt int color, int start, int end) {
        return AndroidUtils.getHtmlHighlightedString(text, color, start, end);
    }

    @NonNull
    public static Spanned highlightRanges(@NonNull String text, @ColorInt int color, @NonNull List<Tuple2<Integer, Integer>> ranges) {
        final SpannableString result = new SpannableString(text);
        for (Tuple2<Integer, Integer> range : ranges) {
            // Each range is clamped to the text: in "hello" a range of (3, 10) becomes (3, 5),
            // "lo"; a range of (-2, 0) becomes (0, 0) and is skipped as empty.
            final int start = Math.max(0, range.get1());
            final int end = Math.min(text.length(), range.get2());
            if (start < end) {
                // Color and bold are separate spans over the same range; overlapping ranges simply
                // stack their spans.
                result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * The text with a clickable span over [start, end).
     */
    @NonNull
    public static Spanned withClickableSpan(@NonNull Activity activity, @NonNull String text, int start, int end, @NonNull ClickableSpan span) {
        final SpannableString result = new SpannableString(text);
        // An out-of-range or empty span is dropped and the plain text comes back, so callers may
        // pass unchecked indices.
        if (start >= 0 && end <= text.length() && start < end) {
            result.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    @NonNull
    public static Spanned fromHtml(@Nullable String html) {
        // Null is converted as an empty string, so the result is never null.
        return AndroidUtils.fromHtml(html == null ? "" : html);
    }

    /**
     * Draws the text inside the rectangle on as many lines as fit, ellipsized at the end.
     */
    public static void drawTextInRect(@NonNull Canvas canvas, @NonNull TextPaint paint, float left, float top, float right, float bottom, @Nullable String text) {
        // A null text draws nothing.
        if (text != null) {
            AndroidUtils.drawMultiLineEllipsizedText(canvas, paint, left, top, right, bottom, text);
        }
    }

    public static boolean isViewWithin(@Nullable View view, @Nullable View container) {
        // Either view being null answers false without calling into AndroidUtils.
        return view != null && container != null && AndroidUtils.areViewsChildAndParent(view, container);
    }

    /**
     * All ancestors of the view that are of the type, nearest first.
     */
    @NonNull
    public static List<View> findAllAncestors(@NonNull View view, @NonNull Class<?> type) {
        final List<View> result = new ArrayList<>();
        // The walk stops at the first parent that is not a View, which is the root holder of the
        // window.
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (type.isInstance(parent)) {
                result.add((View) parent);
            }
            parent = parent.getParent();
        }
        // Nearest ancestor first, which makes findFirstOfType on this list pick the closest match.
        return result;
    }

    @Nullable
    public static <T> T findFirstOfType(@NonNull List<View> views, @NonNull Class<T> type) {
        for (View view : views) {
            // The first match in list order wins; the list's order decides which view is returned.
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * The nearest ancestor of the view that is of one of the types.
     */
    @Nullable
    public static View findParentOfTypes(@NonNull View view, @NonNull Class<?>... types) {
        return findParentOfType(view, false, types);
    }

    /**
     * Like {@link #findParentOfTypes(View, Class[])}; with includeSelf the view itself is tried
     * first.
     */
    @Nullable
    public static View findParentOfType(@NonNull View view, boolean includeSelf, @NonNull Class<?>... types) {
        // With includeSelf and a view that is itself a ViewParent (a ViewGroup), the loop below
        // starts at the view; otherwise it starts at the parent.
        ViewParent current = includeSelf ? (ViewParent) (view instanceof ViewParent ? view : view.getParent()) : view.getParent();
        // A plain view that cannot be a parent is tested here, before its ancestors, so with
        // includeSelf a TextView searched for TextView returns itself.
        if (includeSelf && !(view instanceof ViewParent)) {
            for (Class<?> type : types) {
                if (type.isInstance(view)) {
                    return view;
                }
            }
        }
        while (current instanceof View) {
            // Every type is tried on each ancestor before moving up, so the nearest ancestor
            // matching any type wins, whatever order the types are given in.
            for (Class<?> type : types) {
                if (type.isInstance(current)) {
                    return (View) current;
                }
            }
            current = current.getParent();
        }
        return null;
    }

    @NonNull
    public static Bitmap getBitmapFromView(@NonNull View view) {
        return AndroidUtils.viewToBitmap(view);
    }

    /**
     * Reads the image file, turned upright according to its orientation data.
     */
    @Nullable
    public static Bitmap decodeBitmap(@NonNull File file, @Nullable BitmapFactory.Options options) {
        return AndroidUtils.readImageFromFileWithOrientation(file, options);
    }

    public static String readRawResource(@NonNull Context context, int rawRes) {
        return AndroidUtils.rawResourceToString(context, rawRes);
    }

    public static void copyToClipboard(@NonNull Context context, @Nullable String text) {
        AndroidUtils.copyTextToClipboard(context, text);
    }

    /**
     * A context whose resources use the given language; the context itself without a language.
     */
    @NonNull
    public static Context applyLocale(@NonNull Context context, @Nullable String language) {
        // Null or empty means no change: the same context comes back and the process default
        // locale is left alone.
        if (language == null || language.length() == 0) {
            return context;
        }
        final Locale locale = Locale.forLanguageTag(language);
        // Also sets the process-wide default locale, so number and date formatting follow the
        // chosen language too.
        Locale.setDefault(locale);
        // The configuration is copied first, so the incoming context's own resources keep their
        // locale.
        final Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // A new context is returned; callers must use it, since the original context's resources
        // are not changed.
        return context.createConfigurationContext(configuration);
    }

    /**
     * Drops the school's branding: the app's own colors are used again.
     */
    public static void resetTheme(@NonNull Context context) {
        final int color = getColor(context, R.color.app_title_bar_background_color);
        // The same color is passed for both branding colors, so every branded surface takes the
        // app's title bar color.
        ThemeUtils.setBrandingColors(context, color, color);
    }

    /**
     * Hides the system bars while the view is shown.
     */
    public static void enterFullScreen(@NonNull Activity activity, @Nullable View view) {
        // The window flag hides the status bar; the view flags add the navigation bar, and the
        // sticky immersive flag lets the user reveal the bars briefly with a swipe.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (view != null) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static boolean isLocationEnabled(@NonNull Context context) {
        return AndroidUtils.isLocationServicesEnabled(context);
    }

    public static void openLocationSettings(@NonNull Activity activity) {
        AndroidUtils.openLocationSettings(activity);
    }

    public static void openAppSettings(@NonNull Activity activity, @NonNull String packageName) {
        AndroidUtils.openAppDetailsPage(activity, packageName);
    }

    /**
     * Opens the url in the browser, sending the headers with the request.
     */
    public static void openUrlWithHeaders(@NonNull Activity activity, @NonNull String url, @Nullable Map<String, String> headers) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An empty or null map adds no extra; otherwise each header becomes a string in the bundle
        // passed as Browser.EXTRA_HEADERS.
        if (headers != null && !headers.isEmpty()) {
            final android.os.Bundle bundle = new android.os.Bundle();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                bundle.putString(header.getKey(), header.getValue());
            }
            intent.putExtra(android.provider.Browser.EXTRA_HEADERS, bundle);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity, R.string.cannot_open_file);
        }
    }

    public static void setCookies(@NonNull Context context, @NonNull String url, @NonNull Map<String, String> cookies) {
        AndroidUtils.setWebkitCookies(context, url, cookies);
    }

    @Nullable
    public static String getMetaDataString(@NonNull Context context, @NonNull String key) {
        return AndroidUtils.getMetaDataString(context, key);
    }

    /**
     * Each of these preference helpers takes the preference file name on every call, so the same
     * key in two files holds two separate values.
     */
    public static String getStoredString(@NonNull Context context, @NonNull String file, @NonNull String key, @Nullable String defaultValue) {
        return AndroidUtils.getSharedPreferenceString(context, file, key, defaultValue);
    }

    public static void putString(@NonNull Context context, @NonNull String file, @NonNull String key, @Nullable String value) {
        AndroidUtils.writeStringSharedPreference(context, file, key, value);
    }

    public static int getInt(@NonNull Context context, @NonNull String file, @NonNull String key, int defaultValue) {
        return AndroidUtils.getSharedPreferenceInteger(context, file, key, defaultValue);
    }

    public static void putInt(@NonNull Context context, @NonNull String file, @NonNull String key, int value) {
        AndroidUtils.writeIntegerSharedPreference(context, file, key, value);
    }

    public static boolean getBoolean(@NonNull Context context, @NonNull String file, @NonNull String key, boolean defaultValue) {
        return AndroidUtils.getSharedPreferenceBoolean(context, file, key, defaultValue);
    }

    public static void putBoolean(@NonNull Context context, @NonNull String file, @NonNull String key, boolean value) {
        AndroidUtils.writeBooleanSharedPreference(context, file, key, value);
    }

    @Nullable
    private static Activity getActivity(@Nullable Context context) {
        // Walks down the chain of wrapped contexts until an Activity is found; an application
        // context, or any chain without an activity, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
