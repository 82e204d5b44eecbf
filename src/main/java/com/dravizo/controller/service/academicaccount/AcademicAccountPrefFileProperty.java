/*
 * Stores an AcademicAccount in a shared-preferences file as a JSON string and rebuilds it with
 * ResourceFactory when read. A null value is written as an empty string, which the reader treats
 * like a missing key, so null comes back as the default.
 */
package com.dravizo.controller.service.academicaccount;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.pref.PrefFileProperty;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import org.json.JSONException;

public class AcademicAccountPrefFileProperty extends PrefFileProperty<AcademicAccount> {

	public AcademicAccountPrefFileProperty(Context applicationContext, String prefFileName, String prefKey, AcademicAccount defaultValue) {
		super(applicationContext, prefFileName, prefKey, defaultValue);
	}
	
	
	@Override
	protected AcademicAccount readValue(Context applicationContext, String prefFileName, String prefKey, AcademicAccount defaultValue) {
		// Starting from the default means a missing key, an empty string or JSON that fails to
		// parse all return defaultValue.
		AcademicAccount result = defaultValue;
		

		// A null fallback sends an absent key through the same empty check as a stored empty
		// string.
		String json = AndroidUtils.getSharedPreferenceString(applicationContext, prefFileName, prefKey, null);
		if (!Utils.isStringNullOrEmpty(json)) {
			try {
				result = ResourceFactory.createResourceFromJSON(AcademicAccount.class, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	protected void writeValue(Context applicationContext, String prefFileName, String prefKey, AcademicAccount value) {
		AndroidUtils.writeStringSharedPreference(applicationContext, prefFileName, prefKey, (value != null) ? value.toJSONString() : "");
	}

}
