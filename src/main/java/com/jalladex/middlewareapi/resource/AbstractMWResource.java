package com.jalladex.middlewareapi.resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the enrollment middleware's resources: each public field is read from the JSON key of the
 * same name (strings, "Y"/"N" or boolean flags, dates as epoch millis, lists and nested resources),
 * and {@link #toString()} gives the JSON back, so a resource can travel in an intent and be rebuilt.
 */
public abstract class AbstractMWResource {

	private static final Pattern EPOCH_DATE = Pattern.compile("^/?Date\\((-?\\d+)|^(-?\\d+)$");

	private final JSONObject json;

	protected AbstractMWResource(JSONObject json) {
		this.json = json;
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) continue;
			try {
				field.set(this, read(field.getType(), field, json.get(field.getName())));
			} catch (Exception e) {
				throw new IllegalArgumentException("bad middleware field " + field.getName(), e);
			}
		}
	}

	private static Object read(Class<?> type, Field field, Object value) throws Exception {
		if (type == String.class) return String.valueOf(value);
		if (type == long.class) return value instanceof Number ? ((Number) value).longValue() : toEpochMillis(value.toString());
		if (type == boolean.class) return value instanceof Boolean ? value : "Y".equals(value) || "true".equals(value);
		if (type == List.class) {
			Class<?> element = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) list.add(read(element, null, array.get(i)));
			return list;
		}
		return type.getConstructor(JSONObject.class).newInstance((JSONObject) value);
	}

	public static <T extends AbstractMWResource> List<T> listOf(Class<T> type, JSONArray array) throws JSONException {
		List<T> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			try {
				list.add(type.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}

	/**
	 * @param date a middleware epoch date, "/Date(1693526400000)/" or plain milliseconds
	 * @return the epoch millis, or -1 when the text holds no epoch date (e.g. "2023-09-01")
	 */
	public static long toEpochMillis(String date) {
		Matcher m = EPOCH_DATE.matcher(date == null ? "" : date.trim());
		if (!m.find()) return -1;
		return Long.parseLong(m.group(1) != null ? m.group(1) : m.group(2));
	}

	/** @return the named field as text (a dynamic field the school configures), or null when absent */
	public String getString(String name) {
		return json.isNull(name) ? null : json.optString(name);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
