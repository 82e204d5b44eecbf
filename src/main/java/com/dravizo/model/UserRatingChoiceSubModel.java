package com.dravizo.model;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;

/**
 * The user's answer to the app rating prompt, kept in the "UserRatingState" preferences file:
 * whether the prompt was answered for good, and the time before which it is not shown again.
 * The first prompt comes a delay after the first launch; "maybe later" waits the same delay again.
 */
public class UserRatingChoiceSubModel extends AbstractSubModel {
	
	private static final String KEY_RATING_HANDLED = "rating_handled";
	private static final String KEY_NEXT_PROMPT_EPOCH_SECONDS = "next_prompt_epoch_seconds";
	
	/** delay between the first launch (or a "maybe later") and the next prompt: 7 days */
	private static final long PROMPT_DELAY_SECONDS = 7 * 24 * 3600;
	
	
	UserRatingChoiceSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);
		
		if (this.getNextPromptEpochSeconds() < 0) {
			this.postponeRating();
		}
	}
	
	
	/**
	 * @return true if the prompt was never answered for good and its time has come
	 */
	public boolean isRatingPromptDue() {
		if (AndroidUtils.getSharedPreferenceBoolean(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_RATING_HANDLED, false)) {
			return false;
		}
		return System.currentTimeMillis() / 1000 >= this.getNextPromptEpochSeconds();
	}
	
	/**
	 * The user rated the app, or said no: the prompt is not shown again
	 */
	public void markRatingHandled() {
		AndroidUtils.writeBooleanSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_RATING_HANDLED, true);
	}
	
	/**
	 * The prompt comes back after the delay
	 */
	public void postponeRating() {
		AndroidUtils.writeLongSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_NEXT_PROMPT_EPOCH_SECONDS, System.currentTimeMillis() / 1000 + PROMPT_DELAY_SECONDS);
	}
	
	private long getNextPromptEpochSeconds() {
		return AndroidUtils.getSharedPreferenceLong(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_NEXT_PROMPT_EPOCH_SECONDS, -1L);
	}
	
}
