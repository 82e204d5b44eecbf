package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Preview of a link (its metadata information); a click on the link records the link click with
 * the analytics params of the block
 */
public abstract class AbstractUIBLinkPreview<P extends AbstractUIBLinkPreview.Params> extends AbstractUIB<P> {

	@Nullable
	private AnalyticsParams linkClickAnalyticsActionParams;

	AbstractUIBLinkPreview(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void applyParams(@NonNull P params) {
		super.applyParams(params);
		this.linkClickAnalyticsActionParams = params.linkClickAnalyticsActionParams;
	}

	/**
	 * @param openLink opens the link
	 * @return a listener recording the link click (the action of the analytics params, or the text
	 * link click action, with their extra value) then opening the link
	 */
	@NonNull
	View.OnClickListener createActionParamsBasedClickListener(@NonNull final Runnable openLink) {
		final AnalyticsParams analyticsParams = this.linkClickAnalyticsActionParams;
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IAnalyticsAppAction action = analyticsParams != null && analyticsParams.extraActionType != null
						? analyticsParams.extraActionType
						: AnalyticsHandler.getTextViewLinkClickAnalyticsAction();
				AnalyticsHandler.recordNewAppEvent(v, action, analyticsParams == null ? null : analyticsParams.extraInt);
				openLink.run();
			}
		};
	}

	public static abstract class Params<T extends AbstractUIBLinkPreview> extends AbstractUIBParams<T> {

		@Nullable
		MetadataInformation metadataInformation;

		@Nullable
		AnalyticsParams linkClickAnalyticsActionParams;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setMetadataInformation(@Nullable MetadataInformation metadataInformation) {
			this.metadataInformation = metadataInformation;
			return this;
		}

		public Params setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
			this.linkClickAnalyticsActionParams = linkClickAnalyticsActionParams;
			return this;
		}
	}
}
