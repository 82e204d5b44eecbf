/*
 * Static helpers for hand-built lists of on/off rows: addToggleRow appends a labelled toggle and a
 * divider to a container, and createToggleTask builds the listener that sends a toggle through a
 * ToggleHandler. The handler connects the rows to the data: it applies a change for a row id,
 * reports the current state of an item, and maps an item to its id.
 */
package com.jalladex.view.notifications;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.utils.ResultCallback;

public class ToggleRows {

    public static OnOffOptionView addToggleRow(MainController controller, ViewGroup container, @NonNull String toggleText) {
        OnOffOptionView option = new OnOffOptionView(controller.getActivity());
        option.setText(toggleText);
        // 16dp is converted to pixels for the current density, and only the left edge is padded.
        int leftPadding = ViewUtils.dpToPx(controller.getActivity(), 16);
        option.setPadding(leftPadding, 0, 0, 0);
        container.addView(option, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each call adds two children, the toggle and a 1dp full-width divider, so a container
        // built this way alternates between them.
        View divider = ViewUtils.getLayoutInflater(controller.getActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp, container, false);
        container.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(controller.getActivity(), 1)));
        return option;
    }

    public static <T> CheckedChangeListener createToggleTask(MainController controller,
                                                             final OLLAAppAction analyticsEvent,
                                                             final OnOffOptionView option,
                                                             @NonNull final T item,
                                                             final ToggleHandler<T> toggleHandler,
                                                             @NonNull final Runnable... onCompleteTasks) {
        return new CheckedChangeListener(analyticsEvent) {

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull final ClickCallback callback) {
                // The row is disabled while the change is in flight, so the user cannot fire a
                // second toggle before the result arrives.
                option.setEnabled(false);
                toggleHandler.applyToggle(toggleHandler.getRowId(item), isChecked, new ResultCallback<T>() {
                    @Override
                    public void result(T result) {
                        // On a non-null result the checked state is read back from the handler; on
                        // null it keeps what the user set. In both cases the row is re-enabled,
                        // the click completes with the row id, and each onCompleteTasks entry is
                        // posted to the UI thread in order.
                        if (result != null) {
                            boolean boolValue = toggleHandler.isToggledFor(item);
                            option.setChecked(boolValue);
                        }
                        option.setEnabled(true);
                        callback.completeWithId(toggleHandler.getRowId(item));
                        for (Runnable task : onCompleteTasks) {
                            controller.getActivity().runOnUiThread(task);
                        }
                    }
                });
            }

        };
    }

    public abstract static class ToggleHandler<T> {
        public abstract void applyToggle(int settingId, boolean periodEnabled, ResultCallback<T> toggleHandlerCallback);
        public abstract boolean isToggledFor(@NonNull T item);
        public abstract int getRowId(@NonNull T item);
    }
}
