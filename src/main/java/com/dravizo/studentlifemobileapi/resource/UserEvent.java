package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserEvent extends AbstractResourceWithLocation implements AttendanceEntryInterface, EventInterface {

	public static final class UserEventType {

		/**
		 * Default UserEvent Type.
		 */
		public static final int DEFAULT = 0;

		/**
		 * User Event from Campus Events
		 */
		public static final int CAMPUS_EVENT = 3;

		/**
		 * User Event imported from Google Calendar
		 */
		public static final int GOOGLE_CALENDAR_IMPORTED = 6;

        /**
         * a todo assignment
         */
        public static final int ASSIGNMENT_TODO = 8;


        /**
		 * User Declared Exam
		 */
		public static final int SCHOOL_EXAM = 12;

        /**
         * Exam of a school course
         */
        public static final int SCHOOL_COURSE_EXAM = 36;


        /**
         * A generic todo
         */
        public static final int NORMAL_GENERIC_TODO = 13;

		/**
		 * User is a participant of a Study Hangout
		 */
		public static final int STUDY_USER_HANGOUT = 15;

		/**
		 * User is a participant of a Challenge Hangout
		 */
		public static final int CHALLENGE_USER_HANGOUT = 20;

		/**
		 * The due date (to-do) types
		 */
		public static final int[] TODO_EVENT_TYPES = {NORMAL_GENERIC_TODO, ASSIGNMENT_TODO};

		/**
		 * The exam types
		 */
		public static final int[] EXAM_EVENT_TYPES = {SCHOOL_EXAM, SCHOOL_COURSE_EXAM};

		public static boolean isTodo(int event_type_int){
			switch (event_type_int){
				case NORMAL_GENERIC_TODO:
                case ASSIGNMENT_TODO:
					return true;
				default: return false;
			}
		}

	}

    /**
	 * Unique ID of the User Event.
	 * 0 for locally created events
	 */
	public final int id;

	/**
	 * Local id, defaults to id when not given in the JSON
	 */
	public int local_id;

    /**
	 * User ID owner of this entry.
	 */
	public final int user_id;

	public int calendar_id;

	/**
	 * Start time (epoch)
	 */
	public long start;
	/**
	 * End Time (epoch)
	 */
	public long end;

	/**
	 * True if this User Event is a repeating event
	 */
	public boolean is_recurring;

	/**
	 * True if it's an allday event
	 */
	public boolean is_all_day;

	/**
	 * Title for the event
	 */
	public String title;
	/**
	 * Description of the event
	 */
	public String description;
	/**
	 * Assigned image of event
	 */
	public final String image_url;
	/**
	 * Location of event as string.
	 */
	public String location;

	/**
	 * Latitudinal position of the location
	 */
	public double latitude;

	/**
	 * The longitudinal position of the location
	 */
	public double longitude;

	/**
	 * Alert Time for first alert before event.
	 */
	public long alert_time;

	public final int status;

	/**
	 * Type of the User Event.
	 * @see UserEventType
	 */
	public final int type;

	/**
	 * Extra Id associated to this User Event
	 */
	public int extra_id;

	/**
	 * Additional id for more details of resource
	 */
	public int ref_id;

	/**
	 * 0 if not given
	 */
	public int extra_status;

	/**
	 * Cols below are read only
	 */
	public final int rank;

	public final long last_edit_time;

	/**
	 * -1 if not given
	 */
	public final long check_in_time_epoch;
	/**
	 * -1 if not given
	 */
	public final long check_out_time_epoch;

	/**
	 * Previews of the links of the event, and of its virtual location (null when it has none)
	 */
	@NonNull
	public final List<MetadataInformation> metadata;
	@Nullable
	public final MetadataInformation virtual_location_metadata;

	/**
	 * Earliest start first, then by id
	 */
	public static final Comparator<UserEvent> DEFAULT_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent event1, UserEvent event2) {
			int byStart = Long.compare(event1.start, event2.start);
			return byStart != 0 ? byStart : Integer.compare(event1.id, event2.id);
		}
	};

	/**
	 * By title (ignoring case), then by id
	 */
	public static final Comparator<UserEvent> NAME_THEN_ID_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent event1, UserEvent event2) {
			int byName = String.valueOf(event1.title).compareToIgnoreCase(String.valueOf(event2.title));
			return byName != 0 ? byName : Integer.compare(event1.id, event2.id);
		}
	};


	/**
	 * Maximum value of the rating
	 * -1 means no feedback
	 */
	public int rating_scale_maximum;


	/**
	 * Basic Feedback message shown to the user
	 */
    public String custom_basic_feedback_label;

	/**
	 * List of accepted attendance verification methods
	 */
	public List<Integer> attend_verification_methods;

	/**
	 * Rating given by the user
	 *
	 * -1 means no rating
	 */
	public int user_rating_percent;

	/**
	 * Feedback text of the user, empty if none was given.
	 */
	public String user_feedback_text;


    public List<RecurringTimeInformation> recurring_time_info;

    /**
	 * Instanciates a new User Event from data in json string
	 *
	 * @param jsonString represents resource json
	 * @throws JSONException if the json string has issues, cannot construct User Event
	 */
	public UserEvent(String jsonString) throws JSONException {

		this(new JSONObject(jsonString));
	}


	/**
	 * Instanciates a new User Event from data in json object.
	 *
	 * @param json_object represents resource json
	 * @throws JSONException if the json object has issues, cannot construct User Event
	 */
	public UserEvent(JSONObject json_object) throws JSONException {

		this.id = json_object.getInt("id");
		// Reads local_id after id, since a missing local_id falls back to the id just read.
		this.local_id = Utils.getJSONOptionalInteger(json_object, "local_id", this.id);
		this.user_id = json_object.getInt("user_id");
		this.calendar_id = json_object.getInt("calendar_id");
		this.start = json_object.getLong("start");
		this.end = json_object.getLong("end");
		// is_recurring is required, unlike is_all_day, which defaults to false when absent.
		this.is_recurring = Utils.getJSONBoolean(json_object, "is_recurring");
		this.is_all_day = Utils.getJSONOptionalBoolean(json_object, "is_all_day", false);
		this.title = json_object.getString("title");
		this.description = json_object.getString("description");
		this.image_url = json_object.getString("image_url");
		this.location = json_object.getString("location");
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		this.alert_time = json_object.getLong("alert_time");
		this.status = json_object.getInt("status");
		this.type = json_object.getInt("type");
		this.extra_id = json_object.getInt("extra_id");
		this.ref_id = Utils.getJSONOptionalInteger(json_object, "ref_id", 0);
		this.extra_status = json_object.getInt("extra_status");

		this.rank = json_object.getInt("rank");
		// -1 marks a missing last_edit_time, the same sentinel the local constructor uses.
		this.last_edit_time = Utils.getJSONOptionalLong(json_object, "last_edit_time", -1L);

		this.rating_scale_maximum = Utils.getJSONOptionalInteger(json_object, "rating_scale_maximum", -1);

		this.custom_basic_feedback_label = Utils.getJSONOptionalString(json_object, "custom_basic_feedback_label", "");

        this.attend_verification_methods = Utils.getJSONIntegerArray(json_object, "attend_verification_methods");

		this.user_rating_percent = Utils.getJSONOptionalInteger(json_object, "user_rating_percent", -1);
		this.user_feedback_text = Utils.getJSONOptionalString(json_object, "user_feedback_text", "");

        this.check_in_time_epoch = Utils.getJSONOptionalLong(json_object, "check_in_time_epoch", -1L);

		this.check_out_time_epoch = Utils.getJSONOptionalLong(json_object, "check_out_time_epoch", -1L);

        // A missing recurring_time_info yields an empty list rather than null, so callers can
        // iterate without a null check.
        this.recurring_time_info = json_object.has("recurring_time_info") ?
				ResourceFactory.createResourcesListFromJSON(RecurringTimeInformation.class, json_object.getJSONArray("recurring_time_info")) :
                new ArrayList<RecurringTimeInformation>();

		this.metadata = MetadataInformation.createListFromJSON(json_object, "metadata");
		this.virtual_location_metadata = MetadataInformation.createFromJSON(json_object, "virtual_location_metadata");
    }


	/**
	 * Creates a local User Event; id is set to 0 and the read only values to their defaults
	 */
	public UserEvent(int local_id, int user_id, int calendar_id, long start,
					 long end, boolean is_recurring, boolean is_all_day, String title,
					 @Nullable String description, @Nullable String image_url, String location,
					 double latitude, double longitude, long alert_time, int status, int type, int extra_id, int ref_id,
					 @Nullable Integer extra_status, List<RecurringTimeInformation> recurring_time_info) {

		//by default set at 0
		this.id = 0;
        this.local_id = local_id;
		this.user_id = user_id;
		this.calendar_id = calendar_id;
		this.start = start;
		this.end = end;
		this.is_recurring = is_recurring;
		this.is_all_day = is_all_day;
		this.title = title;
		// Null text arguments become empty strings so the fields match the JSON path, where they
		// are required strings; title is stored as given.
		this.description = (description == null) ? "" : description;
		this.image_url = (image_url == null) ? "" : image_url;
		this.location = (location == null) ? "" : location;
		this.latitude = latitude;
		this.longitude = longitude;
		this.alert_time = alert_time;
		this.status = status;
		this.type = type;
		this.extra_id = extra_id;
		this.ref_id = ref_id;
		// Null extra_status becomes 0, matching the documented default.
		this.extra_status = (extra_status == null) ? 0 : extra_status;

		//read only values
		this.rank = 0;
		this.last_edit_time = -1L;
		this.check_in_time_epoch = -1L;
		this.check_out_time_epoch = -1L;
		this.rating_scale_maximum = -1;
		this.custom_basic_feedback_label = "";
		this.user_rating_percent = -1;
		this.user_feedback_text = "";

		// A null recurrence list is replaced by an empty list, keeping the field non-null.
		this.recurring_time_info = recurring_time_info == null ?
				new ArrayList<RecurringTimeInformation>() :
                recurring_time_info;

		this.metadata = new ArrayList<>();
		this.virtual_location_metadata = null;
	}

	@Nullable
	@Override
	public String getLocation() {
		return this.location;
	}

	/**
	 * User events have no room or address apart from their location
	 */
	@Nullable
	@Override
	public String getRoom() {
		return null;
	}

	@Nullable
	@Override
	public String getAddress() {
		return null;
	}

	public long getStartTimeEpochMillis() {
		return this.start * 1000L;
	}

	@Override
	public boolean isAllDay() {
		return this.is_all_day;
	}

	@Override
	public int getId() {
		return id;
	}


	@Override
	public String getTitle() {
		return title;
	}



	@Override
	public String getDescription() {
		return description;
	}


	@Override
	public String getThumbImageUrl() {
		return image_url;
	}



	@Override
	public long getStart() {
		return start;
	}



    @Override
	public int getUserFeedbackRatingPercent(){
		return user_rating_percent;
	}

	@Override
	public String getUserFeedbackText(){
		return user_feedback_text;
	}

    @Override
    public long getCheckinTimeEpoch(){
        return check_in_time_epoch;
    }

    @Override
    public long getCheckoutTimeEpoch(){
        return check_out_time_epoch;
    }


	// day codes: 1 = Monday ... 7 = Sunday
	public static int getDayCodeFromGregorianCode(int day_code){
		switch (day_code){
			case Calendar.MONDAY: return 1;
			case Calendar.TUESDAY: return 2;
			case Calendar.WEDNESDAY: return 3;
			case Calendar.THURSDAY: return 4;
			case Calendar.FRIDAY: return 5;
			case Calendar.SATURDAY: return 6;
			case Calendar.SUNDAY: return 7;
		}
		return 1;
	}

	/**
	 * Inverse of getDayCodeFromGregorianCode; codes outside 1..7 map to Calendar.MONDAY.
	 */
	public static int getGregorianCodeFromDayCode(int day_code){
		switch (day_code){
			case 1: return Calendar.MONDAY;
			case 2: return Calendar.TUESDAY;
			case 3: return Calendar.WEDNESDAY;
			case 4: return Calendar.THURSDAY;
			case 5: return Calendar.FRIDAY;
			case 6: return Calendar.SATURDAY;
			case 7: return Calendar.SUNDAY;
		}
		return Calendar.MONDAY;
	}

	/**
	 * Two-letter day abbreviations for codes 1..7; anything else returns "MO".
	 */
	public static String get2LettersDayCodeFromDayCode(int day_code){
		switch (day_code){
			case 1: return "MO";
			case 2: return "TU";
			case 3: return "WE";
			case 4: return "TH";
			case 5: return "FR";
			case 6: return "SA";
			case 7: return "SU";
		}
		return "MO";
	}
}
