/*
 * Shows a course header with three stacked texts: code, name and description. Callers set the
 * strings through the chained Params setters, and applyParams hands each one to the inherited
 * visibility-aware text setter.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBCourseInfoHeaderListItem extends AbstractUIB<UIBCourseInfoHeaderListItem.Params> {
	
	/**
	 * Each field is nullable and stays null unless its setter is called. A blank string counts the
	 * same as an unset one.
	 */
	public static final class Params extends AbstractUIBParams<UIBCourseInfoHeaderListItem> {
		
		@Nullable String courseCode;
		@Nullable String courseName;
		@Nullable String courseDescription;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setCourseCode(@Nullable String code) {
			this.courseCode = code;
			return this;
		}

		public Params setCourseName(@Nullable String name) {
			this.courseName = name;
			return this;
		}

		public Params setCourseDescription(@Nullable String description) {
			this.courseDescription = description;
			return this;
		}
	}

	private TextView courseCodeTextView;
	private TextView courseNameTextView;
	private TextView courseDescriptionTextView;
	
	/**
	 * Package-private, so instances are created only from within this package.
	 */
	UIBCourseInfoHeaderListItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_course_header;
	}

	@Override
	protected void initView(View view) {
		courseCodeTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_header_course_code_text);
		courseNameTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_header_course_name_text);
		courseDescriptionTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_header_course_description_text);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		// Empty strings are turned into null so the helper below gets a single "no value" case.
		// For example, a code of "" and a code of null produce the same call.
		final String code = Utils.isStringNullOrEmpty(params.courseCode) ? null : params.courseCode;
		final String name = Utils.isStringNullOrEmpty(params.courseName) ? null : params.courseName;
		final String description = Utils.isStringNullOrEmpty(params.courseDescription) ? null : params.courseDescription;
		
		setTextViewTextWithVisibily(courseCodeTextView, null, code);
		setTextViewTextWithVisibily(courseNameTextView, null, name);
		setTextViewTextWithVisibily(courseDescriptionTextView, null, description);
	}
}
