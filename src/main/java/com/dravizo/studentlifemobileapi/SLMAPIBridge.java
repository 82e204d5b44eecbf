/*
 * Gives an Android app one object for talking to the student life web service. Each public call
 * fills a typed request param set and queues it; later a SLMAPIRequestProcess built around
 * SLMAPIWebServiceCaller runs the request and hands the result to the caller's callbacks. Session
 * work (connect, logout, fetching the current user and several profile edits) runs one runnable at
 * a time on sessionRelatedNetworkActionsQueue, while most other GET, POST, PUT and DELETE calls go
 * to networkActionsExecutor. The shared state is currentSession and userCredentialsCache: the
 * session is replaced through setCurrentSession, which throws off the queue thread, or restored
 * once from saved content by setCurrentUserCredentialsCache. Connection progress and failures
 * reach the app through SLMAPICallBack as numeric states and error calls, not as return values.
 * getFullResourceList turns any range-based list request into a complete list by chaining batches
 * of 10000.
 */
package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.cache.UserCredentialsCache;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ExternalSession;
import com.dravizo.studentlifemobileapi.resource.FollettBookstore;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.Grade;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.callback.RequestBatchCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AcademicAccountDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.CampusWallThreadCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.CampusWallThreadDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SessionDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SocialGroupCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SocialGroupThreadDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserCalendarDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserChatMessageDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserEventDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserFavoriteDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AcademicAccountPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AppEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.DeviceIdentifierPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ExternalSessionPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.FriendRequestPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.GCMRegistrationIDPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ProgressFileRequestBody;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCourseIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCoursePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupSubCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UploadedImagePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserCalendarPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserFavoritePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AcademicAccountPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AppConfigurationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusServiceProviderPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.DeviceIdentifierPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.EventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.FriendRequestPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.GCMRegistrationIDPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SchoolCoursePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialPostCategoryPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserCalendarPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserEventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserFavoritePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserIntegrationSyncPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserNotificationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AcademicAccountGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AdvisorGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AppConfigurationGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusLinkGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusPOICategoryGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusPOIGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusServiceGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusServiceProviderGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusTourGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallCommentsGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ClientGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CourseRosterItemGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.DealGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.EventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FollettBookstoreGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FriendRequestGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.GradeGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.IntegrationDataGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCampaignGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseAnnouncementGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseExamTimeGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseMaterialGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseSyncGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolPersonaGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolTermGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SearchGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SimpleUserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupCommentGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupSubCommentGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialPostCategoryGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.StoreAnnouncementGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.StoreGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UnifiedAttendanceLogRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UnifiedEventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserCalendarGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserChatMessageGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserCurriculumGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserEventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserFavoriteGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserFinanceGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserInboxGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserNotificationGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.dravizo.studentlifemobileapi.resource.ChannelPostInteraction;
import com.dravizo.studentlifemobileapi.resource.CourseQuiz;
import com.dravizo.studentlifemobileapi.resource.FormBlockId;
import com.dravizo.studentlifemobileapi.resource.FormResponseId;
import com.dravizo.studentlifemobileapi.resource.HealthPass;
import com.dravizo.studentlifemobileapi.resource.UserOnboarding;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.ChannelCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.ChannelMemberDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.ChannelMembershipRequestDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.ChannelPostDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.ChannelPostInteractionDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ChannelCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ChannelMembershipRequestPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ChannelPostInteractionPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ChannelPostPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.FormBlockResponsePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.FormResponsePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.ChannelCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.ChannelMembershipRequestPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.ChannelPostPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserNotificationSettingPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserOnboardingPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ArticleResourceGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ChannelCommentGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ChannelGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ChannelMemberGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ChannelMembershipRequestGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.ChannelPostGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CourseQuizGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FormBlockGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FormBlockIdGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FormGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FormResponseGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.HealthPassGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserNotificationCategoryGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserNotificationSettingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserOnboardingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserFavoriteBulkPostRequestParamSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class wraps the SLM API.
 *
 * Session related actions are executed sequentially on a dedicated queue,
 * the other requests are executed on a task executor.
 * The connection state and errors are reported through the {@link SLMAPICallBack}.
 */
public class SLMAPIBridge {

	/**
	 * Lets getFullResourceList page through any list resource without knowing its request type. An
	 * implementation turns an index range into one list request and passes the given callback
	 * through. getFullResourceList first calls it with 1 and FULL_LIST_RETRIEVE_BATCH_COUNT, and
	 * calls it again with the following range each time a batch comes back full, so ranges are
	 * 1-based and follow one another: 1..10000, 10001..20000, and so on.
	 */
	public static abstract class FullResourceListFetcher<R extends AbstractResource> {

		/**
		 * The amount of resources we retrieve at once.
		 *
		 * If a batch is full, we will do the fetch again
		 * to get the next resources.
		 */
		private static final int FULL_LIST_RETRIEVE_BATCH_COUNT = 10000;

