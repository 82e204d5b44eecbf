package app.action;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

import java.util.List;

/**
 * Once the configuration of the chosen school persona loaded, moves the user to that school and
 * persona; the school, its personas and the configuration then become the session's. The result
 * callback gets the updated user, or null when a step failed (an API error is shown).
 */
class LoadPersonaCallback extends GetRequestCallBack<AppConfiguration> {
	final DeepLinkHandler handler;
	final ResultCallback<User> resultCallback;
	final School school;
	final int schoolPersonaId;
	final List<SchoolPersona> schoolPersonas;

	LoadPersonaCallback(DeepLinkHandler handler, ResultCallback<User> resultCallback, School school, int schoolPersonaId, List<SchoolPersona> schoolPersonas, String link) {
		this.handler = handler;
		this.resultCallback = resultCallback;
		this.school = school;
		this.schoolPersonaId = schoolPersonaId;
		this.schoolPersonas = schoolPersonas;
	}

	@Override
	protected void requestResult(@Nullable final AppConfiguration configuration, int errorCode, String responseBody) {
		if (configuration == null) {
			handler.controller.showApiError(errorCode);
			resultCallback.result(null);
			return;
		}

		handler.controller.getAccountController().updateUserSchool(school.id, schoolPersonaId, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User user, int code, String body) {
				if (user == null) {
					handler.controller.showApiError(code);
				}
				else {
					handler.components.store.setSchoolAndPersonas(school, schoolPersonas);
					handler.components.store.setAppConfiguration(configuration);
				}
				resultCallback.result(user);
			}
		});
	}
}
