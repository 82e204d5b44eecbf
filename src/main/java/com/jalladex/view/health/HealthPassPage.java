/*
 * Screen that shows the user's current health pass and closes itself when the pass's display time
 * runs out. viewAdded triggers refreshUI, whose implementation asks the account controller to
 * reload the user config; the callback then either closes the page with a not-found code or calls
 * bindPass on the UI thread. bindPass fills the banner, text fields and description and starts a
 * once-per-second countdown driven by a weak-reference handler, and tickCountdown closes the page
 * when the count reaches zero. remainingSeconds is the only state shared between binding and the
 * countdown.
 */
package com.jalladex.view.health;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.HealthPass;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import app.core.ui.ViewUtils;

import java.net.HttpURLConnection;
import java.util.List;

public class HealthPassPage extends SubPage {

	private View topBanner;
	private WebImageView statusIcon;
	private View bannerSeparator;
	private TextView labelView;
	private TextView dateView;
	private TextView studentNameView;
	private TextView studentIdView;
	private TextView titleView;
	private View descriptionContainer;
	private TextView descriptionView;

	/**
	 * Starts at Integer.MAX_VALUE so nothing closes the page before bindPass sets the real count.
	 */
	private int remainingSeconds = Integer.MAX_VALUE;

	public HealthPassPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_health_pass;
	}

	@Override
	protected void initComponents(View v) {
		this.topBanner = v.findViewById(R.id.subpage_health_pass_top_banner);
		this.statusIcon = v.findViewById(R.id.subpage_health_pass_status_icon);
		this.bannerSeparator = v.findViewById(R.id.subpage_health_pass_banner_separator);
		this.labelView = v.findViewById(R.id.subpage_health_pass_label_textview);
		this.dateView = v.findViewById(R.id.subpage_health_pass_date_textview);
		this.studentNameView = v.findViewById(R.id.subpage_health_pass_student_name_textview);
		this.studentIdView = v.findViewById(R.id.subpage_health_pass_student_id_textview);
		this.titleView = v.findViewById(R.id.subpage_health_pass_title);
		this.descriptionContainer = v.findViewById(R.id.subpage_health_pass_description_container);
		this.descriptionView = v.findViewById(R.id.subpage_health_pass_description);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_campus_pass;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HEALTH_PASS;
	}

	/**
	 * Each tick decrements the count and schedules the next one a second later; once the count is
	 * at or below zero the page closes. With a count of 60 set in bindPass, that call takes it to
	 * 59 and the sixtieth scheduled tick, about 60 seconds later, finds 0 and closes.
	 */
	private void tickCountdown() {
		if (isKilled()) return;

		if (remainingSeconds <= 0) {
			closeSubPageAsAutomaticAction();
		}
		else {
			remainingSeconds--;

			countdownHandler.scheduleDelayed(1000);
		}
	}

	private static Drawable createGradientBackground(@NonNull HealthPass pass) {
		return new GradientDrawable(getGradientOrientation(pass), getGradientColors(pass));
	}

	/**
	 * Default passes carry no date; other passes show the current day's date at binding time,
	 * formatted by RETimeFormatter, not a date stored on the pass.
	 */
	private String getPassDate(@NonNull HealthPass pass) {
		if (pass.is_default)
			return null;

		return RETimeFormatter.dateToString(controller.getActivity(), System.currentTimeMillis(), Boolean.FALSE);
	}

	/**
	 * Missing gradient data or fewer than two colors falls back to a two-stop light grey gradient.
	 * Otherwise each color string is parsed in order, and any entry that fails to parse becomes
	 * the lighter grey, so the array length always matches the color list.
	 */
	private static int[] getGradientColors(@NonNull HealthPass pass) {
		if ((pass.color_gradient_data == null) || (pass.color_gradient_data.colors.size() < 2)) {
			return new int[] { 0xFFDCDCDC, 0xFFE2E2E2 };
		}

		final List<String> colors = pass.color_gradient_data.colors;
		final int[] gradientColors = new int[colors.size()];
		for (int i = 0; i < gradientColors.length; i++)
			gradientColors[i] = ViewUtils.parseColor(colors.get(i), 0xFFDCDCDC);

		return gradientColors;
	}

	/**
	 * Only angles 90, 180 and 270 map to their own orientation; any other value, including 0 and
	 * 45, and missing gradient data both give LEFT_RIGHT.
	 */
	private static @NonNull GradientDrawable.Orientation getGradientOrientation(@NonNull HealthPass pass) {
		if (pass.color_gradient_data != null) {
			switch (pass.color_gradient_data.angle) {
				case 90: return GradientDrawable.Orientation.BOTTOM_TOP;
				case 180: return GradientDrawable.Orientation.RIGHT_LEFT;
				case 270: return GradientDrawable.Orientation.TOP_BOTTOM;
				default: break;
			}
		}
		return GradientDrawable.Orientation.LEFT_RIGHT;
	}

	@UiThread
	final void bindPass(@NonNull User user, @NonNull HealthPass pass) {
		// The count never drops below 60, so a pass with valid_for 10 still shows for about a
		// minute, while valid_for 300 shows for about five.
		this.remainingSeconds = Math.max(60, pass.valid_for); // at least 1 minute
		tickCountdown();
		ViewUtils.setBackground(topBanner, createGradientBackground(pass));
		statusIcon.setBitmapUrl(pass.icon_url);
		labelView.setText(pass.label);
		final String date = getPassDate(pass);
		// Without a date the label and separator are hidden along with the date, so the banner
		// shows only the status icon.
		if (Utils.isStringNullOrEmpty(date)) {
			bannerSeparator.setVisibility(View.GONE);
			dateView.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
		}
		else {
			bannerSeparator.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.VISIBLE);
			labelView.setVisibility(View.VISIBLE);
			dateView.setText(date);
		}
		studentNameView.setText(user.username);
		studentIdView.setText(user.student_identifier);
		titleView.setText(pass.name);
		// A null or empty description hides the whole container, not just the text view.
		if (Utils.isStringNullOrEmpty(pass.description)) {
			descriptionContainer.setVisibility(View.GONE);
		}
		else {
			descriptionContainer.setVisibility(View.VISIBLE);
			descriptionView.setText(pass.description);
		}
		// Hiding the wait view is the last step, so the loading indicator stays up until every
		// field is filled.
		setWaitViewVisible(false);
	}

	@Override
	protected void refreshUIImpl(@NonNull Runnable refreshCompletedCallback) {

		// Without a signed-in user there is no pass to show, so the page closes with a not-found
		// code instead of requesting config.
		final User user = controller.getUserController().getCurrentUser();
		if (user == null) {
			closeSubPageWithHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND);
			return;
		}
		controller.getAccountController().refreshUserConfig(new UserLoadCallback(this, user));
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		refreshUI();
	}

	/**
	 * Binds the user captured when the request started, not the updatedUser passed back in the
	 * callback.
	 */
	private static class UserLoadCallback extends SetUserCallback {
		private final User user;

		UserLoadCallback(@NonNull HealthPassPage page, @NonNull User user) {
			super(page);
			this.user = user;
		}

		@Override
		public void afterConfigSet(@Nullable User updatedUser, boolean success, boolean isForeground, @NonNull GlobalConfig config, @NonNull AddDataController.AddDataResult configResult) {
			// A failed config load and a config without a health pass both close the page with the
			// same not-found code.
			if (! success) {
				((HealthPassPage) page).closeSubPageWithHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND);
				return;
			}
			final HealthPass pass = config.getHealthPass();
			if (pass == null) {
				((HealthPassPage) page).closeSubPageWithHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND);
				return;
			}

			((HealthPassPage) page).bindPass(user, pass);
		}
	}

	/**
	 * Holding the page through a weak reference lets a pending tick arrive after the page is gone;
	 * such ticks, and ticks for a killed page, are dropped.
	 */
	private static class CountdownHandler extends MainActivity.WeakHandler<HealthPassPage> {

		CountdownHandler(HealthPassPage subPage) {
			super(subPage);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			final HealthPassPage page = reference.get();
			if ((page != null) && (! page.killed)) {
				page.tickCountdown();
			}
		}
	}

	/**
	 * Built with the page itself so tickCountdown always has a handler to schedule on.
	 */
	private final MainActivity.WeakHandler<HealthPassPage> countdownHandler = new CountdownHandler(this);
	
}
