/*
 * Base for post-style blocks. It adds to the generic params only a summaryViewMode flag, which
 * subclasses read in setParams to choose between the summary and full layouts.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class AbstractUIBSocialPost<P extends AbstractUIBParams> extends AbstractUIB<P> {


	protected AbstractUIBSocialPost(@NonNull Context context) {
		super(context);
	}

	
	
	public static abstract class Params<T extends AbstractUIBSocialPost> extends AbstractUIBParams<T> {
		
		public boolean summaryViewMode;
		
		
		protected Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * Returns the base Params type, so subclass-typed setter chains call it separately.
		 */
		public Params setSummaryViewMode(boolean summaryViewMode) {
			this.summaryViewMode = summaryViewMode;
			return this;
		}
	}
}
