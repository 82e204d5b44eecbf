package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.core.ui.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The locale the white-label settings enforce is the one the app's context is given (as MainActivity attaches it). */
@RunWith(RobolectricTestRunner.class)
public class EnforcedLocaleTest {

	@Test
	public void theEnforcedLocaleIsAppliedToTheContext() {
		Context app = RuntimeEnvironment.getApplication();
		Locale before = Locale.getDefault();
		try {
			Context localized = ViewUtils.applyLocale(app, WhiteLabelConfig.getEnforcedLocale(app));

			// wl_config enforces "en-US"
			Locale locale = localized.getResources().getConfiguration().getLocales().get(0);
			assertEquals("en", locale.getLanguage());
			assertEquals("US", locale.getCountry());
		} finally {
			Locale.setDefault(before);
		}
	}
}
