package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

/**
 * UIBlock for enrollment class details label
 * 
 *
 * @see AbstractUIBText
 */
public class UIBEnrollmentClassDetailLabel extends AbstractUIBText{

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	UIBEnrollmentClassDetailLabel(@NonNull Context context){
		super(context);
	}

	@Override
	protected int getLayoutResId(){
		// Layout and text view id must match; AbstractUIBText finds the label text by
		// getContentTextViewId inside this layout.
		return R.layout.component_ui_block_enrollment_class_detail_label;
	}

	@Override
	protected int getContentTextViewId(){
		return R.id.component_ui_block_enrollment_class_detail_label_text;
	}

	/**
	 * UIBlockParams for configuring a {@link UIBEnrollmentClassDetailLabel}
	 * 
	 *
	 */
	public static final class Params extends AbstractUIBText.Params<UIBEnrollmentClassDetailLabel>{

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public Params(@NonNull Context context){
			super(context);
		}
	}

}
