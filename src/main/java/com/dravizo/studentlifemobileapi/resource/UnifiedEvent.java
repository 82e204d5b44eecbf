/*
 * Wraps either an Event or a UserEvent, chosen by the obj_type key, and forwards each
 * EventInterface call to it.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a less rigid structure that can support within it new types of events.
 */
public class UnifiedEvent extends AbstractResource implements EventInterface {
	
	private static final String EVENT_OBJ_TYPE_EVENT = "event";
	private static final String EVENT_OBJ_TYPE_USER_EVENT = "user_event";
	
	
	public final EventInterface eventObj;
	
	public UnifiedEvent(JSONObject jsonObj) throws JSONException {
		// obj_type is required; the whole object, not a nested one, is passed to the chosen
		// constructor, so the event's own keys sit beside obj_type.
		String eventObjType = jsonObj.getString("obj_type");
		
		if (UnifiedEvent.EVENT_OBJ_TYPE_EVENT.equals(eventObjType)) {
			this.eventObj = new Event(jsonObj);
		} else if (UnifiedEvent.EVENT_OBJ_TYPE_USER_EVENT.equals(eventObjType)) {
			this.eventObj = new UserEvent(jsonObj);
		} else {
			// Any other obj_type leaves eventObj null, and every getter below then returns a
			// fallback: empty strings, 0 for id and start, false for isAllDay. Example: obj_type
			// "poll" makes getTitle return "".
			this.eventObj = null;
		}
	}
	
	@Override
	public String getDescription() {
		return this.eventObj == null ? "" : this.eventObj.getDescription();
	}
	
	@Override
	public int getId() {
		return this.eventObj == null ? 0 : this.eventObj.getId();
	}
	
	@Override
	public long getStart() {
		return this.eventObj == null ? 0 : this.eventObj.getStart();
	}
	
	@Override
	public String getThumbImageUrl() {
		return this.eventObj == null ? "" : this.eventObj.getThumbImageUrl();
	}

	@Override
	public boolean isAllDay() {
		return this.eventObj != null && this.eventObj.isAllDay();
	}
	
	@Override
	public String getTitle() {
		return this.eventObj == null ? "" : this.eventObj.getTitle();
	}
}
