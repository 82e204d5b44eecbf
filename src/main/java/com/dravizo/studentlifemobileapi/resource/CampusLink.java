/*
 * Holds one campus link, either decoded from JSON or built in code, with a numeric link type, a
 * target url and a JSON string of extra parameters. The JSON constructor rewrites internal app
 * links that use the older scheme prefix to APP_LINK_PREFIX. Because of that, the
 * CampusLinkAppInternalURLS constants, which compare against the stored url, match links written
 * in either form. Each link_params getter parses that string again on every call and turns a parse
 * failure or a missing key into null or an empty list instead of throwing. CampusLinkType maps the
 * numeric link_type codes to the named kinds these checks use.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusLink resource
 */
public class CampusLink extends AbstractResource {


    /**
     * Holds 0 for links built in code; only the JSON constructors read a real id.
     */
    public final int id;

    public final String name;
    public final String description;
    public final int link_type;
    public final boolean open_in_browser;
    @Deprecated
    public final String link_url;
    @Deprecated
    public final String link_params; //json string
    public final String img_url;
    
    public CampusLink(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }
    
    public CampusLink(JSONObject o) throws JSONException {
        // getInt and getString throw JSONException when the key is absent, so these four keys,
        // link_url, link_params and img_url are all required.
        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.description = o.getString("description");
        this.link_type = o.getInt("link_type");

        // The type has to be known before link_url is assigned, because only type 3
        // (TYPE_APP_INTERNAL) urls get the prefix rewrite.
        boolean isInternalAppLink = CampusLinkType.TYPE_APP_INTERNAL.isType(this.link_type);
        String rawLinkUrl = o.getString("link_url");
        this.link_url = isInternalAppLink ? sanitizeInAppLinkUrl(rawLinkUrl) : rawLinkUrl;
        this.link_params = o.getString("link_params");
        this.img_url = o.getString("img_url");
        // Optional key; an absent value leaves the link opening in the default way (false).
        this.open_in_browser = Utils.getJSONOptionalBoolean(o, "open_in_browser", Boolean.FALSE);
    }

    /**
     * Creates an HTTP CampusLink from only a name and a url
     */
    public CampusLink(final String name, final String linkUrl) {
        // Gives type code 0 (TYPE_HTTP), an empty description and image, and no parameters.
        this(name, "", CampusLinkType.TYPE_HTTP.typeCode, linkUrl, "", false);
    }

    /**
     * The link a link preview shows
     */
    public CampusLink(final String name, @NonNull final MetadataInformation metadata) {
        // Takes the type code and url from the preview metadata rather than forcing an HTTP type.
        this(name, "", metadata.link_type, metadata.link_url, "", false);
    }

    public CampusLink(
            final String name,
            final String description,
            final int link_type,
            final String link_url,
            final String imgUrl,
            final boolean open_in_browser)
    {
        this.id = 0;
        this.name = name;
        this.description = description;
        this.link_type = link_type;
        this.link_url = link_url;
        // Always empty here, so the link_params getters return null or an empty list for links
        // built by these constructors.
        this.link_params = "";
        this.img_url = imgUrl;
        this.open_in_browser = open_in_browser;
    }


    // Campus Link link url type
    public enum CampusLinkType {
        TYPE_HTTP(0), // http link
        TYPE_IOS_APP(1),
        TYPE_AND_APP(2),
        TYPE_APP_INTERNAL(3), // in app links
        TYPE_APP_EXTERNAL(4),
        TYPE_EXTERNAL_WEB_APP(5),
        TYPE_MEETING(6),
        TYPE_YOUTUBE_VIDEO(7);

        /**
         * The numeric value of the campus link type
         */
        public final int typeCode;

        CampusLinkType(int link_type) {
            this.typeCode = link_type;
        }
        
