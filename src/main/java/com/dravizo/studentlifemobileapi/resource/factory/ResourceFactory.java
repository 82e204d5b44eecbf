/*
 * Turns JSON returned by the server into typed resource objects. A single static instance keeps a
 * map from each resource class to a builder, and each builder knows how to construct that class
 * and which API path it belongs to. The public static methods only read that map, so a class must
 * be registered in the constructor or every lookup for it gives null or an empty list. Every entry
 * point first passes the JSON through the optional DATA_MUTATOR, using the builder's path as the
 * key, and then hands the result to the builder. Single objects, arrays, arrays under a key and
 * objects under a key all end in the same per-element builder call. They differ in whether a
 * failure is thrown to the caller, swallowed, or retried as an array.
 */
package com.dravizo.studentlifemobileapi.resource.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.dravizo.studentlifemobileapi.resource.JobListingTag;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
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
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.StoreCategory;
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
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.dravizo.studentlifemobileapi.resource.ChannelPostInteraction;
import com.dravizo.studentlifemobileapi.resource.CourseQuiz;
import com.dravizo.studentlifemobileapi.resource.FormBlockId;
import com.dravizo.studentlifemobileapi.resource.FormResponseId;
import com.dravizo.studentlifemobileapi.resource.HealthPass;
import com.dravizo.studentlifemobileapi.resource.UserOnboarding;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOILinks;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISchedule;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOIScheduleItem;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusWallThreadUnreadCount;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.studentlifemobileapi.resource.subresource.ScopingFields;
import com.dravizo.studentlifemobileapi.resource.subresource.SpecialCampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.SubCurriculum;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registry of builders for resource classes. It is useful only through the static instance below,
 * because every public method is static and reads that instance's map.
 */
@SuppressWarnings("javadoc")
public class ResourceFactory {
	
	/**
	 * The only instance that the static methods consult. It is built during class initialisation,
	 * so the whole builder map exists before any static method can run. Another instance made
	 * through the public constructor fills its own map, and none of the static methods ever read
	 * it.
	 */
	private final static ResourceFactory resourceFactory = new ResourceFactory();

