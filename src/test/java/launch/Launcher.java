package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.oohlalamobiledsu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.chat.ChatServer;
import stubs.enrollment.EnrollmentService;
import stubs.webservice.WebService;

/**
 * Starts the program in Robolectric, its host (run by name, not part of the test run):
 * mvn -B -o test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch=j|d|activityClass,serviceClass]
 * The stand-in servers run on loopback, the service is bound to the activity as Android would, the activity is
 * created and resumed; the first screen's shown texts are printed (one a line, those laid out off the screen marked) and
 * its picture is written to target/screenshot-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		String launch = System.getProperty("launch", "j");
		String[] names = launch.equals("j") ? new String[] {"com.jalladex.controller.mainactivity.MainActivity", "com.jalladex.controller.service.REService"}
				: launch.equals("d") ? new String[] {"com.dravizo.controller.mainactivity.MainActivity", "com.dravizo.controller.service.OLLService"}
				: launch.split(",");
		Class<? extends Activity> activityClass = Class.forName(names[0]).asSubclass(Activity.class);
		Class<? extends Service> serviceClass = Class.forName(names[1]).asSubclass(Service.class);
		WebService webService = new WebService(WebService.DEFAULT_PORT);
		EnrollmentService enrollment = new EnrollmentService();
		ChatServer chat = new ChatServer(webService);
		webService.start();
		enrollment.start();
		chat.start();
		try {
			Application application = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(application, serviceClass);
			shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(application, serviceClass),
					Robolectric.buildService(serviceClass, intent).create().get().onBind(intent));
			Activity activity = Robolectric.buildActivity(activityClass).create().start().resume().visible().get();
			View decor = activity.getWindow().getDecorView();
			String shown = settle(decor);
			String user = System.getProperty("launch.user");
			if (user != null) {
				// signs in as a user would: the first screen's sign-in button, the sign-in page, then what opens above the root page closed (first-run pages with their Not now or Done, the emergency notice by holding its Close as the job tests do, others with Back)
				View signIn = decor.findViewById(R.id.subpage_welcome_home_login_button);
				(signIn != null ? signIn : decor.findViewById(R.id.subpage_onboarding_home_login_button)).performClick();
				settle(decor);
				((TextView) decor.findViewById(R.id.subpage_login_email_edittext)).setText(user.substring(0, user.indexOf(':')));
				((TextView) decor.findViewById(R.id.subpage_login_password_edittext)).setText(user.substring(user.indexOf(':') + 1));
				decor.findViewById(R.id.subpage_login_sign_in_button).performClick();
				shown = settle(decor);
				ViewGroup pages = decor.findViewById(R.id.main_view_main_content);
				AppSteps steps = new AppSteps() {
					@Override
					protected Activity activity() { return activity; }
					@Override
					protected Object pages() { return pages; }
				};
				for (int i = 0; i < 5 && pages.getChildCount() > 1; i++) {
					View skip = null;
					for (int id : new int[] {R.id.subpage_onboarding_user_picture_not_now_button, R.id.subpage_onboarding_user_favorites_not_now_button, R.id.subpage_onboarding_feature_display_action_button}) {
						View button = decor.findViewById(id);
						if (skip == null && button != null && button.isShown()) {
							skip = button;
						}
					}
					View close = decor.findViewById(R.id.subpage_emergency_notification_close_button);
					if (skip != null) {
						skip.performClick();
					} else if (close != null && close.isShown()) {
						steps.holdEmergencyAlertClose();
					} else {
						activity.onBackPressed();
					}
					shown = settle(decor);
				}
			}
			System.out.print("first screen of " + activityClass.getName() + ":\n" + shown);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target", "screenshot-" + (launch.contains(",") ? "custom" : launch) + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			chat.stop();
			enrollment.stop();
			webService.stop();
		}
	}

	/** the screen is loaded (from queue threads and the web service) when its texts stay the same for 3 s; gives them */
	private static String settle(View decor) throws InterruptedException {
		String shown = "";
		for (long end = System.currentTimeMillis() + 60000, still = 0; System.currentTimeMillis() < end && still < 3000; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			List<TextView> views = new ArrayList<>();
			collect(decor, views);
			StringBuilder now = new StringBuilder();
			for (TextView view : views) {
				now.append(view.getText()).append(view.getGlobalVisibleRect(new Rect()) ? "\n" : "   (outside the screen)\n");
			}
			still = now.toString().equals(shown) && !views.isEmpty() ? still + 100 : 0;
			shown = now.toString();
		}
		return shown;
	}

	private static void collect(View view, List<TextView> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			views.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}
}