        /**
         * Returns true if link_type equals the code of any listed type, for example 2 with
         * (TYPE_HTTP, TYPE_AND_APP) gives true. Called with no types, it returns false.
         */
        public static boolean isType(int link_type, CampusLinkType...types) {
            for (CampusLinkType type : types) {
                if (link_type == type.typeCode) {
                    return true;
                }
            }
            return false;
        }
        
        public boolean isType(int link_type) {
            return this.typeCode == link_type;
        }
    }


    public static final String APP_LINK_PREFIX = "in_app://";
    public static final String EXTERNAL_WEBAPP_SESSION_ID_COOKIE_NAME = "rea.user_token";
    private static final String OLD_APP_LINK_PREFIX = "dravizo://";

    private static String sanitizeInAppLinkUrl(@Nullable String rawLinkUrl) {
        if (Utils.isStringNullOrEmpty(rawLinkUrl)) {
            return rawLinkUrl;
        }
        if (rawLinkUrl.startsWith(OLD_APP_LINK_PREFIX)) {
            return APP_LINK_PREFIX + rawLinkUrl.substring(OLD_APP_LINK_PREFIX.length());
        }
        return rawLinkUrl;
    }

    public static enum CampusLinkAppInternalURLS {

        SEARCH_COURSES("course_search"),
        SEARCH_EXAMS("exam_search"),
        SUBSCRIBABLE_CALENDAR("subscribable_calendar"),
        ACADEMIC_CALENDARS_LIST("academic_calendar_list"),
        USER_ORIENTATION_CALENDAR_LIST("user_orientation_calendar_list"),
        CAMPUS_SECURITY("campus_security"),
        TIMETABLE("timetable"),
        COURSE_MATERIAL_LIST("user_school_course_material_list"),
        CAMPUS_LINK_LIST("campus_link_list"),
        CAMPUS_SERVICE("campus_service"),
        CAMPUS_SERVICE_LIST("campus_service_list"),
        STORE("store"),
        STORE_LIST("store_list"),
        CAMPUS_POI_LIST("campus_poi_list"),
        CAMPUS_POI_LIST_DINING("campus_poi_list/dining"),
        CAMPUS_TOUR_LIST("campus_tour_list"),
        SCHOOL_CAMPAIGN("school_campaign"),
        CAMPUS_SECURITY_SERVICE("campus_security_service"),
        PROVIDE_FEEDBACK("in_app_feedback"),
        ADVISORS_LIST("advisor_list"),
        INTEGRATION_CONFIG("integration_config"),
        CAMERA_QR("camera_qr"),
        ORIENTATION("orientation_calendar_list"),

        EVENTS("event_list"),
        LINKS("default_campus_link_list"),
        DEALS("deal_store_list"),
        JOBS("job_list"),
        CAMPAIGNS("campaign_list"),

        ACTIVITIES("my_activities"),
        COURSES("my_courses"),
        FINANCES("my_finances"),
        FRIENDS("my_friends"),
        GRADES("my_grades"),
        GROUPS("my_groups"),
        POSTS("my_posts"),
        UPCOMING_EVENTS("my_upcoming_events"),

        INT_WEB_DIRECTORY("int_web_directory"),
        INT_NATIVE_ENROLLMENT("int_native_enrollment"),
        INT_FOLLET_BOOKSTORE("int_follett_bookstore"),

        START_FORM_RESPONSE("start_form_response"),
        OPEN_HEALTH_PASS("open_health_pass"),
        CHECK_IN_CAMPUS_EVENT("check_in_campus_event"),
        CHECK_IN_USER_EVENT("check_in_user_event"),
        CHECK_IN_SERVICE_PROVIDER("check_in_service_provider"),
        VIEW_COMMUNITY_CHANNEL("view_community_channel"),
        VIEW_RESOURCE("view_resource");

        @NonNull
        private final String url;

        CampusLinkAppInternalURLS(@NonNull String urlPath) {
            this.url = APP_LINK_PREFIX + urlPath;
        }

        public boolean matches(@Nullable CampusLink link) {
            if (link == null) {
                return false;
            }
            return url.equals(link.getRawLinkURL());
        }
    }

