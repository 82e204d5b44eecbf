/*
 * Gives API resource classes a reflective JSON form and bases their equality, hashing and text
 * output on it. The static toJSONObject walks the concrete class's declared instance fields. It
 * writes primitives, boxed values and strings directly, recurses into nested resources, and turns
 * maps and lists into JSON objects and arrays. The instance toJSONObject and toJSONString
 * overloads all lead into it. equals and hashCode compare the resulting JSON strings, so two
 * resources are equal when their serialized fields match.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.logs.OLLLogsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Abstract Resources
 *
 */
public abstract class AbstractResource {

	public AbstractResource() {
		super();
	}

	/**
	 * Parses the string and passes the object to the JSONObject constructor, which subclasses use
	 * to read their own fields; a malformed string throws JSONException here.
	 */
	public AbstractResource(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public AbstractResource(JSONObject jsonObject) {
		super();
	}

	/**
	 * Resources in the list become JSON objects through toJSONObject; every other element, nested
	 * lists included, is put as it stands.
	 */
	public static JSONArray resourceListToJSONArray(List<?> list) {
        JSONArray json = new JSONArray();

        for (Object o : list) {
        	if (o instanceof AbstractResource) {
        		o = toJSONObject((AbstractResource) o);
        	}

            json.put(o);
        }

        return json;
    }

	@NonNull
	public static JSONObject toJSONObject(@NonNull AbstractResource resource) {
		// Delegates to the two-argument overload with makeAccessible false, so fields that
		// reflection cannot read without setAccessible are logged and skipped.
		return AbstractSubResource.toJSONObject(resource, false);
	}

	/**
	 * Get the JSON object associated with the resource
	 *
	 * @return the JSON object representing the resource
	 */
	@NonNull
	public static JSONObject toJSONObject(@NonNull AbstractResource resource, boolean makeAccessible) {

		JSONObject jsonSelfObject = new JSONObject();

		//Use reflection to easily convert the fields to JSON object
		Field[] fields = resource.getClass().getDeclaredFields();

		// getDeclaredFields returns only the fields declared on the runtime class itself, so
		// fields inherited from a superclass are not written.
		for (Field field : fields) {
			//Ignore static fields
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			// With makeAccessible, private fields are opened so they can be read; without it,
			// reading them throws and falls into the catch below.
			if (makeAccessible && !field.isAccessible()) {
				field.setAccessible(true);
			}
			String fieldName = field.getName();
			Class<?> fieldClass = field.getType();

			try {
				if(boolean.class.equals(fieldClass)){
					jsonSelfObject.put(fieldName, field.getBoolean(resource));
				}else if(int.class.equals(fieldClass)){
					jsonSelfObject.put(fieldName, field.getInt(resource));
				}else if(long.class.equals(fieldClass)){
					jsonSelfObject.put(fieldName, field.getLong(resource));
				}else if(double.class.equals(fieldClass)){
					jsonSelfObject.put(fieldName, field.getDouble(resource));
				}else if (	Boolean.class.equals(fieldClass)
						|| 	Integer.class.equals(fieldClass)
						|| 	Long.class.equals(fieldClass)
						|| 	Double.class.equals(fieldClass)
						|| 	String.class.equals(fieldClass)){
					// Passing a null boxed value or string to org.json put removes the key, so
					// null fields of these types are left out.
					jsonSelfObject.put(fieldName, field.get(resource));

				}else{

					//We need to handle Arrays (JSONArray), List of values (JSONArray) and the other Objects (through toJSONObject)

					Object o = field.get(resource);

					if (o == null){
						continue; //Ignore null field (nothing to write)
					}

					//Check for resource
					if (o instanceof AbstractResource) {
						// Nested resources are converted with makeAccessible false, whatever this
						// call was given.
						jsonSelfObject.put(fieldName, ((AbstractResource) o).toJSONObject());
						continue;
					}

					//Check for JSONObject and JSONArray
					if (o instanceof JSONObject || o instanceof JSONArray) {
						jsonSelfObject.put(fieldName, o); //just write object
						continue;
					}

					// Maps become JSON objects. Any other non-null type falls through and is cast
					// to List; a value that is not a List throws ClassCastException, which the
					// catch logs, dropping only that field.
					if (o instanceof Map) {
						jsonSelfObject.put(fieldName, new JSONObject((Map<?,?>) o));
						continue;
					}

					//At this point o is expected to be a list of objects, so need to convert list to JSON Array
					jsonSelfObject.put(fieldName, resourceListToJSONArray((List<?>) o));

				}

			} catch(Throwable t){
				// One unreadable field does not abort the conversion; the rest of the object is
				// still built.
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Failed to read field: " + fieldName, true);
				t.printStackTrace();
				//We ignore this value
			}
		}
		return jsonSelfObject;
	}

	/**
	 * Lists every declared field, static ones included, as name=value, printing ??? for a field
	 * that cannot be read, for example <pkg.Foo id=3 name=a />.
	 */
	private static String toString(Object o) {
		StringBuilder sb = new StringBuilder();
		String className = o.getClass().getName();
		Field[]	fields = o.getClass().getDeclaredFields();

		sb.append("<");
		sb.append(className);

		for (Field field : fields) {
			sb.append(" ");
			sb.append(field.getName());
			sb.append("=");
			try {
				sb.append(field.get(o));
			} catch (Throwable t) {
				sb.append("???");
			}
		}

		sb.append(" />");

		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof AbstractResource) {
			AbstractResource resObj = (AbstractResource) obj;
			try {
				// Equality is by serialized JSON text; any error thrown while building it is
				// printed and treated as not equal.
				return toJSONString().equals(resObj.toJSONString());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		try {
			String jsonString = toJSONString();
			// Derived from the same JSON string as equals, so equal resources get equal hash
			// codes.
			return jsonString == null ? 0 : jsonString.hashCode();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return 0;
	}

	public final JSONObject toJSONObject(){
		return toJSONObject(false);
	}

	public final JSONObject toJSONObject(boolean makeAccessible){
		return toJSONObject(this, makeAccessible);
	}

	public final String toJSONString(){
		return this.toJSONObject().toString();
	}

	public final String toJSONString(int indentSpaces) throws JSONException{
		return this.toJSONObject().toString(indentSpaces);
	}


	@Override
	public String toString(){
		return toString(this);
	}

	//################# ABSTRACT SUB_RESOURCE #################
	public static abstract class AbstractSubResource extends AbstractResource {

		public AbstractSubResource() {
			super();
		}

		public AbstractSubResource(String jsonString) throws JSONException {
			super(jsonString);
		}

		public AbstractSubResource(JSONObject jsonObject) {
			super(jsonObject);
		}
	}
}
