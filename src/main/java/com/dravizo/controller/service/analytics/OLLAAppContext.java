/*
 * Lists the app screens and contexts an analytics event can name, each an enum constant with a
 * numeric id and a readable name. Through IAnalyticsAppScreen, AnalyticsEvent holds these
 * constants as its current and next context, read via getId and getFriendlyName. Ids rise strictly
 * in declaration order but skip many values, so a constant's id is unrelated to its ordinal.
 * toString joins both fields into one string.
 */
package com.dravizo.controller.service.analytics;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * This enumeration contains all possible app contexts.
 */
public enum OLLAAppContext implements IAnalyticsAppScreen {
	
	/**
	 * BACKGROUND has ordinal 0 but id 1; code needing the analytics id must use id or getId, never
	 * ordinal(), which shifts whenever constants are inserted or reordered.
	 */
	BACKGROUND(1, "Background"),
	CAMPUS_GUIDE(2,"Campus Guide"),
	TIMETABLE_LIST_VIEW(3,"Timetable List View"),
	TIMETABLE_WEEK_VIEW(4,"Timetable Week View"),
	/**
	 * Id 5 is absent, so from here ordinal and id drift further apart: PROFILE has ordinal 4 but
	 * id 6.
	 */
	PROFILE(6,"Profile"),
	INBOX(7,"Inbox"),
	SETTINGS(8,"Settings"),
	EDIT_PROFILE(9,"Edit Profile"),
	CHANGE_PASSWORD(11, "Change Password"),
	NOTIFICATIONS_SETTINGS(12, "Notifications Settings"),
	PRIVACY_SETTINGS(13, "Privacy Settings"),
	BLOCK_LIST(14, "Block List"),
	/**
	 * Ids rise strictly through the whole list, which is what keeps every id distinct; a constant
	 * inserted out of numeric order would make that harder to check by eye.
	 */
	SCHOOL_CALENDARS_LIST(17, "School Calendars List"),
	CAMPUS_EVENT_LIST(19, "Campus Event List"),
	CAMPUS_EVENT_DETAILS(20, "Campus Event Details"),
	ADD_CLASS_TIME(26, "Add Class Time"),
	SELECT_LOCATION(27, "Select Location"),
	ADD_SEMESTER(28, "Add Semester"),
	ADD_TO_DO(29, "Add To-Do"),
	CAMPUS_MAP_FLOOR_PLAN(34, "Campus Map Floor Plan"),
	CAMPUS_TOURS_LIST(39, "Campus Tours List"),
	CAMPUS_TOUR_DETAILS(40, "Campus Tour Details"),
	CAMPUS_SERVICE_LIST(45, "Campus Service List"),
	CAMPUS_LINK_LIST(47, "Campus Link List"),
	CAMPUS_LINK_OPEN(48, "Campus Link Open"),
	DEAL_DETAILS(52, "Deal Details"),
	JOB_LIST(53, "Job List"),
	JOB_DETAILS(54, "Job Details"),
	JOB_SEARCH(55, "Job Search"),
	CAMPAIGN_LIST(56, "Campaign List"),
	CAMPAIGN_DETAILS(57, "Campaign Details"),
	SEMESTER_DETAILS(59, "Semester Details"),
	TO_DO_DETAILS(65, "To-Do Details"),
	ADD_USER_EVENT(67, "Add User Event"),
	CAMPUS_FEED_COMMENT(70, "Campus Feed Comment"),
	ADD_CAMPUS_FEED_POST(71, "Add Campus Feed Post"),
	OTHER_USER_CHAT(72, "Other User Chat"),
	CAMPUS_ANNOUNCEMENT_LIST(74, "Campus Announcement List"),
	LOGIN_PAGE(79, "Login Page"),
	REGISTRATION_PAGE(80, "Registration Page"),
	CATEGORY_SELECTION(85, "Category Selection"),
	OTHER_USER_PROFILE(86, "Other User Profile"),
	SELECT_SCHOOL(87, "Select School"),
	EDIT_PROFILE_STATUS(91, "Edit Profile Status"),
	VERSION_INFORMATION(92, "Version Information"),
	CAMPUS_SECURITY(94, "Campus Security"),
	
