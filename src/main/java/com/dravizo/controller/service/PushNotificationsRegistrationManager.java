/*
 * Keeps this device's GCM push token registered with the web service so that the registration
 * matches whether a session is open and which school is in use. School changes, settled
 * connection-state changes, model creation and logout each call attemptRegisterIfNecessary, which
 * posts the decision onto the service queue. On the first run it fetches the token from Google. It
 * then POSTs it to the web service, falling back to a PUT on a 409 response. Every web service
 * outcome goes through setGcmRegistered. That method clears the busy flag and replays at most one
 * attempt that was deferred while a request was in flight.
 */
package com.dravizo.controller.service;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.iid.InstanceID;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;

class PushNotificationsRegistrationManager extends AbstractOLLServiceManager {

	
	/**
	 * Sender passed to InstanceID.getToken together with the "GCM" scope whenever no registration
	 * id has been cached yet.
	 */
	private final static String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
	
	
	/**
	 * Obtained once in the constructor from the service context, and used only to request the
	 * token.
	 */
	private final InstanceID gcmInstanceId;

	
	/**
	 * Set when an attempt starts. It is cleared either by setGcmRegistered after a web service
	 * reply or at the end of run() when no request was sent. While it is set, new triggers only
	 * raise pendingOtherRegistrationAttempt, so any burst of triggers collapses into one rerun.
	 */
	private boolean registeringOnGCMService = false;
	private boolean pendingOtherRegistrationAttempt = false;
	/**
	 * Cached token. Google is asked again only while this is still null, for example after a
	 * failed fetch.
	 */
	private String gcmRegistrationId = null;
	/**
	 * School id stored with the last web service outcome and compared with the current used school
	 * to detect a change. It is -1 before any outcome.
	 */
	private int registrationSchoolId = -1;
	@NonNull private GCMRegistrationStateOnWS registrationState = GCMRegistrationStateOnWS.NOT_REGISTERED;
	/**
	 * REGISTERED_SESSION is recorded when the request was sent with a null school id, and
	 * REGISTERED_NON_SESSION when it carried one.
	 */
	private enum GCMRegistrationStateOnWS { NOT_REGISTERED, REGISTERED_NON_SESSION, REGISTERED_SESSION }
	
	
	PushNotificationsRegistrationManager(OLLService _service) {
		super(_service);
		
		gcmInstanceId = InstanceID.getInstance(service);
	}
	