    @NonNull
    public List<Integer> getCategoryIdListFromLinkParams() {
        return getIntegerListFromLinkParams("category_ids");
    }


    @Nullable
    public Integer getIdFromLinkParams() {
        // Any failure, whether text that is not JSON, a missing "id" or a value that is not an
        // int, is caught and gives null.
        try {
            JSONObject o = new JSONObject(this.link_params);
            return o.getInt("id");
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * The id in link_params as text (e.g. a form code), null when link_params has none
     */
    @Nullable
    public String getStringIdFromLinkParams() {
        return getStringFromLinkParams("id");
    }

    /**
     * The code a check-in link submits for the attendance, null when link_params has none
     */
    @Nullable
    public String getAttendVerificationData() {
        return getStringFromLinkParams("attend_verification_data");
    }

    @Nullable
    public Integer getIntegrationExtraDataId() {
        try {
            // Same pattern as getIdFromLinkParams: the key is read from a fresh parse of
            // link_params, and any exception becomes null.
            return new JSONObject(this.link_params).getInt("integration_extra_data_id");
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * The ids of the campus services of the link, null when link_params has no "service_ids" list
     */
    @Nullable
    public List<Integer> getServiceIdsFromLinkParams() {
        try {
            return Utils.getJSONIntegerArray(new JSONObject(this.link_params).getJSONArray("service_ids"));
        }
        catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    private String getStringFromLinkParams(String key) {
        try {
            // Shared by the string getters; a missing key or link_params that does not parse gives
            // null.
            return new JSONObject(this.link_params).getString(key);
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * A campus link written as JSON (e.g. in a QR code), or null when the text is not one
     */
    @Nullable
    public static CampusLink parseCampusLink(@Nullable String text) {
        // Any exception thrown while parsing the text or reading a required key yields null, so
        // callers can try arbitrary scanned text.
        try {
            return new CampusLink(text);
        }
        catch (Throwable e) {
            return null;
        }
    }

    @NonNull
    public List<Integer> getIdListFromLinkParams() {
        return getIntegerListFromLinkParams("ids");
    }

    @NonNull
    private List<Integer> getIntegerListFromLinkParams(String key) {
        try {
            // The list is built inside the try block and a new empty list is returned on failure.
            // A single bad element, as in [1, "x", 3], therefore gives an empty list rather than a
            // partial one.
            List<Integer> list = new ArrayList<>();
            JSONObject o = new JSONObject(this.link_params);

            JSONArray arr = o.getJSONArray(key);
            for (int i = 0 ; i < arr.length(); i++) {
                list.add(arr.getInt(i));
            }
            return list;
        }
        catch (Throwable e) {
            return new ArrayList<>();
        }
    }

    @Nullable
    public Tuple2NN<String, String> getExternalAppData() {
        try {
            // Expects link_params to contain an "android" object with both "package_name" and
            // "fallback_http_url". If either is missing, the stack trace is printed and null is
            // returned.
            JSONObject o = new JSONObject(link_params);
            JSONObject options = o.getJSONObject("android");
            String packageName = options.getString("package_name");
            String fallbackHttpUrl = options.getString("fallback_http_url");
            return new Tuple2NN<>(packageName, fallbackHttpUrl);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public List<Integer> getXCategoryIdListFromLinkParams() {
        return getIntegerListFromLinkParams("x_category_ids");
    }

    /**
     * For internal app links this is the value after the prefix rewrite, not the text received.
     */
    public String getRawLinkURL() {
        return link_url;
    }

    /**
     * @return a url that can be opened in any web browser
     */
    public String getWebLinkUrl() {
        // Only types 0, 1 and 2 give a browser url. Every other type, for example a type 3 in-app
        // link, gives an empty string rather than null.
        return CampusLinkType.isType(link_type, CampusLinkType.TYPE_HTTP, CampusLinkType.TYPE_AND_APP, CampusLinkType.TYPE_IOS_APP) ? link_url: "";
    }
   
}