	WHO_LIKED_POST_LIST(98, "Who Liked Post List"),
	IMAGE_FULL_SCREEN(99, "Image Full Screen"),
	CLASS_WALL_COMMENTS(100, "Class Wall Comments"),
	SELECT_FROM_CURRENT_CLASSES(105, "Select From Current Classes"),
	SCHOOL_COURSE_EXAM_TIMES(106, "School Course Exam Times"),
	EXAM_SEARCH(107, "Exam search"),
	ADD_SECTION_CLASS_TIME(108, "Add Section Class Time"),
	USER_EVENT_DETAILS_RECURRING_TIMES(109, "User Event Details Recurring Times"),
	ADD_CLASS_WALL_POST(117, "Add Class Wall Post"),
	CAMPUS_MAP_FLOOR_PLAN_POIS_LIST(120, "Campus Map Floor Plan POI List"),
	FEED_CATEGORY_FEED(137, "Feed Category Feed"),
	STORE_LIST(140, "Store List"),
	STUDY_SESSION(141, "Study session"),
	SOCIAL_GROUP_MEMBERS_LIST(142, "Social group members list"),
	INTEGRATION_CONFIG(143, "Integration Config"),
	COURSE_MATERIAL_LIST(147, "Course Material List"),
	SOCIAL_GROUP_SETTINGS(149, "Social Group Settings"),
	CALENDAR_SETTINGS(152, "Calendar Settings"),
	NOTIFICATIONS_ADVANCED_SETTINGS(155, "Notifications Advanced Settings"),
	GLOBAL_SEARCH(156, "Global Search"),
	SOCIAL_GROUPS_NOTIFICATION_SETTINGS(157, "Social Groups Notification Settings"),
	CAMPUS_POI_DETAILS(158, "Campus POI Details"),
	EMERGENCY_NOTIFICATION(159, "Emergency Notification"),
	BUS_SCHEDULE(160, "Bus Schedule"),
	INTEGRATION_AUTH(162, "Integration Auth"),
	MY_FEED_POSTS(163, "My Feed Posts"),
	ACADEMIC_ACCOUNT_DETAILS(164, "Academic Account Details"),
	/**
	 * The friendly name does not echo the constant name, so reports list this screen as
	 * Integration Semester List, not Curriculum.
	 */
	CURRICULUM(165, "Integration Semester List"),
	SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM(166, "Select Calendars To Sync With System"),
	SELECT_USER(167, "Select User"),
	STUDENTS_SEARCH(168, "Students Search"),
	ADVISORS(169, "Advisors"),
	CURRICULUM_DETAILS(171, "Curriculum Details"),
	USER_ACCOUNT_EMAILS(172, "User Account Emails"),
	MY_GROUPS(173, "My Groups"),
	QR_SCAN(175, "QR Scan"), 
	EVENT_RATING(177, "Event Rating"),
	MY_UPCOMING_EVENTS(178, "My Upcoming Events"),
	ADD_SCHOOL_EMAIL(179, "Add School Email"),
	IMAGE_CROPPING(180, "Image Cropping"),
	NEW_EXAM(181, "New Exam"),
	EXAM_DETAILS(182, "Exam Details"),
	SERVICE_PROVIDER_RATING(184, "Service Provider Rating"),
	USER_EVENT_DISPLAY(185, "User Event Display"),
	SCHOOL_COURSE_TIME(186, "School Course Time"),
	SIS_ONBOARDING(187, "SIS Onboarding"),
	QR_SCAN_HELP(188, "QR Scan Help"),
	SEMESTER_CONTENT(189, "Semester content"),
	DUE_DATE_EDIT(190, "Due Date Edit"),
	EXAM_EDIT(191, "Exam Edit"),
	USER_EVENT_EDIT(192, "User Event Edit"),
	NOTIFICATION_CENTER(193, "Notification Center"),
	MY_FRIENDS(194, "My Friends"),
	ONBOARDING_HOME(195, "Onboarding Home"),
	/**
	 * Ids jump here from 195 to 199, and these two friendly names drop the Profile prefix,
	 * appearing as User First Name and User Last Name.
	 */
	PROFILE_USER_FIRST_NAME(199, "User First Name"),
	PROFILE_USER_LAST_NAME(200, "User Last Name"),
	WRITE_POST_CATEGORY_SELECTION(203, "Write Post Category Selection"),
	CAMPUS_FEED_NOTIFICATION_SETTINGS(204, "Campus Feed Notification Settings"),
	STORE_HOME(205, "Store Home"),
	STORE_INFO(206, "Store Info"),
	SCHOOL_CALENDAR_DETAILS(207, "School Calendar Details"),
	SCHOOL_CALENDAR_EVENTS(208, "School Calendar Events"),
	/**
	 * Reported as School Calendar Due Dates, matching its neighbours 207 and 208 rather than the
	 * shorter constant name.
	 */
	SCHOOL_DUE_DATES(209, "School Calendar Due Dates"),
	STORE_DEALS_LIST(210, "Store Deals List"),
	ONBOARDING_SCHOOL_PERSONA_SELECTION(211, "Onboarding School Persona Selection"),
	SCHOOL_PERSONA_USER_EDIT(212, "School Persona User Edit"),
	/**
	 * From 215 on, ids rise by one per constant, with 241 the only value skipped before the list
	 * ends.
	 */
	USER_EVENT_RATING(215, "User Event Rating"),
	MY_FINANCES(216, "My Finances"),
	MY_GRADES(217, "My Grades"),
	CAMPUS_ANNOUNCEMENT_DETAILS(218, "Campus Announcement Details"),
	/**
	 * Reported under the name Community Main Tab.
	 */
	COMMUNITY(219, "Community Main Tab"),
	CAMPUS_DEALS_LIST(220, "Campus Deals List"),
	SCHOOL_CALENDAR_ATTENDANCE_SUMMARY(221, "School Calendar Attendance Summary"),
	STORE_ATTENDANCE_SUMMARY(222, "Store Attendance Summary"),
	SERVICE_ATTENDANCE_SUMMARY(223, "Service Attendance Summary"),
	QR_SCAN_RESULT(224, "QR Scan Result"),
	MY_ACTIVITIES(225, "My Activities"),
	HOME_PAGE(226, "Home Page"),
	EDIT_USER_FAVORITES(227, "Edit User Favorites"),
	USER_FAVORITE_WELCOME_DIALOG(228, "User Favorites Welcome Dialog"),
	USER_FAVORITE_REMOVED_DIALOG(229, "User Favorites Removed Dialog"),
	HTML5_WEBAPP_INTEGRATION(230, "HTML5 WebApp Integration"),
	MY_COURSES(231, "My Courses"),
	