		/**
		 * Should send one request for start..end and report it through back. Every result handed
		 * to back is appended to the full list and may trigger the next range, so a second report
		 * for the same range would duplicate items or start a second chain.
		 */
		public abstract void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<R>> back);

	}

	/**
	 * When a request fails due to a return code of -1, we will try again up to this number of tmie
	 * before considering the network to be offline
	 */
	public static int ON_REQUEST_FAIL_ATTEMPTS_NUMBER = 5;

	// cooldown before retrying after a 503 error
	static final long AFTER_503_ERROR_RETRY_COOLDOWN = 1000L;

	// cooldown when a network error occurs
	static final long AFTER_NETWORK_ERROR_RETRY_COOLDOWN = 500;


	/**
	 * Store the users credentials required to keep the session
	 */
	private final UserCredentialsCache userCredentialsCache = new UserCredentialsCache();

	/**
	 * The current session, used for method calls
	 * Session object can be accessed through other thread,
	 * it's refreshed from the queue thread when needed
	 */
	@Nullable
	Session currentSession = null;

	// Queue used for session related network actions
	// (session related actions must always be executed sequentially)
	private final RunnableQueue sessionRelatedNetworkActionsQueue = new RunnableQueue("SLMAPIB-session-queue");

	/**
	 * Store the properties passed in the constructor
	 */
	private final SLMAPIBridgeProperties properties;

	// the web service caller
	private final SLMAPIWebServiceCaller wsCaller;

	// the call back to give all the feed back to the user
	SLMAPICallBack callback;

	/**
	 * Factory that every constructor call uses to build its web service caller. The field is
	 * public, static and not final, so replacing it changes the caller type only for bridges built
	 * afterwards; each bridge keeps, in its final wsCaller field, the caller it got at
	 * construction.
	 */
	public static WebServiceCallerBuilder WEBSERVICE_CALLER_BUILDER = new WebServiceCallerBuilder() {
		@Override
		public SLMAPIWebServiceCaller buildWebServiceCaller(SLMAPIBridgeProperties properties) {
			// Default caller: a plain SLMAPIWebServiceCaller built from the bridge's own
			// properties.
			return new SLMAPIWebServiceCaller(properties);
		}
	};

	// executor used to execute all the non session related actions
	final MultiTaskExecutor networkActionsExecutor = new MultiTaskExecutor("SLMAPIB-query-executor-thread");

	public SLMAPIBridge(SLMAPIBridgeProperties _properties, SLMAPICallBack _callback) {
		this.properties = _properties;
		// The caller is built before the callback is checked, so even a call with a null callback
		// invokes the builder once before the RuntimeException is thrown.
		this.wsCaller = WEBSERVICE_CALLER_BUILDER.buildWebServiceCaller(this.properties);
		if (_callback == null) {
			throw new RuntimeException("Callback cannot be null");
		}
		this.callback = _callback;
	}

	/**
	 * Authenticate the user from the cached credentials.
	 * This code should NEVER be called from main thread as it uses sleep()
	 * It blocks the thread for at least 1000ms in case of a 503 return code.
	 *
	 * This method must always be called from the session related queue.
	 *
	 * @throws RuntimeException if not called from the session related queue
	 */
	private void connectFromCachedCredentialsBlockingRun() {
		// Without both a cached email and a cached password hash there is nothing to reconnect
		// with. The method then returns before touching the session, so
		// connectFromCachedCredentialsBlocking returns whatever session was already set.
		if (!hasLoginCredentials()) {
			// we do not have any user credentials
			return;
		}

		// Dropped before authenticating because runAttemptConnect skips authentication whenever a
		// session exists; without this the old session would simply be reported as connected again
		// instead of a new one being requested.
		this.setCurrentSession(null);

		// The persona id is null, so after a 201 runAttemptSendConnectedStateToCallbackWithUser
		// takes the getCurrentUserRun branch and reads the user rather than updating the user's
		// school.
		this.runAttemptConnect(
				this.userCredentialsCache.getSchoolGroupId(),
				this.userCredentialsCache.getSchoolId(),
				null, // school persona id
				this.userCredentialsCache.getUserEmail(),
				this.userCredentialsCache.getUserPasswordMD5Hash()
				);
	}

	/**
	 * Runs on the calling thread. The request process's performRequest sends a DELETE through
	 * wsCaller, and the resource class serves as both target and return type. deleteResource calls
	 * this on the executor, and logoutRun calls it directly on the session queue with no callbacks
	 * at all.
	 */
	private <T extends AbstractResource> void deleteResourceRun(
			final Class<T> resourceClass,
			final AbstractDeleteRequestParamSet<T> _resourceDeleteRequestParams,
			final DeleteRequestCallBack<T>... backs) {
		SLMAPIRequestProcess<T, T> process = new SLMAPIRequestProcess<T, T>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<T> performRequest(String standardParamsQueryString, Class<T> returnClass) {
				return SLMAPIBridge.this.wsCaller.deleteResource(standardParamsQueryString, _resourceDeleteRequestParams);
			}
		};
		// The callbacks, possibly none, are wrapped in the RequestBatchCallBack form that every
		// Run method in this class hands to runRequestProcess.
		process.runRequestProcess(resourceClass, resourceClass, _resourceDeleteRequestParams, new RequestBatchCallBack<T>(backs));
	}

	/**
	 * One range of campus event attendance logs for a store. The log type is fixed to the campus
	 * event type's resourcePath and the store id goes in parent_id. getAllAttendedEventsForStoreId
	 * supplies the ranges.
	 */
	private void getAttendedEventsForStoreId(
			int storeId,
			int start,
			int end,
			GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>... backs) {
		final UnifiedAttendanceLogRequestParamSet params = new UnifiedAttendanceLogRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.attendance_type.setValue(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath);
		params.parent_id.setValue(storeId);
		this.getResourceList(UnifiedAttendanceLog.class, params, backs);
	}

	private void getAttendedServiceProvidersByServiceId(
			int serviceId,
			int start,
			int end,
			GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> back) {
		// Asks for the providers of one campus service, limited by verified_attended_only to those
		// the user is verified to have attended; getAllAttendedServiceProvidersByServiceId drives
		// it through getFullResourceList.
		CampusServiceProviderGetRequestParamSet params = new CampusServiceProviderGetRequestParamSet();
		params.campus_service_id.setValue(serviceId);
		params.verified_attended_only.setValue(1);

		this.getResourceList(CampusServiceProvider.class, params, back);
	}

	/**
	 * Get the current user and cache it when retrieved.
	 *
	 * This method does not check if we are logged in or not, it will make the query anyway
	 * and the status of the query will be returned through the callback objects.
	 *
	 * @param _callbacks
	 */
	private void getCurrentUserRun(final GetRequestCallBack<User>... _callbacks) {
		// The request is routed through an internal callback so the returned user is stored in
		// userCredentialsCache before the caller's callbacks see it. A null user, as on failure,
		// leaves the cached user as it was. Runs on the calling thread: getCurrentUser reaches it
		// through the session queue, and the connect follow-up calls it directly on that queue.
		this.getResourceRun(User.class,
				new UserGetRequestParamSet(this.properties.isIntegrationDevEnv()),
				new GetRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int statusCode, String message) {
						if (user != null) {
							SLMAPIBridge.this.userCredentialsCache.setUser(user);
						}
						// Status and message are forwarded unchanged, including the null user on
						// failure.
						RequestBatchCallBack.callRequestCompletedOnCallbacks(user, statusCode, message, _callbacks);
					}
				});
	}

	/**
	 * courseId may be null and is set on course_id as is. getAllGrades(Integer) passes the same
	 * value for every batch of its full fetch.
	 */
	private void getGrades(int start, int end, @Nullable Integer courseId, GetRequestCallBack<ResourcesListResource<Grade>>... backs) {
		GradeGetRequestParamSet params = new GradeGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.course_id.setValue(courseId);

		this.getResourceList(Grade.class, params, backs);
	}

	/**
	 * Paginated counterpart of getResourceListRun. The web service call decodes into a
	 * PaginatedResourcesListResource of _returnClass, which performRequest captures, and
	 * runRequestProcess receives null as its return class.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void getPaginatedResourceListRun(
			final Class<T> targetClass,
			final Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			final GetRequestCallBack<PaginatedResourcesListResource<R>>... backs) {
		// Done on the callbacks before each GET. getFullResourceList hands the same callback
		// object to one batch request after another, and each of those requests passes through
		// this call again.
		RequestBatchCallBack.callReinitRequestCompletedFlag(backs);
		// the request process
		SLMAPIRequestProcess<T, PaginatedResourcesListResource<R>> process = new SLMAPIRequestProcess<T, PaginatedResourcesListResource<R>>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<PaginatedResourcesListResource<R>> performRequest(
					String standardParamsQueryString,
					Class<PaginatedResourcesListResource<R>> returnClass) {
				return SLMAPIBridge.this.wsCaller.getPaginatedResourceList(standardParamsQueryString, _returnClass, _resourceGetRequestParams);
			}
		};

		// run the request process and return the result in the callback
		process.runRequestProcess(targetClass, null, _resourceGetRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * Body run on an executor thread after getResourceList posts it. _returnClass is the element
	 * class and may differ from targetClass: getCampusServicesCategories sends a CampusService
	 * request whose items decode as CampusServiceCategory.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void getResourceListRun(
			final Class<T> targetClass,
			final Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			final GetRequestCallBack<ResourcesListResource<R>>... backs) {
		RequestBatchCallBack.callReinitRequestCompletedFlag(backs);
		// the request process
		SLMAPIRequestProcess<T, ResourcesListResource<R>> process = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<R>> performRequest(String standardParamsQueryString, Class<ResourcesListResource<R>> returnClass) {
				return SLMAPIBridge.this.wsCaller.getResourceList(standardParamsQueryString, _returnClass, _resourceGetRequestParams);
			}
		};

		// run the request process and return the result in the callback
		process.runRequestProcess(targetClass, null, _resourceGetRequestParams, new RequestBatchCallBack<>(backs));
	}

	private <T extends AbstractResource> void getResourceRun(
			Class<T> targetClass,
			AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<T>... backs) {
		// Shorthand for a single GET whose decoded type is the requested type itself.
		this.<T, T>getResourceRun(targetClass, targetClass, _resourceGetRequestParams, backs);
	}

	/**
	 * Generic single GET. targetClass selects the request params, and returnClass is the type
	 * wsCaller.getResource decodes into, passed through as returnclass. Runs on whichever thread
	 * calls it: the executor for public GETs, or the session queue for getCurrentUserRun.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void getResourceRun(
			final Class<T> targetClass,
			final Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			final GetRequestCallBack<R>... backs) {
		RequestBatchCallBack.callReinitRequestCompletedFlag(backs);
		// the request process
		SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<R> performRequest(String standardParamsQueryString, Class<R> returnclass) {
				return SLMAPIBridge.this.wsCaller.getResource(standardParamsQueryString, returnclass, _resourceGetRequestParams);
			}
		};

		// run the request process and return the result in the callback
		process.runRequestProcess(targetClass, _returnClass, _resourceGetRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * One range of a school's personas; getAllSchoolPersonas pages through it via
	 * getFullResourceList.
	 */
	private void getSchoolPersona(int schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolPersona>>... backs) {
		SchoolPersonaGetRequestParamSet params = new SchoolPersonaGetRequestParamSet();
		params.school_id.setValue(schoolId);
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(SchoolPersona.class, params, backs);
	}

	/**
	 * One range of the current user's calendars with no other filter; getAllUserCalendars pages
	 * through it.
	 */
	private void getUserCalendars(int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {
		UserCalendarGetRequestParamSet params = new UserCalendarGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(UserCalendar.class, params, back);
	}

	/**
	 * The time window is opened from 0 to Long.MAX_VALUE so that only the index range limits which
	 * events come back. getAllUserEvents relies on this to collect every event in batches.
	 */
	private void getUserEvents(int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
		UserEventGetRequestParamSet params = new UserEventGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.start.setValue(0L);
		params.end.setValue(Long.MAX_VALUE);

		this.getResourceList(UserEvent.class, params, back);
	}

	/**
	 * Shared by the four Likes getters, which pass the object type codes their comments give (1 to
	 * 4) together with the liked object's id. The result lists the users who liked that object, as
	 * SimpleUser items.
	 */
	private void getUserLikesForObject(
			int likedContentObjType,
			int objectId,
			int start,
			int end,
			GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		SimpleUserGetRequestParamSet params = new SimpleUserGetRequestParamSet(this.properties.isIntegrationDevEnv());

		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.liked_content_obj_type.setValue(likedContentObjType);
		params.liked_content_obj_id.setValue(objectId);

		this.getResourceList(SimpleUser.class, params, back);
	}

	/**
	 * Must run on the session queue, because setCurrentSession checks the thread. The server-side
	 * session is deleted first, synchronously and with no callbacks, so the outcome of that DELETE
	 * is not reported; local state is then cleared whatever that outcome was.
	 */
	private void logoutRun() {
		// first attempt to close the session on ws
		if (this.currentSession != null) {
			// delete the session
			final SessionDeleteRequestParamSet params = new SessionDeleteRequestParamSet(this.currentSession.id);

			// Called directly rather than through deleteResource, so the DELETE runs on this queue
			// thread and finishes before the session is cleared below.
			this.deleteResourceRun(Session.class, params);
		}

		// clear all user data and session, set default connection state
		this.setCurrentSession(null);
		this.userCredentialsCache.setUser(null);
		// Keeps only the email and passes null for school group, school and password hash. The
		// hash is the value hasLoginCredentials checks, which is why a logout stops cached
		// reconnects until connect is called with a password again.
		this.userCredentialsCache.cacheUserInfos(null, null, this.userCredentialsCache.getUserEmail(), null);
		// Reports state 0, the state the connect handler's comments call disconnected, with no
		// user. It is the only call in the class that uses the three-argument form.
		this.callback.setConnectionState((byte) 0, null, true);

	}

	/**
	 * Final step of a connect. A returned user gives state 2 with that user. Otherwise the state
	 * is 0 and an error follows, with code 0 when the raw HTTP code was -1 (the code the connect
	 * handler treats as a network error) and 8 for any other failure; a 401, for example, gives
	 * connectionHttpErrorOccurred(8, null).
	 */
	private void onAttemptSendConnectedStateToCallbackWithUserResult(User user, int rawHTTPResponseCode) {
		if (user == null) {
			this.callback.setConnectionState((byte) 0, null);
			if (rawHTTPResponseCode == -1) {
				this.callback.connectionHttpErrorOccurred(0, null);
			}else {
				this.callback.connectionHttpErrorOccurred(8, null);
			}
		}else {
			this.callback.setConnectionState((byte) 2, user);
		}

	}

	/**
	 * Queues, on the executor, a POST whose reply is a list of T; the bulk postUserFavorite is the
	 * caller shown here.
	 */
	private <T extends AbstractResource> void postResourceList(
			final Class<T> _resourceClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			final PostRequestCallBack<ResourcesListResource<T>>... _callbacks) {
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.postResourceListRun(_resourceClass, _resourcePostRequestParams, _callbacks);
			}
		});
	}

	private <T extends AbstractResource> void postResourceListRun(
			Class<T> targetClass,
			AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			PostRequestCallBack<ResourcesListResource<T>>... backs) {
		// Shorthand whose element class equals the target class.
		this.<T, T>postResourceListRun(targetClass, targetClass, _resourcePostRequestParams, backs);
	}

	/**
	 * Executor-thread body of a list POST. The reply decodes as a list of _returnClass inside
	 * performRequest, and runRequestProcess gets null as its return class.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void postResourceListRun(
			final Class<T> targetClass,
			final Class<R> _returnClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			final PostRequestCallBack<ResourcesListResource<R>>... backs) {

		SLMAPIRequestProcess<T, ResourcesListResource<R>> process = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<R>> performRequest(String standardParamsQueryString, Class<ResourcesListResource<R>> returnClass) {
				return SLMAPIBridge.this.wsCaller.postResourceList(standardParamsQueryString, _returnClass, _resourcePostRequestParams);
			}
		};

		process.runRequestProcess(targetClass, null, _resourcePostRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * Runs on an executor thread. returnClass can differ from targetClass: postFormResponse sends
	 * a FormResponse request but decodes a FormResponseId, and the sync calls decode a
	 * PlainTextResource.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void postResourceRun(
			final Class<T> targetClass,
			final Class<R> returnClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			final PostRequestCallBack<R>... backs) {
		RequestBatchCallBack.callReinitRequestCompletedFlag(backs);

		SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<R> performRequest(String standardParamsQueryString, Class<R> responseClass) {
				return SLMAPIBridge.this.wsCaller.postResource(standardParamsQueryString, responseClass, _resourcePostRequestParams);

			}
		};
		process.runRequestProcess(targetClass, returnClass, _resourcePostRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * Queued on the session queue like the other current-user profile edits, so it runs in order
	 * with connect and logout. _add true sends is_remove_secondary_email 0 and false sends 1, with
	 * the same email in both cases.
	 */
	private void putCurrentUserSecondaryEmail(final String _secondaryEmail, final boolean _add, final PutRequestCallBack<User>[] _callbacks) {
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.secondary_email.setValue(_secondaryEmail);
				params.is_remove_secondary_email.setValue(_add ? 0 : 1);

				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);

			}
		});
	}

	/**
	 * Queues, on the executor, a PUT whose reply is a list of _returnClass; putUserFavoritesOrder
	 * is its caller.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListM(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<ResourcesListResource<R>>... _callbacks) {
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.putResourceListRunM(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);
			}
		});
	}

	/**
	 * Executor-thread body: decodes through wsCaller.putResourceList, with a null return class for
	 * runRequestProcess.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListRunM(
			final Class<T> targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<ResourcesListResource<R>>... backs) {

		SLMAPIRequestProcess<T, ResourcesListResource<R>> process = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<R>> performRequest(String standardParamsQueryString, Class<ResourcesListResource<R>> returnClass) {
				return SLMAPIBridge.this.wsCaller.putResourceList(standardParamsQueryString, _returnClass, _resourcePutRequestParams);
			}
		};

		process.runRequestProcess(targetClass, null, _resourcePutRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * Decodes a single _returnClass through wsCaller.putResource and also passes null to
	 * runRequestProcess as the return class. putUserNotification uses it to get a
	 * PlainTextResource back.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListRunS(
			final Class<T> targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<R>... backs) {

		SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<R> performRequest(String standardParamsQueryString, Class<R> returnClass) {
				return SLMAPIBridge.this.wsCaller.putResource(standardParamsQueryString, _returnClass, _resourcePutRequestParams);
			}
		};

		process.runRequestProcess(targetClass, null, _resourcePutRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * Executor entry point for putResourceListRunS.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListS(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<R>... _callbacks) {
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.putResourceListRunS(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);
			}
		});
	}

	/**
	 * Same-type PUT shorthand. The session-queued user edits call it directly from their runnable
	 * on the queue thread.
	 */
	private <T extends AbstractResource> void putResourceRun(
			Class<T> targetClass,
			AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			PutRequestCallBack<T>... backs) {
		this.<T, T>putResourceRun(targetClass, targetClass, _resourcePutRequestParams, backs);
	}

	/**
	 * Runs on whichever thread calls it: an executor thread when reached through putResource, or
	 * the session queue for current-user edits that post their own runnable.
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceRun(
			final Class<T> targetClass,
			final Class<R> returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<R>... backs) {

		RequestBatchCallBack.callReinitRequestCompletedFlag(backs);

		SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResult<R> performRequest(String standardParamsQueryString, Class<R> responseClass) {
				return SLMAPIBridge.this.wsCaller.putResource(standardParamsQueryString, responseClass, _resourcePutRequestParams);
			}
		};

		process.runRequestProcess(targetClass, returnClass, _resourcePutRequestParams, new RequestBatchCallBack<>(backs));
	}

	/**
	 * Attempt to authenticate the user, retrying on network and 503 errors.
	 * Must be called from the session related queue.
	 */
	private void runAttemptConnect(@Nullable Integer _schoolGroupId, @Nullable Integer _schoolId, @Nullable Integer schoolPersonaId, final String _userEmail, final String _userPasswordMD5Hash) {
		// Enforces the queue thread, so reading and replacing currentSession here and in the
		// result handler never interleaves with a logout or another connect.
		this.throwExceptionIfNotInQueueThread();

		// An existing session skips authentication without comparing credentials. The caller still
		// gets the follow-up that sends the state and reads or updates the user with these school
		// and persona ids.
		if (this.isSessionValid()) {
			// we already have a session
			this.runAttemptSendConnectedStateToCallbackWithUser(_schoolId, schoolPersonaId);
			return;
		}

		// notify that we are connecting
		this.callback.setConnectionState((byte) 1, this.userCredentialsCache.getUser());

		// One-element array so runAttemptConnectHandleResult can decrement the count across
		// iterations of the authenticate loop below. It is read from the public static value at
		// each connect, so changing ON_REQUEST_FAIL_ATTEMPTS_NUMBER affects later connects only.
		final int[] onRequestFailAttemptsLeft = { SLMAPIBridge.ON_REQUEST_FAIL_ATTEMPTS_NUMBER };

		// caches the credentials once the authentication succeeded
		final Runnable cacheRun = new Runnable() {
			@Override
			public void run() {
				// Runs only from the 201 branch, so the attempted email and hash are cached solely
				// after a successful authentication; a failed attempt never stores them.
				SLMAPIBridge.this.userCredentialsCache.cacheUserInfos(_schoolGroupId, _schoolId, _userEmail, _userPasswordMD5Hash);
			}
		};

		// authenticate, retry as long as the result handler asks for it
		while (this.runAttemptConnectHandleResult(_schoolId, schoolPersonaId,
				this.wsCaller.authenticate(_schoolGroupId, _schoolId, _userEmail, _userPasswordMD5Hash),
				cacheRun, onRequestFailAttemptsLeft)) {
		}
	}

	/**
	 * Handle the result of a connect call
	 *
	 * @return <code>true</code> if the authentication must be attempted again
	 */
	private boolean runAttemptConnectHandleResult(@Nullable final Integer schoolId, @Nullable Integer schoolPersonaId, SLMAPIWebServiceCaller.SLMAPIRequestResult<Session> wsResponse, Runnable cacheRun, int[] onRequestFailAttemptsLeft) {
		// Every response is logged in the session category with the attempts left, then handled by
		// raw HTTP code. The caller's while loop calls authenticate again each time this returns
		// true. With the default of 5 attempts and repeated -1 answers, the loop makes 6
		// authenticate calls, sleeping 500 ms after each failure, before reporting a network
		// error.
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, wsResponse.toLogString(null, onRequestFailAttemptsLeft[0]));

		boolean retry = false;
		// Only the raw response code decides the branch; the parsed resource is read only in the
		// 201 case.
		switch (wsResponse.rawHttpResponse.responseCode) {
			// 503 sleeps one second and retries without touching the attempts counter, so the loop
			// goes on for as long as the server keeps answering 503, blocking the session queue
			// meanwhile.
			case 503:
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, wsResponse.toLogString(null, onRequestFailAttemptsLeft[0]), true);
				// service is temporarily unavailable
				// wait for one second then try again
				Utils.sleep(AFTER_503_ERROR_RETRY_COOLDOWN);
				// retry
				retry = true;
				break;
			case 201:
				// 201 is the only success. The session is stored first, in both the field and the
				// cache, then the credentials are cached, then the follow-up sends the state and
				// fetches or updates the user.
				this.setCurrentSession(wsResponse.resource);
				// cache user information if connection was successful
				cacheRun.run();
				// send the 'connecting' stance to the callback
				this.runAttemptSendConnectedStateToCallbackWithUser(schoolId, schoolPersonaId);
				break;
			// -1 is the raw code this handler treats as a network error. After a 500 ms pause it
			// retries while attempts remain, decrementing the shared counter, for example from 5
			// to 4 on the first failure.
			case -1:
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, wsResponse.toLogString(null, onRequestFailAttemptsLeft[0]), true);
				// network error occurred
				Utils.sleep(AFTER_NETWORK_ERROR_RETRY_COOLDOWN);
				if (onRequestFailAttemptsLeft[0] > 0) {
					onRequestFailAttemptsLeft[0]--;
					// retry
					retry = true;
				}else {
					// Reached once the counter is 0: state 0 with the cached user, then
					// networkErrorOccurred. Credentials and the cached user are kept, so a later
					// connectFromCachedCredentialsBlocking can try again.
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, wsResponse.toLogString(null, onRequestFailAttemptsLeft[0]), true);
					// if we have no more attempts left, we notify we are offline
					// send the 'disconnected' stance to the callback with corresponding error message
					this.callback.setConnectionState((byte) 0, this.userCredentialsCache.getUser());
					this.callback.networkErrorOccurred();
					// no more retry
				}
				break;
			// Any other code, such as 401 or 500, is final. The code and body go to the callback,
			// logoutRun clears the session and every cached credential except the email, and no
			// retry happens.
			default:
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, wsResponse.toLogString(null, onRequestFailAttemptsLeft[0]), true);
				// incorrect email and password
				// or unknown error
				// send the 'disconnected' stance to the callback with corresponding error message
				this.callback.connectionHttpErrorOccurred(wsResponse.rawHttpResponse.responseCode, wsResponse.rawHttpResponse.responseBody);
				// dont retry, logout to reset whatever was caused by the error
				this.logoutRun();
				// Sent after logoutRun's own state update, so on this path the callback receives
				// state 0 twice, this time with whatever user the cache holds after logoutRun.
				this.callback.setConnectionState((byte) 0, this.userCredentialsCache.getUser());
				break;
		}

		return retry;
	}

	private void runAttemptSendConnectedStateToCallbackWithUser(@Nullable Integer schoolId, @Nullable Integer schoolPersonaId) {
		// State 1 is sent again here because the already-connected path in runAttemptConnect
		// reaches this method without sending it.
		this.callback.setConnectionState((byte) 1, this.userCredentialsCache.getUser());

		// With both a school and a persona id, the user is updated with them. putUserSchoolId
		// posts to this same queue, so that PUT runs only after the current runnable ends, and the
		// returned user is not stored in the credential cache. Otherwise getCurrentUserRun is
		// called directly on this thread and caches the user it gets.
		if (schoolId != null && schoolPersonaId != null) {
			this.putUserSchoolId(schoolId, schoolPersonaId, new PutRequestCallBack<User>() {
				@Override
				protected void requestResult(@Nullable User user, int statusCode, String message) {
					SLMAPIBridge.this.onAttemptSendConnectedStateToCallbackWithUserResult(user, statusCode);
				}
			});
		}else {
			this.getCurrentUserRun(new GetRequestCallBack<User>() {
				@Override
				public void requestResult(User user, int statusCode, String message) {
					SLMAPIBridge.this.onAttemptSendConnectedStateToCallbackWithUserResult(user, statusCode);
				}
			});
		}
	}

	/**
	 * Set the current session and update the session in the cached user credentials.
	 * This method must be called from the session related queue.
	 *
	 * @param _session the new session to use, set as <code>null</code> for no session
	 */
	private void setCurrentSession(Session _session) {
		// Because of this check, the only callers are queue-bound code: the cached reconnect, the
		// connect result handler and logoutRun.
		this.throwExceptionIfNotInQueueThread();

		// Both copies are replaced together. The only other assignment of currentSession is in
		// setCurrentUserCredentialsCache, which reads it back from this same cache.
		this.userCredentialsCache.setSession(_session);
		this.currentSession = _session;
	}

	/**
	 * Throw a {@link RuntimeException} if the current thread is not the same as the session related network actions RunnableQueue thread.
	 * @throws RuntimeException
	 */
	private void throwExceptionIfNotInQueueThread() {
		// Relies on RunnableQueue.isQueueThread; a caller off the queue gets an exception instead
		// of a session change racing with queued work.
		if (!this.sessionRelatedNetworkActionsQueue.isQueueThread()) {
			throw new RuntimeException("Illegal thread access, this action must be made from the network session related queue thread !");
		}
	}

	/**
	 * Queue a session connect attempt on the network actions queue
	 * @param schoolGroupId
	 * @param schoolId
	 * @param schoolPersonaId
	 * @param email
	 * @param passwordInClearText
	 */
	public void connect(@Nullable Integer schoolGroupId, @Nullable Integer schoolId, @Nullable Integer schoolPersonaId, final String email, String passwordInClearText) {
		// The clear-text password is hashed with Utils.stringToMD5 on the calling thread, so only
		// the hash is queued and, after a 201, cached.
		this.connectMD5(schoolGroupId, schoolId, schoolPersonaId, email, Utils.stringToMD5(passwordInClearText));
	}

	/**
	 * Reconnect from the cached credentials and wait for the result.
	 * @return the current session after the attempt
	 */
	Session connectFromCachedCredentialsBlocking() {
		// One-element array lets the runnable posted below hand the session back to this thread.
		final Session[] result = new Session[] { null };

		// On the queue thread itself, the reconnect runs inline instead of being posted to the
		// queue it is already running on.
		if (this.sessionRelatedNetworkActionsQueue.isQueueThread()) {
			this.connectFromCachedCredentialsBlockingRun();
			result[0] = this.currentSession;
		}else {
			// Snapshot taken before waiting and compared inside the runnable. If another runnable
			// changed currentSession meanwhile, for example a connect that succeeded, the
			// reconnect is skipped and that newer session is returned.
			final Session sessionBeforeQueuing = this.currentSession;

			// wait for the current runnables execution of the queue
			this.sessionRelatedNetworkActionsQueue.waitForCurrentRunnablesExecution();

			// blocking insertion
			this.sessionRelatedNetworkActionsQueue.postRunnableAndWait(new Runnable() {
				@Override
				public void run() {
					// Some connection calls may have been made meanwhile
					// We check the session status before proceeding to reconnect
					if (SLMAPIBridge.this.currentSession == sessionBeforeQueuing) {
						// Reference comparison: any replacement, including a logout setting it to
						// null, counts as a change and prevents the reconnect; if it was null
						// before and still is, the reconnect runs.
						SLMAPIBridge.this.connectFromCachedCredentialsBlockingRun();
					}

					// Read inside the queued runnable, so the value is the one this runnable left,
					// not one written by later queued work.
					result[0] = SLMAPIBridge.this.currentSession;
				}
			});
		}

		// Null after an authentication that did not end in 201. When no credentials are cached,
		// the reconnect returns without clearing the session, so the session already set comes
		// back.
		return result[0];
	}

	/**
	 * Queue a session connect attempt on the network actions queue
	 * @param _schoolGroupId
	 * @param _schoolId
	 * @param _schoolPersonaId
	 * @param _userEmail
	 * @param _userPasswordMD5Hash
	 */
	public void connectMD5(@Nullable final Integer _schoolGroupId, @Nullable final Integer _schoolId, @Nullable final Integer _schoolPersonaId, final String _userEmail, final String _userPasswordMD5Hash) {
		// Only posts the attempt. The outcome arrives through SLMAPICallBack connection states and
		// error calls, not through a return value or request callback.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.runAttemptConnect(_schoolGroupId, _schoolId, _schoolPersonaId, _userEmail, _userPasswordMD5Hash);
			}
		});
	}

	public void deleteAcademicAccount(int accountId, DeleteRequestCallBack<AcademicAccount> back) {
		// The account id goes into the param set's constructor, along with the integration
		// dev-environment flag.
		this.deleteResource(AcademicAccount.class, new AcademicAccountDeleteRequestParamSet(this.properties.isIntegrationDevEnv(), accountId), back);
	}

	public void deleteCampusWallComment(int commentId, DeleteRequestCallBack<CampusWallComment>... back) {
		// The callbacks are varargs and may be empty, in which case the deletion's result is not
		// reported anywhere.
		this.deleteResource(CampusWallComment.class, new CampusWallThreadCommentDeleteRequestParamSet(commentId), back);
	}

	public void deleteCampusWallThread(int threadId, DeleteRequestCallBack<CampusWallThread>... back) {
		this.deleteResource(CampusWallThread.class, new CampusWallThreadDeleteRequestParamSet(threadId), back);
	}

	/**
	 * Same DELETE type as deleteChatMessageBulk; this one sets only message_id, while the bulk
	 * form sets only other_user_id.
	 */
	public void deleteChatMessage(int messageId, DeleteRequestCallBack<UserChatMessage> back) {
		UserChatMessageDeleteRequestParamSet params = new UserChatMessageDeleteRequestParamSet();
		params.message_id.setValue(messageId);

		this.deleteResource(UserChatMessage.class, params, back);
	}

	/**
	 * Deletes by the other participant's id instead of a message id, through the same chat message
	 * DELETE.
	 */
	public void deleteChatMessageBulk(int otherUserId, DeleteRequestCallBack<UserChatMessage> back) {
		UserChatMessageDeleteRequestParamSet params = new UserChatMessageDeleteRequestParamSet();
		params.other_user_id.setValue(otherUserId);

		this.deleteResource(UserChatMessage.class, params, back);
	}

	/**
	 * Sends only a reason; the other deleteCurrentUser overload sends the hashed password and an
	 * account_only flag instead. Neither touches the session or the cached credentials.
	 */
	public void deleteCurrentUser(String reason, DeleteRequestCallBack<User> back) {
		UserDeleteRequestParamSet params = new UserDeleteRequestParamSet();
		params.reason.setValue(reason);
		this.deleteResource(User.class, params, back);
	}

	/**
	 * Every DELETE goes to the executor rather than the session queue, including those for the
	 * current user. The request runs later on an executor thread, and results arrive only through
	 * the callbacks.
	 */
	public <T extends AbstractResource> void deleteResource(
			final Class<T> _resourceClass,
			final AbstractDeleteRequestParamSet<T> _resourceDeleteRequestParams,
			final DeleteRequestCallBack<T>... _callback) {
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.deleteResourceRun(_resourceClass, _resourceDeleteRequestParams, _callback);
			}
		});
	}

	public void deleteSocialGroupThread(int threadId, DeleteRequestCallBack<SocialGroupThread>... back) {
		this.deleteResource(SocialGroupThread.class, new SocialGroupThreadDeleteRequestParamSet(threadId), back);
	}

	public void deleteSocialGroupThreadComment(int commentId, DeleteRequestCallBack<SocialGroupComment>... back) {
		this.deleteResource(SocialGroupComment.class, new SocialGroupCommentDeleteRequestParamSet(commentId), back);
	}

	public void deleteUserCalendar(int calendarId, DeleteRequestCallBack<UserCalendar> back) {
		this.deleteResource(UserCalendar.class, new UserCalendarDeleteRequestParamSet(calendarId), back);
	}

	public void deleteUserEvent(int eventId, DeleteRequestCallBack<UserEvent> back) {
		this.deleteResource(UserEvent.class, new UserEventDeleteRequestParamSet(eventId), back);
	}

	public void deleteUserFavorite(int favoriteId, DeleteRequestCallBack<UserFavorite>... back) {
		this.deleteResource(UserFavorite.class, new UserFavoriteDeleteRequestParamSet(favoriteId), back);
	}

	//
	//	GET
	//

	/**
	 * GET _academic_account?integration_data_id=...
	 * Get the credentials that have been synced with a particular integration.
	 */
	public void getAcademicAccount(int integrationDataId, GetRequestCallBack<AcademicAccount> back) {
		AcademicAccountGetRequestParamSet params = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// Looks the account up by integration_data_id rather than by its own id.
		params.integration_data_id.setValue(integrationDataId);

		this.getResource(AcademicAccount.class, params, back);
	}

	/**
	 * GET _academic_account?account_id=...
	 */
	public void getAcademicAccountById(int accountId, GetRequestCallBack<AcademicAccount>... backs) {
		AcademicAccountGetRequestParamSet params = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// Same param set as getAcademicAccount, but keyed by account_id.
		params.account_id.setValue(accountId);

		this.getResource(AcademicAccount.class, params, backs);
	}

	/**
	 * calendarId may be null and is set as is, alongside the start..end range.
	 */
	public void getAdvisors(int start, int end, Integer calendarId, GetRequestCallBack<ResourcesListResource<Advisor>>... backs) {
		AdvisorGetRequestParamSet params = new AdvisorGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.calendar_id.setValue(calendarId);

		this.getResourceList(Advisor.class, params, backs);

	}

	/**
	 * Every campus event attendance log of a store, 10000 per request, through
	 * getAttendedEventsForStoreId.
	 */
	public void getAllAttendedEventsForStoreId(
			final int _storeId,
			final GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<UnifiedAttendanceLog>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> back) {
						SLMAPIBridge.this.getAttendedEventsForStoreId(_storeId, start, end, back);
					}
				},
				back);
	}

	/**
	 * All attended providers of one service, fetched through getFullResourceList and
	 * getAttendedServiceProvidersByServiceId.
	 */
	public void getAllAttendedServiceProvidersByServiceId(
			final int _serviceId,
			final GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<CampusServiceProvider>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> back) {
						SLMAPIBridge.this.getAttendedServiceProvidersByServiceId(_serviceId, start, end, back);
					}
				},
				back);
	}
	/**
	 * Attended events of one calendar across every range. In getAttendedUserEventsForCalendar the
	 * school id only selects the param set's constructor flag by being non-null.
	 */
	public void getAllAttendedUserEventsForCalendar(Integer _schoolIdForNSRequest, final int _calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {

		this.getFullResourceList(
				new FullResourceListFetcher<UserEvent>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
						SLMAPIBridge.this.getAttendedUserEventsForCalendar(_schoolIdForNSRequest, _calendarId, start, end, back);
					}
				},
				back);

	}

	/**
	 * All POIs of a school with no location type filter, since null is passed as the location type
	 * for every batch.
	 */
	public void getAllCampusPOIs(@Nullable final Integer _schoolIdForNSRequest, GetRequestCallBack<ResourcesListResource<CampusPOI>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<CampusPOI>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<CampusPOI>> back) {
						SLMAPIBridge.this.getCampusPOIs(_schoolIdForNSRequest, start, end, null, back);
					}
				},
				back);

	}

	/**
	 * Every grade, optionally for one course; a null _courseId is passed to every batch as is.
	 */
	public void getAllGrades(final @Nullable Integer _courseId, final GetRequestCallBack<ResourcesListResource<Grade>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<Grade>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<Grade>> back) {
						SLMAPIBridge.this.getGrades(start, end, _courseId, back);
					}
				},
				back);
	}

	/**
	 * Every persona of the school, in batches of 10000.
	 */
	public void getAllSchoolPersonas(final int _schoolId, final GetRequestCallBack<ResourcesListResource<SchoolPersona>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<SchoolPersona>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<SchoolPersona>> back) {
						SLMAPIBridge.this.getSchoolPersona(_schoolId, start, end, back);
					}
				},
				back);
	}

	/**
	 * A single list request with no range set, unlike the getFullResourceList-based getAll
	 * methods; need_feedback_only limits it to providers still waiting for feedback.
	 */
	public void getAllServiceProviderFeedbackNotRated(final GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> back) {
		CampusServiceProviderGetRequestParamSet params = new CampusServiceProviderGetRequestParamSet();
		params.need_feedback_only.setValue(1);
		this.getResourceList(CampusServiceProvider.class, params, back);
	}

	/**
	 * Every sub-comment of one social group comment, in batches through
	 * getSocialGroupCommentSubComments.
	 */
	public void getAllSocialGroupCommentSubComments(
			final int _socialGroupCommentId,
			final GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> back)
	{
		this.getFullResourceList(
				new FullResourceListFetcher<SocialGroupSubComment>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> back) {
						SLMAPIBridge.this.getSocialGroupCommentSubComments(_socialGroupCommentId, start, end, back);
					}
				},
				back
				);
	}

	/**
	 * Every calendar of the current user, with no type filter; getUserCalendarsByType adds local
	 * filtering to the same kind of fetch.
	 */
	public void getAllUserCalendars(final GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {

		this.getFullResourceList(
			new FullResourceListFetcher<UserCalendar>() {
				@Override
				public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {
					SLMAPIBridge.this.getUserCalendars(start, end, back);
				}
			},
			back);
	}

	/**
	 * Every event of the current user over the open time window set by getUserEvents.
	 */
	public void getAllUserEvents(final GetRequestCallBack<ResourcesListResource<UserEvent>> back) {

		this.getFullResourceList(
				new FullResourceListFetcher<UserEvent>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
						SLMAPIBridge.this.getUserEvents(start, end, back);
					}
				},
				back);
	}

	/**
	 * Every event of one calendar; the school id only decides the param set's constructor flag in
	 * getUserEventsForCalendarId.
	 */
	public void getAllUserEventsForCalendarId(Integer _schoolIdForNSRequest, final int _calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {

		this.getFullResourceList(
				new FullResourceListFetcher<UserEvent>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
						SLMAPIBridge.this.getUserEventsForCalendarId(_schoolIdForNSRequest, _calendarId, start, end, back);
					}
				},
				back);

	}

	/**
	 *  GET /app_configuration
	 *
	 * @param _clientId
	 * @param _schoolId
	 * @param _schoolPersonaId
	 * @param back
	 */
	public void getAppConfiguration(@Nullable Integer _clientId, @Nullable Integer _schoolId, @Nullable Integer _schoolPersonaId, @Nullable GetRequestCallBack<AppConfiguration>... back) {
		// Any client or school id turns the raw HTTP flag of the param set on; it stays off only
		// when both are null.
		boolean forceRawHTTPCall = _clientId != null || _schoolId != null;
		AppConfigurationGetRequestParamSet params = new AppConfigurationGetRequestParamSet(forceRawHTTPCall);
		// with_service_status is requested on every call.
		params.with_service_status.setValue(1);
		// A school id takes precedence: when both ids are given, client_id is not sent. The
		// persona id is sent only with a school id and may be null; for example (5, 12, null)
		// sends school_id 12 and a null persona, and no client.
		if (_schoolId != null) {
			params.school_id.setValue(_schoolId);
			params.school_persona_id.setValue(_schoolPersonaId);
		} else if (_clientId != null) {
			params.client_id.setValue(_clientId);
		}

		this.getResource(AppConfiguration.class, params, back);

	}

	/**
	 * The param set's flag is true whenever a school id is given. The calendar, the attended-only
	 * filter and the open time window are always set.
	 */
	public void getAttendedUserEventsForCalendar(Integer _schoolIdForNSRequest, int _calendarId, int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
		UserEventGetRequestParamSet params = new UserEventGetRequestParamSet(_schoolIdForNSRequest != null);

		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.calendar_id.setValue(_calendarId);
		params.verified_attended_only.setValue(1);

		// the time range is left open to get all the events
		params.start.setValue(0L);
		params.end.setValue(Long.MAX_VALUE);

		this.getResourceList(UserEvent.class, params, back);

	}

	public void getCampusEvents(Integer schoolId, int start, int end, String searchString, GetRequestCallBack<ResourcesListResource<Event>>... backs) {
		// A null schoolId turns the constructor flag off and is sent as a null school_id; the
		// search string is added only when non-empty.
		EventGetRequestParamSet params = new EventGetRequestParamSet(schoolId != null);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.school_id.setValue(schoolId);
		if (!Utils.isStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}

		this.getResourceList(Event.class, params, backs);
	}

	public void getCampusLink(Integer schoolId, int campusLinkId, GetRequestCallBack<CampusLink> back) {
		// The school id decides the constructor flag and is also set on school_id, together with
		// the link id.
		CampusLinkGetRequestParamSet params = new CampusLinkGetRequestParamSet(schoolId != null);
		params.school_id.setValue(schoolId);
		params.campus_link_id.setValue(campusLinkId);

		this.getResource(CampusLink.class, params, back);

	}

	public void getCampusLinks(Integer schoolId, int start, int end, List<Integer> campusLinkIds, String searchString, GetRequestCallBack<ResourcesListResource<CampusLink>> back) {
		CampusLinkGetRequestParamSet params = new CampusLinkGetRequestParamSet(schoolId != null);
		params.school_id.setValue(schoolId);
		params.start_end.setValue(new Tuple2NN<>(start, end));

		// The ids are joined with Utils.objectCollectionToString, and only when the list has
		// entries; a null or empty list and an empty search string add no filter.
		if (campusLinkIds != null && !campusLinkIds.isEmpty()) {
			params.campus_link_ids.setValue(Utils.objectCollectionToString(campusLinkIds));
		}

		if (!Utils.isStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}

		this.getResourceList(CampusLink.class, params, back);
	}

	public void getCampusPOI(Integer _schoolId, int buildingId, Integer campusTourId, GetRequestCallBack<CampusPOI> back) {
		// Unlike most param sets here, this one receives the nullable school id itself rather than
		// a boolean flag; the school id is also set on school_id.
		CampusPOIGetRequestParamSet params= new CampusPOIGetRequestParamSet(_schoolId);
		params.building_id.setValue(buildingId);
		params.campus_tour_id.setValue(campusTourId);
		params.school_id.setValue(_schoolId);

		this.getResource(CampusPOI.class, params, back);

	}

	public void getCampusPOICategories(@Nullable Integer schoolId, GetRequestCallBack<ResourcesListResource<CampusPOICategory>> back) {
		// The only input is the nullable school id, given to the param set's constructor; the
		// categories are not ranged.
		CampusPOICategoryGetRequestParamSet params = new CampusPOICategoryGetRequestParamSet(schoolId);
		this.getResourceList(CampusPOICategory.class, params, back);
	}

	public void getCampusPOIs(Integer _schoolId, int start, int end, String locationType, GetRequestCallBack<ResourcesListResource<CampusPOI>> back) {
		// locationType may be null, as getAllCampusPOIs passes it, and is set as is.
		CampusPOIGetRequestParamSet params = new CampusPOIGetRequestParamSet(_schoolId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.school_id.setValue(_schoolId);
		params.location_type.setValue(locationType);
		this.getResourceList(CampusPOI.class, params, back);
	}


	public void getCampusService(@Nullable Integer _schoolId, int _campusServiceId, GetRequestCallBack<CampusService>... backs) {
		// Looks the service up by its own id, with the school id given only to the constructor.
		CampusServiceGetRequestParamSet params = new CampusServiceGetRequestParamSet(_schoolId);
		params.campus_service_id.setValue(_campusServiceId);
		this.getResource(CampusService.class, params, backs);
	}

	public void getCampusServiceByStoreId(@Nullable Integer _schoolId, int _storeId, GetRequestCallBack<CampusService>... backs) {
		// Looks the service up by store id, and also sets school_id, even when it is null.
		CampusServiceGetRequestParamSet params = new CampusServiceGetRequestParamSet(_schoolId);
		params.school_id.setValue(_schoolId);
		params.store_id.setValue(_storeId);
		this.getResource(CampusService.class, params, backs);
	}

	/**
	 * category_ids wins: x_category_ids is sent only when category ids are blank after trimming
	 * and the exclusion list is not. For example ("", "4,5") sends only x_category_ids "4,5",
	 * while ("1", "4,5") sends only category_ids "1". _name is always set, even when null.
	 */
	public void getCampusServices(@Nullable Integer _schoolId, String _categoryIds, String _xCategoryIds, String _name, int start, int end, GetRequestCallBack<ResourcesListResource<CampusService>> back) {
		CampusServiceGetRequestParamSet params = new CampusServiceGetRequestParamSet(_schoolId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		if (Utils.isTrimmedStringNullOrEmpty(_categoryIds)) {
			if (!Utils.isTrimmedStringNullOrEmpty(_xCategoryIds)) {
				params.x_category_ids.setValue(_xCategoryIds);
			}
		}else {
			params.category_ids.setValue(_categoryIds);
		}

		params.name.setValue(_name);

		this.getResourceList(CampusService.class, params, back);
	}

	public void getCampusServicesCategories(@Nullable Integer _schoolId, GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> back) {
		// Asks the CampusService endpoint for categories only, and the two-class getResourceList
		// decodes the items as CampusServiceCategory.
		CampusServiceGetRequestParamSet params = new CampusServiceGetRequestParamSet(_schoolId);
		params.category_only.setValue(1);
		this.getResourceList(CampusService.class, CampusServiceCategory.class, params, back);
	}

	public void getCampusTour(Integer _schoolId, int campusTourId, GetRequestCallBack<CampusTour> back) {
		// The flag is true when a school id is given; that id is also sent with the tour id.
		CampusTourGetRequestParamSet params = new CampusTourGetRequestParamSet(_schoolId != null);
		params.campus_tour_id.setValue(campusTourId);
		params.school_id.setValue(_schoolId);
		this.getResource(CampusTour.class, params, back);
	}

	public void getCampusTours(Integer _schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<CampusTour>> back) {
		CampusTourGetRequestParamSet params = new CampusTourGetRequestParamSet(_schoolId != null);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.school_id.setValue(_schoolId);
		this.getResourceList(CampusTour.class, params, back);
	}

	public void getCampusWallComment(int _campusWallCommentId, GetRequestCallBack<CampusWallComment> back) {
		// Single comment looked up by comment_id.
		CampusWallCommentsGetRequestParamSet params = new CampusWallCommentsGetRequestParamSet();
		params.comment_id.setValue(_campusWallCommentId);
		this.getResource(CampusWallComment.class, params, back);

	}

	public void getCampusWallCommentLikes(int _campusWallCommentId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		// 2: campus wall comment
		this.getUserLikesForObject(2, _campusWallCommentId, start, end, back);
	}

	/**
	 * Comments of one thread within the start..end range.
	 */
	public void getCampusWallComments(int _campusWallThreadId, int start, int end, GetRequestCallBack<ResourcesListResource<CampusWallComment>>... backs) {
		CampusWallCommentsGetRequestParamSet params = new CampusWallCommentsGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.thread_id.setValue(_campusWallThreadId);

		this.getResourceList(CampusWallComment.class, params, backs);
	}

	/**
	 * Single thread looked up by thread_id.
	 */
	public void getCampusWallThread(int _campusWallThreadId, GetRequestCallBack<CampusWallThread> back) {
		CampusWallThreadGetRequestParamSet params = new CampusWallThreadGetRequestParamSet();
		params.thread_id.setValue(_campusWallThreadId);
		this.getResource(CampusWallThread.class, params, back);

	}

	public void getCampusWallThreadLikes(int _campusWallThreadId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		// 1: campus wall thread
		this.getUserLikesForObject(1, _campusWallThreadId, start, end, back);
	}

	public void getCampusWallThreads(
			int start,
			int end,
			String postTypes,
			String _seachStr,
			boolean _selfPostsOnly,
			GetRequestCallBack<ResourcesListResource<CampusWallThread>>... backs) {
		// postTypes is passed verbatim; the search string is added only when not blank after
		// trimming.
		CampusWallThreadGetRequestParamSet params = new CampusWallThreadGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.post_types.setValue(postTypes);
		if (!Utils.isTrimmedStringNullOrEmpty(_seachStr)) {
			params.search_str.setValue(_seachStr);
		}

		// self_post_only is sent only when true, never as 0.
		if (_selfPostsOnly) {
			params.self_post_only.setValue(1);
		}

		this.getResourceList(CampusWallThread.class, params, backs);
	}

	public void getClient(int clientId, GetRequestCallBack<Client>... backs) {
		// The raw flag depends on currentSession being null at the moment of this call, read on
		// the caller's thread before the request is queued; a session that appears before the
		// executor runs the request does not change it.
		boolean forceRawCall = this.currentSession == null;
		ClientGetRequestParamSet params = new ClientGetRequestParamSet(forceRawCall);
		params.client_id.setValue(clientId);
		this.getResource(Client.class, params, backs);
	}

	@Nullable
	public Session getCurrentSession() {
		// Returns the field directly, without going through the queue, so a queued connect or
		// logout may replace it right after.
		return this.currentSession;
	}

	public void getCurrentUser(final GetRequestCallBack<User>... _callbacks) {
		// Queued on the session queue rather than the executor, so it runs in order with connect
		// and logout; getCurrentUserRun caches the user on success.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.getCurrentUserRun(_callbacks);
			}
		});
	}

	/**
	 * Get the current user's block list
	 *
	 * @param _callback
	 */
	public void getCurrentUserBlockList(final GetRequestCallBack<ResourcesListResource<User>> _callback) {
		// The block list comes from the inbox endpoint with blocked_only set and the other user
		// embedded; each inbox entry is then unwrapped to its other_user.
		UserInboxGetRequestParamSet params = new UserInboxGetRequestParamSet();
		params.blocked_only.setValue(1);
		params.with_other_user_resource.setValue(1);
		this.getResourceList(UserInbox.class, params,
				new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
					@Override
					public void requestResult(ResourcesListResource<UserInbox> resource, int statusCode, String message) {
						// Stays null on failure, so the caller sees a null list with the original
						// status; a success with no entries gives an empty list, not null.
						List<User> userList = null;
						if (resource != null) {
							userList = new ArrayList<>();
							for (UserInbox userInbox : resource.resourcesList) {
								userList.add(userInbox.other_user);
							}
						}

						RequestBatchCallBack.callRequestCompletedOnCallbacks(userList != null ? new ResourcesListResource<User>(userList) : null, statusCode, message, _callback);
					}
				});
	}

	public void getCurrentUserCalendars(int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {
		// The same request as the private getUserCalendars, exposed for a caller-chosen range.
		UserCalendarGetRequestParamSet params = new UserCalendarGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(UserCalendar.class, params, back);
	}

	/**
	 * @return the cached user credentials as a string, or <code>null</code> on error
	 */
	public String getCurrentUserCredentialsCacheToString() {
		try {
			// Any Throwable from serializing the cache is printed and turned into a null return,
			// so callers must handle null rather than an exception.
			return this.userCredentialsCache.getCacheContentToString();
		}catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the open-window user event calls, the time window here comes from rangeFrom and
	 * rangeTo, on top of the start..end index range and the calendar id.
	 */
	public void getCurrentUserEvents(int calendarId, long rangeFrom, long rangeTo, int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
		UserEventGetRequestParamSet params = new UserEventGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.start.setValue(rangeFrom);
		params.end.setValue(rangeTo);
		params.calendar_id.setValue(calendarId);

		this.getResourceList(UserEvent.class, params, back);
	}

	public void getCurrentUserInboxById(int _inboxId, GetRequestCallBack<UserInbox> back) {
		// Single inbox by id, with the other user embedded.
		UserInboxGetRequestParamSet params = new UserInboxGetRequestParamSet();
		params.inbox_id.setValue(_inboxId);
		params.with_other_user_resource.setValue(1);

		this.getResource(UserInbox.class, params, back);
	}

	public void getCurrentUserInboxList(int start, int end, GetRequestCallBack<ResourcesListResource<UserInbox>>... back) {
		// Inbox entries in the given range, each with the other user embedded.
		UserInboxGetRequestParamSet params = new UserInboxGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.with_other_user_resource.setValue(1);

		this.getResourceList(UserInbox.class, params, back);
	}

	public void getCurrentUserSchoolCourses(GetRequestCallBack<ResourcesListResource<SchoolCourse>> back) {
		// No filter at all, so the list is whatever the service returns for the current user;
		// getSchoolCoursesByIdFullObject searches the same list.
		this.getResourceList(SchoolCourse.class, new SchoolCourseGetRequestParamSet(), back);
	}

	public void getDealById(Integer _schoolIdForNSRequest, int dealId, GetRequestCallBack<Deal> back) {
		// The deal param set receives the nullable school id directly.
		DealGetRequestParamSet params = new DealGetRequestParamSet(_schoolIdForNSRequest);
		params.deal_id.setValue(dealId);

		this.getResource(Deal.class, params, back);
	}

	public void getDeals(Integer _schoolIdForNSRequest, @Nullable Integer _storeId, int start, int end, GetRequestCallBack<ResourcesListResource<Deal>> back) {
		// A null store id is set as is; the range applies to whatever deals the request returns.
		DealGetRequestParamSet params = new DealGetRequestParamSet(_schoolIdForNSRequest);
		params.store_id.setValue(_storeId);
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(Deal.class, params, back);
	}

	public void getEvent(Integer _schoolIdForNSRequest, int _eventId, GetRequestCallBack<Event> back) {
		// The school id sets the constructor flag and is also sent with the event id.
		EventGetRequestParamSet params = new EventGetRequestParamSet(_schoolIdForNSRequest != null);
		params.event_id.setValue(_eventId);
		params.school_id.setValue(_schoolIdForNSRequest);
		this.getResource(Event.class, params, back);
	}

	public void getEventVerifiedAttended(int start, int end, GetRequestCallBack<ResourcesListResource<Event>>... backs) {
		// Events the user is verified to have attended and, through no_feedback_only, has not yet
		// given feedback on.
		EventGetRequestParamSet params = new EventGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.verified_attended_only.setValue(1);
		params.no_feedback_only.setValue(1);

		this.getResourceList(Event.class, params, backs);
	}

	public void getEventsForStoreId(Integer _schoolIdForNSRequest, int storeId, int start, int end, GetRequestCallBack<ResourcesListResource<Event>> back) {
		// Events of a store within the range; the school id sets the flag and is sent.
		EventGetRequestParamSet params = new EventGetRequestParamSet(_schoolIdForNSRequest != null);
		params.store_id.setValue(storeId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.school_id.setValue(_schoolIdForNSRequest);

		this.getResourceList(Event.class, params, back);
	}

	public void getFollettBookstore(int schoolId, GetRequestCallBack<FollettBookstore>... backs) {
		// The param set is built from the school id alone; no other filter is set.
		FollettBookstoreGetRequestParamSet params = new FollettBookstoreGetRequestParamSet(schoolId);
		this.getResource(FollettBookstore.class, params, backs);
	}

	public void getFriendRequestIncoming(int start, int end, GetRequestCallBack<ResourcesListResource<FriendRequest>> back) {
		// Incoming friend requests within a range, each with the other user embedded.
		FriendRequestGetRequestParamSet params = new FriendRequestGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.with_other_user_resource.setValue(1);

		this.getResourceList(FriendRequest.class, params, back);
	}

	public void getFriendRequestIncoming(int _userId, GetRequestCallBack<ResourcesListResource<FriendRequest>> back) {
		// Requests filtered by other_user_id instead of a range; the result is still a list.
		FriendRequestGetRequestParamSet params = new FriendRequestGetRequestParamSet();
		params.other_user_id.setValue(_userId);
		params.with_other_user_resource.setValue(1);

		this.getResourceList(FriendRequest.class, params, back);
	}

	/**
	 * Collects every item by chaining range requests through one callback. The first range is
	 * 1..10000, each full batch triggers the range that follows the items received so far, and the
	 * first short batch ends the chain. With 23000 items the ranges are 1..10000, 10001..20000 and
	 * 20001..30000 (3000 items), then _callback gets all 23000. With exactly 10000, a second
	 * request returning 0 items completes it.
	 */
	public <R extends AbstractResource> void getFullResourceList(
			final FullResourceListFetcher<R> _resourcesFetcher,
			final GetRequestCallBack<ResourcesListResource<R>> _callback) {


		// Accumulator shared by every batch and handed to _callback on success, so items keep
		// their request order.
		final ResourcesListResource<R> result = new ResourcesListResource<>(new ArrayList<R>());

		_resourcesFetcher.getResourceList(1, FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT, new GetRequestCallBack<ResourcesListResource<R>>() {
			// Count of items received so far, which gives the next start index. It lives in this
			// callback instance, which is passed again as the callback of each following batch, so
			// the count carries over.
			private int retrievedCalendarCount = 0;

			@Override
			public void requestResult(ResourcesListResource<R> resourcesList, int statusCode, String message) {
				// A failed batch ends the chain with null and its own status and message; items
				// already gathered from earlier batches are discarded.
				if (resourcesList == null) {
					// in case of an error, we return directly with the status code and message
					_callback.requestCompleted(null, statusCode, message);
					return;
				}

				result.resourcesList.addAll(resourcesList.resourcesList);
				this.retrievedCalendarCount += resourcesList.resourcesList.size();

				// Continuation needs a batch of exactly 10000 items; any other size, including 0,
				// completes the fetch.
				if (resourcesList.resourcesList.size() == FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT) {
					// there might be more resources
					_resourcesFetcher.getResourceList(this.retrievedCalendarCount + 1, this.retrievedCalendarCount + FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT, this);
				}else {
					// The status code and message passed on are those of the last batch.
					_callback.requestCompleted(result, statusCode, message);
				}
			}
		});
	}

	public void getIntegrationData(int schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<IntegrationData>> back) {

		// The param set takes the id and the integration dev-environment flag; only the range is
		// added here.
		IntegrationDataGetRequestParamSet params = new IntegrationDataGetRequestParamSet(schoolId, this.properties.isIntegrationDevEnv());
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(IntegrationData.class, params, back);
	}

	public void getJobListings(int start, int end, JobListingGetRequestParamSet params, GetRequestCallBack<ResourcesListResource<JobListing>> back) {
		// Writes start..end into the caller's own param set before it is queued; the other list
		// overload builds that set with an optional search string.
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(JobListing.class, params, back);
	}

	public void getJobListings(int _jobId, GetRequestCallBack<JobListing> back) {
		// Single listing by job_listing_id.
		JobListingGetRequestParamSet params = new JobListingGetRequestParamSet();
		params.job_listing_id.setValue(_jobId);

		this.getResource(JobListing.class, params, back);
	}

	public void getOtherUserSchoolCourses(int userId, GetRequestCallBack<ResourcesListResource<SchoolCourse>> back) {
		// Another user's courses, selected by user_id.
		SchoolCourseGetRequestParamSet params = new SchoolCourseGetRequestParamSet();
		params.user_id.setValue(userId);

		this.getResourceList(SchoolCourse.class, params, back);
	}

	/**
	 * Get a paginated resources list.
	 *
	 * @param targetClass
	 * @param _resourceGetRequestParams
	 * @param backs
	 */
	public <T extends AbstractResource> void getPaginatedResourceList(
			Class<T> targetClass,
			AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<PaginatedResourcesListResource<T>>... backs) {
		// Shorthand in which the items decode as the target class.
		this.<T, T>getPaginatedResourceList(targetClass, targetClass, _resourceGetRequestParams, backs);
	}

	/**
	 * Get a paginated resources list.
	 *
	 * @param _targetClass
	 * @param _returnClass
	 * @param _resourceGetRequestParams
	 * @param _callbacks
	 */
	public <T extends AbstractResource, R extends AbstractResource> void getPaginatedResourceList(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			final GetRequestCallBack<PaginatedResourcesListResource<R>>... _callbacks) {
		// Posted to the executor; the page is fetched later by getPaginatedResourceListRun and
		// returned through the callbacks.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.getPaginatedResourceListRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);
			}
		});
	}

	/*
	 * Get request wrapper methods
	 *
	 */

	public <T extends AbstractResource> void getResource(
			Class<T> targetClass,
			AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<T>... _callbacks) {
		// Shorthand in which the decoded type is the target class.
		this.<T, T>getResource(targetClass, targetClass, _resourceGetRequestParams, _callbacks);
	}

	public <T extends AbstractResource, R extends AbstractResource> void getResource(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			final GetRequestCallBack<R>... _callbacks) {
		// Every public single GET is queued here. The request is built and run later by
		// getResourceRun on an executor thread, so the param set is read at that later time.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.getResourceRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);
			}
		});
	}

	public <T extends AbstractResource> void getResourceList(
			Class<T> targetClass,
			AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<ResourcesListResource<T>>... _callbacks) {
		// Shorthand in which the items decode as the target class.
		this.<T, T>getResourceList(targetClass, targetClass, _resourceGetRequestParams, _callbacks);
	}

	public <T extends AbstractResource, R extends AbstractResource> void getResourceList(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			final GetRequestCallBack<ResourcesListResource<R>>... _callbacks) {
		// Every public list GET is queued here and runs later on an executor thread through
		// getResourceListRun.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.getResourceListRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);
			}
		});
	}

	/**
	 * @param schoolId
	 * @param backs
	 */
	public void getSchool(int schoolId, GetRequestCallBack<School>... backs) {
		SchoolGetRequestParamSet params = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// School by id, with the dev-environment flag as the only constructor input.
		params.school_id.setValue(schoolId);
		this.getResource(School.class, params, backs);
	}

	/**
	 * Get the schools near a location.
	 *
	 * @param latitude
	 * @param longitude
	 * @param count
	 * @param back
	 */
	public void getSchool(Double latitude, Double longitude, int count, GetRequestCallBack<ResourcesListResource<School>> back) {
		SchoolGetRequestParamSet params = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// Latitude and longitude may be null and are set as is. The range always starts at 1, so
		// count is the number of schools asked for; the two-argument overload uses 20.
		params.latitude.setValue(latitude);
		params.longitude.setValue(longitude);
		params.start_end.setValue(new Tuple2NN<>(1, count));

		this.getResourceList(School.class, params, back);
	}

	public void getSchool(Double latitude, Double longitude, GetRequestCallBack<ResourcesListResource<School>> back) {
		// Default of 20 schools near the location.
		this.getSchool(latitude, longitude, 20, back);
	}

	/**
	 * Get the schools matching a name.
	 *
	 * @param name
	 * @param count
	 * @param back
	 */
	public void getSchool(String name, int count, GetRequestCallBack<ResourcesListResource<School>> back) {
		SchoolGetRequestParamSet params = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// The name search also starts at index 1; count schools at most are asked for, 20 in the
		// shorter overload.
		params.name.setValue(name);
		params.start_end.setValue(new Tuple2NN<>(1, count));

		this.getResourceList(School.class, params, back);
	}

	public void getSchool(String name, GetRequestCallBack<ResourcesListResource<School>> back) {
		// Default of 20 schools for the name.
		this.getSchool(name, 20, back);
	}

	public void getSchoolCalendars(Integer _schoolIdForNSRequest, int calendarType, int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {

		// The calendar type is sent as its decimal string in types, for example 3 becomes "3", and
		// browse_calendars is set. The nullable school id both builds the param set and is sent.
		UserCalendarGetRequestParamSet params = new UserCalendarGetRequestParamSet(_schoolIdForNSRequest);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.types.setValue(""+calendarType);
		params.browse_calendars.setValue(1);
		params.school_id.setValue(_schoolIdForNSRequest);
		this.getResourceList(UserCalendar.class, params, back);
	}

	public void getSchoolCampaign(Integer _schoolIdForNSRequest, int schoolCampaignId, GetRequestCallBack<SchoolCampaign>... backs) {
		// The school id sets the flag and is sent with the campaign id.
		SchoolCampaignGetRequestParamSet params = new SchoolCampaignGetRequestParamSet(_schoolIdForNSRequest != null);
		params.school_campaign_id.setValue(schoolCampaignId);
		params.school_id.setValue(_schoolIdForNSRequest);
		this.getResource(SchoolCampaign.class, params, backs);
	}

	public void getSchoolCampaigns(Integer _schoolIdForNSRequest, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> back) {
		// Campaigns of a school within the range; a null school id turns the flag off.
		SchoolCampaignGetRequestParamSet params = new SchoolCampaignGetRequestParamSet(_schoolIdForNSRequest != null);
		params.school_id.setValue(_schoolIdForNSRequest);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		this.getResourceList(SchoolCampaign.class, params, back);
	}

	public void getSchoolCourseAnnouncement(int courseAnnouncementId, GetRequestCallBack<SchoolCourseAnnouncement>... backs) {
		// Single announcement by its id.
		SchoolCourseAnnouncementGetRequestParamSet params = new SchoolCourseAnnouncementGetRequestParamSet();
		params.course_announcement_id.setValue(courseAnnouncementId);

		this.getResource(SchoolCourseAnnouncement.class, params, backs);
	}

	public void getSchoolCourseAnnouncements(int courseId, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>... backs) {
		// Announcements of one course within the range.
		SchoolCourseAnnouncementGetRequestParamSet params = new SchoolCourseAnnouncementGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.course_id.setValue(courseId);

		this.getResourceList(SchoolCourseAnnouncement.class, params, backs);
	}

	public void getSchoolCourseAnnouncements(Set<Integer> courseIds, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>... backs) {
		// The course ids are joined by Utils.objectCollectionToString into course_ids; the set's
		// iteration order decides their order.
		SchoolCourseAnnouncementGetRequestParamSet params = new SchoolCourseAnnouncementGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.course_ids.setValue(Utils.objectCollectionToString(courseIds));

		this.getResourceList(SchoolCourseAnnouncement.class, params, backs);
	}

	public void getSchoolCourseExamTimes(Integer _schoolIdForNSRequest, int _schoolCourseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> back) {
		// The single course id is sent as its decimal string in school_course_ids.
		SchoolCourseExamTimeGetRequestParamSet params = new SchoolCourseExamTimeGetRequestParamSet(_schoolIdForNSRequest);
		params.school_course_ids.setValue(""+_schoolCourseId);
		this.getResourceList(SchoolCourseExamTime.class, params, back);
	}

	public void getSchoolCourseExamTimes(Integer _schoolIdForNSRequest, String _schoolCourseName, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> back) {
		// Exam times looked up by course name rather than by id.
		SchoolCourseExamTimeGetRequestParamSet params = new SchoolCourseExamTimeGetRequestParamSet(_schoolIdForNSRequest);
		params.name.setValue(_schoolCourseName);
		this.getResourceList(SchoolCourseExamTime.class, params, back);
	}

	/**
	 * Builds the comma list by hand: {3, 7} gives "3,7" in the set's iteration order, and an empty
	 * set sends "" rather than leaving the param out.
	 */
	public void getSchoolCourseExamTimes(Integer _schoolIdForNSRequest, Set<Integer> _schoolCourseIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> back) {
		SchoolCourseExamTimeGetRequestParamSet params = new SchoolCourseExamTimeGetRequestParamSet(_schoolIdForNSRequest);
		// comma separated course ids
		StringBuilder builder = new StringBuilder();
		if (!_schoolCourseIds.isEmpty()) {
			Iterator<Integer> it = _schoolCourseIds.iterator();
			// The first id is appended without a comma and every later one with a leading comma,
			// so the string never starts or ends with one.
			builder.append(it.next());
			while (it.hasNext()) {
				builder.append(",").append(it.next());
			}
		}

		params.school_course_ids.setValue(builder.toString());
		this.getResourceList(SchoolCourseExamTime.class, params, back);
	}

	public void getSchoolCourseMaterial(Integer _schoolIdForNSRequest, int _schoolId, int _schoolCourseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>... backs) {
		// Course material for one course id sent as a string, with the school id set separately
		// from the flag's school id.
		SchoolCourseMaterialGetRequestParamSet params = new SchoolCourseMaterialGetRequestParamSet(_schoolIdForNSRequest != null);
		params.school_id.setValue(_schoolId);
		params.school_course_ids.setValue(Integer.toString(_schoolCourseId));
		this.getResourceList(SchoolCourseMaterial.class, params, backs);
	}

	public void getSchoolCourseMaterial(Integer _schoolIdForNSRequest, @Nullable Integer schoolId, Set<String> courseCodes, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>... backs) {
		// Course material by course codes joined with Utils.objectCollectionToString; the school
		// id may be null.
		SchoolCourseMaterialGetRequestParamSet params = new SchoolCourseMaterialGetRequestParamSet(_schoolIdForNSRequest != null);
		params.school_id.setValue(schoolId);
		params.school_course_codes.setValue(Utils.objectCollectionToString(courseCodes));
		this.getResourceList(SchoolCourseMaterial.class, params, backs);
	}

	public void getSchoolCourseRoster(int _schoolCourseId, GetRequestCallBack<ResourcesListResource<CourseRosterItem>>... backs) {
		// The course id goes into the param set's constructor; the list is not ranged.
		this.getResourceList(CourseRosterItem.class, new CourseRosterItemGetRequestParamSet(_schoolCourseId), backs);
	}

	public void getSchoolCourseSync(int _integrationDataId, GetRequestCallBack<SchoolCourseSync> back) {
		// Sync state looked up by integration data id, with the dev-environment flag.
		this.getResource(SchoolCourseSync.class, new SchoolCourseSyncGetRequestParamSet(this.properties.isIntegrationDevEnv(), _integrationDataId), back);
	}

	public void getSchoolCoursesById(int _schoolCourseId, GetRequestCallBack<SchoolCourse> back) {
		// Single course by course_id; getSchoolCoursesByIdFullObject gets the same course from the
		// full list instead.
		SchoolCourseGetRequestParamSet params = new SchoolCourseGetRequestParamSet();
		params.course_id.setValue(_schoolCourseId);
		this.getResource(SchoolCourse.class, params, back);
	}

	/**
	 * No per-id request is made: every course of the current user is fetched and searched for the
	 * id, so the object returned is the full list entry.
	 */
	public void getSchoolCoursesByIdFullObject(final int _schoolCourseId, final GetRequestCallBack<SchoolCourse> _callback) {
		this.getResourceList(SchoolCourse.class, new SchoolCourseGetRequestParamSet(),
				new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
					@Override
					public void requestResult(ResourcesListResource<SchoolCourse> resource, int statusCode, String message) {
						if (resource != null) {
							for (SchoolCourse schoolCourse : resource.resourcesList) {
								// Linear search by id; the first match wins.
								if (schoolCourse.id == _schoolCourseId) {
									// A match is reported with the list request's status and a
									// null message.
									RequestBatchCallBack.callRequestCompletedOnCallbacks(schoolCourse, statusCode, null, _callback);
									return;
								}
							}
						}

						// No match, or a failed list, ends with null; status and message are those
						// of the list request, so a course that is not found can arrive with a
						// success status.
						RequestBatchCallBack.callRequestCompletedOnCallbacks(null, statusCode, message, _callback);
					}
				});
	}
	public void getSchoolCoursesByName(String name, GetRequestCallBack<ResourcesListResource<SchoolCourse>> back) {
		SchoolCourseGetRequestParamSet params = new SchoolCourseGetRequestParamSet();
		params.name.setValue(name);
		this.getResourceList(SchoolCourse.class, params, back);
	}

	public void getSchoolOnOtherEnv(String _wsURL, String _apiKey, int schoolId, GetRequestCallBack<School>... backs) {
		SchoolGetRequestParamSet params = new SchoolGetRequestParamSet(properties.isIntegrationDevEnv());
		// Targets another deployment: the URL and API key overrides on the param set replace the
		// bridge's own values for this request only.
		params.setWSURLOverride(_wsURL);
		params.setAPIKeyOverride(_apiKey);
		params.school_id.setValue(schoolId);

		this.getResource(School.class, params, backs);
	}

	public void getSchoolTerms(GetRequestCallBack<ResourcesListResource<SchoolTerm>>... backs) {
		// Terms for the current context, with no filter.
		this.getResourceList(SchoolTerm.class, new SchoolTermGetRequestParamSet(), backs);
	}

	public void getSearch(Integer _schoolIdForNSRequest, String _str, boolean _excludeUsers, GetRequestCallBack<ResourcesListResource<Search>> back) {
		SearchGetRequestParamSet params = new SearchGetRequestParamSet(_schoolIdForNSRequest);
		// Users are left out of the search by choosing the object types constant that excludes
		// them.
		if (_excludeUsers) {
			params.obj_types.setValue(Search.ALL_OBJ_TYPES_EXCEPT_USERS);
		}else {
			params.obj_types.setValue(Search.ALL_OBJ_TYPES);
		}
		params.search_str.setValue(_str);

		this.getResourceList(Search.class, params, back);

	}

	public void getSocialGroup(int groupId, GetRequestCallBack<SocialGroup> back) {
		// Single social group by group_id.
		SocialGroupGetRequestParamSet params = new SocialGroupGetRequestParamSet();
		params.group_id.setValue(groupId);
		this.getResource(SocialGroup.class, params, back);
	}

	public void getSocialGroupByCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... backs) {
		// Groups linked to a calendar.
		SocialGroupGetRequestParamSet params = new SocialGroupGetRequestParamSet();
		params.calendar_id.setValue(calendarId);
		this.getResourceList(SocialGroup.class, params, backs);
	}

	public void getSocialGroupBySchoolCourseId(int courseId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... backs) {
		// Groups linked to a school course.
		SocialGroupGetRequestParamSet params = new SocialGroupGetRequestParamSet();
		params.course_id.setValue(courseId);
		this.getResourceList(SocialGroup.class, params, backs);
	}

	public void getSocialGroupByStoreId(int storeId, int type, GetRequestCallBack<ResourcesListResource<SocialGroup>>... backs) {
		// Groups of a store, filtered by group type.
		SocialGroupGetRequestParamSet params = new SocialGroupGetRequestParamSet();
		params.store_id.setValue(storeId);
		params.group_type.setValue(type);
		this.getResourceList(SocialGroup.class, params, backs);
	}

	public void getSocialGroupCommentSubComments(int _socialGroupThreadCommentId, int start, int end, GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>... backs) {
		// Sub-comments of one comment within the range.
		SocialGroupSubCommentGetRequestParamSet params = new SocialGroupSubCommentGetRequestParamSet();
		params.comment_id.setValue(_socialGroupThreadCommentId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		this.getResourceList(SocialGroupSubComment.class, params, backs);
	}

	public void getSocialGroupThread(int _socialGroupThreadId, GetRequestCallBack<SocialGroupThread> back) {
		// Single thread by thread_id.
		SocialGroupThreadGetRequestParamSet params = new SocialGroupThreadGetRequestParamSet();
		params.thread_id.setValue(_socialGroupThreadId);
		this.getResource(SocialGroupThread.class, params, back);
	}

	public void getSocialGroupThreadComment(int _socialGroupThreadCommentId, GetRequestCallBack<SocialGroupComment>... backs) {
		// Single comment by comment_id.
		SocialGroupCommentGetRequestParamSet params = new SocialGroupCommentGetRequestParamSet();
		params.comment_id.setValue(_socialGroupThreadCommentId);

		this.getResource(SocialGroupComment.class, params, backs);
	}

	public void getSocialGroupThreadCommentLikes(final int _socialGroupThreadCommentId, final int start, final int end, final GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		// 4: social group thread comment
		this.getUserLikesForObject(4, _socialGroupThreadCommentId, start, end, back);
	}

	public void getSocialGroupThreadComments(int _socialGroupThreadId, int start, int end, GetRequestCallBack<ResourcesListResource<SocialGroupComment>>... backs) {
		// Comments of one thread within the range.
		SocialGroupCommentGetRequestParamSet params = new SocialGroupCommentGetRequestParamSet();
		params.thread_id.setValue(_socialGroupThreadId);

		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(SocialGroupComment.class, params, backs);
	}

	public void getSocialGroupThreadLikes(int _socialGroupThreadId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		// 3: social group thread
		this.getUserLikesForObject(3, _socialGroupThreadId, start, end, back);
	}

	public void getSocialGroupThreads(int _socialGroupId, int start, int end, String _searchedString, GetRequestCallBack<ResourcesListResource<SocialGroupThread>>... backs) {
		// Threads of one group; the search string is added only when not blank after trimming.
		SocialGroupThreadGetRequestParamSet params = new SocialGroupThreadGetRequestParamSet();
		params.group_id.setValue(_socialGroupId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		if (!Utils.isTrimmedStringNullOrEmpty(_searchedString)) {
			params.search_str.setValue(_searchedString);
		}

		this.getResourceList(SocialGroupThread.class, params, backs);
	}

	public void getSocialGroups(int start, int end, Integer _type, GetRequestCallBack<ResourcesListResource<SocialGroup>> back) {
		// A null type is sent as is, with the range.
		SocialGroupGetRequestParamSet params = new SocialGroupGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.group_type.setValue(_type);
		this.getResourceList(SocialGroup.class, params, back);
	}

	public void getSocialPostCategoriesForCampusFeed(Integer start, Integer end, GetRequestCallBack<ResourcesListResource<SocialPostCategory>>... backs) {
		SocialPostCategoryGetRequestParamSet params = new SocialPostCategoryGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		// types is fixed at 1 for the campus feed categories.
		params.types.setValue(1);
		this.getResourceList(SocialPostCategory.class, params, backs);
	}

	public void getStore(Integer schoolId, int _storeId, GetRequestCallBack<Store> back) {
		// Single store by id; the nullable school id goes to the constructor.
		StoreGetRequestParamSet params = new StoreGetRequestParamSet(schoolId);
		params.store_id.setValue(_storeId);
		this.getResource(Store.class, params, back);
	}

	public void getStoreAnnouncements(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> back) {
		// Announcements within the range for the given school.
		StoreAnnouncementGetRequestParamSet params = new StoreAnnouncementGetRequestParamSet(schoolId);
		params.start_end.setValue(new Tuple2NN<>(start, end));

		this.getResourceList(StoreAnnouncement.class, params, back);
	}

	/**
	 * Category mapping: null sends no category, 0 is sent as -1, and any other id, say 7, is sent
	 * unchanged. The coordinates may be null and are set as is; the searched name is added only
	 * when non-empty.
	 */
	public void getStores(Integer schoolId, Integer categoryId, Double userLatitude,
			Double userLongitude, int start, int end, String searchedName, GetRequestCallBack<ResourcesListResource<Store>> back) {
		StoreGetRequestParamSet params = new StoreGetRequestParamSet(schoolId);

		params.start_end.setValue(new Tuple2NN<>(start, end));

		// category 0 is sent as -1
		params.category_id.setValue((categoryId == null) ? null : ((categoryId == 0) ? -1 : categoryId));
		params.latitude.setValue(userLatitude);
		params.longitude.setValue(userLongitude);
		if (!Utils.isStringNullOrEmpty(searchedName)) {
			params.search_str.setValue(searchedName);
		}
		this.getResourceList(Store.class, params, back);

	}

	/**
	 * The attendance type is the type's resourcePath, or null for every type. The search string is
	 * always set, even when null or empty.
	 */
	public void getUnifiedAttendanceLog(
			@Nullable UnifiedAttendanceLog.UnifiedAttendanceLogType type,
			String searchString,
			int start,
			int end,
			GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>... backs) {
		UnifiedAttendanceLogRequestParamSet params = new UnifiedAttendanceLogRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));

		params.attendance_type.setValue(type == null ? null : type.resourcePath);
		params.search_str.setValue(searchString);

		this.getResourceList(UnifiedAttendanceLog.class, params, backs);
	}

	public void getUnifiedEventsAttended(int start, int end, GetRequestCallBack<ResourcesListResource<UnifiedEvent>>... backs) {
		// Unified events the user is verified to have attended, within the range.
		UnifiedEventGetRequestParamSet params = new UnifiedEventGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.verified_attended_only.setValue(1);

		this.getResourceList(UnifiedEvent.class, params, backs);
	}


	public void getUserCalendar(Integer _schoolIdForNSRequest, int _calendarId, GetRequestCallBack<UserCalendar> back) {
		// Single calendar by id; the school id only goes to the constructor.
		UserCalendarGetRequestParamSet params = new UserCalendarGetRequestParamSet(_schoolIdForNSRequest);
		params.calendar_id.setValue(_calendarId);

		this.getResource(UserCalendar.class, params, back);
	}

	/**
	 * Fetches every calendar in batches with no type filter, then removes in place the calendars
	 * whose type differs from _calendarType before _callback sees the list.
	 */
	public void getUserCalendarsByType(final int _calendarType, final GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {

		this.getFullResourceList(
				new FullResourceListFetcher<UserCalendar>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {
						UserCalendarGetRequestParamSet params = new UserCalendarGetRequestParamSet();
						params.start_end.setValue(new Tuple2NN<>(start, end));

						SLMAPIBridge.this.getResourceList(UserCalendar.class, params, back);
					}
				},
				new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
					@Override
					protected void requestResult(ResourcesListResource<UserCalendar> resources, int statusCode, String message) {
						if (resources != null) {

							// Filter the resource list, keep only the calendars of the specified calendar type
							Iterator<UserCalendar> iterator = resources.resourcesList.iterator();
							// An iterator is used so entries can be removed from resourcesList
							// while walking it.
							while (iterator.hasNext()) {
								UserCalendar calendar = iterator.next();
								if (calendar.type != _calendarType) {
									iterator.remove();
								}
							}
						}

						// _callback may be null; the fetch still happens and the result is
						// dropped.
						if (_callback != null) {
							_callback.requestCompleted(resources, statusCode, message);
						}
					}
				});
	}

	public void getUserChatMessages(int userId, int start, int end, GetRequestCallBack<ResourcesListResource<UserChatMessage>>... backs) {
		// Chat messages with one user, within the range.
		UserChatMessageGetRequestParamSet params = new UserChatMessageGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.user_id.setValue(userId);
		this.getResourceList(UserChatMessage.class, params, backs);
	}

	public void getUserCurriculum(int start, int end, int _calendarId, GetRequestCallBack<ResourcesListResource<UserCurriculum>>... backs) {
		// Curriculum entries of one calendar within the range.
		UserCurriculumGetRequestParamSet params = new UserCurriculumGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.calendar_id.setValue(_calendarId);

		this.getResourceList(UserCurriculum.class, params, backs);
	}

	public void getUserEvent(boolean calendarIdProvided, int eventId, GetRequestCallBack<UserEvent>... backs) {
		// The boolean only selects the param set's constructor variant; no calendar id is sent
		// here.
		UserEventGetRequestParamSet params = new UserEventGetRequestParamSet(calendarIdProvided);
		params.event_id.setValue(eventId);
		this.getResource(UserEvent.class, params, backs);
	}

	public void getUserEventVerifiedAttended(int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>>... backs) {
		// User events the user is verified to have attended and has not yet given feedback on.
		UserEventGetRequestParamSet params = new UserEventGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.verified_attended_only.setValue(1);
		params.no_feedback_only.setValue(1);
		this.getResourceList(UserEvent.class, params, backs);
	}

	public void getUserEventsForCalendarId(Integer _schoolIdForNSRequest, int _calendarId, int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
		// The school id only sets the flag by being non-null; the calendar and the open time
		// window are always sent.
		UserEventGetRequestParamSet params = new UserEventGetRequestParamSet(_schoolIdForNSRequest != null);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.calendar_id.setValue(_calendarId);
		// the time range is left open to get all the events of the calendar
		params.start.setValue(0L);
		params.end.setValue(Long.MAX_VALUE);

		this.getResourceList(UserEvent.class, params, back);
	}

	public void getUserFavorites(boolean _all, GetRequestCallBack<ResourcesListResource<UserFavorite>>... backs) {
		UserFavoriteGetRequestParamSet params = new UserFavoriteGetRequestParamSet();
		// all is sent as 1 when requested and left out otherwise, never sent as 0.
		if (_all) {
			params.all.setValue(1);
		}

		this.getResourceList(UserFavorite.class, params, backs);
	}

	public void getUserFinance(GetRequestCallBack<UserFinance>... backs) {
		// Finance data of the current user, no params.
		this.getResource(UserFinance.class, new UserFinanceGetRequestParamSet(), backs);
	}

	/**
	 * The current user's own friends come from a list request with friends_only; another user's
	 * come embedded in that user's resource and are rewrapped, so both paths give the caller a
	 * list of users.
	 */
	public void getUserFriends(int currentUserId, int _userId, int start, int end, final GetRequestCallBack<ResourcesListResource<User>> _callback) {
		UserGetRequestParamSet params = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// Get the current user friend list from ws
		if (currentUserId == _userId) {
			params.start_end.setValue(new Tuple2NN<>(start, end));
			params.friends_only.setValue(1);

			this.getResourceList(User.class, params, _callback);
		}
		else{
			params.user_id.setValue(_userId);
			params.with_friends.setValue(1);
			// For another user, start and end go in the plain start and end params of the
			// single-user request, not in the start_end range.
			params.start.setValue(start);
			params.end.setValue(end);

			this.getResource(User.class, params, new GetRequestCallBack<User>() {
				@Override
				public void requestResult(User user, int statusCode, String message) {
					List<User> friendList = null;
					if (user != null) {
						// A returned user without friend_list yields null together with the user
						// request's status.
						friendList = user.friend_list;
					}

					RequestBatchCallBack.callRequestCompletedOnCallbacks(
							friendList == null ? null : new ResourcesListResource<User>(friendList),
							statusCode,
							message,
							_callback);
				}
			});
		}
	}

	public void getUserFromId(int userId, GetRequestCallBack<User> back) {
		// with_friends is set, so the returned user carries its friend list.
		UserGetRequestParamSet params = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());
		params.user_id.setValue(userId);
		params.with_friends.setValue(1);
		this.getResource(User.class, params, back);
	}

	public void getUserListFromName(String name, int count, GetRequestCallBack<ResourcesListResource<User>> back) {
		// Name search starting at index 1, with count users at most.
		UserGetRequestParamSet params = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());

		params.name.setValue(name);
		params.start_end.setValue(new Tuple2NN<>(1, count));
		this.getResourceList(User.class, params, back);
	}

	public void getUserNotifications(int page, GetRequestCallBack<PaginatedResourcesListResource<UserNotification>>... backs) {
		// Page number only; the null constructor argument is the one the param set accepts for no
		// school.
		UserNotificationGetRequestParamSet params = new UserNotificationGetRequestParamSet(null);
		params.pagination.setValue(page);

		this.getPaginatedResourceList(UserNotification.class, params, backs);
	}

	public void getUsersFromSocialGroupId(int _socialGroupId, int start, int end, GetRequestCallBack<ResourcesListResource<User>>... backs) {
		// Members of one social group within the range.
		UserGetRequestParamSet params = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.group_id.setValue(_socialGroupId);

		this.getResourceList(User.class, params, backs);
	}

	/**
	 * This method is not queued, and is therefore not thread safe.
	 * @return
	 */
	public boolean hasLoginCredentials() {
		// Both an email and a password hash are needed. After logoutRun only the email remains, so
		// this returns false until connect runs again.
		return (this.userCredentialsCache.getUserEmail() != null) && (this.userCredentialsCache.getUserPasswordMD5Hash() != null);
	}

	/**
	 * Check is the current session is valid.
	 * Return <code>false</code> if the current session does not exist.
	 *
	 * @return <code>true</code> if the session is valid<br><code>false</code> if the session does not exists
	 */
	boolean isSessionValid() {
		// Only checks presence: a session the server no longer accepts still counts here, and
		// runAttemptConnect relies on this check to skip authentication.
		return this.currentSession != null;
	}

	/**
	 * Kill the SLMAPIBridge
	 */
	public void kill() {
		// Kills the executor first, then the session queue; nothing here waits for requests in
		// progress.
		this.networkActionsExecutor.kill();
		this.sessionRelatedNetworkActionsQueue.kill();
	}

	/**
	 * Logout, post a runnable to the queue that will terminate the session, close it on the ws
	 */
	public void logout() {
		// A priority post, so the logout runs ahead of session work already waiting; the caller's
		// thread then blocks until the queue's current runnables are done.
		this.sessionRelatedNetworkActionsQueue.postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.logoutRun();
			}
		});

		// wait for the queued actions to be executed
		this.sessionRelatedNetworkActionsQueue.waitForCurrentRunnablesExecution();
	}

	public void postAcademicAccount(int integrationDataId, String username, String password, PostRequestCallBack<AcademicAccount>... backs) {
		// Username and password are sent as given, with the integration data id.
		AcademicAccountPostRequestParamSet params = new AcademicAccountPostRequestParamSet(this.properties.isIntegrationDevEnv());
		params.integration_data_id.setValue(integrationDataId);
		params.account_username.setValue(username);
		params.account_password.setValue(password);
		this.postResource(AcademicAccount.class, params, backs);
	}

	/**
	 * Each event is converted to JSON; an event that fails conversion is printed and left out, and
	 * the rest are still sent. The reply decodes as PlainTextResource.
	 */
	public void postAppEventBatch(int deviceIdentifierId, int userId, List<AppEvent> appEventList, PostRequestCallBack<PlainTextResource> back) {
		AppEventPostRequestParamSet params = new AppEventPostRequestParamSet();
		params.device_identifier.setValue(deviceIdentifierId);
		params.user_id.setValue(userId);
		PrimitiveObjectsArray primitiveObjectsArray = new PrimitiveObjectsArray();
		for (AppEvent appEvent : appEventList) {
			try {
				primitiveObjectsArray.addJSONObject(appEvent.toJSONObject());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		params.app_events.setValue(primitiveObjectsArray);

		this.postResource(AppEvent.class, PlainTextResource.class, params, back);

	}

	public void postCampusWallComment(int _campusWallThreadId, String _message, List<String> _messageImages, PostRequestCallBack<CampusWallComment>... backs) {
		// The image URL list is always wrapped in a PrimitiveObjectsArray, even when empty.
		CampusWallCommentPostRequestParamSet params = new CampusWallCommentPostRequestParamSet();
		params.thread_id.setValue(_campusWallThreadId);
		params.comment.setValue(_message);
		params.comment_image_url_list.setValue(new PrimitiveObjectsArray(_messageImages));

		this.postResource(CampusWallComment.class, params, backs);
	}

	public void postCampusWallThread(int _postType, String _message, List<String> _messageImages, PostRequestCallBack<CampusWallThread>... backs) {
		// The post type, message and image list are always sent.
		CampusWallThreadPostRequestParamSet params = new CampusWallThreadPostRequestParamSet();
		params.post_type.setValue(_postType);
		params.message.setValue(_message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(_messageImages));

		this.postResource(CampusWallThread.class, params, backs);
	}

	public void postDeviceIdentifier(String osVer, String deviceModel, PostRequestCallBack<DeviceIdentifier> back) {
		// Only OS version and device model are sent.
		DeviceIdentifierPostRequestParamSet params = new DeviceIdentifierPostRequestParamSet();
		params.os_ver.setValue(osVer);
		params.device_model.setValue(deviceModel);

		this.postResource(DeviceIdentifier.class, params, back);
	}

	public void postExternalSession(PostRequestCallBack<ExternalSession>... back) {
		// No params besides what the param set builds itself.
		this.postResource(ExternalSession.class, new ExternalSessionPostRequestParamSet(), back);
	}

	public void postFriendRequest(int userId, PostRequestCallBack<FriendRequest> back) {
		// The target user id goes into the constructor.
		FriendRequestPostRequestParamSet params = new FriendRequestPostRequestParamSet(userId);
		this.postResource(FriendRequest.class, params, back);
	}

	/**
	 * Upload progress is reported as a whole percentage of the file length read before the
	 * request: 512 of 2048 bytes gives (512*100)/2048 = 25. An empty file, length 0, sends no
	 * progress at all, which also avoids a division by zero. The product is computed as a long
	 * before the cast to int.
	 */
	public void postImage(File file, int imageType, final PostRequestCallBack<UploadedImage>... _callbacks) {
		Class<UploadedImage> imageClass = UploadedImage.class;
		final long fileSize = file.length();
		UploadedImagePostRequestParamSet params = new UploadedImagePostRequestParamSet(file, imageType, new ProgressFileRequestBody.ProgressListener() {
			@Override
			public void transferred(long num) {
				if (fileSize != 0) {
					PostRequestCallBack.callRequestProgressOnCallbacks((int) ((num * 100) / fileSize), _callbacks);
				}
			}
		});

		this.postResource(imageClass, params, _callbacks);
	}

	public void postPushNotificationsRegistration(@Nullable Integer schoolId, String registrationId, String osVer, String deviceModel, PostRequestCallBack<GCMRegistrationID> back) {
		// The nullable school id and the registration id go into the constructor; OS version and
		// device model are added.
		GCMRegistrationIDPostRequestParamSet params = new GCMRegistrationIDPostRequestParamSet(schoolId, registrationId);
		params.os_ver.setValue(osVer);
		params.device_model.setValue(deviceModel);
		this.postResource(GCMRegistrationID.class, params, back);
	}

	public <T extends AbstractResource> void postResource(Class<T> targetClass, AbstractPostRequestParamSet<T> _resourcePostRequestParams, PostRequestCallBack<T>... _callbacks) {
		// Shorthand in which the decoded type is the target class.
		this.<T, T>postResource(targetClass, targetClass, _resourcePostRequestParams, _callbacks);
	}

	public <T extends AbstractResource, R extends AbstractResource> void postResource(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			final PostRequestCallBack<R>... _callbacks) {
		// Every public POST is queued here and runs later on an executor thread through
		// postResourceRun.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.postResourceRun(_targetClass, _returnClass, _resourcePostRequestParams, _callbacks);
			}
		});
	}

	public void postSchoolCourse(String _term, String _courseName, String _sectionName, PostRequestCallBack<SchoolCourse> back) {
		// The term goes into the param set's constructor and _sectionName is sent as program_name.
		SchoolCoursePostRequestParamSet params= new SchoolCoursePostRequestParamSet(_term);
		params.course_name.setValue(_courseName);
		params.program_name.setValue(_sectionName);
		this.postResource(SchoolCourse.class, params, back);
	}

	/**
	 * passwordType 0 sends no password whatever _needsDecryption says. Otherwise an encrypted
	 * password goes in password_ciphertext, type 1 sends a non-empty password as temp_password,
	 * and any other type sends it as account_password. For example (type 2, false) gives
	 * account_password, and (type 1, true) gives password_ciphertext.
	 */
	public void postSchoolCourseSync(int _academicAccountId, final String _password, final int passwordType, final boolean _needsDecryption, PostRequestCallBack<PlainTextResource>... backs) {
		SchoolCourseIntegrationSyncPostRequestParamSet params = new SchoolCourseIntegrationSyncPostRequestParamSet(this.properties.isIntegrationDevEnv(), _academicAccountId);

		// password type 0: no password, 1: temporary password
		if (passwordType != 0) {
			if (_needsDecryption) {// the password is already encrypted
				params.password_ciphertext.setValue(_password);
			} else if (passwordType == 1) {
				if (!Utils.isStringNullOrEmpty(_password)) {
					params.temp_password.setValue(_password);
				}
			} else {
				params.account_password.setValue(_password);
			}
		}

		// A SchoolCourseSync request whose reply decodes as PlainTextResource.
		this.postResource(SchoolCourseSync.class, PlainTextResource.class, params, backs);
	}

	public void postSocialGroupThread(int _socialGroupId, String _message, List<String> _messageImages, PostRequestCallBack<SocialGroupThread>... backs) {
		// The image list is always wrapped, even when empty.
		SocialGroupThreadPostRequestParamSet params= new SocialGroupThreadPostRequestParamSet();
		params.group_id.setValue(_socialGroupId);
		params.message.setValue(_message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(_messageImages));


		this.postResource(SocialGroupThread.class, params, backs);
	}

	public void postSocialGroupThreadComment(@Nullable Integer _academicAccountId, int _socialGroupThreadId, String _threadComment, List<String> _commentImages, PostRequestCallBack<SocialGroupComment>... backs) {
		// The academic account id may be null. Images are added only when the list has entries, so
		// a null or empty list sends no image param.
		SocialGroupCommentPostRequestParamSet params= new SocialGroupCommentPostRequestParamSet();
		params.academic_account_id.setValue(_academicAccountId);
		params.thread_id.setValue(_socialGroupThreadId);
		params.comment.setValue(_threadComment);
		if (_commentImages != null && !_commentImages.isEmpty()) {
			params.comment_image_url_list.setValue(new PrimitiveObjectsArray(_commentImages));
		}
		this.postResource(SocialGroupComment.class, params, backs);
	}

	public void postSocialGroupThreadSubComment(@Nullable Integer _academicAccountId, int _socialGroupThreadCommentId, String _threadSubComment, PostRequestCallBack<SocialGroupSubComment>... backs) {
		// Sub-comment of a comment, with an optional academic account id.
		SocialGroupSubCommentPostRequestParamSet params= new SocialGroupSubCommentPostRequestParamSet();
		params.academic_account_id.setValue(_academicAccountId);
		params.comment_id.setValue(_socialGroupThreadCommentId);
		params.comment.setValue(_threadSubComment);
		this.postResource(SocialGroupSubComment.class, params, backs);
	}

	/**
	 * Create a user verified with an academic account.
	 *
	 * @param deviceIdentifier
	 * @param schoolId
	 * @param schoolPersonaId
	 * @param integrationDataId
	 * @param academicAccountUsername
	 * @param academicAccountPassword password with which to verify user
	 * @param back
	 */
	public void postUser(String deviceIdentifier, int schoolId, @Nullable Integer schoolPersonaId, final int integrationDataId, final String academicAccountUsername, final String academicAccountPassword, PostRequestCallBack<User> back) {
		// The academic password is sent as given, not hashed; the email overload hashes its
		// password.
		UserPostRequestParamSet params = new UserPostRequestParamSet(this.properties.isIntegrationDevEnv());
		params.device_identifier.setValue(deviceIdentifier);
		params.school_id.setValue(schoolId);
		params.school_persona_id.setValue(schoolPersonaId);

		params.integration_data_id.setValue(integrationDataId);
		params.academic_account_username.setValue(academicAccountUsername);
		params.academic_account_password.setValue(academicAccountPassword);

		this.postResource(User.class, params, back);
	}

	public void postUser(String deviceIdentifier, int schoolId, @Nullable Integer schoolPersonaId, String email, String password, String firstName, String lastName, PostRequestCallBack<User> back) {
		// The password is hashed with Utils.stringToMD5 before sending, and only the hash leaves
		// the device.
		UserPostRequestParamSet params = new UserPostRequestParamSet(this.properties.isIntegrationDevEnv());
		params.device_identifier.setValue(deviceIdentifier);
		params.school_id.setValue(schoolId);
		params.school_persona_id.setValue(schoolPersonaId);
		params.password.setValue(Utils.stringToMD5(password));
		params.email.setValue(email);
		params.firstname.setValue(firstName);
		params.lastname.setValue(lastName);

		this.postResource(User.class, params, back);
	}

	public void postUserCalendar(int type, String resourcePath, Long from, Long to, String color, PostRequestCallBack<UserCalendar> back) {
		// The resource path goes into the constructor, and the type and color are always sent.
		UserCalendarPostRequestParamSet params = new UserCalendarPostRequestParamSet(resourcePath);
		params.type.setValue(type);

		// The active range is sent only when both ends are given and neither is -1; (100, -1), for
		// example, sends no range at all.
		if (from != null && to != null && from != -1 && to != -1) {
			params.active_from.setValue(from);
			params.active_until.setValue(to);
		}
		params.color.setValue(color);

		this.postResource(UserCalendar.class, params, back);
	}

	// the recurring times are sent as an array of [day of week, start time, end time] arrays
	public void postUserEvent(int _calendarId, int _type, String _name, String _description, String _imageUrl, boolean _isFullDay, long start, long end, long _alertTime, List<RecurringTimeInformation> _recurringTimeInfos, String _location, Double _latitude, Double _longitude, int extraInfoID, int refID, int extraStatus, PostRequestCallBack<UserEvent> back){
		UserEventPostRequestParamSet params = new UserEventPostRequestParamSet();
		params.calendar_id.setValue(_calendarId);
		params.type.setValue(_type);
		params.title.setValue(_name);
		params.description.setValue(_description);
		params.image_url.setValue(_imageUrl);
		params.is_all_day.setValue(_isFullDay?1:0);
		params.start.setValue(start);
		params.end.setValue(end);

		// A negative alert time means none and is left out; 0 is sent.
		if (_alertTime >= 0) {
			params.alert_time.setValue(_alertTime);
		}

		// Recurring when the list has entries: each entry becomes a [day of week, start, end]
		// array in times_to_add and is_recurring is 1. Otherwise is_recurring is 0 and no times
		// are sent.
		if (_recurringTimeInfos != null && !_recurringTimeInfos.isEmpty()) {
			PrimitiveObjectsArray timeToAdd = new PrimitiveObjectsArray();
			for(RecurringTimeInformation recurringTimeInfo : _recurringTimeInfos){
				PrimitiveObjectsArray recurrenceTimeAdd = new PrimitiveObjectsArray();
				recurrenceTimeAdd.addInteger(recurringTimeInfo.recurring_day_of_week);
				recurrenceTimeAdd.addLong(recurringTimeInfo.recurring_start_time);
				recurrenceTimeAdd.addLong(recurringTimeInfo.recurring_end_time);

				timeToAdd.addArray(recurrenceTimeAdd);
			}

			params.is_recurring.setValue(1);
			params.times_to_add.setValue(timeToAdd);

		}else {
			params.is_recurring.setValue(0);
		}

		params.location.setValue(_location);
		params.latitude.setValue(_latitude);
		params.longitude.setValue(_longitude);

		params.extra_id.setValue(extraInfoID);
		params.ref_id.setValue(refID);
		params.extra_status.setValue(extraStatus);

		this.postResource(UserEvent.class, params, back);
	}

	/**
	 * POST /_resources/_user_event_integration_sync
	 *
	 * Sync the events from a particular integration.
	 *
	 * @param _academicAccountId
	 * @param _password
	 * @param passwordType
	 * @param _needsDecryption
	 * @param backs
	 */
	public void postUserEventIntegrationSync(int _academicAccountId, final String _password, final int passwordType, final boolean _needsDecryption, PostRequestCallBack<PlainTextResource>... backs) {
		// Same password rules as postSchoolCourseSync, except that a type 1 password is sent as
		// temp_password even when empty or null.
		UserEventIntegrationSyncPostRequestParamSet params = new UserEventIntegrationSyncPostRequestParamSet(properties.isIntegrationDevEnv(), _academicAccountId);

		// password type 0: no password, 1: temporary password
		if (passwordType != 0) {
			if (_needsDecryption) {// the password is already encrypted
				params.password_ciphertext.setValue(_password);
			} else if (passwordType == 1) {
				params.temp_password.setValue(_password);
			} else {
				params.account_password.setValue(_password);
			}
		}

		this.postResource(UserEvent.class, PlainTextResource.class, params, backs);
	}

	public void postUserFavorite(int _type, int _thisTypeId, PostRequestCallBack<UserFavorite>... backs) {
		// Type and id go into the constructor; the reply is the created favorite.
		this.postResource(UserFavorite.class, new UserFavoritePostRequestParamSet(_type, _thisTypeId), backs);
	}

	/**
	 * PUT _academic_account/{ACCOUNT_ID}
	 *
	 * Save the academic account credentials of the logged in user.
	 */
	public void putAcademicAccount(int _accountID, @NonNull String _username, @NonNull String _password, final PutRequestCallBack<AcademicAccount>... backs) {

		// The account id goes into the constructor; the username and password are then sent as
		// given.
		AcademicAccountPutRequestParamSet params = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv(), _accountID);

		params.account_username.setValue(_username);
		params.account_password.setValue(_password);

		this.putResource(AcademicAccount.class, params, backs);
	}

	public void putAcademicAccountForAuth(int schoolGroupId, @Nullable String username, @NonNull String password, PutRequestCallBack<AcademicAccount>... backs) {
		// No account id: the account is addressed through school_group_id, and the username may be
		// null.
		AcademicAccountPutRequestParamSet params = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv());

		params.school_group_id.setValue(schoolGroupId);
		params.account_username.setValue(username);
		params.account_password.setValue(password);

		this.putResource(AcademicAccount.class, params, backs);
	}

	//
	//		PUT
	//

	/**
	 * Attempt to reset the password of an email associated to a user.
	 *
	 * @param schoolGroupId
	 * @param _email
	 * @param backs
	 */
	public void putAppConfigurationRequestResetPassword(@Nullable Integer schoolGroupId, @NonNull String _email, @Nullable final PutRequestCallBack<PlainTextResource>... backs) {
		// Both reset_password and force_reset_password are set to 1, and the reply decodes as
		// PlainTextResource.
		AppConfigurationPutRequestParamSet params = new AppConfigurationPutRequestParamSet();

		params.school_group_id.setValue(schoolGroupId);
		params.email.setValue(_email);
		params.reset_password.setValue(1);
		params.force_reset_password.setValue(1);

		this.putResource(AppConfiguration.class, PlainTextResource.class, params, backs);
	}

	public void putCalendarSubscribe(int calendarId, PutRequestCallBack<UserCalendar> back) {
		// subscribe 1 subscribes; putCalendarUnSubscribe sends 0 on the same param.
		UserCalendarPutRequestParamSet params = new UserCalendarPutRequestParamSet(calendarId);
		params.subscribe.setValue(1);

		this.putResource(UserCalendar.class, params, back);
	}

	public void putCalendarUnSubscribe(int calendarId, PutRequestCallBack<UserCalendar> back) {
		// subscribe 0 on the same PUT as putCalendarSubscribe.
		UserCalendarPutRequestParamSet params = new UserCalendarPutRequestParamSet(calendarId);
		params.subscribe.setValue(0);

		this.putResource(UserCalendar.class, params, back);
	}

	public void putCampusServiceProviderFeedback(int _serviceProviderId, int verifiedCheckinId, int feedbackPercentage, @Nullable String feedbacktText, PutRequestCallBack<CampusServiceProvider>... backs) {
		// The check-in id ties the rating to one verified visit; the feedback text may be null.
		CampusServiceProviderPutRequestParamSet params = new CampusServiceProviderPutRequestParamSet();
		params.service_provider_id.setValue(_serviceProviderId);
		params.verified_checkin_id.setValue(verifiedCheckinId);
		params.user_rating_percent.setValue(feedbackPercentage);
		params.user_feedback_text.setValue(feedbacktText);

		this.putResource(CampusServiceProvider.class, params, backs);

	}

	public void putCampusServiceProviderQRContent(String _checkinQRContent, PutRequestCallBack<CampusServiceProvider>... backs) {
		// The scanned QR content is sent as the check-in verification data.
		CampusServiceProviderPutRequestParamSet params = new CampusServiceProviderPutRequestParamSet();
		params.checkin_verification_method.setValue(3); // QR code verification
		params.checkin_verification_data.setValue(_checkinQRContent);
		this.putResource(CampusServiceProvider.class, params, backs);
	}

	public void putCampusWallThreadContent(int _threadId, String _message, List<String> _images, PutRequestCallBack<CampusWallThread>... backs) {
		// The message and the image list replace the thread's content.
		CampusWallThreadPutRequestParamSet params = new CampusWallThreadPutRequestParamSet(_threadId);
		params.message.setValue(_message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(_images));
		this.putResource(CampusWallThread.class, params, backs);

	}

	public void putCampusWallThreadLike(int _threadId, Boolean _isLike, PutRequestCallBack<CampusWallThread>... backs) {
		CampusWallThreadPutRequestParamSet params = new CampusWallThreadPutRequestParamSet(_threadId);
		// 0: no opinion, 1: like, -1: dislike
		params.like.setValue(_isLike == null ? 0 : (_isLike ? 1 : -1));
		this.putResource(CampusWallThread.class, params, backs);
	}

	public void putCurrentUserMemberShipVisibility(final int _memberShipVisibility, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue so it runs in order with connect and logout; putResourceRun
		// is called directly on the queue thread.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.is_membership_visible.setValue(_memberShipVisibility);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	/**
	 * This call uses the PUT user resource, UserPutRequestParam and not the PUT user notification resource
	 * @param _allowVisibility
	 * @param _callbacks
	 */
	public void putCurrentUserNotifPrefAnnouncements(final boolean _allowVisibility, final PutRequestCallBack<User>... _callbacks) {

		// Unlike the session-queued profile edits, the notification preferences go through
		// putResource on the executor, and the boolean itself is set on the param.
		UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
		params.announcement_notify.setValue(_allowVisibility);
		this.putResource(User.class, params, _callbacks);
	}

	public void putCurrentUserNotifPrefCampusWall(final boolean _allowVisibility, final PutRequestCallBack<User>... _callbacks) {
		// Same executor path and boolean param as the announcement preference.
		UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
		params.campus_wall_notify.setValue(_allowVisibility);
		this.putResource(User.class, params, _callbacks);
	}

	public void putCurrentUserNotifPrefChat(final boolean _allowVisibility, final PutRequestCallBack<User>... _callbacks) {
		// Same executor path and boolean param as the announcement preference.
		UserPutRequestParamSet params = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
		params.chat_notify.setValue(_allowVisibility);
		this.putResource(User.class, params, _callbacks);
	}

	public void putCurrentUserNotifPrefGlobal(final boolean _allowVisibility, final PutRequestCallBack<User>... _callbacks) {
		// Same executor path and boolean param as the announcement preference.
		UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
		params.global_notify.setValue(_allowVisibility);
		this.putResource(User.class, params, _callbacks);
	}

	public void putCurrentUserNotifPrefGroupWall(final boolean _allowVisibility, final PutRequestCallBack<User>... _callbacks) {
		// Same executor path and boolean param as the announcement preference.
		UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
		params.group_wall_notify.setValue(_allowVisibility);
		this.putResource(User.class, params, _callbacks);
	}

	/**
	 * Change the current user receive social email.
	 *
	 * PUT user {receive_app_social_emails}
	 *
	 * @param _allowVisibility
	 * @param _callbacks
	 */
	public void putCurrentUserReceiveSocialEmails(final boolean _allowVisibility, final PutRequestCallBack<User>... _callbacks) {
		UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
		// Sent as 1 or 0, whereas the notify preferences above pass the boolean itself.
		params.receive_app_social_emails.setValue(_allowVisibility ? 1 : 0);
		this.putResource(User.class, params, _callbacks);
	}

	public void putCurrentUserSecondaryEmailAdd(String _secondaryEmail, PutRequestCallBack<User>... backs) {
		// Adds through the shared session-queued secondary email PUT.
		this.putCurrentUserSecondaryEmail(_secondaryEmail, true, backs);
	}

	public void putCurrentUserSecondaryEmailRemove(String _secondaryEmail, PutRequestCallBack<User>... backs) {
		// Removes through the shared session-queued secondary email PUT.
		this.putCurrentUserSecondaryEmail(_secondaryEmail, false, backs);
	}

	public void putCurrentUserTimetableVisibility(final int _timeTableVisibility, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue like the other profile edits.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.user_cal_share.setValue(_timeTableVisibility);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putDeviceIdentifier(int deviceIdentifierId, @Nullable String osVer, @Nullable Integer schoolId, @Nullable Integer schoolPersonaId, PutRequestCallBack<DeviceIdentifier> back) {
		// Only the given fields; null values are set as is.
		DeviceIdentifierPutRequestParamSet params = new DeviceIdentifierPutRequestParamSet(deviceIdentifierId);
		params.os_ver.setValue(osVer);
		params.school_id.setValue(schoolId);
		params.school_persona_id.setValue(schoolPersonaId);

		this.putResource(DeviceIdentifier.class, params, back);
	}

	/**
	 * Leave feedback for an event the current user has attended.
	 *
	 * @param _eventId the event id
	 * @param _feedbackPercentage
	 * @param _feedbackText
	 * @param backs
	 */
	public void putEventBasicFeedback(int _eventId, int _feedbackPercentage, String _feedbackText, PutRequestCallBack<Event>... backs) {
		EventPutRequestParamSet params = new EventPutRequestParamSet(_eventId);
		// The event id goes into the constructor, with the rating percentage and text.
		params.user_rating_percent.setValue(_feedbackPercentage);
		params.user_feedback_text.setValue(_feedbackText);
		this.putResource(Event.class, params, backs);
	}

	public void putEventQRAttendance(String _qrEventContent, PutRequestCallBack<Event>... backs) {
		// Built without an event id: the event is identified by the scanned content.
		EventPutRequestParamSet params = new EventPutRequestParamSet();
		params.attend_verification_method.setValue(3); // QR code verification
		params.attend_verification_data.setValue(_qrEventContent);
		this.putResource(Event.class, params, backs);
	}

	public void putFriendRequest(int _requesterID, boolean isAccept, PutRequestCallBack<PlainTextResource>... backs) {
		FriendRequestPutRequestParamSet params = new FriendRequestPutRequestParamSet(_requesterID);
		// answer 1 accepts and 0 declines; the reply decodes as PlainTextResource.
		params.answer.setValue(isAccept ? 1 : 0);

		this.putResource(FriendRequest.class, PlainTextResource.class, params, backs);
	}

	public void putGCMRegistrationID(@Nullable Integer schoolId, String registrationId, boolean isActivate, PutRequestCallBack<GCMRegistrationID> back) {
		GCMRegistrationIDPutRequestParamSet params = new GCMRegistrationIDPutRequestParamSet(schoolId, registrationId);
		// is_activated 1 or 0 on the registration named by the constructor arguments.
		params.is_activated.setValue(isActivate ? 1 : 0);
		this.putResource(GCMRegistrationID.class, params, back);
	}

	public void putLikeCampusWallComment(final int _campusWallCommentId, final Boolean _isLike, final PutRequestCallBack<CampusWallComment> back) {
		CampusWallCommentPutRequestParamSet params = new CampusWallCommentPutRequestParamSet(_campusWallCommentId);
		// null gives 0, true gives 1 and false gives -1, the same mapping as
		// putCampusWallThreadLike.
		if (_isLike == null) {
			params.like.setValue(0);
		}else{
			params.like.setValue(_isLike ? 1 : -1);
		}

		this.putResource(CampusWallComment.class, params, back);
	}

	public <T extends AbstractResource> void putResource(Class<T> targetClass, AbstractPutRequestParamSet<T> _resourcePutRequestParams, PutRequestCallBack<T>... _callbacks) {
		// Shorthand in which the decoded type is the target class.
		this.<T, T>putResource(targetClass, targetClass, _resourcePutRequestParams, _callbacks);
	}

	public <T extends AbstractResource, R extends AbstractResource> void putResource(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<R>... _callbacks) {
		// Every PUT that is not posted to the session queue runs from here, later, on an executor
		// thread.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.putResourceRun(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);
			}
		});
	}

	/**
	 * Splits the times into existing ones referenced by id and new ones sent in full, then asks
	 * for the course to be added to the timetable of _calendarId.
	 */
	public void putSchoolCourseAddTimes(int _calendarId, int _schoolCourseId, List<SchoolCourseTime> times, PutRequestCallBack<SchoolCourse> back) {
		SchoolCoursePutRequestParamSet params = new SchoolCoursePutRequestParamSet(_schoolCourseId);
		PrimitiveObjectsArray timeToAdd = new PrimitiveObjectsArray();
		PrimitiveObjectsArray timeToAddExisting = new PrimitiveObjectsArray();
		boolean timesNull=true;
		boolean timesExistingIDNull = true;

		if (times != null) {
			for (SchoolCourseTime schoolCourseTime : times) {
				// Positive ids are existing course times sent by id; any other id, 0 or negative,
				// marks a new time.
				if (schoolCourseTime.id >0) {
					timeToAddExisting.addInteger(schoolCourseTime.id);
					timesExistingIDNull = false;
				}else{
					// A new time is sent as [day of week, start, end, location, latitude,
					// longitude].
					PrimitiveObjectsArray newTime = new PrimitiveObjectsArray();
					newTime.addInteger(schoolCourseTime.day_of_week);
					newTime.addInteger(schoolCourseTime.start_time);
					newTime.addInteger(schoolCourseTime.end_time);
					newTime.addString(schoolCourseTime.location);
					newTime.addDouble(schoolCourseTime.latitude);
					newTime.addDouble(schoolCourseTime.longitude);
					timeToAdd.addArray(newTime);
					timesNull=false;
				}
			}
		}
		params.calendar_id.setValue(_calendarId);

		// Each array is sent only if it got at least one entry; a list of only existing times
		// sends course_time_ids and no times, and a null list sends neither.
		if (!timesNull) {
			params.times.setValue(timeToAdd);
		}
		if (!timesExistingIDNull) {
			params.course_time_ids.setValue(timeToAddExisting);
		}

		// add_to_timetable is always 1, whatever the list held.
		params.add_to_timetable.setValue(1);

		this.putResource(SchoolCourse.class, params, back);
	}

	/**
	 * PUT /_resources/_resource_school_course
	 *
	 * Remove the course from the timetable and automatically leave its group.
	 *
	 * @param _calendarId
	 * @param _schoolCourseId course id of course to remove
	 * @param back
	 */
	public void putSchoolCourseRemoveFromTimeTable(int _calendarId, int _schoolCourseId, PutRequestCallBack<SchoolCourse> back) {
		SchoolCoursePutRequestParamSet params = new SchoolCoursePutRequestParamSet(_schoolCourseId);
		// Also sets auto_leave_group 1, alongside the removal.
		params.calendar_id.setValue(_calendarId);
		params.remove_from_timetable.setValue(1);
		params.auto_leave_group.setValue(1);

		this.putResource(SchoolCourse.class, params, back);
	}

	/**
	 * course_time_ids is always sent, as an empty array when the list is null, and the calendar id
	 * may be null.
	 */
	public void putSchoolCourseRemoveTimes(Integer _calendarId, int _schoolCourseId, List<Integer> _courseTimeToRemoveIDList, PutRequestCallBack<SchoolCourse> back) {
		SchoolCoursePutRequestParamSet params = new SchoolCoursePutRequestParamSet(_schoolCourseId);
		PrimitiveObjectsArray timeToRemove = new PrimitiveObjectsArray();

		if (_courseTimeToRemoveIDList != null) {
			for(Integer id :  _courseTimeToRemoveIDList){
				timeToRemove.addInteger(id);
			}
		}

		params.calendar_id.setValue(_calendarId);
		params.course_time_ids.setValue(timeToRemove);
		params.remove_from_timetable.setValue(1);

		this.putResource(SchoolCourse.class, params, back);
	}

	/**
	 * Request the backend to send a verification link to an email associated to a user.
	 *
	 * @param schoolId
	 * @param _email
	 * @param back
	 */
	public void putSendVerificationLinkRequest(@Nullable Integer schoolId, @NonNull String _email, @Nullable final PutRequestCallBack<PlainTextResource> back) {
		AppConfigurationPutRequestParamSet params= new AppConfigurationPutRequestParamSet();
		// request_verification_email is set to 1; the school id may be null.
		params.school_id.setValue(schoolId);
		params.email.setValue(_email);
		params.request_verification_email.setValue(1);

		this.putResource(AppConfiguration.class, PlainTextResource.class, params, back);
	}

	public void putSocialGroupMembership(int _socialGroupId, boolean join, PutRequestCallBack<SocialGroup>... backs) {
		SocialGroupPutRequestParamSet params= new SocialGroupPutRequestParamSet(_socialGroupId);
		// join 1 or leave 1 is sent, never both and never 0.
		if (join) {
			params.join.setValue(1);
		}else{
			params.leave.setValue(1);
		}

		this.putResource(SocialGroup.class, params, backs);
	}

	public void putSocialGroupMembershipVisibility(int _socialGroupId, boolean isVisible, PutRequestCallBack<SocialGroup> back) {
		SocialGroupPutRequestParamSet params= new SocialGroupPutRequestParamSet(_socialGroupId);
		// Visibility sent as 1 or 0.
		params.is_membership_visible.setValue(isVisible ? 1 : 0);
		this.putResource(SocialGroup.class, params, back);
	}

	public void putSocialGroupReceiveNotifications(int _groupId, boolean _receiveNotification, PutRequestCallBack<SocialGroup> back) {
		SocialGroupPutRequestParamSet params = new SocialGroupPutRequestParamSet(_groupId);
		// Group notification preference sent as 1 or 0.
		params.receive_notification.setValue(_receiveNotification ? 1 : 0);
		this.putResource(SocialGroup.class, params, back);
	}

	public void putSocialGroupThread(int _socialGroupThreadId, String _message, List<String> _messageImages, PutRequestCallBack<SocialGroupThread>... backs) {
		// The message and the image list replace the thread's content.
		SocialGroupThreadPutRequestParamSet params= new SocialGroupThreadPutRequestParamSet(_socialGroupThreadId);
		params.message.setValue(_message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(_messageImages));
		this.putResource(SocialGroupThread.class, params, backs);

	}

	public void putSocialGroupThreadCommentLike(int _socialGroupThreadCommentId, Boolean _isLike, PutRequestCallBack<SocialGroupComment> back) {
		SocialGroupCommentPutRequestParamSet params = new SocialGroupCommentPutRequestParamSet(_socialGroupThreadCommentId);
		// null gives 0, true gives 1 and false gives -1.
		if (_isLike == null) {
			params.like.setValue(0);
		}else{
			params.like.setValue(_isLike ? 1 : -1);
		}

		this.putResource(SocialGroupComment.class, params, back);
	}

	public void putSocialGroupThreadLike(int _socialGroupThreadId, Boolean _isLike, PutRequestCallBack<SocialGroupThread>... backs) {
		// The thread id goes into the constructor; the like value follows the mapping in the
		// comment below.
		SocialGroupThreadPutRequestParamSet params= new SocialGroupThreadPutRequestParamSet(_socialGroupThreadId);
		// 0: no opinion, 1: like, -1: dislike
		params.like.setValue(_isLike == null ? 0 : (_isLike ? 1 : -1));
		this.putResource(SocialGroupThread.class, params, backs);
	}

	public void putSocialPostCategoryReceiveNotifications(int _socialGroupCategoryId, boolean _receiveNotification, PutRequestCallBack<SocialPostCategory> back) {
		SocialPostCategoryPutRequestParamSet params= new SocialPostCategoryPutRequestParamSet(_socialGroupCategoryId);
		// Category notification preference sent as 1 or 0.
		params.receive_notification.setValue(_receiveNotification ? 1 : 0);

		this.putResource(SocialPostCategory.class, params, back);
	}

	/**
	 * PUT /_resources/_user_integration_sync
	 *
	 * Sync the user with a particular integration.
	 *
	 * @param _academicAccountID
	 * @param _password
	 * @param passwordType
	 * @param _needsDecryption
	 * @param backs
	 */
	public void putUserAcademicAccountSync(int _academicAccountID, final String _password, final int passwordType, final boolean _needsDecryption, final PutRequestCallBack<User>... backs) {
		// Same password rules as postSchoolCourseSync, including skipping an empty type 1
		// password.
		UserIntegrationSyncPutRequestParamSet params = new UserIntegrationSyncPutRequestParamSet(properties.isIntegrationDevEnv(), _academicAccountID);
		// password type 0: no password, 1: temporary password
		if (passwordType != 0) {
			if (_needsDecryption) {// the password is already encrypted
				params.password_ciphertext.setValue(_password);
			} else if (passwordType == 1) {
				if (!Utils.isStringNullOrEmpty(_password)) {
					params.temp_password.setValue(_password);
				}
			} else {
				params.account_password.setValue(_password);
			}
		}

		this.putResource(User.class, params, backs);
	}

	public void putUserBlock(final int _userId, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue; the target user id goes into the constructor and block is
		// 1, while putUserUnblock sends 0.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv(), _userId);
				params.block.setValue(1);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	/**
	 * Null from or to leaves that field out; unlike postUserCalendar, -1 is sent as given.
	 */
	public void putUserCalendar(int calendarId, String title, Long from, Long to, String color, PutRequestCallBack<UserCalendar> back) {
		UserCalendarPutRequestParamSet params = new UserCalendarPutRequestParamSet(calendarId);
		params.name.setValue(title);

		if (from != null) {
			params.active_from.setValue(from);
		}

		if (to != null) {
			params.active_until.setValue(to);
		}

		params.color.setValue(color);

		this.putResource(UserCalendar.class, params, back);
	}

	public void putUserCoverPicture(final String _imageUrl, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue like the other profile edits.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.cover_photo_url.setValue(_imageUrl);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserEvent(int _eventId, String _name, String _description, String _imageUrl, boolean _isFullDay, long start, long end, long _alertTime, List<RecurringTimeInformation> _recurringTimeInfos, String _location, Double _latitude, Double _longitude, int extraInfoID, int refID, int extraStatus, PutRequestCallBack<UserEvent> back) {
		UserEventPutRequestParamSet params = new UserEventPutRequestParamSet(_eventId);
		params.title.setValue(_name);
		params.description.setValue(_description);
		params.image_url.setValue(_imageUrl);
		params.is_all_day.setValue(_isFullDay?1:0);
		params.start.setValue(start);
		params.end.setValue(end);
		// The alert time is always sent, negative values included, unlike postUserEvent.
		params.alert_time.setValue(_alertTime);

		if (_recurringTimeInfos != null && !_recurringTimeInfos.isEmpty()) {
			PrimitiveObjectsArray timeToAdd = new PrimitiveObjectsArray();
			for(RecurringTimeInformation recurringTimeInfo : _recurringTimeInfos){
				PrimitiveObjectsArray recurrenceTimeAdd = new PrimitiveObjectsArray();
				recurrenceTimeAdd.addInteger(recurringTimeInfo.recurring_day_of_week);
				recurrenceTimeAdd.addLong(recurringTimeInfo.recurring_start_time);
				recurrenceTimeAdd.addLong(recurringTimeInfo.recurring_end_time);

				timeToAdd.addArray(recurrenceTimeAdd);
			}

			params.is_recurring.setValue(1);
			// Recurrences go in times_to_replace here, whereas postUserEvent uses times_to_add.
			params.times_to_replace.setValue(timeToAdd);

		}else {
			params.is_recurring.setValue(0);
		}

		// a missing location is sent as an empty location at 0,0
		params.location.setValue(_location == null ? "" : _location);

		// Null coordinates become 0.0, so the event is always sent with numeric coordinates.
		params.latitude.setValue(_latitude == null ? 0.0 : _latitude);
		params.longitude.setValue(_longitude == null ? 0.0 : _longitude);

		params.extra_id.setValue(extraInfoID);
		params.extra_status.setValue(extraStatus);
		params.ref_id.setValue(refID);

		this.putResource(UserEvent.class, params, back);
	}

	/**
	 * Leave feedback for a user event the current user has attended.
	 *
	 * @param eventId the user event id
	 * @param _feedbackPercentage
	 * @param _feedbackText
	 * @param backs
	 */
	public void putUserEventBasicFeedback(int eventId, int _feedbackPercentage, String _feedbackText, PutRequestCallBack<UserEvent>... backs) {
		UserEventPutRequestParamSet params = new UserEventPutRequestParamSet(eventId);
		// The event id goes into the constructor, with the rating percentage and text.
		params.user_rating_percent.setValue(_feedbackPercentage);
		params.user_feedback_text.setValue(_feedbackText);
		this.putResource(UserEvent.class, params, backs);
	}

	public void putUserEventQRAttendance(String _qrEventContent, PutRequestCallBack<UserEvent>... backs) {
		// Built without an event id: the event is identified by the scanned content.
		UserEventPutRequestParamSet params = new UserEventPutRequestParamSet();
		params.attend_verification_method.setValue(3); // QR code verification
		params.attend_verification_data.setValue(_qrEventContent);
		this.putResource(UserEvent.class, params, backs);
	}

	public void putUserFavoritesOrder(
			@NonNull List<Integer> _orderList,
			final PutRequestCallBack<ResourcesListResource<UserFavorite>>... backs) {
		// The order list goes into the constructor; the reply is the list of favorites, through
		// putResourceListM.
		this.putResourceListM(UserFavorite.class, UserFavorite.class, new UserFavoritePutRequestParamSet(_orderList), backs);
	}

	public void putUserFirstName(final String _firstName, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue like the other profile edits.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.firstname.setValue(_firstName);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserLastName(final String _lastName, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue like the other profile edits.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());

				params.lastname.setValue(_lastName);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserLookingFor(final String _lookingFor, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue like the other profile edits.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.looking_for.setValue(_lookingFor);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserNotification(@Nullable Integer _notificationId, final PutRequestCallBack<PlainTextResource>... backs) {
		// The notification id may be null and goes into the constructor; the reply decodes as
		// PlainTextResource through putResourceListS.
		UserNotificationPutRequestParamSet params= new UserNotificationPutRequestParamSet(_notificationId);
		this.putResourceListS(UserNotification.class, PlainTextResource.class, params, backs);
	}

	/**
	 * Change the current user password.
	 * @param _newPassword
	 * @param _currentPassword
	 * @param _callback
	 */
	public void putUserPassword(String _newPassword, String _currentPassword, PutRequestCallBack<User> _callback) {
		// The current password is hashed and lower-cased on the calling thread, so only hashes
		// reach the queue.
		this.putUserPasswordFromExistingPasswordMD5(_newPassword, Utils.toLowerCase(Utils.stringToMD5(_currentPassword)), _callback);
	}

	/**
	 * This method is queued on the session related queue to change the password
	 * and update the cached credentials.
	 *
	 * @param _newPassword
	 * @param _currentPasswordMD5
	 * @param _callback
	 */
	public void putUserPasswordFromExistingPasswordMD5(final String _newPassword, final String _currentPasswordMD5, final PutRequestCallBack<User> _callback) {
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());

				// The new password is hashed and lower-cased inside the runnable; the same value
				// is sent and, on success, cached.
				String newPasswordMD5 = Utils.toLowerCase(Utils.stringToMD5(_newPassword));
				params.new_password.setValue(newPasswordMD5);
				params.current_password.setValue(_currentPasswordMD5);

				// The internal callback travels in the same batch as _callback. On success it
				// updates the cached user and password hash, so a later cached reconnect
				// authenticates with the new password.
				SLMAPIBridge.this.putResourceRun(User.class, params, new PutRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int statusCode, String message) {
						// On failure nothing in the cache changes, and the old hash stays cached.
						if (user != null) {
							SLMAPIBridge.this.userCredentialsCache.setUser(user);
							SLMAPIBridge.this.userCredentialsCache.cacheUserInfos(
									SLMAPIBridge.this.userCredentialsCache.getSchoolGroupId(),
									SLMAPIBridge.this.userCredentialsCache.getSchoolId(),
									SLMAPIBridge.this.userCredentialsCache.getUserEmail(),
									newPasswordMD5);
						}
					}
				},
				_callback);
			}
		});
	}


	public void putUserProfilePicture(final String _imageUrl, final String _imageThumbUrl, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue; the full image URL and the thumbnail URL are sent together.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());

				params.avatar_url.setValue(_imageUrl);
				params.avatar_thumb_url.setValue(_imageThumbUrl);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserSchoolId(final int _schoolId, final int _schoolPersonaId, final PutRequestCallBack<User>... _callbacks) {
		// Posted to the session queue even when called from it, as the connect follow-up does, so
		// the PUT runs only after the current runnable returns. The returned user is not stored in
		// the credential cache here.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
				params.school_id.setValue(_schoolId);
				params.school_persona_id.setValue(_schoolPersonaId);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserSchoolPersonaId(int _schoolPersonaId, final PutRequestCallBack<User>... backs) {
		// Persona only, and on the executor rather than the session queue, unlike putUserSchoolId.
		UserPutRequestParamSet params = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
		params.school_persona_id.setValue(_schoolPersonaId);
		this.putResource(User.class, params, backs);
	}

	public void putUserUnblock(final int _userId, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue; block 0 on the user named in the constructor.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv(), _userId);
				params.block.setValue(0);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	public void putUserUnfriend(final int _userId, final PutRequestCallBack<User>... _callbacks) {
		// Queued on the session queue; unfriend 1 on the user named in the constructor.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet params= new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv(), _userId);
				params.unfriend.setValue(1);
				SLMAPIBridge.this.putResourceRun(User.class, params, _callbacks);
			}
		});
	}

	/**
	 * This method can only be called before the SLMAPIBridge is used,
	 * it cannot be used alongside other threaded method calls.
	 *
	 * @param _content
	 * @param contentVersion
	 * @return <code>true</code> if a user was restored from the cache content
	 */
	public boolean setCurrentUserCredentialsCache(String _content, int contentVersion ) {
		try {
			// Runs on the caller's thread and assigns currentSession outside setCurrentSession,
			// which is why the bridge must not yet be in use.
			this.userCredentialsCache.setCacheContent(_content, contentVersion);
			this.currentSession = this.userCredentialsCache.getSession();
			// Success means a user was restored. A restored session without a user still sets
			// currentSession, but the method returns false and sends no initial state.
			boolean sucess = this.userCredentialsCache.getUser() != null;
			if(sucess){
				this.callback.setInitialConnectionState();
			}

			return sucess;
		} catch(Throwable e) {
			// Any Throwable, for example from malformed content, is printed and reported as false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * WebService caller builder
	 * Used by the {@link SLMAPIBridge} to build a fresh
	 * ws caller per instance
	 * @see #WEBSERVICE_CALLER_BUILDER
	 */
	public static abstract class WebServiceCallerBuilder{
		/**
		 * Build a {@link SLMAPIWebServiceCaller}
		 * Used by the {@link SLMAPIBridge} to build a fresh
		 * ws caller per instance
		 */
		public abstract SLMAPIWebServiceCaller buildWebServiceCaller(SLMAPIBridgeProperties properties);
	}

	//
	//	Calls of the newer app (channels, forms, articles, notification settings, attendance)
	//

	// channel post interaction types, channel membership request types
	private static final int CHANNEL_POST_INTERACTION_LIKE = 1;
	/**
	 * Interaction code used by postChannelPostFlag; the like code above serves postChannelPostLike
	 * and deleteChannelPostLikeReaction.
	 */
	private static final int CHANNEL_POST_INTERACTION_FLAG = 2;
	/**
	 * request_type value that getUserChannelInvites filters on.
	 */
	private static final int CHANNEL_MEMBERSHIP_REQUEST_TYPE_INVITE = 2;

	/**
	 * The use-as member (a store or a calendar the user acts for) is sent with channel requests;
	 * none means the user itself
	 */
	private static void setUseAsMember(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, HTTPRequestQueryStringIntegerParam memberType, HTTPRequestQueryStringIntegerParam memberId) {
		// A null use-as member adds neither param, so the request is made as the user; otherwise
		// the member type's code and the member id are always sent together.
		if (useAsMember != null) {
			memberType.setValue(useAsMember.memberType.code);
			memberId.setValue(useAsMember.memberId);
		}
	}

	/**
	 * Same rule for write requests, whose params are edit params rather than query-string params.
	 */
	private static void setUseAsMember(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, HTTPRequestEditIntegerParam memberType, HTTPRequestEditIntegerParam memberId) {
		if (useAsMember != null) {
			memberType.setValue(useAsMember.memberType.code);
			memberId.setValue(useAsMember.memberId);
		}
	}

	/**
	 * Sends the MD5 of the clear-text password and account_only 1 or 0, but no reason; the session
	 * and cached credentials are not touched here.
	 */
	public void deleteCurrentUser(String passwordInClearText, boolean accountOnly, DeleteRequestCallBack<User> back) {
		UserDeleteRequestParamSet params = new UserDeleteRequestParamSet();
		params.password.setValue(Utils.stringToMD5(passwordInClearText));
		params.account_only.setValue(accountOnly ? 1 : 0);
		this.deleteResource(User.class, params, back);
	}

	/**
	 * The course ids are joined anew for each batch request of the full fetch.
	 */
	public void getAllGrades(@NonNull final Set<Integer> courseIds, final GetRequestCallBack<ResourcesListResource<Grade>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<Grade>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<Grade>> back) {
						GradeGetRequestParamSet params = new GradeGetRequestParamSet();
						params.start_end.setValue(new Tuple2NN<>(start, end));
						params.course_ids.setValue(Utils.objectCollectionToString(courseIds));
						SLMAPIBridge.this.getResourceList(Grade.class, params, back);
					}
				},
				back);
	}

	public void getAppConfiguration(@Nullable Integer schoolId, @Nullable Integer schoolPersonaId, GetRequestCallBack<AppConfiguration>... backs) {
		// Client-less form: with a null school id, the raw flag stays off and only
		// with_service_status is set.
		this.getAppConfiguration(null, schoolId, schoolPersonaId, backs);
	}

	public void getCampusLinks(Integer schoolId, int start, int end, List<Integer> campusLinkIds, GetRequestCallBack<ResourcesListResource<CampusLink>> back) {
		// No search string.
		this.getCampusLinks(schoolId, start, end, campusLinkIds, null, back);
	}

	/**
	 * The ids are joined into campus_service_ids and no range is set.
	 */
	public void getCampusServices(@Nullable Integer schoolId, @NonNull List<Integer> campusServiceIds, GetRequestCallBack<ResourcesListResource<CampusService>> back) {
		CampusServiceGetRequestParamSet params = new CampusServiceGetRequestParamSet(schoolId);
		params.campus_service_ids.setValue(Utils.objectCollectionToString(campusServiceIds));
		this.getResourceList(CampusService.class, params, back);
	}

	public void getJobListings(int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<JobListing>> back) {
		JobListingGetRequestParamSet params = new JobListingGetRequestParamSet();
		// The search is added only when not blank; the range overload then writes start..end into
		// this new set.
		if (!Utils.isTrimmedStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}
		this.getJobListings(start, end, params, back);
	}

	/**
	 * @param parentId the log whose entries are listed, or null
	 */
	public void getUnifiedAttendanceLog(
			@Nullable UnifiedAttendanceLog.UnifiedAttendanceLogType type,
			@Nullable Integer parentId,
			String searchString,
			int start,
			int end,
			GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>... backs) {
		UnifiedAttendanceLogRequestParamSet params = new UnifiedAttendanceLogRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.attendance_type.setValue(type == null ? null : type.resourcePath);
		params.search_str.setValue(searchString);
		// Same as the other getUnifiedAttendanceLog, plus parent_id, which may be null.
		params.parent_id.setValue(parentId);
		this.getResourceList(UnifiedAttendanceLog.class, params, backs);
	}

	/**
	 * Creates a user verified with an academic account: the request of
	 * {@link #postUser(String, int, Integer, int, String, String, PostRequestCallBack)}, which sends no client
	 */
	public void postUser(int schoolId, @Nullable Integer clientId, int integrationDataId, String academicAccountUsername, String academicAccountPassword, PostRequestCallBack<User> back) {
		// The device identifier and the persona are passed as null to the academic-account
		// postUser.
		this.postUser(null, schoolId, null, integrationDataId, academicAccountUsername, academicAccountPassword, back);
	}

	public void postUser(int schoolId, @Nullable Integer clientId, String firstName, String lastName, String email, String password, PostRequestCallBack<User> back) {
		// Reorders the arguments for the private overload, whose order is email and password
		// first, then first and last name; the persona is null.
		this.postUser(schoolId, clientId, null, email, password, firstName, lastName, back);
	}

	private void postUser(int schoolId, @Nullable Integer clientId, @Nullable Integer schoolPersonaId, String email, String password, @Nullable String firstName, @Nullable String lastName, PostRequestCallBack<User> back) {
		// Private form with client_id: the password is hashed with MD5, and the first and last
		// names may be null.
		UserPostRequestParamSet params = new UserPostRequestParamSet(this.properties.isIntegrationDevEnv());
		params.school_id.setValue(schoolId);
		params.client_id.setValue(clientId);
		params.school_persona_id.setValue(schoolPersonaId);
		params.password.setValue(Utils.stringToMD5(password));
		params.email.setValue(email);
		params.firstname.setValue(firstName);
		params.lastname.setValue(lastName);
		this.postResource(User.class, params, back);
	}

	/**
	 * Adds the favorites given as (obj_type, obj_id), in order, in one request
	 */
	public void postUserFavorite(@NonNull List<Tuple2<Integer, Integer>> typeAndIds, PostRequestCallBack<ResourcesListResource<UserFavorite>>... backs) {
		// One request for every pair, each added with get1 as type and get2 as id in list order;
		// an empty list still sends the request with no favorites.
		UserFavoriteBulkPostRequestParamSet params = new UserFavoriteBulkPostRequestParamSet();
		for (Tuple2<Integer, Integer> typeAndId : typeAndIds) {
			params.addFavorite(typeAndId.get1(), typeAndId.get2());
		}
		this.postResourceList(UserFavorite.class, params, backs);
	}

	public void deleteChannelComment(int commentId, DeleteRequestCallBack<ChannelComment>... backs) {
		// Channel comment deleted by id; the callbacks may be empty.
		this.deleteResource(ChannelComment.class, new ChannelCommentDeleteRequestParamSet(commentId), backs);
	}

	public void deleteChannelMember(int channelMemberId, DeleteRequestCallBack<ChannelMember> back) {
		// Membership removed by the channel member id.
		this.deleteResource(ChannelMember.class, new ChannelMemberDeleteRequestParamSet(channelMemberId), back);
	}

	public void deleteChannelMembershipRequest(int requestId, DeleteRequestCallBack<ChannelMembershipRequest> back) {
		// Membership request deleted by its id.
		this.deleteResource(ChannelMembershipRequest.class, new ChannelMembershipRequestDeleteRequestParamSet(requestId), back);
	}

	public void deleteChannelPost(int postId, DeleteRequestCallBack<ChannelPost>... backs) {
		// Channel post deleted by id; the callbacks may be empty.
		this.deleteResource(ChannelPost.class, new ChannelPostDeleteRequestParamSet(postId), backs);
	}

	public void deleteChannelPostLikeReaction(int postId, DeleteRequestCallBack<ChannelPostInteraction> back) {
		// The like is deleted by post id and the like interaction code, not by an interaction id.
		ChannelPostInteractionDeleteRequestParamSet params = new ChannelPostInteractionDeleteRequestParamSet();
		params.channel_post_id.setValue(postId);
		params.interaction_type.setValue(CHANNEL_POST_INTERACTION_LIKE);
		this.deleteResource(ChannelPostInteraction.class, params, back);
	}

	/**
	 * Every channel the member belongs to, in batches; a null useAsMember means the user.
	 */
	public void getAllChannelsAsMember(@Nullable final CommunityMemberInterface.UseAsMemberInfo useAsMember, GetRequestCallBack<ResourcesListResource<Channel>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<Channel>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<Channel>> back) {
						SLMAPIBridge.this.getChannels(useAsMember, start, end, true, null, back);
					}
				},
				back);
	}

	/**
	 * Every integration data entry for the given id, in batches through getIntegrationData.
	 */
	public void getAllIntegrationData(final int schoolGroupId, GetRequestCallBack<ResourcesListResource<IntegrationData>> back) {
		this.getFullResourceList(
				new FullResourceListFetcher<IntegrationData>() {
					@Override
					public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<IntegrationData>> back) {
						SLMAPIBridge.this.getIntegrationData(schoolGroupId, start, end, back);
					}
				},
				back);
	}

	public void getArticleResourceById(Integer schoolId, int articleId, GetRequestCallBack<ArticleResource> back) {
		// Single article by id; the school id is set as given.
		ArticleResourceGetRequestParamSet params = new ArticleResourceGetRequestParamSet();
		params.school_id.setValue(schoolId);
		params.article_id.setValue(articleId);
		this.getResource(ArticleResource.class, params, back);
	}

	public void getArticleResourcesForCalendar(Integer schoolId, int calendarId, int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<ArticleResource>>... backs) {
		// Articles of a calendar: the store id is null.
		this.getArticleResources(schoolId, null, calendarId, start, end, searchString, backs);
	}

	public void getArticleResourcesForStore(Integer schoolId, int storeId, int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<ArticleResource>>... backs) {
		// Articles of a store: the calendar id is null.
		this.getArticleResources(schoolId, storeId, null, start, end, searchString, backs);
	}

	/**
	 * Store and calendar ids are set as given, null included; the search is added only when not
	 * blank after trimming.
	 */
	private void getArticleResources(Integer schoolId, @Nullable Integer storeId, @Nullable Integer calendarId, int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<ArticleResource>>... backs) {
		ArticleResourceGetRequestParamSet params = new ArticleResourceGetRequestParamSet();
		params.school_id.setValue(schoolId);
		params.store_id.setValue(storeId);
		params.calendar_id.setValue(calendarId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		if (!Utils.isTrimmedStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}
		this.getResourceList(ArticleResource.class, params, backs);
	}

	public void getCampusLinkFromDeepLink(Integer schoolId, @NonNull String deepLink, GetRequestCallBack<CampusLink> back) {
		// Link found by deep link string instead of id; the school id sets the flag and is sent.
		CampusLinkGetRequestParamSet params = new CampusLinkGetRequestParamSet(schoolId != null);
		params.school_id.setValue(schoolId);
		params.deep_link.setValue(deepLink);
		this.getResource(CampusLink.class, params, back);
	}

	public void getChannel(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int channelId, GetRequestCallBack<Channel> back) {
		// Single channel, optionally seen as a use-as member.
		ChannelGetRequestParamSet params = new ChannelGetRequestParamSet();
		params.channel_id.setValue(channelId);
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.getResource(Channel.class, params, back);
	}

	public void getChannelComments(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int channelId, int parentId, int start, int end, GetRequestCallBack<ResourcesListResource<ChannelComment>>... backs) {
		// parentId is always sent with the channel and range, together with the optional use-as
		// member.
		ChannelCommentGetRequestParamSet params = new ChannelCommentGetRequestParamSet();
		params.channel_id.setValue(channelId);
		params.parent_id.setValue(parentId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.getResourceList(ChannelComment.class, params, backs);
	}

	public void getChannelMembers(int channelId, int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<ChannelMember>> back) {
		// Members of a channel; the search is added only when not blank.
		ChannelMemberGetRequestParamSet params = new ChannelMemberGetRequestParamSet();
		params.channel_id.setValue(channelId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		if (!Utils.isTrimmedStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}
		this.getResourceList(ChannelMember.class, params, back);
	}

	public void getChannelMembershipRequest(int requestId, GetRequestCallBack<ChannelMembershipRequest> back) {
		// Single membership request by its id.
		ChannelMembershipRequestGetRequestParamSet params = new ChannelMembershipRequestGetRequestParamSet();
		params.request_id.setValue(requestId);
		this.getResource(ChannelMembershipRequest.class, params, back);
	}

	public void getChannelPost(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int postId, GetRequestCallBack<ChannelPost> back) {
		// Single post, optionally seen as a use-as member.
		ChannelPostGetRequestParamSet params = new ChannelPostGetRequestParamSet();
		params.post_id.setValue(postId);
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.getResource(ChannelPost.class, params, back);
	}

	/**
	 * The channel members who liked a post of the channel
	 */
	public void getChannelPostLikes(int channelId, int postId, int start, int end, GetRequestCallBack<ResourcesListResource<ChannelMember>> back) {
		// The likers are listed as members of the channel, filtered by liked_channel_post_id.
		ChannelMemberGetRequestParamSet params = new ChannelMemberGetRequestParamSet();
		params.channel_id.setValue(channelId);
		params.liked_channel_post_id.setValue(postId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		this.getResourceList(ChannelMember.class, params, back);
	}

	public void getChannelPosts(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int channelId, int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<ChannelPost>> back) {
		// Posts of a channel; the search is added only when not blank, and the use-as member is
		// set last.
		ChannelPostGetRequestParamSet params = new ChannelPostGetRequestParamSet();
		params.channel_id.setValue(channelId);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		if (!Utils.isTrimmedStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.getResourceList(ChannelPost.class, params, back);
	}

	/**
	 * @param memberChannelsOnly only the channels the (use-as) member belongs to
	 */
	public void getChannels(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int start, int end, boolean memberChannelsOnly, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<Channel>> back) {
		ChannelGetRequestParamSet params = new ChannelGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		// is_member is sent only when memberChannelsOnly is true; otherwise the param is left out.
		if (memberChannelsOnly) {
			params.is_member.setValue(1);
		}
		if (!Utils.isTrimmedStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.getResourceList(Channel.class, params, back);
	}

	public void getCompletedFormResponses(@Nullable Integer completionCondition, int start, int end, @Nullable Integer formStatus, @Nullable Integer insertIfAppropriateFormId, GetRequestCallBack<ResourcesListResource<FormResponse>> back) {
		// Every filter is nullable and set as is.
		FormResponseGetRequestParamSet params = new FormResponseGetRequestParamSet();
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.completion_condition.setValue(completionCondition);
		params.form_status.setValue(formStatus);
		params.insert_if_appropriate_form_id.setValue(insertIfAppropriateFormId);
		this.getResourceList(FormResponse.class, params, back);
	}

	public void getCompletedForms(@Nullable Integer formSeed, @Nullable Integer completionCondition, GetRequestCallBack<ResourcesListResource<Form>> back) {
		// Both filters are nullable and set as is.
		FormGetRequestParamSet params = new FormGetRequestParamSet();
		params.form_seed.setValue(formSeed);
		params.completion_condition.setValue(completionCondition);
		this.getResourceList(Form.class, params, back);
	}

	public void getCourseQuiz(int quizId, GetRequestCallBack<CourseQuiz> back) {
		CourseQuizGetRequestParamSet params = new CourseQuizGetRequestParamSet();
		params.quiz_id.setValue(quizId);
		this.getResource(CourseQuiz.class, params, back);
	}

	public void getForm(@NonNull String formId, GetRequestCallBack<Form> back) {
		// The form id is a String here, while getFormBlocks takes an int.
		FormGetRequestParamSet params = new FormGetRequestParamSet();
		params.form_id.setValue(formId);
		this.getResource(Form.class, params, back);
	}

	public void getFormBlocks(int formId, GetRequestCallBack<ResourcesListResource<FormBlock>> back) {
		// Every block of one form, unranged.
		FormBlockGetRequestParamSet params = new FormBlockGetRequestParamSet();
		params.form_id.setValue(formId);
		this.getResourceList(FormBlock.class, params, back);
	}

	public void getFormResponse(int responseId, GetRequestCallBack<FormResponse> back) {
		// Single response by response_id.
		FormResponseGetRequestParamSet params = new FormResponseGetRequestParamSet();
		params.response_id.setValue(responseId);
		this.getResource(FormResponse.class, params, back);
	}

	public void getHealthPass(GetRequestCallBack<HealthPass> back) {
		// No params besides what the param set builds itself.
		this.getResource(HealthPass.class, new HealthPassGetRequestParamSet(), back);
	}

	/**
	 * The next block after a text (or date, picture) response
	 */
	public void getNextFormBlock(int formId, int previousFormBlockId, String responseData, GetRequestCallBack<FormBlockId> back) {
		FormBlockIdGetRequestParamSet params = new FormBlockIdGetRequestParamSet();
		// The answer goes in response_data with the form and the block just answered.
		params.form_id.setValue(formId);
		params.previous_form_block_id.setValue(previousFormBlockId);
		params.response_data.setValue(responseData);
		this.getResource(FormBlockId.class, params, back);
	}

	/**
	 * The next block after the choice of contents
	 */
	public void getNextFormBlockByBlockContentId(int formId, int previousFormBlockId, Collection<Integer> contentIds, GetRequestCallBack<FormBlockId> back) {
		FormBlockIdGetRequestParamSet params = new FormBlockIdGetRequestParamSet();
		// The chosen content ids are joined with Utils.objectCollectionToString into
		// response_form_block_content_ids.
		params.form_id.setValue(formId);
		params.previous_form_block_id.setValue(previousFormBlockId);
		params.response_form_block_content_ids.setValue(Utils.objectCollectionToString(contentIds));
		this.getResource(FormBlockId.class, params, back);
	}

	/**
	 * The stores and calendars the user may act as (use-as) in the community
	 */
	public void getUseAsHosts(int start, int end, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<Store>> back) {
		// The store param set is built without a school id, and use_as_host is set; the search is
		// added only when not blank.
		StoreGetRequestParamSet params = new StoreGetRequestParamSet(null);
		params.start_end.setValue(new Tuple2NN<>(start, end));
		params.use_as_host.setValue(1);
		if (!Utils.isTrimmedStringNullOrEmpty(searchString)) {
			params.search_str.setValue(searchString);
		}
		this.getResourceList(Store.class, params, back);
	}

	/**
	 * The invitations to join channels sent to the user
	 */
	public void getUserChannelInvites(GetRequestCallBack<ResourcesListResource<ChannelMembershipRequest>> back) {
		ChannelMembershipRequestGetRequestParamSet params = new ChannelMembershipRequestGetRequestParamSet();
		// Only the invite request type is asked for.
		params.request_type.setValue(CHANNEL_MEMBERSHIP_REQUEST_TYPE_INVITE);
		this.getResourceList(ChannelMembershipRequest.class, params, back);
	}

	/**
	 * All the channels the user belongs to
	 */
	public void getUserChannels(GetRequestCallBack<ResourcesListResource<Channel>> back) {
		// Through the full fetch, with no use-as member.
		this.getAllChannelsAsMember(null, back);
	}

	public void getUserNotificationCategories(GetRequestCallBack<ResourcesListResource<UserNotificationCategory>> back) {
		// No params.
		this.getResourceList(UserNotificationCategory.class, new UserNotificationCategoryGetRequestParamSet(), back);
	}

	public void getUserNotificationSettings(GetRequestCallBack<ResourcesListResource<UserNotificationSetting>> back) {
		// No params.
		this.getResourceList(UserNotificationSetting.class, new UserNotificationSettingGetRequestParamSet(), back);
	}

	public void getUserOnboarding(GetRequestCallBack<UserOnboarding> back) {
		// No params.
		this.getResource(UserOnboarding.class, new UserOnboardingGetRequestParamSet(), back);
	}

	public void postChannelComment(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int channelId, int linkedChannelCommentId, String message, List<String> imageUrls, PostRequestCallBack<ChannelComment>... backs) {
		ChannelCommentPostRequestParamSet params = new ChannelCommentPostRequestParamSet();
		params.channel_id.setValue(channelId);
		// The linked comment id is always sent with the message and images.
		params.linked_channel_comment_id.setValue(linkedChannelCommentId);
		params.message.setValue(message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(imageUrls));
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.postResource(ChannelComment.class, params, backs);
	}

	public void postChannelMembershipRequest(int channelId, PostRequestCallBack<PlainTextResource> back) {
		ChannelMembershipRequestPostRequestParamSet params = new ChannelMembershipRequestPostRequestParamSet();
		// Only the channel id; the reply decodes as PlainTextResource.
		params.channel_id.setValue(channelId);
		this.postResource(ChannelMembershipRequest.class, PlainTextResource.class, params, back);
	}

	public void postChannelPost(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int channelId, String message, List<String> imageUrls, PostRequestCallBack<ChannelPost>... backs) {
		// Message and images always sent; the use-as member only when given.
		ChannelPostPostRequestParamSet params = new ChannelPostPostRequestParamSet();
		params.channel_id.setValue(channelId);
		params.message.setValue(message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(imageUrls));
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.postResource(ChannelPost.class, params, backs);
	}

	public void postChannelPostFlag(int postId) {
		// No callbacks, so the result of the flag is not reported anywhere.
		this.postChannelPostInteraction(postId, CHANNEL_POST_INTERACTION_FLAG);
	}

	public void postChannelPostLike(int postId, PostRequestCallBack<ChannelPostInteraction> back) {
		// Like on a post, through the shared interaction POST.
		this.postChannelPostInteraction(postId, CHANNEL_POST_INTERACTION_LIKE, back);
	}

	/**
	 * The callbacks may be empty, as for a flag.
	 */
	private void postChannelPostInteraction(int postId, int interactionType, PostRequestCallBack<ChannelPostInteraction>... backs) {
		ChannelPostInteractionPostRequestParamSet params = new ChannelPostInteractionPostRequestParamSet();
		params.channel_post_id.setValue(postId);
		params.interaction_type.setValue(interactionType);
		this.postResource(ChannelPostInteraction.class, params, backs);
	}

	public void postFormBlockResponses(int formId, @NonNull List<FormBlockResponse> responses, PostRequestCallBack<PlainTextResource> back) {
		FormBlockResponsePostRequestParamSet params = new FormBlockResponsePostRequestParamSet();
		params.form_id.setValue(formId);
		PrimitiveObjectsArray list = new PrimitiveObjectsArray();
		// Each response is converted to JSON, in list order, into form_block_response_list.
		for (FormBlockResponse response : responses) {
			list.addJSONObject(response.toJSONObject());
		}
		params.form_block_response_list.setValue(list);
		this.postResource(FormBlockResponse.class, PlainTextResource.class, params, back);
	}

	public void postFormResponse(int formId, PostRequestCallBack<FormResponseId> back) {
		FormResponsePostRequestParamSet params = new FormResponsePostRequestParamSet();
		params.form_id.setValue(formId);
		// The FormResponse request decodes only into a FormResponseId.
		this.postResource(FormResponse.class, FormResponseId.class, params, back);
	}

	/**
	 * Authenticates (POST session) and hands the new session, or null, to the callback
	 */
	@Deprecated
	public void postSession(final int schoolGroupId, final int schoolId, final String email, final String passwordInClearText, @Nullable final PostRequestCallBack<Session> back) {
		// Runs the full connect on the session queue, then reports currentSession as the POST
		// result: 201 when a session exists afterwards and 401 otherwise, with no message. A
		// session that existed before the call is reported as is, and failures also reach
		// SLMAPICallBack as usual.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The persona id is null, so the connect follow-up reads the current user instead
				// of updating the school.
				SLMAPIBridge.this.runAttemptConnect(schoolGroupId, schoolId, null, email, Utils.stringToMD5(passwordInClearText));
				Session session = SLMAPIBridge.this.currentSession;
				// A network failure after every attempt is also reported here as 401, since no
				// session was set.
				RequestBatchCallBack.callRequestCompletedOnCallbacks(session, session != null ? SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_CREATED : SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED, null, back);
			}
		});
	}

	public void putCampusServiceProviderAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod method, String verificationData, PutRequestCallBack<CampusServiceProviderScan>... backs) {
		// The method's int code is sent as the verification method; the reply decodes as
		// CampusServiceProviderScan.
		CampusServiceProviderPutRequestParamSet params = new CampusServiceProviderPutRequestParamSet();
		params.checkin_verification_method.setValue(method.intCode);
		params.checkin_verification_data.setValue(verificationData);
		this.putResource(CampusServiceProvider.class, CampusServiceProviderScan.class, params, backs);
	}

	public void putCampusWallThreadComment(int commentId, String comment, List<String> imageUrls, PutRequestCallBack<CampusWallComment>... backs) {
		// The comment and the image list replace the existing ones.
		CampusWallCommentPutRequestParamSet params = new CampusWallCommentPutRequestParamSet(commentId);
		params.comment.setValue(comment);
		params.comment_image_url_list.setValue(new PrimitiveObjectsArray(imageUrls));
		this.putResource(CampusWallComment.class, params, backs);
	}

	public void putChannelComment(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int commentId, String message, List<String> imageUrls, PutRequestCallBack<ChannelComment>... backs) {
		// The message and images replace the comment's, with the optional use-as member.
		ChannelCommentPutRequestParamSet params = new ChannelCommentPutRequestParamSet(commentId);
		params.message.setValue(message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(imageUrls));
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.putResource(ChannelComment.class, params, backs);
	}

	public void putChannelPost(@Nullable CommunityMemberInterface.UseAsMemberInfo useAsMember, int postId, String message, List<String> imageUrls, PutRequestCallBack<ChannelPost>... backs) {
		// The message and images replace the post's, with the optional use-as member.
		ChannelPostPutRequestParamSet params = new ChannelPostPutRequestParamSet(postId);
		params.message.setValue(message);
		params.message_image_url_list.setValue(new PrimitiveObjectsArray(imageUrls));
		setUseAsMember(useAsMember, params.use_as_member_type, params.use_as_member_id);
		this.putResource(ChannelPost.class, params, backs);
	}

	public void putEventAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod method, String verificationData, PutRequestCallBack<Event>... backs) {
		// Built without an event id: the event is identified by the verification data.
		EventPutRequestParamSet params = new EventPutRequestParamSet();
		params.attend_verification_method.setValue(method.intCode);
		params.attend_verification_data.setValue(verificationData);
		this.putResource(Event.class, params, backs);
	}

	public void putSocialGroupThreadComment(int commentId, String comment, List<String> imageUrls, PutRequestCallBack<SocialGroupComment>... backs) {
		// The comment and the image list replace the existing ones.
		SocialGroupCommentPutRequestParamSet params = new SocialGroupCommentPutRequestParamSet(commentId);
		params.comment.setValue(comment);
		params.comment_image_url_list.setValue(new PrimitiveObjectsArray(imageUrls));
		this.putResource(SocialGroupComment.class, params, backs);
	}

	public void putUserChannelInviteResponse(int requestId, boolean accept, PutRequestCallBack<PlainTextResource> back) {
		ChannelMembershipRequestPutRequestParamSet params = new ChannelMembershipRequestPutRequestParamSet(requestId);
		// accept 1 or 0 answers the invite; the reply is plain text.
		params.accept.setValue(accept ? 1 : 0);
		this.putResource(ChannelMembershipRequest.class, PlainTextResource.class, params, back);
	}

	public void putUserEventAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod method, String verificationData, PutRequestCallBack<UserEvent>... backs) {
		// Built without an event id: the event is identified by the verification data.
		UserEventPutRequestParamSet params = new UserEventPutRequestParamSet();
		params.attend_verification_method.setValue(method.intCode);
		params.attend_verification_data.setValue(verificationData);
		this.putResource(UserEvent.class, params, backs);
	}

	public void putUserNotificationSettings(int categoryId, @NonNull List<UserNotificationSettingPutRequestParamSet.NotificationSettingParamEntry> entries, PutRequestCallBack<PlainTextResource> back) {
		// The category id and entries go into the constructor; the reply is plain text.
		this.putResource(UserNotificationSetting.class, PlainTextResource.class, new UserNotificationSettingPutRequestParamSet(categoryId, entries), back);
	}

	public void putUserOnboarding(@NonNull UserOnboardingPutRequestParamSet params) {
		// No callbacks, so the result is not reported.
		this.putResource(UserOnboarding.class, params);
	}

	/**
	 * Records that the user accepted the terms of use (the affirmation shown to them)
	 */
	public void putUserTOUAccepted(long affirmationId, PutRequestCallBack<User>... backs) {
		UserPutRequestParamSet params = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
		// The affirmation id is a long; sent on the executor, not the session queue.
		params.tou_affirmation_id.setValue(affirmationId);
		this.putResource(User.class, params, backs);
	}
}
