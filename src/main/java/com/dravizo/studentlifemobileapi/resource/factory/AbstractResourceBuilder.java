package com.dravizo.studentlifemobileapi.resource.factory;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal util class that can be used to build resources
 * 
 * Can be extended by classes in the resource factory package to build certain resources
 */
abstract class AbstractResourceBuilder<T extends AbstractResource> {
	
	/**
	 * Takes a serialized json string and parses it
	 * 
	 * @param resourceJsonString
	 * @return the resource
	 * @throws JSONException
	 */
	protected T createResourceFromJSONString(String resourceJsonString) throws JSONException {
		// A malformed string throws JSONException from the JSONObject constructor before any
		// subclass parsing runs.
		return createResourceFromJSONObject(new JSONObject(resourceJsonString));
	}
	
	/**
	 * Parses a serialized json object to retrieve the corresponding resource
	 * 
	 * @param resourceJsonObject
	 * @return the resource, null by default
	 * @throws JSONException
	 */
	protected T createResourceFromJSONObject(JSONObject resourceJsonObject) throws JSONException {
		// Subclasses must override this; the base returns null, so an unoverridden builder yields
		// no resource for any input.
		return null;
	}
	
	/**
	 * @return The path of the REST resource/route
	 */
	protected String getResourcePath() {
		// Null here makes the request param set fall back to an empty resource path.
		return null;
	}
}
