/*
 * Shows a course header with code, name and description text views. initView must run before
 * setParams, because setParams writes into the three views it caches. setParams normalizes each
 * value and hands it to the inherited setTextViewTextWithVisibily helper. Params is a plain fluent
 * holder for the three strings.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.utils.Utils;

public class UIBCourseInfoHeaderListItem extends AbstractUIB<UIBCourseInfoHeaderListItem.Params> {

	private TextView courseCodeTextView;
	private TextView courseNameTextView;
	private TextView courseDescriptionTextView;

	UIBCourseInfoHeaderListItem(@NonNull Context context) {
		super(context);
	}

	@LayoutRes
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_course_header;
	}

	@Override
	protected void initView(View inflatedView) {
		this.courseCodeTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_header_course_code_text);
		this.courseNameTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_header_course_name_text);
		this.courseDescriptionTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_header_course_description_text);
	}

	@Override
	public void setParams(@NonNull Params params) {

		// Empty strings are mapped to null, so the helper receives the same value for "" and for
		// null. For example, a courseDescription of "" reaches it as null.
		String courseCode = Utils.isStringNullOrEmpty(params.courseCode) ? null : params.courseCode;
		String courseName = Utils.isStringNullOrEmpty(params.courseName) ? null : params.courseName;
		String courseDescription = Utils.isStringNullOrEmpty(params.courseDescription) ? null : params.courseDescription;

		// The second argument is null for all three views; only the view and the text value differ
		// between the calls.
		setTextViewTextWithVisibily(this.courseCodeTextView, null, courseCode);
		setTextViewTextWithVisibily(this.courseNameTextView, null, courseName);
		setTextViewTextWithVisibily(this.courseDescriptionTextView, null, courseDescription);
		
	}

	/**
	 * {@link UIBCourseInfoHeaderListItem}'s params.
	 */
	public static final class Params extends AbstractUIBParams<UIBCourseInfoHeaderListItem> {

		/**
		 * All three fields are package-private and read directly by setParams, and each setter
		 * returns this so calls can be chained.
		 */
		@Nullable
		String courseCode;
		@Nullable
		String courseName;
		@Nullable
		String courseDescription;

		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * @param courseCode the course code
		 * @return this instance
		 */
		public Params setCourseCode(@Nullable String courseCode) {
			this.courseCode = courseCode;
			return this;
		}

		/**
		 * @param courseDescription the course description
		 * @return this instance
		 */
		public Params setCourseDescription(@Nullable String courseDescription) {
			this.courseDescription = courseDescription;
			return this;
		}

		/**
		 * @param courseName the course name
		 * @return this instance
		 */
		public Params setCourseName(@Nullable String courseName) {
			this.courseName = courseName;
			return this;
		}

	}
}