	private void attemptRegisterIfNecessary() {
		OLLLogsManager.logPrintln(LogCategory.GCM, "Calling attemptRegisterIfNecessary()");
		
		
		service.serviceQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				if (registeringOnGCMService) {
					OLLLogsManager.logPrintln(LogCategory.GCM, "Already registering, aborting this call and setting pendingOtherRegistrationAttempt to true");
					pendingOtherRegistrationAttempt = true;
					return;
				}
				
				// Without a used school there is nothing to register. This returns before the busy
				// flag is set, so the next trigger simply tries again.
				final Integer usedSchoolId = service.getSessionManager().getUsedSchoolId();
				if (usedSchoolId == null) {
					return;
				}
				
				OLLLogsManager.logPrintln(LogCategory.GCM, "Starting to register...");
				// Every branch that calls attemptRegisterOnWSBridge returns with this flag still
				// set, and the request callback clears it through setGcmRegistered.
				registeringOnGCMService = true;
				
				if (gcmRegistrationId != null) {
					OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration ID already obtained from Google: " + gcmRegistrationId);
					if (registrationState == GCMRegistrationStateOnWS.NOT_REGISTERED) {
						OLLLogsManager.logPrintln(LogCategory.GCM, "Not registered on the WS yet");
						
						attemptRegisterOnWSBridge(usedSchoolId);
						return;
					} else {
						OLLLogsManager.logPrintln(LogCategory.GCM, "Already registered on the WS");
						
						// state 2: session connection
						if (service.getSessionManager().getConnectionState() == 2) {
							
							if (registrationState == GCMRegistrationStateOnWS.REGISTERED_SESSION) {
								
								// Unboxes usedSchoolId, so this is a numeric comparison. Example:
								// registered for school 3 while the used school is now 7, so the
								// registration is sent again.
								if (registrationSchoolId != usedSchoolId) {
									OLLLogsManager.logPrintln(LogCategory.GCM, "SESSION with REGISTERED_SESSION with changed school ID from " + registrationSchoolId + " to " + usedSchoolId + ", need to update the registration");
	
									attemptRegisterOnWSBridge(usedSchoolId);
									return;
									
								} else {
									OLLLogsManager.logPrintln(LogCategory.GCM, "SESSION with REGISTERED_SESSION with unchanged school ID " + usedSchoolId + ", nothing to do");
								}
							} 
							else if (registrationState == GCMRegistrationStateOnWS.REGISTERED_NON_SESSION) { 
								
								OLLLogsManager.logPrintln(LogCategory.GCM, "SESSION with REGISTERED_NON_SESSION, need to update the registration");
								
								attemptRegisterOnWSBridge(usedSchoolId);	
								return;
							} 
							else {
								
								OLLLogsManager.logPrintln(LogCategory.GCM, "Not registered after all, should not happen!");
							}	
						} 
						// state 0: no session
						else if (service.getSessionManager().getConnectionState() == 0) {
							
							// With no session, a registration made for a session no longer matches
							// and is redone for the non-session case.
							if (registrationState == GCMRegistrationStateOnWS.REGISTERED_SESSION) { 
								
								OLLLogsManager.logPrintln(LogCategory.GCM, "NON_SESSION with REGISTERED_SESSION, need to update the registration");

								attemptRegisterOnWSBridge(usedSchoolId);
								return;
								
							} 
							else if (registrationState == GCMRegistrationStateOnWS.REGISTERED_NON_SESSION) {
								
								if (registrationSchoolId != usedSchoolId) {
									OLLLogsManager.logPrintln(LogCategory.GCM, "NON_SESSION with REGISTERED_NON_SESSION with changed school ID from " + registrationSchoolId + " to " + usedSchoolId + ", need to update the registration");
	
									attemptRegisterOnWSBridge(usedSchoolId);
									return;
									
								} else {  
									OLLLogsManager.logPrintln(LogCategory.GCM, "NON_SESSION with REGISTERED_NON_SESSION with unchanged school ID " + usedSchoolId + ", nothing to do");
								}
							} 
							else {
								
								OLLLogsManager.logPrintln(LogCategory.GCM, "Not registered after all, should not happen!");
							}
						}
						else { 
							// Any other connection state falls through to the flag reset below,
							// and the next settled connectionStateChanged re-runs the decision.
							OLLLogsManager.logPrintln(LogCategory.GCM, "Aborting update procedure because the connection state is changing");
						}
					}
				} else {
					OLLLogsManager.logPrintln(LogCategory.GCM, "No GCM registration ID, retrieving from Google...");
					
					try {
						// Blocking network call, which is run here on the service queue rather
						// than on the caller's thread.
						gcmRegistrationId = gcmInstanceId.getToken(GOOGLE_PROJECT_ID, "GCM");
						
						OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration ID obtained from Google: " + gcmRegistrationId);
						
						attemptRegisterOnWSBridge(usedSchoolId);
						return;
					} catch (Throwable e) {
						e.printStackTrace();
						OLLLogsManager.logPrintln(LogCategory.GCM, "Error happened while retrieving registration ID: " + e.getMessage());
					}
				}
				
				
				// Reached only by paths that sent no web service request, since those paths would
				// otherwise leave the attempt marked as running.
				registeringOnGCMService = false;
			}
			
		});	
	}
	
	/**
	 * A school id of -1 is recorded as NOT_REGISTERED without any request, which also clears the
	 * busy flag. The device strings are cut to 60 characters before sending. The recorded
	 * registration kind comes from the school id the session manager supplies for the request, not
	 * from _schoolId.
	 */
	private void attemptRegisterOnWSBridge(final int _schoolId) {
		OLLLogsManager.logPrintln(LogCategory.GCM, "Calling attemptRegisterOnWSBridge() with school ID " + _schoolId);
		
		
		if (_schoolId == -1) {
			OLLLogsManager.logPrintln(LogCategory.GCM, "Attempt aborted: school ID is -1");
			setGcmRegistered(GCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
			return;
		}
		
		
		final String device_model = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60); 
		final String device = Utils.stringToMaxLengthString(  Build.MANUFACTURER + " " + Build.MODEL, 60 );
		
		// Captured before the request so that the callback classifies the result by the same value
		// that was actually sent.
		final Integer schoolIdToUseForNSRequestPOST = service.getSessionManager().getSchoolIdToUseForNSRequest();
		
		service.wsAPIBridge.postPushNotificationsRegistration(schoolIdToUseForNSRequestPOST, gcmRegistrationId, device_model, device, new PostRequestCallBack<GCMRegistrationID>() {
			
			@Override
			protected void requestResult(@Nullable GCMRegistrationID result, int response_code, String raw_response_content) {
				// An HTTP 409 Conflict with no parsed result is answered with a PUT of the same
				// token, using the school id read again at that moment.
				if ((result == null) && (response_code == 409)) {
					
					
					final Integer schoolIdToUseForNSRequestPUT = service.getSessionManager().getSchoolIdToUseForNSRequest();
					
					service.wsAPIBridge.putGCMRegistrationID(schoolIdToUseForNSRequestPUT, gcmRegistrationId, true, new PutRequestCallBack<GCMRegistrationID>() {
						
						@Override
						protected void requestResult(@Nullable GCMRegistrationID result, int response_code, String raw_response_content) {
							GCMRegistrationStateOnWS newRegistrationState;
							
							if (result == null) {
								OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration PUT failed!", true);
								newRegistrationState = GCMRegistrationStateOnWS.NOT_REGISTERED;
							} else {
								OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration PUT succeeded");
								
								// Example: a PUT sent with a null school id is recorded as
								// REGISTERED_SESSION, and one sent with school 4 as
								// REGISTERED_NON_SESSION.
								if (schoolIdToUseForNSRequestPUT == null) {
									newRegistrationState = GCMRegistrationStateOnWS.REGISTERED_SESSION;
								} else {
									newRegistrationState = GCMRegistrationStateOnWS.REGISTERED_NON_SESSION;
								}
							}
							
							setGcmRegistered(newRegistrationState, _schoolId);
						}
					});
					
				} else {
				
					GCMRegistrationStateOnWS newRegistrationState;
					
					if (result == null) {
						OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration POST failed !", true);
						newRegistrationState = GCMRegistrationStateOnWS.NOT_REGISTERED;
					} else {
						OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration POST succeeded");
						
						if (schoolIdToUseForNSRequestPOST == null) {
							newRegistrationState = GCMRegistrationStateOnWS.REGISTERED_SESSION;
						} else {
							newRegistrationState = GCMRegistrationStateOnWS.REGISTERED_NON_SESSION;
						}
					}
					
					setGcmRegistered(newRegistrationState, _schoolId);
				}
			}
		});


	}
	
	/**
	 * Every web service outcome ends here. A deferred attempt is not run inline; it re-queues the
	 * whole decision, so it is checked against whatever connection state and school apply when it
	 * runs.
	 */
	private void setGcmRegistered(final GCMRegistrationStateOnWS _registrationState, int _schoolId) {
		registrationState = _registrationState;
		registrationSchoolId = _schoolId;
		OLLLogsManager.logPrintln(LogCategory.GCM, "Changed state to: " + registrationState.name() + " with school ID " + _schoolId);
		
		
		registeringOnGCMService = false;
		if (pendingOtherRegistrationAttempt) {
			OLLLogsManager.logPrintln(LogCategory.GCM, "Had pending other registration attempt pending, firing one now");
			pendingOtherRegistrationAttempt = false;
			attemptRegisterIfNecessary();
		}
	}
	
	/**
	 * Returns null until a token has been obtained from Google.
	 */
	public String getGCMRegistrationId() {
		return gcmRegistrationId;
	}
	
	
	
	
	

	/**
	 * Subscribes to school and connection changes once the model exists, then makes one initial
	 * attempt.
	 */
	@Override
	void onPostModelCreate() {
		
		service.getModel().addOLLModelListener(new OLLModelAdapter() {
			
			@Override
			public void schoolChanged() {
				attemptRegisterIfNecessary();
			}
			
		});
		
		service.getSessionManager().addSessionManagerListener(new OLLSessionManagerAdapter() {
			
			@Override
			public void connectionStateChanged() {
				// state 1: connection in progress, wait for it to settle
				if (service.getSessionManager().getConnectionState() == 1) {
					return;
				}
				
				attemptRegisterIfNecessary();
			}
			
		});
		
		attemptRegisterIfNecessary();
	}
	
	/**
	 * Re-evaluates the registration after the base logout handling has run.
	 */
	@Override
	void onUserLogout() {
		super.onUserLogout();
		
		
		attemptRegisterIfNecessary();
	}
}
