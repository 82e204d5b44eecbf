/*
 * Wraps a reminder time spinner. initView builds a SpinnerValueSelector over the container and
 * spinner views, using the eventReminderTimeStrings and eventReminderTimeValues arrays, and
 * getSelectedValue reads the choice from it. Each selection change runs an optional Runnable set
 * through setOnReminderValueChangedRunnable. applyParams is empty and does not call super, so base
 * params are not applied here.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.inputs.SpinnerValueSelector;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBReminder extends AbstractUIB<UIBReminder.Params> {

    public static final class Params extends AbstractUIBParams<UIBReminder> {
        public Params(@NonNull Context context) {
            super(context);
        }

    }

    public View reminderContainer;
    public SpinnerValueSelector reminderInfo;

    private Runnable onReminderChangedRunnable = null;

    /**
     * Takes an Activity rather than a plain Context and passes it to the base constructor.
     */
    UIBReminder(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void applyParams(@NonNull Params params) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_reminder;
    }

    /**
     * Returns the selector's boxed value. reminderInfo is set only in initView, so calling this
     * earlier throws a NullPointerException.
     */
    public Integer getSelectedValue() {
        return reminderInfo.getSelectedValue();
    }

    @Override
    protected void initView(View rootView) {
        reminderContainer = rootView.findViewById(R.id.component_ui_block_reminder_container);

        reminderInfo =  new SpinnerValueSelector(
                rootView.getContext(),
                rootView,
                R.id.component_ui_block_reminder_container,
                R.id.component_ui_block_reminder_spinner,
                R.array.eventReminderTimeStrings,
                R.array.eventReminderTimeValues,
                OLLAAppAction.REMINDER_VALUE_SELECTED
        ) {
            @Override
            protected void selectedValueChanged() {
                // The field is read once into a local, so the null check and the call use the same
                // value.
                Runnable onReminderChangedRunnable = UIBReminder.this.onReminderChangedRunnable;
                if (onReminderChangedRunnable != null) {
                    onReminderChangedRunnable.run();
                }
            }
        };
    }

    /**
     * The field is read again on each selection change, so this can be called before or after
     * initView; passing null turns the callback off.
     */
    public void setOnReminderValueChangedRunnable(Runnable onReminderChangedRunnable) {
        this.onReminderChangedRunnable = onReminderChangedRunnable;
    }

}
