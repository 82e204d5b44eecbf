/*
 * Holds the signed-in user's school ids, email, password hash, user object and session in memory,
 * and round-trips them through one JSON string. setCacheContent restores the fields from a stored
 * string and stamps them with the running app version. cacheUserInfos records the login details,
 * and setUser and setSession log and store the resolved objects. getCacheContentToString writes
 * everything back out. When the stored version differs from the running one, restoring keeps the
 * user but drops the session, so a session is reused only by the app version that stored it.
 */
package com.dravizo.studentlifemobileapi.cache;

import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user credentials
 * 
 *
 */
public class UserCredentialsCache {

	private static final String SCHOOL_GROUP_ID_KEY = "schoolGroupId";
	private static final String	SCHOOL_ID_KEY = "schoolId";
	
	private static final String USER_EMAIL_KEY = "userEmail";
	private static final String USER_PASSWORD_KEY = "userPassword";
	private static final String USER_KEY = "user";
	private static final String SESSION_KEY = "session";
	
	private static final String APP_VERSION_CODE = "appVersionCode";
	
	/**
	 * This version is written into the JSON. It stays 0 until setCacheContent runs, so calling
	 * getCacheContentToString first writes 0.
	 */
	private int appVersionCode;
	
	@Nullable
	private Integer schoolGroupId;
	
	@Nullable
	private Integer schoolId;
	
	@Nullable
	private String userEmail;
	
	@Nullable
	private String userPasswordMD5Hash;
	
	
	@Nullable
	private User user;
	@Nullable
	private Session session;
	
	
	/**
	 * Constructor
	 */
	public UserCredentialsCache(){
		super();
	}
	
	/**
	 * @param schoolId the schoolId to set
	 */
	public void cacheUserInfos(@Nullable Integer schoolGroupId, @Nullable Integer schoolId, String userEmail, String userPasswordMD5Hash){
		// Overwrites only the login fields; the cached user, session and version code are left as
		// they are.
		this.userEmail = userEmail;
		this.userPasswordMD5Hash = userPasswordMD5Hash;
		
		this.schoolGroupId = schoolGroupId;
		this.schoolId = schoolId;
	}
	
	
	/**
	 * @return a string file representation of the cache in JSON
	 * @throws JSONException
	 */
	public String getCacheContentToString() throws JSONException {
		JSONObject cacheJSONObject = new JSONObject();
		
		cacheJSONObject.put(APP_VERSION_CODE, this.appVersionCode);
		// Email and hash are put even when null; with org.json, putting a null value leaves the
		// key out.
		cacheJSONObject.put(USER_EMAIL_KEY, this.userEmail);
		cacheJSONObject.put(USER_PASSWORD_KEY, this.userPasswordMD5Hash);
		
		
		if (this.schoolGroupId != null){
			cacheJSONObject.put(SCHOOL_GROUP_ID_KEY, this.schoolGroupId);
		}
		if (this.schoolId != null){
			cacheJSONObject.put(SCHOOL_ID_KEY, this.schoolId);
		}
		
		// User and session are stored as nested JSON strings, not objects, so setCacheContent
		// reads them with the string getter and re-parses them through their String constructors.
		if (this.user != null){
			cacheJSONObject.put(USER_KEY, this.user.toJSONString());
		}
		if (this.session != null){
			cacheJSONObject.put(SESSION_KEY, this.session.toJSONString());
		}
		
		return cacheJSONObject.toString();
	}
	
	/**
	 * @return the schoolGroupId
	 */
	@Nullable
	public Integer getSchoolGroupId() {
		return this.schoolGroupId;
	}
	
	/**
	 * @return the schoolId
	 */
	@Nullable
	public Integer getSchoolId() {
		return this.schoolId;
	}
	
	@Nullable
	public Session getSession() {
		return this.session;
	}
	
	@Nullable
	public User getUser() {
		return this.user;
	}
	
	/**
	 * @return the userEmail
	 */
	@Nullable
	public String getUserEmail() {
		return this.userEmail;
	}
	
	/**
	 * @return the userPasswordMD5Hash
	 */
	@Nullable
	public String getUserPasswordMD5Hash() {
		return this.userPasswordMD5Hash;
	}
	
	/**
	 * Sets the cache content values
	 * 
	 * @param cacheContent
	 * @throws JSONException
	 */
	public void setCacheContent(String cacheContent, int currentAppVersion) throws JSONException {
		
		// Null or empty input leaves every stored field untouched and only adopts the running
		// version.
		if (Utils.isStringNullOrEmpty(cacheContent)){
			//We don't have any cache to read: what gets cached from now on is this version's
			this.appVersionCode = currentAppVersion;
			return;
		}
		
		JSONObject cacheJSONObject = new JSONObject(cacheContent);
		
		// A stored string without a version code counts as version 0, so unless the current
		// version is 0, its session is discarded below.
		this.appVersionCode = Utils.getJSONOptionalInteger(cacheJSONObject, APP_VERSION_CODE, 0);
		this.userEmail = Utils.getJSONOptionalString(cacheJSONObject, USER_EMAIL_KEY);
		this.userPasswordMD5Hash = Utils.getJSONOptionalString(cacheJSONObject, USER_PASSWORD_KEY);
		
		this.schoolGroupId = Utils.getJSONOptionalInteger(cacheJSONObject, SCHOOL_GROUP_ID_KEY);
		this.schoolId = Utils.getJSONOptionalInteger(cacheJSONObject, SCHOOL_ID_KEY);
		
		String userJSONString = Utils.getJSONOptionalString(cacheJSONObject, USER_KEY);
		// A missing user key keeps whatever user was already held instead of clearing it.
		if (userJSONString != null){
			this.setUser(new User(userJSONString));
		}
		
		// Example: a cache written by version 41 is read while the app runs 42. Email, hash,
		// school ids and user are restored, the session becomes null and the version becomes 42,
		// so the next save is stamped 42.
		if (this.appVersionCode != currentAppVersion){
			this.appVersionCode = currentAppVersion;		//Change stored version
			this.setSession(null);							//Clean session information
			return;
		}
		
		// When the versions match, the session is restored; if the key is absent, any session
		// already held is kept.
		String sessionJSONString = Utils.getJSONOptionalString(cacheJSONObject, SESSION_KEY);
		if (sessionJSONString != null){
			this.setSession(new Session(sessionJSONString));
		}
	}
	
	
	public void setSession(@Nullable Session session) {
		// Logs the incoming session's id, or "null" when clearing it, then stores it.
		OLLLogsManager.logPrintln(
				OLLLogsManager.LogCategory.WS_API_SESSION_CALLS,
				"Session ID: " + (session == null ? "null" : session.id));
		this.session = session;
	}
	
	public void setUser(@Nullable User user) {
		OLLLogsManager.logPrintln(
				OLLLogsManager.LogCategory.WS_API_SESSION_CALLS,
				"User ID: " + (user == null ? "null" : user.id));
		this.user = user;
	}
	
	
}
