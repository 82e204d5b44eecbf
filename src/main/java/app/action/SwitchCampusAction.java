package app.action;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.campusguide.CampusGuidePage;

import java.util.List;

/**
 * Moves the signed-in user to the school of a deep link they confirmed, with the first persona of
 * that school open to signed-in users, then opens the link again from the new school's campus
 * guide.
 */
class SwitchCampusAction implements Runnable {
	final DeepLinkHandler handler;
	final MainViewManager pageNavigator;
	final List<SchoolPersona> schoolPersonas;
	final School school;
	final String link;

	SwitchCampusAction(DeepLinkHandler handler, MainViewManager pageNavigator, List<SchoolPersona> schoolPersonas, School school, String link) {
		this.handler = handler;
		this.pageNavigator = pageNavigator;
		this.schoolPersonas = schoolPersonas;
		this.school = school;
		this.link = link;
	}

	@Override
	public void run() {
		SchoolPersona persona = null;
		for (SchoolPersona candidate : schoolPersonas) {
			if (candidate.login_requirement != SchoolPersona.LOGIN_REQUIREMENT_FORBIDDEN) {
				persona = candidate;
				break;
			}
		}
		if (persona == null) {
			handler.controller.showApiError(null);
			return;
		}

		handler.loadSchoolPersona(school, schoolPersonas, persona.id, link, new ResultCallback<User>() {
			@Override
			public void result(@Nullable User user) {
				if (user == null) {
					return;
				}
				handler.controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageNavigator.showPage(new CampusGuidePage(pageNavigator));
						handler.openDeepLink(link);
					}
				});
			}
		});
	}
}