	/**
	 * Set from the developer console (staging only): applied to every resource JSON before parsing
	 */
	@Nullable
	public static DataMutator DATA_MUTATOR = null;
	/**
	 * Keyed by the exact Class object, so a lookup does not follow inheritance: a subclass of a
	 * registered resource finds no builder unless it is registered itself. The map is filled only
	 * from the constructor through addBuilderToMap and is only read afterwards. The value type is
	 * a wildcard, so every reader casts it back to a typed builder without a compiler check.
	 */
	private final Map<Class<? extends AbstractResource>, AbstractResourceBuilder<? extends AbstractResource>> resourceBuilderMap = new HashMap<Class<? extends AbstractResource>, AbstractResourceBuilder<? extends AbstractResource>>();
	
	
	//construct every object builder
	public ResourceFactory(){
		
		//TODO find a way to see which main object is missing without having to manually check
		this.addBuilderToMap(Session.class, createSessionBuilder());
		// User and SimpleUser, registered further down, both report the path "/user/". Anything
		// keyed by path, such as the data mutator, therefore treats them alike, even though they
		// are separate map entries with different constructors.
		this.addBuilderToMap(User.class, createUserBuilder());
		// SchoolCourseSync is registered later with the same "/school_course/" path as this entry.
		// A mutator entry for that path therefore affects both classes.
		this.addBuilderToMap(SchoolCourse.class, createSchoolCourseBuilder());
		this.addBuilderToMap(Store.class, createStoreBuilder());
		this.addBuilderToMap(CampusWallThread.class, createCampusWallThreadBuilder());
		this.addBuilderToMap(CampusWallComment.class, createCampusWallCommentBuilder());
		this.addBuilderToMap(UploadedImage.class, createUploadedImageBuilder());
		this.addBuilderToMap(UserCalendar.class, createUserCalendarBuilder());
		this.addBuilderToMap(UserEvent.class, createUserEventBuilder());
		this.addBuilderToMap(School.class, createSchoolBuilder());
		this.addBuilderToMap(UserInbox.class, createUserInboxBuilder());		
		this.addBuilderToMap(AppConfiguration.class, createAppConfigurationBuilder());
		this.addBuilderToMap(GCMRegistrationID.class, createGCMRegistrationIDBuilder());
		this.addBuilderToMap(FriendRequest.class, createFriendRequestBuilder());
		this.addBuilderToMap(CampusPOI.class, createCampusPOIBuilder());
		this.addBuilderToMap(CampusTour.class, createCampusTourBuilder());
		this.addBuilderToMap(StoreAnnouncement.class, createStoreAnnouncementBuilder());
		this.addBuilderToMap(UserChatMessage.class, createUserChatMessageBuilder());
		this.addBuilderToMap(SocialGroup.class, createSocialGroupBuilder());
		this.addBuilderToMap(SocialGroupThread.class, createSocialGroupThreadBuilder());
		this.addBuilderToMap(SocialGroupComment.class, createSocialGroupCommentBuilder());
		this.addBuilderToMap(SocialGroupSubComment.class, createSocialGroupSubCommentBuilder());
		this.addBuilderToMap(Event.class, createEventBuilder());
		this.addBuilderToMap(StoreCategory.class, createStoreCategoryBuilder());
		this.addBuilderToMap(Deal.class, createDealBuilder());
		this.addBuilderToMap(CampusWallThreadUnreadCount.class, createCampusWallThreadUnreadCountBuilder());
		this.addBuilderToMap(SchoolCourseTime.class, createSchoolCourseTimeBuilder());
		// PlainTextResource is the only registration whose builder overrides the string entry
		// point instead of the JSONObject one.
		this.addBuilderToMap(PlainTextResource.class, createPlainTextResourceBuilder());
		this.addBuilderToMap(RecurringTimeInformation.class, createRecurringTimeInformationBuilder());
		this.addBuilderToMap(SchoolCampaign.class, createSchoolCampaignBuilder());
		this.addBuilderToMap(JobListing.class, createJobListingBuilder());
		this.addBuilderToMap(CampusLink.class, createCampusLinkBuilder());
		this.addBuilderToMap(JobListingTag.class, createJobListingTagBuilder());
		this.addBuilderToMap(CampusService.class, createCampusServiceBuilder());
		this.addBuilderToMap(CampusServiceCategory.class, createCampusServiceCategoryBuilder());
		this.addBuilderToMap(SpecialCampusGuideTile.class, createSpecialCampusGuideTileBuilder());
		this.addBuilderToMap(SchoolCourseExamTime.class, createSchoolCourseExamTimeBuilder());
		this.addBuilderToMap(SimpleUser.class, createSimpleUserBuilder());
		this.addBuilderToMap(DeviceIdentifier.class, createDeviceIdentifierBuilder());
		// AppEvent's builder supplies a path but does not override createResourceFromJSONObject,
		// so building an AppEvent relies entirely on the base builder's default behaviour.
		this.addBuilderToMap(AppEvent.class, createAppEventBuilder());
		this.addBuilderToMap(SocialPostCategory.class, createSocialPostCategoryBuilder());
		this.addBuilderToMap(CampusGuideCategory.class, createCampusGuideCategoryBuilder());
		this.addBuilderToMap(CampusGuideTile.class, createCampusGuideTileBuilder());
		this.addBuilderToMap(AcademicAccount.class, createAcademicAccountBuilder());
		this.addBuilderToMap(SchoolCourseSync.class, createSchoolCourseSyncBuilder());
		this.addBuilderToMap(SchoolCourseMaterial.class, createSchoolCourseMaterialBuilder());
		// Search has its own "/search/" path like the other top-level resources, so the mutator
		// can target search results separately.
		this.addBuilderToMap(Search.class, createSearchBuilder() );
		this.addBuilderToMap(UserPersonalAddress.class, createUserPersonalAddressBuilder());
		this.addBuilderToMap(UserSecondaryEmail.class, createUserSecondaryEmailBuider());		
		this.addBuilderToMap(Advisor.class, createAdvisorBuilder());
		this.addBuilderToMap(SchoolCourseExtraInfo.class, createSchoolCourseExtraInfoBuilder());
		this.addBuilderToMap(UserCurriculum.class, createUserCurriculumBuilder());
		this.addBuilderToMap(SubCurriculum.class, createSubCurriculumBuilder());
		this.addBuilderToMap(CampusServiceProvider.class, createCampusServiceProviderBuilder());
		this.addBuilderToMap(UserVerifiedCheckin.class, createUserVerifiedCheckinBuilder());
		this.addBuilderToMap(IntegrationData.class, createIntegrationDataBuilder());
		this.addBuilderToMap(IntegrationExtraData.class, createIntegrationExtraDataBuilder());
		this.addBuilderToMap(IntegrationConfigData.class, createIntegrationConfigDataBuilder());
		// ScopingFields and DynamicFields are parsed with no path of their own, and their
		// constructors declare no checked exception.
		this.addBuilderToMap(ScopingFields.class, createScopingFieldsBuilder());
		this.addBuilderToMap(DynamicFields.class, createDynamicFieldsBuilder());
		this.addBuilderToMap(SchoolPersona.class, createSchoolPersonaBuilder());
		this.addBuilderToMap(UserNotification.class, createUserNotificationBuilder());
		this.addBuilderToMap(UnifiedEvent.class, createUnifiedEventBuilder());
		this.addBuilderToMap(UserFinance.class, createUserFinanceBuilder());
		this.addBuilderToMap(SchoolTerm.class, createSchoolTermBuilder());
		this.addBuilderToMap(UnifiedAttendanceLog.class, createUnifiedAttendanceLogBuilder());
		this.addBuilderToMap(UserFavorite.class, createUserFavoriteBuilder());
		this.addBuilderToMap(Grade.class, createGradeBuilder());
		this.addBuilderToMap(Client.class, createClientBuilder());
		this.addBuilderToMap(SchoolGroup.class, createSchoolGroupBuilder());
		this.addBuilderToMap(CampusPOICategory.class, createCampusPOICategoryBuilder());
		this.addBuilderToMap(CampusPOISchedule.class, createCampusPOIScheduleBuilder());
		this.addBuilderToMap(CampusPOIScheduleItem.class, createCampusPOIScheduleItemBuilder());
		this.addBuilderToMap(CampusPOILinks.class, createCampusPOILinksBuilder());
		this.addBuilderToMap(CourseRosterItem.class, createCourseRosterItemBuilder());
		this.addBuilderToMap(SimpleSchool.class, createSimpleSchoolBuilder());		
		// RequestCycleA and RequestCycleI are registered without paths. They can still be built
		// from JSON through every factory method.
		this.addBuilderToMap(RequestCycleA.class, createRequestCycleABuilder());		
		this.addBuilderToMap(RequestCycleI.class, createRequestCycleIBuilder());	
		this.addBuilderToMap(SchoolCourseAnnouncement.class, createSchoolCourseAnnouncementBuilder());
		this.addBuilderToMap(ExternalSession.class, createExternalSessionBuilder());
		this.addBuilderToMap(FollettBookstore.class, createFollettBookstoreBuilder());
		this.addBuilderToMap(Channel.class, createChannelBuilder());
		this.addBuilderToMap(ChannelMember.class, createChannelMemberBuilder());
		this.addBuilderToMap(ChannelMembershipRequest.class, createChannelMembershipRequestBuilder());
		this.addBuilderToMap(ChannelPost.class, createChannelPostBuilder());
		this.addBuilderToMap(ChannelComment.class, createChannelCommentBuilder());
		this.addBuilderToMap(ChannelPostInteraction.class, createChannelPostInteractionBuilder());
		this.addBuilderToMap(ArticleResource.class, createArticleResourceBuilder());
		this.addBuilderToMap(Form.class, createFormBuilder());
		this.addBuilderToMap(FormBlock.class, createFormBlockBuilder());
		this.addBuilderToMap(FormBlockId.class, createFormBlockIdBuilder());
		// FormResponse and FormResponseId, on the next line, share the path "/form_response/".
		// Path-based mutation therefore reaches both.
		this.addBuilderToMap(FormResponse.class, createFormResponseBuilder());
		this.addBuilderToMap(FormResponseId.class, createFormResponseIdBuilder());
		this.addBuilderToMap(FormBlockResponse.class, createFormBlockResponseBuilder());
		this.addBuilderToMap(UserNotificationCategory.class, createUserNotificationCategoryBuilder());
		this.addBuilderToMap(UserNotificationSetting.class, createUserNotificationSettingBuilder());
		this.addBuilderToMap(UserOnboarding.class, createUserOnboardingBuilder());
		this.addBuilderToMap(HealthPass.class, createHealthPassBuilder());
		this.addBuilderToMap(CourseQuiz.class, createCourseQuizBuilder());
		// CampusServiceProviderScan reuses the "/campus_service_provider/" path of
		// CampusServiceProvider, so both classes share any mutator fields for that path.
		this.addBuilderToMap(CampusServiceProviderScan.class, createCampusServiceProviderScanBuilder());
		
		
		
	}
	/**
	 * The shared type parameter ties the class key to a builder of the same type at compile time.
	 * The map cannot enforce that pairing, so this method is what makes the unchecked casts in the
	 * lookup methods hold. A second call for the same class would replace the earlier builder
	 * without notice.
	 */
	private <T extends AbstractResource> void addBuilderToMap(Class<T> clazz, AbstractResourceBuilder<T> resourceBuilder){
		this.resourceBuilderMap.put(clazz, resourceBuilder);
	}
	
