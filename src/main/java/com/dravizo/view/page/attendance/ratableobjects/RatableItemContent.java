package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What the rating page shows of a ratable item, and the item itself
 *
 * @param <T> the type of the rated item (Event, UserEvent, CampusServiceProvider)
 */
public class RatableItemContent<T> {

	@NonNull
	private final T sourceObject;
	@Nullable
	private final String title;
	@Nullable
	private final String subTitle;
	@Nullable
	private final String thumbImageUrl;
	@Nullable
	private final String questionText;
	private final boolean hasFeedbackHintText;
	@Nullable
	private final Integer userRatingPercent;
	@Nullable
	private final String userFeedbackText;

	RatableItemContent(@NonNull T sourceObject, @Nullable String title, @Nullable String subTitle, @Nullable String thumbImageUrl,
			@Nullable String questionText, boolean hasFeedbackHintText, @Nullable Integer userRatingPercent, @Nullable String userFeedbackText) {
		this.sourceObject = sourceObject;
		this.title = title;
		this.subTitle = subTitle;
		this.thumbImageUrl = thumbImageUrl;
		this.questionText = questionText;
		this.hasFeedbackHintText = hasFeedbackHintText;
		this.userRatingPercent = userRatingPercent;
		this.userFeedbackText = userFeedbackText;
	}

	@NonNull
	public T getSourceObject() {
		return this.sourceObject;
	}

	@Nullable
	public String getTitle() {
		return this.title;
	}

	@Nullable
	public String getSubTitle() {
		return this.subTitle;
	}

	@Nullable
	public String getThumbImageUrl() {
		return this.thumbImageUrl;
	}

	/**
	 * @return the question asked above the rating bar, null for none
	 */
	@Nullable
	public String getQuestionText() {
		return this.questionText;
	}

	/**
	 * @return true if the comment field shows the feedback hint
	 */
	public boolean hasFeedbackHintText() {
		return this.hasFeedbackHintText;
	}

	/**
	 * @return the rating the user gave, -1 or null when not rated yet
	 */
	@Nullable
	public Integer getUserRatingPercent() {
		return this.userRatingPercent;
	}

	@Nullable
	public String getUserFeedbackText() {
		return this.userFeedbackText;
	}
}
