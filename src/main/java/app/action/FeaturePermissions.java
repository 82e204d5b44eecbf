package app.action;

import androidx.annotation.NonNull;

import app.core.session.SchoolSession;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;

/**
 * Which features the loaded school turns on, read from its session on each call, so a page built
 * after the configuration changes sees the new state.
 */
public final class FeaturePermissions {
	
	@NonNull
	private final SchoolSession session;
	
	FeaturePermissions(@NonNull SchoolSession session) {
		this.session = session;
	}
	
	/**
	 * Friends come with the social features (chat and user profiles).
	 */
	public boolean isFriendsEnabled() {
		return session.isSocialEnabled();
	}
	
	/**
	 * Feed posts are the user's posts on the campus wall.
	 */
	public boolean isFeedPostsEnabled() {
		return session.hasCampus();
	}
	
	public boolean isGroupsEnabled() {
		return session.hasGroups();
	}
	
	public boolean isUpcomingEventsEnabled() {
		AppConfiguration configuration = session.getConfiguration();
		return configuration != null && configuration.feature_info != null && configuration.feature_info.campus_events_enabled;
	}
	
	/**
	 * Activities are the user's verified attendances.
	 */
	public boolean isActivitiesEnabled() {
		AppConfiguration configuration = session.getConfiguration();
		return configuration != null && configuration.feature_info != null && configuration.feature_info.attendance_verification_enabled;
	}
	
	public boolean isCommunityEnabled() {
		return session.isChannelsEnabled();
	}
	
	public boolean isFormResponsesEnabled() {
		AppConfiguration configuration = session.getConfiguration();
		return configuration != null && configuration.feature_info != null && configuration.feature_info.form_responses_enabled;
	}
	
	/**
	 * Health and wellness is on when the school has any of the rows of its page.
	 */
	public boolean isHealthAndWellnessEnabled() {
		return session.isHealthPassEnabled() || session.isAssessmentHistoryEnabled() || session.isLocationLogEnabled() || session.getTestingCentersLink() != null;
	}
}