	/**
	 * Each create...Builder method returns a new anonymous builder with up to two hooks.
	 * createResourceFromJSONObject calls the resource's JSONObject constructor, and
	 * getResourcePath returns the path used by getResourcePath(Class) and the mutator. A
	 * JSONException from the constructor propagates to whichever factory method called the
	 * builder.
	 */
	private AbstractResourceBuilder<AcademicAccount> createAcademicAccountBuilder(){
		return new AbstractResourceBuilder<AcademicAccount>(){
			@Override
			protected AcademicAccount createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new AcademicAccount(json);
			}
			@Override
			protected String getResourcePath(){
				// Every path returned in this file starts and ends with a slash. A new builder
				// should follow the same form so that path-keyed lookups stay consistent.
				return "/academic_account/";
			}
		};
	}
	
	private AbstractResourceBuilder<Advisor> createAdvisorBuilder(){
		return new AbstractResourceBuilder<Advisor>(){
			@Override
			protected Advisor createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Advisor(json);
			}
			@Override
			protected String getResourcePath(){
				return "/advisor/";
			}
		};
	}
	
	/**
	 * AppConfiguration uses the shortened path "/app_config/", so the path cannot be derived from
	 * the class name.
	 */
	private AbstractResourceBuilder<AppConfiguration> createAppConfigurationBuilder(){
		return new AbstractResourceBuilder<AppConfiguration>(){
			@Override
			protected AppConfiguration createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new AppConfiguration(json);
			}
			@Override
			protected String getResourcePath(){
				return "/app_config/";
			}
		};
	}

	/**
	 * This is the only builder here that overrides nothing but the path. Parsing falls to the base
	 * class, so changing how an AppEvent is built means adding an override here.
	 */
	private AbstractResourceBuilder<AppEvent> createAppEventBuilder(){
		return new AbstractResourceBuilder<AppEvent>(){
			@Override
			protected String getResourcePath(){
				return "/app_event/";
			}
		};
	}
	
	/**
	 * This builder overrides only the parser. getResourcePath(CampusGuideCategory.class) therefore
	 * returns the base builder's default, and the mutator is looked up with that default. The same
	 * holds for every builder below that lacks a getResourcePath override.
	 */
	private AbstractResourceBuilder<CampusGuideCategory> createCampusGuideCategoryBuilder(){
		return new AbstractResourceBuilder<CampusGuideCategory>(){
			@Override
			protected CampusGuideCategory createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusGuideCategory(json);
			}
		};
	}
	
	/**
	 * CampusGuideTile is also built without a path of its own.
	 */
	private AbstractResourceBuilder<CampusGuideTile> createCampusGuideTileBuilder(){
		return new AbstractResourceBuilder<CampusGuideTile>(){

			@Override
			protected CampusGuideTile createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusGuideTile(json);
			}
		};
	}
	
	private AbstractResourceBuilder<CampusLink> createCampusLinkBuilder(){
		return new AbstractResourceBuilder<CampusLink>(){
			@Override
			protected CampusLink createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusLink(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_link/";
			}
		};
	}
	
	private AbstractResourceBuilder<CampusPOI> createCampusPOIBuilder(){
		return new AbstractResourceBuilder<CampusPOI>(){
			@Override
			protected CampusPOI createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusPOI(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_poi/";
			}
		};
	}
	
	/**
	 * CampusPOICategory has its own path, unlike the schedule and link builders that follow.
	 */
	private AbstractResourceBuilder<CampusPOICategory> createCampusPOICategoryBuilder(){
		return new AbstractResourceBuilder<CampusPOICategory>(){
			@Override
			protected CampusPOICategory createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusPOICategory(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_poi_category/";
			}
		};
	}
	
	/**
	 * CampusPOILinks, CampusPOISchedule and CampusPOIScheduleItem have no path override, unlike
	 * CampusPOI and CampusPOICategory above.
	 */
	private AbstractResourceBuilder<CampusPOILinks> createCampusPOILinksBuilder(){
		return new AbstractResourceBuilder<CampusPOILinks>(){

			@Override
			protected CampusPOILinks createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusPOILinks(json);
			}
		};
	}
	
	private AbstractResourceBuilder<CampusPOISchedule> createCampusPOIScheduleBuilder(){
		return new AbstractResourceBuilder<CampusPOISchedule>(){

			@Override
			protected CampusPOISchedule createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusPOISchedule(json);
			}
		};
	}
	
	private AbstractResourceBuilder<CampusPOIScheduleItem> createCampusPOIScheduleItemBuilder(){
		return new AbstractResourceBuilder<CampusPOIScheduleItem>(){

			@Override
			protected CampusPOIScheduleItem createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusPOIScheduleItem(json);
			}
		};
	}
	
	/**
	 * CampusService maps to "/school_service/", a path that does not follow the class name.
	 */
	private AbstractResourceBuilder<CampusService> createCampusServiceBuilder(){
		return new AbstractResourceBuilder<CampusService>(){
			@Override
			protected CampusService createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusService(json);
			}
			@Override
			protected String getResourcePath(){
				return "/school_service/";
			}
		};
	}
	
	/**
	 * CampusServiceCategory has no path override, even though CampusService has one.
	 */
	private AbstractResourceBuilder<CampusServiceCategory> createCampusServiceCategoryBuilder(){
		return new AbstractResourceBuilder<CampusServiceCategory>(){
			@Override
			protected CampusServiceCategory createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusServiceCategory(json);
			}
		};
	}
	
	/**
	 * This path is also returned by the CampusServiceProviderScan builder at the end of the file.
	 */
	private AbstractResourceBuilder<CampusServiceProvider> createCampusServiceProviderBuilder(){
		return new AbstractResourceBuilder<CampusServiceProvider>(){
			@Override
			protected CampusServiceProvider createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusServiceProvider(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_service_provider/";
			}
		};
	}
	
	private AbstractResourceBuilder<CampusTour> createCampusTourBuilder(){
		return new AbstractResourceBuilder<CampusTour>(){
			@Override
			protected CampusTour createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusTour(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_tour/";
			}
		};
	}
	
	/**
	 * CampusWallComment and CampusWallThread use the shorter paths "/campus_comment/" and
	 * "/campus_thread/" rather than names that match the class.
	 */
	private AbstractResourceBuilder<CampusWallComment> createCampusWallCommentBuilder(){
		return new AbstractResourceBuilder<CampusWallComment>(){
			@Override
			protected CampusWallComment createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusWallComment(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_comment/";
			}
		};
	}
	
	private AbstractResourceBuilder<CampusWallThread> createCampusWallThreadBuilder(){
		return new AbstractResourceBuilder<CampusWallThread>(){
			@Override
			protected CampusWallThread createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusWallThread(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_thread/";
			}
		};
	}
	
	/**
	 * CampusWallThreadUnreadCount is parsed without a path of its own.
	 */
	private AbstractResourceBuilder<CampusWallThreadUnreadCount> createCampusWallThreadUnreadCountBuilder(){
		return new AbstractResourceBuilder<CampusWallThreadUnreadCount>(){
			@Override
			protected CampusWallThreadUnreadCount createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusWallThreadUnreadCount(json);
			}
		};
	}
	
	private AbstractResourceBuilder<Client> createClientBuilder(){
		return new AbstractResourceBuilder<Client>() {

			@Override
			protected Client createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Client(json);
			}
			@Override
			protected String getResourcePath(){
				return "/client/";
			}
		};
	}
	
	/**
	 * CourseRosterItem uses "/course_roster/", dropping "Item" from the class name.
	 */
	private AbstractResourceBuilder<CourseRosterItem> createCourseRosterItemBuilder(){
		return new AbstractResourceBuilder<CourseRosterItem>() {

			@Override
			protected CourseRosterItem createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CourseRosterItem(json);
			}
			@Override
			protected String getResourcePath(){
				return "/course_roster/";
			}
		};
	}
	
	private AbstractResourceBuilder<Deal> createDealBuilder(){
		return new AbstractResourceBuilder<Deal>(){
			@Override
			protected Deal createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Deal(json);
			}
			@Override
			protected String getResourcePath(){
				return "/deal/";
			}
		};
	}
	
	/**
	 * Unlike most builders, this one returns its path from a separately placed override, but the
	 * behaviour is the same as the others.
	 */
	private AbstractResourceBuilder<DeviceIdentifier> createDeviceIdentifierBuilder(){
		return new AbstractResourceBuilder<DeviceIdentifier>(){
			@Override
			protected DeviceIdentifier createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new DeviceIdentifier(json);
			}
		
			@Override
			protected String getResourcePath(){
				return "/device_identifier/";
			}
		};
	}
	
	/**
	 * This override declares no JSONException, which Java allows when overriding a method. The
	 * DynamicFields constructor therefore throws no checked exception.
	 */
	private AbstractResourceBuilder<DynamicFields> createDynamicFieldsBuilder(){
		return new AbstractResourceBuilder<DynamicFields>() {
			@Override
			protected DynamicFields createResourceFromJSONObject(JSONObject json) {
				return new DynamicFields(json);
			}
		};
	}
	
	private AbstractResourceBuilder<Event> createEventBuilder(){
		return new AbstractResourceBuilder<Event>(){
			@Override
			protected Event createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Event(json);
			}
			@Override
			protected String getResourcePath(){
				return "/event/";
			}
		};
	}
	
	private AbstractResourceBuilder<ExternalSession> createExternalSessionBuilder(){
		return new AbstractResourceBuilder<ExternalSession>(){
			@Override
			protected ExternalSession createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ExternalSession(json);
			}
			@Override
			protected String getResourcePath(){
				return "/external_session/";
			}
		};
	}
	
	private AbstractResourceBuilder<FollettBookstore> createFollettBookstoreBuilder(){
		return new AbstractResourceBuilder<FollettBookstore>(){
			@Override
			protected FollettBookstore createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FollettBookstore(json);
			}
			@Override
			protected String getResourcePath(){
				return "/follett_bookstore/";
			}
		};
	}
	
	private AbstractResourceBuilder<FriendRequest> createFriendRequestBuilder(){
		return new AbstractResourceBuilder<FriendRequest>(){
			@Override
			protected FriendRequest createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FriendRequest(json);
			}
			@Override
			protected String getResourcePath(){
				return "/friend_request/";
			}
		};
	}
	
	/**
	 * GCMRegistrationID maps to "/gcm_reg_id/", a shortened form that cannot be inferred from the
	 * class name.
	 */
	private AbstractResourceBuilder<GCMRegistrationID> createGCMRegistrationIDBuilder(){
		return new AbstractResourceBuilder<GCMRegistrationID>(){
			@Override
			protected GCMRegistrationID createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new GCMRegistrationID(json);
			}
			@Override
			protected String getResourcePath(){
				return "/gcm_reg_id/";
			}
		};
	}
	
	private AbstractResourceBuilder<Grade> createGradeBuilder(){
		return new AbstractResourceBuilder<Grade>(){
			@Override
			protected Grade createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Grade(json);
			}
			@Override
			protected String getResourcePath(){
				return "/grade/";
			}
		};
	}
	
	/**
	 * IntegrationConfigData and IntegrationExtraData have no path override, while IntegrationData
	 * has "/integration_data/".
	 */
	private AbstractResourceBuilder<IntegrationConfigData> createIntegrationConfigDataBuilder(){
		return new AbstractResourceBuilder<IntegrationConfigData>(){
			@Override
			protected IntegrationConfigData createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new IntegrationConfigData(json);
			}
		};
	}
	
	private AbstractResourceBuilder<IntegrationData> createIntegrationDataBuilder(){
		return new AbstractResourceBuilder<IntegrationData>(){
			@Override
			protected IntegrationData createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new IntegrationData(json);
			}
			@Override
			protected String getResourcePath(){
				return "/integration_data/";
			}
		};
	}
	
	private AbstractResourceBuilder<IntegrationExtraData> createIntegrationExtraDataBuilder(){
		return new AbstractResourceBuilder<IntegrationExtraData>(){
			@Override
			protected IntegrationExtraData createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new IntegrationExtraData(json);
			}
		};
	}
	
	private AbstractResourceBuilder<JobListing> createJobListingBuilder(){
		return new AbstractResourceBuilder<JobListing>(){
			@Override
			protected JobListing createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new JobListing(json);
			}
			@Override
			protected String getResourcePath(){
				return "/job_listing/";
			}
		};
	}
	
	/**
	 * JobListingTag has no path override, unlike JobListing just above.
	 */
	private AbstractResourceBuilder<JobListingTag> createJobListingTagBuilder(){
		return new AbstractResourceBuilder<JobListingTag>() {

			@Override
			protected JobListingTag createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new JobListingTag(json);
			}
		};
	}
	
	/**
	 * This builder receives the text produced by mutate(Class, String) without parsing it and
	 * wraps it directly, so a body that is not JSON can still become a resource. If the mutator
	 * has fields for this builder's path, mutate first parses the text as a JSON object, and a
	 * body that is not an object throws at that point.
	 */
	private AbstractResourceBuilder<PlainTextResource> createPlainTextResourceBuilder(){
		return new AbstractResourceBuilder<PlainTextResource>(){
			@Override
			protected PlainTextResource createResourceFromJSONString(String jsonString) {
				return new PlainTextResource(jsonString);
			}
		};
	}
	
	/**
	 * RecurringTimeInformation is built only from JSON and has no path.
	 */
	private AbstractResourceBuilder<RecurringTimeInformation> createRecurringTimeInformationBuilder(){
		return new AbstractResourceBuilder<RecurringTimeInformation>(){
			@Override
			protected RecurringTimeInformation createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new RecurringTimeInformation(json);
			}
		};
	}
	
	/**
	 * Parsed from a JSONObject with no path override.
	 */
	private AbstractResourceBuilder<RequestCycleA> createRequestCycleABuilder(){
		return new AbstractResourceBuilder<RequestCycleA>(){

			@Override
			protected RequestCycleA createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new RequestCycleA(json);
			}
			
		};
	}
	
	/**
	 * Parsed from a JSONObject with no path override, the same as RequestCycleA.
	 */
	private AbstractResourceBuilder<RequestCycleI> createRequestCycleIBuilder(){
		return new AbstractResourceBuilder<RequestCycleI>(){
			
			@Override
			protected RequestCycleI createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new RequestCycleI(json);
			}
			
		};
	}
	
	/***************************************************************************************/

	/*
	 * Create Resource from JSON
	 */

	/**
	 * From a list of Resources class get the JSONString, call the correct method and return it
	 * 
	 * If the string cannot be parsed directly, it is read as a json array and the first element is returned
	 * 
	 * if the object builder have not been added in ResourceFactory class it will not return any Resource
	 * 
	 * @param clazz
	 * @param jsonString
	 * @return the correct resource for the given parameter. Null if this Resource does not exist
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	@Nullable 
	public static <T extends AbstractResource> T createResourceFromJSON(
			Class<? extends T> clazz, String jsonString)throws JSONException {

		// The unchecked cast holds because addBuilderToMap only ever pairs a class with a builder
		// of that same type.
		AbstractResourceBuilder<T> resourceBuilder = (AbstractResourceBuilder<T>) resourceFactory.resourceBuilderMap.get(clazz);

		// For an unregistered class the method returns null before anything is parsed, and the
		// mutator is never consulted.
		if(resourceBuilder == null){
			return null;
		}
		try{
			// The mutator is applied to the raw string first. The builder's string entry point
			// then builds the resource, and PlainTextResource is the one builder here that
			// overrides that entry point.
			return resourceBuilder.createResourceFromJSONString(mutate(clazz, jsonString));

		}catch(Throwable e){
			// Everything thrown lands here, including Errors and a JSONException from mutate's own
			// object parse of an array body. The failure is printed and the body is then retried
			// as an array.
			e.printStackTrace();

			//The Json String is inside a json array (try again by cutting the string)
			//TODO make this better
			List<T> list = createResourcesListFromJSON(clazz, jsonString);
			// The retry uses the original, unmutated string, because the list method mutates each
			// element itself. For example, "[{...},{...}]" gives the first built resource and "[]"
			// gives null. A body that is not an array either makes new JSONArray throw a
			// JSONException out of this method.
			return list.isEmpty() ? null : list.get(0);
		}

	}

	/**
	 * From the JSONObject of a list of Resources class call the correct method and return it
	 *  
	 * if the object builder have not been added in ResourceFactory class it will not pull any Resource
	 * Do not throw new JSONException if the Json does not match the correct type.
	 *  
	 * @param clazz
	 * @param jsonObject
	 * @return the correct resource for the given parameter. Null if this Resource does not exist. Null if the json does not match 
	 */
	@SuppressWarnings("unchecked")
	@Nullable 
	public static <T extends AbstractResource> T createResourceFromJSON(
			Class<? extends T> clazz, JSONObject jsonObject) {

		// This uses the same unchecked lookup as the string overload and depends on the same
		// registration pairing.
		AbstractResourceBuilder<T> resourceBuilder = (AbstractResourceBuilder<T>) resourceFactory.resourceBuilderMap.get(clazz);

		// An unregistered class returns null here, exactly as a malformed object does below, so
		// callers cannot tell the two cases apart.
		if(resourceBuilder == null){
			return null;
		}

		try{
			// The same JSONObject instance goes to the mutator and then to the builder. Any change
			// the mutator makes in place is therefore also visible in the caller's object.
			return resourceBuilder.createResourceFromJSONObject(mutate(clazz, jsonObject)); 
		}catch (Throwable e){ //catch anything, not just Exception (e.g. NoSuchMethodError)
			e.printStackTrace();
			// Every failure is swallowed here, including a JSONException from the resource
			// constructor, so this overload never throws.
			return null;
		}

	}

	
	/**
	 *   Create a list of resources corresponding to the json array given in input
	 *   
	 *   if the object builder have not been added in ResourceFactory class it will not return any Resource
	 *  
	 *   @param clazz is the class of the Resource that we want  
	 *   @param jsonString is the json array as a string
	 *   @return a list filled with every correct json Object. return an empty list if none matches or there are no Resource class of this type
	 *   @throws JSONException 
	 */
	@NonNull
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(
			Class<? extends T> clazz, String jsonString) throws JSONException { 

		// Throws JSONException when the text is not a JSON array, for example a lone object. The
		// fallback in createResourceFromJSON(Class, String) lets that exception escape as its
		// final failure.
		return createResourcesListFromJSON(clazz, new JSONArray(jsonString));
	}

	/**
	 *   Create a list of resources corresponding to the json array given in input
	 *   
	 *   if the object builder have not been added in ResourceFactory class it will not return any Resource
	 *  
	 *   @param clazz is the class of the Resource that we want  
	 *   @param responses is a json array of resource objects
	 *   @return a list filled with every correct json Object. return an empty list if none matches or there are no Resource class of this type
	 *   @throws JSONException 
	 */
	@SuppressWarnings("unchecked")
	@NonNull
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(
			Class<? extends AbstractResource> clazz, JSONArray responses) throws JSONException {

		// T comes from the caller's context, not from clazz, because clazz is bounded only by
		// AbstractResource. The caller must choose a T that matches clazz, or a ClassCastException
		// appears later when elements are read.
		AbstractResourceBuilder<T> resourceBuilder = (AbstractResourceBuilder<T>) resourceFactory.resourceBuilderMap.get(clazz);
		List<T> list = new ArrayList<T>();

		// An unregistered class gives an empty, mutable list rather than null, and the array is
		// never read.
		if(resourceBuilder == null){
			return list;
		}

		// There is no per-element catch. The first element that is not an object, or that its
		// builder rejects, aborts the whole call, so a partial list is never returned. Elements
		// keep array order: for [a, b, c] the list holds the resources built from a, b and c at
		// indices 0 to 2, and an empty array gives an empty list.
		for(int i = 0; i < responses.length(); i++){
			// Each element is mutated separately using the class's path, then built. An element
			// that is JSON null makes getJSONObject throw.
			list.add(resourceBuilder.createResourceFromJSONObject(mutate(clazz, responses.getJSONObject(i))));
		}
		return list;
	}

	/**
	 * A quick way to create a list of certain kind of object
	 * 
	 * if the object builder have not been added in ResourceFactory class it will not return any Resource
	 * 
	 * TODO check if we need to add log if the higher key is not pull correctly 
	 * 
	 * @param clazz
	 * @param jsonObjectData
	 * @param higherKey
	 * @return list of object of size 0 if key does not exist
	 * @throws JSONException
	 */
	@NonNull
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(
			Class<? extends T> clazz,JSONObject jsonObjectData, String higherKey) throws JSONException{
		// has is true even when the key maps to JSON null, and in that case getJSONArray below
		// throws. Only an absent key gives the empty list.
		if(!jsonObjectData.has(higherKey)){
			return new ArrayList<T>(); 
		}
		// A value under the key that is not an array throws JSONException. Otherwise each element
		// goes through the JSONArray overload above, with its all-or-nothing failure rule.
		return createResourcesListFromJSON(clazz, jsonObjectData.getJSONArray(higherKey));
	}

	private AbstractResourceBuilder<School> createSchoolBuilder(){
		return new AbstractResourceBuilder<School>(){
			@Override
			protected School createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new School(json);
			}
			@Override
			protected String getResourcePath(){
				return "/school/";
			}
		};
	}
	
	/**
	 * SchoolCampaign has its own "/school_campaign/" path.
	 */
	private AbstractResourceBuilder<SchoolCampaign> createSchoolCampaignBuilder(){
		return new AbstractResourceBuilder<SchoolCampaign>() {

			@Override
			protected SchoolCampaign createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCampaign(json);
			}
			@Override
			protected String getResourcePath(){
				return "/school_campaign/";
			}
		};
	}
	
	/**
	 * SchoolCourseAnnouncement uses "/course_announcement/", dropping the "school" prefix that the
	 * class name carries.
	 */
	private AbstractResourceBuilder<SchoolCourseAnnouncement> createSchoolCourseAnnouncementBuilder(){
		return new AbstractResourceBuilder<SchoolCourseAnnouncement>(){

			@Override
			protected SchoolCourseAnnouncement createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourseAnnouncement(json);
			}

			@Override
			protected String getResourcePath() {
				return "/course_announcement/";
			}
		};
	}
	
	/**
	 * This path is the same as the SchoolCourseSync builder's, so mutator fields for it apply to
	 * both classes.
	 */
	private AbstractResourceBuilder<SchoolCourse> createSchoolCourseBuilder(){
		return new AbstractResourceBuilder<SchoolCourse>(){
			@Override
			protected SchoolCourse createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourse(json);
			}
			@Override
			protected String getResourcePath(){
				return "/school_course/";
			}
		};
	}
	
	/**
	 * SchoolCourseExamTime maps to "/exam_time/", which does not follow the class name.
	 */
	private AbstractResourceBuilder<SchoolCourseExamTime> createSchoolCourseExamTimeBuilder(){
		return new AbstractResourceBuilder<SchoolCourseExamTime>(){
			@Override
			protected SchoolCourseExamTime createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourseExamTime(json);
			}
			@Override
			protected String getResourcePath(){
				return "/exam_time/";
			}
		};
	}
	
	/**
	 * SchoolCourseExtraInfo has no path override, so it is built only as embedded JSON through
	 * these factory methods.
	 */
	private AbstractResourceBuilder<SchoolCourseExtraInfo> createSchoolCourseExtraInfoBuilder(){
		return new AbstractResourceBuilder<SchoolCourseExtraInfo>() {
			@Override
			protected SchoolCourseExtraInfo createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourseExtraInfo(json);
			}
		};
	}
	
	/**
	 * SchoolCourseMaterial uses "/course_material/" without the "school" prefix.
	 */
	private AbstractResourceBuilder<SchoolCourseMaterial> createSchoolCourseMaterialBuilder(){
		return new AbstractResourceBuilder<SchoolCourseMaterial>(){
			@Override
			protected SchoolCourseMaterial createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourseMaterial(json);
			}
			@Override
			protected String getResourcePath(){
				return "/course_material/";
			}
		};
	}
	
	private AbstractResourceBuilder<SchoolCourseSync> createSchoolCourseSyncBuilder(){
		return new AbstractResourceBuilder<SchoolCourseSync>(){
			@Override
			protected SchoolCourseSync createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourseSync(json);
			}
			@Override
			protected String getResourcePath(){
				// This path is identical to the SchoolCourse builder's, so getResourcePath returns
				// the same string for both classes.
				return "/school_course/";
			}
		};
	}
	
	/**
	 * SchoolCourseTime is parsed without a path of its own.
	 */
	private AbstractResourceBuilder<SchoolCourseTime> createSchoolCourseTimeBuilder(){
		return new AbstractResourceBuilder<SchoolCourseTime>(){
			@Override
			protected SchoolCourseTime createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolCourseTime(json);
			}
		};
	}
	
	/**
	 * SchoolGroup has no path override.
	 */
	private AbstractResourceBuilder<SchoolGroup> createSchoolGroupBuilder(){
		return new AbstractResourceBuilder<SchoolGroup>(){

			@Override
			protected SchoolGroup createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolGroup(json);
			}
			
		};
	}
	
	private AbstractResourceBuilder<SchoolPersona> createSchoolPersonaBuilder(){
		return new AbstractResourceBuilder<SchoolPersona>() {
			@Override
			protected SchoolPersona createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolPersona(json);
			}
			@Override
			protected String getResourcePath(){
				return "/school_persona/";
			}
		};
	}
	
	private AbstractResourceBuilder<SchoolTerm> createSchoolTermBuilder(){
		return new AbstractResourceBuilder<SchoolTerm>() {
			@Override
			protected SchoolTerm createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SchoolTerm(json);
			}
			@Override
			protected String getResourcePath() {
				return "/school_term/";
			}
		};
	}

	/**
	 * Like DynamicFields, this override declares no checked exception, because the ScopingFields
	 * constructor throws none.
	 */
	private AbstractResourceBuilder<ScopingFields> createScopingFieldsBuilder(){
		return new AbstractResourceBuilder<ScopingFields>() {
			@Override
			protected ScopingFields createResourceFromJSONObject(JSONObject json) {
				return new ScopingFields(json);
			}
		};
	}
	
	private AbstractResourceBuilder<Search> createSearchBuilder(){
		return new AbstractResourceBuilder<Search>(){
			@Override
			protected Search createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Search(json);
			}
			@Override
			protected String getResourcePath(){
				return "/search/";
			}
		};
	}
	
	/**
	 * Session maps to "/session/".
	 */
	private AbstractResourceBuilder<Session> createSessionBuilder(){
		return new AbstractResourceBuilder<Session>(){
			@Override
			protected Session createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Session(json);
			}
			@Override
			protected String getResourcePath() {
				return "/session/";
			}
		};
	}
	
	/**
	 * SimpleSchool has no path override, unlike School, which maps to "/school/".
	 */
	private AbstractResourceBuilder<SimpleSchool> createSimpleSchoolBuilder(){
		return new AbstractResourceBuilder<SimpleSchool>(){
			@Override
			protected SimpleSchool createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SimpleSchool(json);
			}
		};
	}
	
	private AbstractResourceBuilder<SimpleUser> createSimpleUserBuilder(){
		return new AbstractResourceBuilder<SimpleUser>(){
			@Override
			protected SimpleUser createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SimpleUser(json);
			}
			@Override
			protected String getResourcePath(){
				// This is the same path as the User builder. getResourcePath(SimpleUser.class) and
				// getResourcePath(User.class) therefore return equal strings, and the mutator
				// treats both the same way.
				return "/user/";
			}
		};
	}
	
	/**
	 * The social group builders use the paths "/group/", "/group_comment/", "/group_sub_comment/"
	 * and "/group_thread/", without the "social" prefix of their class names.
	 */
	private AbstractResourceBuilder<SocialGroup> createSocialGroupBuilder(){
		return new AbstractResourceBuilder<SocialGroup>(){
			@Override
			protected SocialGroup createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SocialGroup(json);
			}
			@Override
			protected String getResourcePath(){
				return "/group/";
			}
		};
	}
	
	private AbstractResourceBuilder<SocialGroupComment> createSocialGroupCommentBuilder(){
		return new AbstractResourceBuilder<SocialGroupComment>(){
			@Override
			protected SocialGroupComment createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SocialGroupComment(json);
			}
			@Override
			protected String getResourcePath(){
				return "/group_comment/";
			}
		};
	}
	
	private AbstractResourceBuilder<SocialGroupSubComment> createSocialGroupSubCommentBuilder(){
		return new AbstractResourceBuilder<SocialGroupSubComment>(){
			@Override
			protected SocialGroupSubComment createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SocialGroupSubComment(json);
			}
			@Override
			protected String getResourcePath(){
				return "/group_sub_comment/";
			}
		};
	}
	
	private AbstractResourceBuilder<SocialGroupThread> createSocialGroupThreadBuilder(){
		return new AbstractResourceBuilder<SocialGroupThread>(){
			@Override
			protected SocialGroupThread createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SocialGroupThread(json);
			}
			@Override
			protected String getResourcePath(){
				return "/group_thread/";
			}
		};
	}
	
	/**
	 * SocialPostCategory keeps a path that matches its class name, unlike the other social
	 * builders above.
	 */
	private AbstractResourceBuilder<SocialPostCategory> createSocialPostCategoryBuilder(){
		return new AbstractResourceBuilder<SocialPostCategory>(){
			@Override
			protected SocialPostCategory createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SocialPostCategory(json);
			}
			@Override
			protected String getResourcePath(){
				return "/social_post_category/";
			}
		};
	}
	
	/**
	 * SpecialCampusGuideTile has no path override.
	 */
	private AbstractResourceBuilder<SpecialCampusGuideTile> createSpecialCampusGuideTileBuilder(){
		return new AbstractResourceBuilder<SpecialCampusGuideTile>() {

			@Override
			protected SpecialCampusGuideTile createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SpecialCampusGuideTile(json);
			}
		};
	}
	
	private AbstractResourceBuilder<StoreAnnouncement> createStoreAnnouncementBuilder(){
		return new AbstractResourceBuilder<StoreAnnouncement>(){
			@Override
			protected StoreAnnouncement createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new StoreAnnouncement(json);
			}
			@Override
			protected String getResourcePath(){
				return "/store_announcement/";
			}
		};
	}
	
	private AbstractResourceBuilder<Store> createStoreBuilder(){
		return new AbstractResourceBuilder<Store>(){
			@Override
			protected Store createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Store(json);
			}
			@Override
			protected String getResourcePath(){
				return "/store/";
			}
		};
	}
	
	private AbstractResourceBuilder<StoreCategory> createStoreCategoryBuilder(){
		return new AbstractResourceBuilder<StoreCategory>(){
			@Override
			protected StoreCategory createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new StoreCategory(json);
			}
			@Override
			protected String getResourcePath(){
				return "/store_category/";
			}
		};
	}
	
	/**
	 * SubCurriculum has no path override, while UserCurriculum maps to "/user_curriculum/".
	 */
	private AbstractResourceBuilder<SubCurriculum> createSubCurriculumBuilder(){
		return new AbstractResourceBuilder<SubCurriculum>() {

			@Override
			protected SubCurriculum createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new SubCurriculum(json);
			}
		};
	}
	
	private AbstractResourceBuilder<UnifiedAttendanceLog> createUnifiedAttendanceLogBuilder(){
		return new AbstractResourceBuilder<UnifiedAttendanceLog>() {
			
			@Override
			protected UnifiedAttendanceLog createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UnifiedAttendanceLog(json);
			}
			@Override
			protected String getResourcePath(){
				return "/unified_attendance_log/";
			}
		};
	}

	private AbstractResourceBuilder<UnifiedEvent> createUnifiedEventBuilder(){
		return new AbstractResourceBuilder<UnifiedEvent>(){
			
			@Override
			protected UnifiedEvent createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UnifiedEvent(json);
			}
			@Override
			protected String getResourcePath(){
				return "/unified_event/";
			}
		};
	}
	
	/**
	 * UploadedImage maps to "/image/", which does not follow the class name.
	 */
	private AbstractResourceBuilder<UploadedImage> createUploadedImageBuilder(){
		return new AbstractResourceBuilder<UploadedImage>(){
			@Override
			protected UploadedImage createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UploadedImage(json);
			}
			@Override
			protected String getResourcePath(){
				return "/image/";
			}
		};
	}
	
	private AbstractResourceBuilder<User> createUserBuilder(){
		return new AbstractResourceBuilder<User>(){
			@Override
			protected User createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new User(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user/";
			}
		};	
	}
	
	private AbstractResourceBuilder<UserCalendar> createUserCalendarBuilder(){
		return new AbstractResourceBuilder<UserCalendar>(){
			@Override
			protected UserCalendar createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserCalendar(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_calendar/";
			}
		};
	}
	
	/**
	 * UserChatMessage uses "/chat_message/", dropping the "user" prefix.
	 */
	private AbstractResourceBuilder<UserChatMessage> createUserChatMessageBuilder(){
		return new AbstractResourceBuilder<UserChatMessage>(){
			@Override
			protected UserChatMessage createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserChatMessage(json);
			}
			@Override
			protected String getResourcePath(){
				return "/chat_message/";
			}
		};
	}
	
	private AbstractResourceBuilder<UserCurriculum> createUserCurriculumBuilder(){
		return new AbstractResourceBuilder<UserCurriculum>(){
			@Override
			protected UserCurriculum createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserCurriculum(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_curriculum/";
			}
		};
	}
	
	private AbstractResourceBuilder<UserEvent> createUserEventBuilder(){
		return new AbstractResourceBuilder<UserEvent>(){
			@Override
			protected UserEvent createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserEvent(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_event/";
			}
		};
	}
	
	private AbstractResourceBuilder<UserFavorite> createUserFavoriteBuilder(){
		return new AbstractResourceBuilder<UserFavorite>(){
			@Override
			protected UserFavorite createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserFavorite(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_favorite/";
			}
		};
	}
	
	private AbstractResourceBuilder<UserFinance> createUserFinanceBuilder(){
		return new AbstractResourceBuilder<UserFinance>(){
			@Override
			protected UserFinance createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserFinance(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_finance/";
			}
		};
	}
	
	/**
	 * UserInbox maps to "/inbox/", without the "user" prefix.
	 */
	private AbstractResourceBuilder<UserInbox> createUserInboxBuilder(){
		return new AbstractResourceBuilder<UserInbox>(){
			@Override
			protected UserInbox createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserInbox(json);
			}
			@Override
			protected String getResourcePath(){
				return "/inbox/";
			}
		};
	}
	
	private AbstractResourceBuilder<UserNotification> createUserNotificationBuilder(){
		return new AbstractResourceBuilder<UserNotification>(){
			@Override
			protected UserNotification createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserNotification(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_notification/";
			}
		};
	}
	
	/**
	 * UserPersonalAddress, UserSecondaryEmail and UserVerifiedCheckin have no path override.
	 */
	private AbstractResourceBuilder<UserPersonalAddress> createUserPersonalAddressBuilder(){
		return new AbstractResourceBuilder<UserPersonalAddress>() {
	
			@Override
			protected UserPersonalAddress createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserPersonalAddress(json);
			}
		};
	}
	
	/**
	 * The constructor calls this method by exactly this name, so renaming it means changing that
	 * call too.
	 */
	private AbstractResourceBuilder<UserSecondaryEmail> createUserSecondaryEmailBuider(){
		return new AbstractResourceBuilder<UserSecondaryEmail>() {
			
			@Override
			protected UserSecondaryEmail createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserSecondaryEmail(json);
			}
		};
	}
	
	private AbstractResourceBuilder<UserVerifiedCheckin> createUserVerifiedCheckinBuilder(){
		return new AbstractResourceBuilder<UserVerifiedCheckin>(){
			@Override
			protected UserVerifiedCheckin createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserVerifiedCheckin(json);
				
			}
		
		};
	}
	
	/**
	 * The channel builders each map to a path beginning with "/channel", one per channel resource
	 * class.
	 */
	private AbstractResourceBuilder<Channel> createChannelBuilder(){
		return new AbstractResourceBuilder<Channel>(){
			@Override
			protected Channel createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Channel(json);
			}
			@Override
			protected String getResourcePath(){
				return "/channel/";
			}
		};
	}

	private AbstractResourceBuilder<ChannelMember> createChannelMemberBuilder(){
		return new AbstractResourceBuilder<ChannelMember>(){
			@Override
			protected ChannelMember createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ChannelMember(json);
			}
			@Override
			protected String getResourcePath(){
				return "/channel_member/";
			}
		};
	}

	private AbstractResourceBuilder<ChannelMembershipRequest> createChannelMembershipRequestBuilder(){
		return new AbstractResourceBuilder<ChannelMembershipRequest>(){
			@Override
			protected ChannelMembershipRequest createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ChannelMembershipRequest(json);
			}
			@Override
			protected String getResourcePath(){
				return "/channel_membership_request/";
			}
		};
	}

	private AbstractResourceBuilder<ChannelPost> createChannelPostBuilder(){
		return new AbstractResourceBuilder<ChannelPost>(){
			@Override
			protected ChannelPost createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ChannelPost(json);
			}
			@Override
			protected String getResourcePath(){
				return "/channel_post/";
			}
		};
	}

	private AbstractResourceBuilder<ChannelComment> createChannelCommentBuilder(){
		return new AbstractResourceBuilder<ChannelComment>(){
			@Override
			protected ChannelComment createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ChannelComment(json);
			}
			@Override
			protected String getResourcePath(){
				return "/channel_comment/";
			}
		};
	}

	private AbstractResourceBuilder<ChannelPostInteraction> createChannelPostInteractionBuilder(){
		return new AbstractResourceBuilder<ChannelPostInteraction>(){
			@Override
			protected ChannelPostInteraction createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ChannelPostInteraction(json);
			}
			@Override
			protected String getResourcePath(){
				return "/channel_post_interaction/";
			}
		};
	}

	/**
	 * ArticleResource maps to "/article/", dropping the "Resource" suffix.
	 */
	private AbstractResourceBuilder<ArticleResource> createArticleResourceBuilder(){
		return new AbstractResourceBuilder<ArticleResource>(){
			@Override
			protected ArticleResource createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new ArticleResource(json);
			}
			@Override
			protected String getResourcePath(){
				return "/article/";
			}
		};
	}

	private AbstractResourceBuilder<Form> createFormBuilder(){
		return new AbstractResourceBuilder<Form>(){
			@Override
			protected Form createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new Form(json);
			}
			@Override
			protected String getResourcePath(){
				return "/form/";
			}
		};
	}

	private AbstractResourceBuilder<FormBlock> createFormBlockBuilder(){
		return new AbstractResourceBuilder<FormBlock>(){
			@Override
			protected FormBlock createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FormBlock(json);
			}
			@Override
			protected String getResourcePath(){
				return "/form_block/";
			}
		};
	}

	/**
	 * FormBlockId maps to "/form_next_block/", a path unlike its class name.
	 */
	private AbstractResourceBuilder<FormBlockId> createFormBlockIdBuilder(){
		return new AbstractResourceBuilder<FormBlockId>(){
			@Override
			protected FormBlockId createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FormBlockId(json);
			}
			@Override
			protected String getResourcePath(){
				return "/form_next_block/";
			}
		};
	}

	private AbstractResourceBuilder<FormResponse> createFormResponseBuilder(){
		return new AbstractResourceBuilder<FormResponse>(){
			@Override
			protected FormResponse createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FormResponse(json);
			}
			@Override
			protected String getResourcePath(){
				return "/form_response/";
			}
		};
	}

	/**
	 * This path equals the FormResponse builder's, so both classes share any mutator fields for
	 * it.
	 */
	private AbstractResourceBuilder<FormResponseId> createFormResponseIdBuilder(){
		return new AbstractResourceBuilder<FormResponseId>(){
			@Override
			protected FormResponseId createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FormResponseId(json);
			}
			@Override
			protected String getResourcePath(){
				return "/form_response/";
			}
		};
	}

	private AbstractResourceBuilder<FormBlockResponse> createFormBlockResponseBuilder(){
		return new AbstractResourceBuilder<FormBlockResponse>(){
			@Override
			protected FormBlockResponse createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new FormBlockResponse(json);
			}
			@Override
			protected String getResourcePath(){
				return "/form_block_response/";
			}
		};
	}

	private AbstractResourceBuilder<UserNotificationCategory> createUserNotificationCategoryBuilder(){
		return new AbstractResourceBuilder<UserNotificationCategory>(){
			@Override
			protected UserNotificationCategory createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserNotificationCategory(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_notification_category/";
			}
		};
	}

	private AbstractResourceBuilder<UserNotificationSetting> createUserNotificationSettingBuilder(){
		return new AbstractResourceBuilder<UserNotificationSetting>(){
			@Override
			protected UserNotificationSetting createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserNotificationSetting(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_notification_setting/";
			}
		};
	}

	private AbstractResourceBuilder<UserOnboarding> createUserOnboardingBuilder(){
		return new AbstractResourceBuilder<UserOnboarding>(){
			@Override
			protected UserOnboarding createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new UserOnboarding(json);
			}
			@Override
			protected String getResourcePath(){
				return "/user_onboarding/";
			}
		};
	}

	private AbstractResourceBuilder<HealthPass> createHealthPassBuilder(){
		return new AbstractResourceBuilder<HealthPass>(){
			@Override
			protected HealthPass createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new HealthPass(json);
			}
			@Override
			protected String getResourcePath(){
				return "/health_pass/";
			}
		};
	}

	private AbstractResourceBuilder<CourseQuiz> createCourseQuizBuilder(){
		return new AbstractResourceBuilder<CourseQuiz>(){
			@Override
			protected CourseQuiz createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CourseQuiz(json);
			}
			@Override
			protected String getResourcePath(){
				return "/course_quiz/";
			}
		};
	}

	/**
	 * This returns the same path as the CampusServiceProvider builder, so the two classes cannot
	 * be told apart by path alone.
	 */
	private AbstractResourceBuilder<CampusServiceProviderScan> createCampusServiceProviderScanBuilder(){
		return new AbstractResourceBuilder<CampusServiceProviderScan>(){
			@Override
			protected CampusServiceProviderScan createResourceFromJSONObject(JSONObject json) throws JSONException {
				return new CampusServiceProviderScan(json);
			}
			@Override
			protected String getResourcePath(){
				return "/campus_service_provider/";
			}
		};
	}

	/**
	 * @return the resource held under the key of the JSON object, null when the key is missing
	 */
	@Nullable
	public static <T extends AbstractResource> T createResourceFromJSON(Class<? extends T> clazz, @NonNull JSONObject jsonObject, @NonNull String key) {
		// optJSONObject gives null both when the key is missing and when its value is not an
		// object, such as a string or JSON null. Either case returns null here instead of
		// throwing.
		JSONObject resourceJson = jsonObject.optJSONObject(key);
		// The explicit <T> selects the JSONObject overload with the caller's type. That overload
		// swallows build failures, so null here also covers an unregistered class or a malformed
		// object.
		return resourceJson == null ? null : ResourceFactory.<T>createResourceFromJSON(clazz, resourceJson);
	}

	private static String mutate(Class<? extends AbstractResource> clazz, String jsonString) throws JSONException {
		// The static field is read into a local once, so the null check and the later calls use
		// the same mutator even if DATA_MUTATOR is reassigned meanwhile.
		DataMutator mutator = DATA_MUTATOR;
		// Returns the text untouched when there is no mutator or it has no fields for this class's
		// path. This skips a parse and a re-serialisation.
		if (mutator == null || !mutator.hasFieldsFor(getResourcePath(clazz))) {
			return jsonString;
		}
		// Reached only when fields apply, so the text must then be a single JSON object or the
		// JSONObject constructor throws. The mutated object is serialised back so that the builder
		// still receives a string.
		return mutate(clazz, new JSONObject(jsonString)).toString();
	}

	@NonNull
	private static JSONObject mutate(Class<? extends AbstractResource> clazz, @NonNull JSONObject json) throws JSONException {
		// The field is copied into a local for the same reason as in the string form.
		DataMutator mutator = DATA_MUTATOR;
		// Unlike the string form, this one does not call hasFieldsFor first. The mutator gets
		// every object along with its path and decides what applies.
		if (mutator != null) {
			mutator.mutate(getResourcePath(clazz), json);
		}
		// Returns the same instance it received, not a copy, so the builder sees exactly what the
		// mutator left in it.
		return json;
	}

	@Nullable
	public static String getResourcePath(Class<? extends AbstractResource> clazz){
		// An exact-class lookup, like every other entry point in this class.
		AbstractResourceBuilder<?> resourceBuilder = resourceFactory.resourceBuilderMap.get(clazz);
		
		if(resourceBuilder == null){
			// Null for an unregistered class. That null is what mutate would pass on, but the
			// factory methods return before mutating in that case.
			return null;
		}
		// Returns the builder's own path. For builders without a getResourcePath override this is
		// the base builder's default, and for pairs such as User and SimpleUser it is the same
		// string.
		return resourceBuilder.getResourcePath();
	}
}
