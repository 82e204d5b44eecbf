package com.jalladex.view.subpage.attendance.ratable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the rating page shows of a ratable item, and the item itself as last returned by the server.
 *
 * @param <T> the type of the rated item (Event, UserEvent, CampusServiceProvider)
 */
public final class RatingState<T> {
	
	@NonNull private final T updatedItem;
	@Nullable private final String title;
	@Nullable private final String subtitle;
	@Nullable private final String imageUrl;
	@Nullable private final String question;
	private final boolean commentPrompt;
	@Nullable private final Integer ratingPercent;
	@Nullable private final String comment;
	
	RatingState(@NonNull T updatedItem, @Nullable String title, @Nullable String subtitle, @Nullable String imageUrl,
			@Nullable String question, boolean commentPrompt, @Nullable Integer ratingPercent, @Nullable String comment) {
		this.updatedItem = updatedItem;
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.question = question;
		this.commentPrompt = commentPrompt;
		this.ratingPercent = ratingPercent;
		this.comment = comment;
	}
	
	@NonNull public T getUpdatedItem() { return updatedItem; }
	@Nullable public String getTitle() { return title; }
	@Nullable public String getSubtitle() { return subtitle; }
	@Nullable public String getImageUrl() { return imageUrl; }
	/** The question above the rating bar, null for the default one. */
	@Nullable public String getQuestion() { return question; }
	/** True when the comment field shows the feedback hint. */
	public boolean hasCommentPrompt() { return commentPrompt; }
	/** The rating the user gave, -1 or null when not rated yet. */
	@Nullable public Integer getRatingPercent() { return ratingPercent; }
	@Nullable public String getComment() { return comment; }
}