	PREVIOUS_TERMS(232, "Previous Terms"),
	SCHOOL_COURSE_HOME(233, "School Course Home"),
	MY_COURSES_ASSIGNMENTS(234, "My Courses - Assignments"),
	/**
	 * Differs from the previous constant by a single S in both name and friendly name; 234 is the
	 * plural form, 235 the singular.
	 */
	MY_COURSE_ASSIGNMENTS(235, "My Course - Assignments"),
	MY_DUE_DATES(236, "My Due Dates"),
	MY_COURSES_EXAMS(237, "My Courses - Exams"),
	MY_COURSE_EXAMS(238, "My Course - Exams"),
	SEARCH_ADD_COURSE(239, "Search Add Course"),
	MY_COURSES_GRADES(240, "My Courses - Grades"),
	/**
	 * Id 241 is skipped, so COURSE_INFO takes 242 although it follows 240.
	 */
	COURSE_INFO(242, "Course Info"),
	NOTIFICATION_DETAILS(243, "Notification Details"),
	APP_ENVIRONMENT(244, "App Environment"),
	VERIFY_EMAIL_PROMPT(245, "Verify Email"),
	LOCATIONS_HOME(246, "Locations Home"),
	DINING_HOME(247, "Dining Home"),
	COURSE_ROSTER(248, "Course Roster"),
	DINING_DIETARY(249, "Dining Dietary"),
	ONBOARDING_SCHOOL_SELECTION(250, "Onboarding School Selection"),
	USER_SCHOOL_SELECTION(251, "User School Selection"),
	SCHOOL_COURSE_DISCUSSIONS_HOME(252, "School Course Discussions Home"),
	SCHOOL_COURSE_DISCUSSIONS_THREAD(253, "School Course Discussions Thread"),
	SCHOOL_COURSE_DISCUSSION_THEAD_COMMENTS(254, "School Course Discussion Thread Comment"),
	ENROLLMENT_HOME(255, "Enrollment Home"),
	SCHOOL_COURSE_ANNOUNCEMENTS(256, "School Course Announcements"),
	SCHOOL_COURSE_ANNOUNCEMENT_DETAILS(257, "School Course Announcement Details"),
	ENROLLMENT_CLASSES_LISTING(258, "Enrollment Classes Listing"),
	ENROLLMENT_CLASSES(259, "Enrollment Classes"),
	ENROLLMENT_COREQ_CLASSES(260, "Enrollment CoReq Classes"),
	ENROLLMENT_COLLEGE_SCHEDULER(261, "Enrollment College Scheduler"),
	ENROLLMENT_DETAILS(262, "Enrollment Details"),
	ENROLLMENT_SWAP(263, "Enrollment Swap"),
	ENROLLMENT_SELECTOR(264, "Enrollment Selector"),
	ENROLLMENT_SWAP_CLASSES(265, "Enrollment Swap Classes"),
	ENROLLMENT_SEARCH(266, "Enrollment Search"),
	ENROLLMENT_PLANNER(267, "Enrollment Planner"),
	EXTERNAL_WEBAPP(268, "External Web App"),
	ONBOARDING_USER_PICTURE(269, "Onboarding - User Picture"),
	ONBOARDING_USER_FAVORITES(270, "Onboarding - User Favorites"),
	FOLLETT_BOOKSTORE(271, "Follett Book Store"),
	
