package com.jalladex.view.welcome;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.action.MainController;
import app.core.ui.ViewUtils;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.subpage.BasePage;

import java.util.List;

/**
 * Keeps the school picked on a school selection page and loads it with its personas, behind the
 * page's wait view.
 */
public final class SchoolSelectionController {
	
	@NonNull private final MainController controller;
	@NonNull private final BasePage page;
	@Nullable private Integer selectedSchoolId;
	
	public SchoolSelectionController(@NonNull MainController controller, @NonNull BasePage page) {
		this.controller = controller;
		this.page = page;
	}
	
	public void setSelectedSchoolId(int schoolId) { this.selectedSchoolId = schoolId; }
	
	/**
	 * Hands (school id, school, personas) to the callback on the UI thread; null when no school is
	 * selected or the school could not be loaded (a network error toast is then shown).
	 */
	public void loadSchoolData(@NonNull final ResultCallback<Tuple3<Integer, School, List<SchoolPersona>>> callback) {
		final Integer schoolId = selectedSchoolId;
		if (schoolId == null) {
			controller.getActivity().runOnUiThread(new Runnable() {
				@Override public void run() { callback.result(null); }
			});
			return;
		}
		page.setWaitViewVisible(true);
		controller.getAccountController().loadSchoolWithPersonas(schoolId, new ResultCallback<Tuple2<School, List<SchoolPersona>>>() {
			@Override
			public void result(@Nullable final Tuple2<School, List<SchoolPersona>> loaded) {
				page.setWaitViewVisible(false);
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						if (loaded == null) {
							ViewUtils.showToast(controller.getActivity(), R.string.network_error_message);
							callback.result(null);
						} else {
							callback.result(new Tuple3<>(schoolId, loaded.get1(), loaded.get2()));
						}
					}
				});
			}
		});
	}
}
