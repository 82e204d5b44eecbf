package com.jalladex.utils.analytics.client.action.params;

import androidx.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppAction;

/**
 * Extra data logged with an action (for example a link click): the id of the item the action is
 * about, and optionally the action that reports it instead of the default one.
 */
public class AnalyticsParams {

    @Nullable
    public final OLLAAppAction extraActionType;
    @Nullable
    public final Integer extraInt;

    public AnalyticsParams(@Nullable Integer extraInt) {
        this(null, extraInt);
    }

    public AnalyticsParams(@Nullable OLLAAppAction extraActionType, @Nullable Integer extraInt) {
        this.extraActionType = extraActionType;
        this.extraInt = extraInt;
    }
}