	/**
	 * Constants from here to the end are sorted alphabetically by name while their ids still rise
	 * by one, so alphabetical placement and numeric order agree only within this block.
	 */
	ATTENDANCE_RESULT(272, "Attendance Result"),
	CHANNEL_INFO(273, "Channel Info"),
	CHANNEL_INVITATIONS(274, "Channel Invitations"),
	CHANNEL_MEMBERS_LIST(275, "Channel Members List"),
	CHANNEL_POST_COMMENTS(276, "Channel Post Comments"),
	COMMUNITY_CHANNEL(277, "Community Channel"),
	COMMUNITY_USE_AS_SELECTION(278, "Community Use As Selection"),
	ENROLLMENT_SHOPPING_CART(279, "Enrollment Shopping Cart"),
	FIND_A_CHANNEL(280, "Find A Channel"),
	FORM_BLOCK_RESPONSE(281, "Form Block Response"),
	FORM_RESPONSE_SUMMARY(282, "Form Response Summary"),
	FORM_TERMINAL_BLOCK(283, "Form Terminal Block"),
	GRADE_DETAILS(284, "Grade Details"),
	HEALTH_AND_WELLNESS_HOME(285, "Health And Wellness Home"),
	HEALTH_CONTACT_LOG(286, "Health Contact Log"),
	HEALTH_HISTORY_LISTING(287, "Health History Listing"),
	HEALTH_PASS(288, "Health Pass"),
	HELP_FAQ(289, "Help FAQ"),
	LICENSES(290, "Licenses"),
	MY_FORM_RESPONSES(291, "My Form Responses"),
	NEW_CHANNEL_POST(292, "New Channel Post"),
	ONBOARDING_COMPLETED(293, "Onboarding Completed"),
	ONBOARDING_HAW_EXPOSURE_NOTIFICATION(294, "Onboarding HAW Exposure Notification"),
	ONBOARDING_HAW_HEALTH_PASS(295, "Onboarding HAW Health Pass"),
	ONBOARDING_HAW_SUMMARY(296, "Onboarding HAW Summary"),
	RESOURCE_DETAILS(297, "Resource Details"),
	RESOURCE_LISTING(298, "Resource Listing"),
	TERMS_OF_USE(299, "Terms Of Use"),
	TERMS_OF_USE_ACCEPTANCE_PROMPT(300, "Terms Of Use Acceptance Prompt"),
	WALL_COMMENT_EDIT(301, "Wall Comment Edit"),
	WELCOME_HOME(302, "Welcome Home"),
	WELCOME_SCHOOL_PERSONA_SELECTION(303, "Welcome School Persona Selection"),
	WELCOME_SCHOOL_SELECTION(304, "Welcome School Selection"),
	/**
	 * The highest id in use is 305; nothing in this enum checks ids for uniqueness, so a new
	 * constant must be given an unused value by hand.
	 */
	YOUTUBE_FULLSCREEN_PLAYER(305, "Youtube Fullscreen Player"),
	/**
	 * Ends the constant list; it is required because the enum body declares fields and methods
	 * below.
	 */
	;
	
	/**
	 * Public and final, so callers may read it directly; it always equals getId().
	 */
	public final int id;
	// human readable name
	private final String friendlyName;
	
	/**
	 * Enum constructors are implicitly private; this runs once per constant during class
	 * initialisation, storing each pair exactly as written above.
	 */
	private OLLAAppContext(int id, String friendlyName) {
		this.id = id;
		this.friendlyName = friendlyName;
	}
	
	/**
	 * Returns the stored name unchanged, e.g. Exam search for EXAM_SEARCH, keeping whatever
	 * capitalisation each constant was given.
	 */
	@Override
	public String getFriendlyName() {
		return this.friendlyName;
	}
	
	/**
	 * Same value as the public id field, exposed here for code that only sees the
	 * IAnalyticsAppScreen interface.
	 */
	@Override
	public int getId() {
		return this.id;
	}
	
	/**
	 * Overrides Enum.toString, so concatenation and logging show the friendly name with its id,
	 * e.g. PROFILE prints as Profile(6); name() and valueOf still use the constant name, not this
	 * output.
	 */
	@Override
	public String toString() {
		return this.friendlyName + "(" + this.id + ")";
	}
	
	
}
