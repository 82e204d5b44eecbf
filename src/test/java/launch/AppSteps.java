package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.enrollment.EnrollmentService;
import stubs.webservice.Json;
import stubs.webservice.WebService;

/** What a user does on the screen of either generation's activity, for the job tests: find, tap, type, read, wait. */
public abstract class AppSteps {

	/** the activity on screen */
	protected abstract Activity activity();

	/** the page stack, for the message of a step that timed out */
	protected abstract Object pages();

	/** the page on top of the main view */
	protected View top() {
		ViewGroup pages = activity().findViewById(com.oohlalamobiledsu.R.id.main_view_main_content);
		return pages == null ? null : pages.getChildAt(pages.getChildCount() - 1);
	}

	/** a shown view with that id, in the top page first, else anywhere in the activity; or null */
	@SuppressWarnings("unchecked")
	protected <V extends View> V find(int id) {
		View view = shown(top(), id);
		return (V) (view != null ? view : shown(activity().getWindow().getDecorView(), id));
	}

	private static View shown(View root, int id) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = shown(((ViewGroup) root).getChildAt(i), id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** taps the shown view (of the top page first) whose text is that text, through its nearest clickable parent */
	protected boolean tap(String text) {
		View view = withText(top(), text, true);
		view = view != null ? view : withText(top(), text);
		view = view != null ? view : withText(activity().getWindow().getDecorView(), text);
		if (view == null) {
			swipe();
		}
		return reachable(scrolledTo(view)) && tapThrough(view);
	}

	/** taps the view's nearest clickable parent (the view itself first) */
	private boolean tapThrough(View view) {
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners() || view instanceof android.widget.CompoundButton || view.getParent() instanceof android.widget.AdapterView) {
				return tap(view);
			}
		}
		return false;
	}

	/** taps the view as a user does: scrolled to first where a scrolling parent holds it, and only if the user can see and reach it */
	protected boolean tap(View view) {
		touchMode();
		if (!reachable(scrolledTo(view))) {
			return false;
		}
		if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			return list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		return view.performClick();
	}

	/** a finger's tap on the place of the view (a spot that shows nothing, too): down and up at its centre, through the window, to whatever lies on top there */
	protected void tapAt(View view) {
		Rect place = new Rect();
		if (!view.isShown() || !view.getGlobalVisibleRect(place)) {
			fail("the place of " + view + " is not on the screen");
		}
		tapAt(place.exactCenterX(), place.exactCenterY());
	}

	/** a finger's tap at that point of the screen: down and up, through the window, to whatever lies on top there */
	protected void tapAt(float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		View window = activity().getWindow().getDecorView();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** a finger's tap on the first letter of that part of the view's text, where the view draws it (a link in a message) */
	protected void tapAt(TextView view, String part) {
		if (!reachable(scrolledTo(view))) {
			fail(view + " is not on the screen");
		}
		android.text.Layout layout = view.getLayout();
		int at = view.getText().toString().indexOf(part), line = layout.getLineForOffset(at);
		int[] place = new int[2];
		view.getLocationInWindow(place);
		tapAt(place[0] + view.getTotalPaddingLeft() - view.getScrollX() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2,
				place[1] + view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
	}

	/** the enrollment stand-in's answers to the requests that match wait until released (20 s at most), as on a slow network */
	protected static void holdEnrollmentAnswers(EnrollmentService middleware, Predicate<URI> which, CompletableFuture<Void> release) {
		HttpServer server = ReflectionHelpers.getField(middleware, "server");
		server.removeContext("/");
		server.createContext("/", exchange -> {
			if (which.test(exchange.getRequestURI())) {
				release.completeOnTimeout(null, 20, TimeUnit.SECONDS).join();
			}
			ReflectionHelpers.callInstanceMethod(middleware, "handle", ReflectionHelpers.ClassParameter.from(HttpExchange.class, exchange));
		});
	}

	/** a web host on this machine whose pages (HTML) are answered once released (20 s at most), as a slow host */
	protected static HttpServer slowPage(CompletableFuture<Void> release) throws Exception {
		HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		host.createContext("/", exchange -> {
			release.completeOnTimeout(null, 20, TimeUnit.SECONDS).join();
			byte[] body = "<html><body>Term schedule</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		host.start();
		return host;
	}

	/** a finger on the rating bar's nth star, where it is drawn: the stars lie side by side from the bar's start, each as wide as the star picture */
	protected void tapStar(android.widget.RatingBar stars, int n) {
		Rect place = new Rect();
		if (!reachable(scrolledTo(stars)) || !stars.getGlobalVisibleRect(place)) {
			fail("the stars " + stars + " are not on the screen");
		}
		tapAt(place.left + stars.getPaddingLeft() + (n - 0.5f) * stars.getProgressDrawable().getIntrinsicWidth(), place.exactCenterY());
	}

	/** a finger on the screen puts the window in touch mode, as on a phone (a list then keeps no selected row to jump back to) */
	private void touchMode() {
		View window = activity() == null ? null : activity().getWindow().getDecorView();
		if (window != null && window.getViewRootImpl() != null && !window.isInTouchMode()) {
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(window.getViewRootImpl(), "ensureTouchModeLocally",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		}
	}

	/** types into the field as a user does: only a field the user can see and reach */
	protected void type(TextView field, String text) {
		if (!reachable(scrolledTo(field))) {
			fail("the field " + field + " is not on the screen");
		}
		field.setText(text);
	}

	/** the view, brought into its scrolling parents' sight as a user scrolls to it */
	protected View scrolledTo(View view) {
		if (view != null && view.isShown() && !view.getGlobalVisibleRect(new Rect())) {
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			idle();
		}
		return view;
	}

	/** whether a user can see and reach the view: shown with a non-empty rectangle inside the screen, not in a page under the top page
	 * nor, outside the pages, where the top page is drawn over it (the tab bar under a full-screen page), showing a word or a picture itself or through a child */
	protected boolean reachable(View view) {
		ViewGroup pages = activity().findViewById(com.oohlalamobiledsu.R.id.main_view_main_content);
		for (View page = view; page != null; page = page.getParent() instanceof View ? (View) page.getParent() : null) {
			if (page.getParent() == pages && page != top()) {
				return false;
			}
		}
		Rect place = new Rect(), covered = new Rect();
		return view != null && view.isShown() && view.getGlobalVisibleRect(place) && shows(view)
				&& !(drawnUnder(view, top()) && top().getGlobalVisibleRect(covered) && covered.contains(place));
	}

	/** whether the view is drawn before (under) the page: in their nearest common parent, the child holding the view comes first (lower Z, else earlier) */
	private static boolean drawnUnder(View view, View page) {
		for (View held = view; page != null && held.getParent() instanceof ViewGroup; held = (View) held.getParent()) {
			ViewGroup parent = (ViewGroup) held.getParent();
			for (View over = page; over != null; over = over.getParent() instanceof View ? (View) over.getParent() : null) {
				if (over.getParent() == parent) {
					return held.getZ() < over.getZ() || held.getZ() == over.getZ() && parent.indexOfChild(held) < parent.indexOfChild(over);
				}
			}
		}
		return false;
	}

	/** whether the view shows a word (its hint too, when empty) or a picture, itself or through a shown child */
	private static boolean shows(View view) {
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof android.widget.EditText
				|| ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0
				|| view instanceof android.widget.CompoundButton && !(view instanceof android.widget.RadioButton))
				|| view instanceof ImageView && ((ImageView) view).getDrawable() != null
				|| view instanceof android.widget.RatingBar && ((android.widget.RatingBar) view).getProgressDrawable() != null
				|| view.getBackground() != null && view.getBackground().getCurrent() instanceof android.graphics.drawable.BitmapDrawable) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child.isShown() && child.getGlobalVisibleRect(new Rect()) && shows(child)) {
				return true;
			}
		}
		return false;
	}

	/** the shown TextView under root whose text is text, or null */
	protected static View withText(View root, String text) {
		return withText(root, text, false);
	}

	/** the same, and with inSight only one that lies on the screen (not in a pager's page out of sight) */
	private static View withText(View root, String text, boolean inSight) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (!inSight || root.getGlobalVisibleRect(new Rect()))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = withText(((ViewGroup) root).getChildAt(i), text, inSight);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** types into the first shown text field of the top page */
	protected void type(String text) throws Exception {
		type(this.<TextView>waitFor(() -> withClass(top(), android.widget.EditText.class)), text);
	}

	/** the first shown view of that class under root, or null */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V withClass(View root, Class<V> type) {
		if (root == null || !root.isShown() || type.isInstance(root)) {
			return root == null || !root.isShown() ? null : (V) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			V view = withClass(((ViewGroup) root).getChildAt(i), type);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** waits until the top page has shown each of the texts (scrolled to, as a user scrolls and reads on); gives its texts */
	protected String waitForTexts(String... expected) throws Exception {
		java.util.Set<String> seen = new java.util.HashSet<>();
		return waitFor(() -> {
			for (String text : expected) {
				if (seen.contains(text) || texts(top()).contains(text) || texts(scrolledTo(containing(top(), text))).contains(text)) {
					seen.add(text);
				} else {
					if (containing(top(), text) == null) {
						swipe();
					}
					return null;
				}
			}
			return texts(top());
		});
	}

	/** the shown TextView under root whose text contains text, or null */
	protected static TextView containing(View root, String text) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView view = containing(((ViewGroup) root).getChildAt(i), text);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** a date of the seed (epoch seconds as stubs/server/seed.json writes it) where the stand-ins moved it, as pattern formats it in the phone's zone */
	protected static String seedDate(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date((seconds + WebService.seedShift()) * 1000L));
	}

	/** the texts shown under a view on the screen, one a line */
	protected static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		if (root != null && root.isShown()) {
			if (root instanceof TextView && root.getGlobalVisibleRect(new Rect())) {
				texts.append(((TextView) root).getText()).append('\n');
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** taps the shown view with that id as a user does (see tap) */
	protected boolean click(int id) {
		return tap((View) find(id));
	}

	/** the texts of the dialog on screen, or null */
	protected String dialogTexts() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
	}

	/** the screen the window is drawn on */
	private android.graphics.Canvas screen;

	/** runs the main looper's due tasks, the clock moved on by 50 ms, and draws the window as the phone's screen does (what moves on only when drawn, a drawer's slide, goes on) */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		View window = activity() == null ? null : activity().getWindow().getDecorView();
		if (window != null && window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
			if (screen == null) {
				screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
			}
			window.draw(screen);
		}
	}

	/** idles the main looper until the work the app's threads are doing has reached the screen (20 s at most): no thread runs the app's code twice in a row (its executors and queues each wait for their next task), then the main looper runs what they posted */
	protected void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			quiet = Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread() && atWork(thread.getValue())) ? quiet + 1 : 0;
		}
		idle();
	}

	/** whether a thread with that stack runs the app's code (or a call of it held by a step): its innermost frame of the app or the steps is not a wait of the app's for its next task, a lock or a retry's time (its queues' loop, Utils.waitOnObject, Utils.sleep), nor the teardown's wait for ever (a call of an ended test's app copy) */
	private static boolean atWork(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			String at = frame.getClassName() + "." + frame.getMethodName();
			if (at.startsWith("com.dravizo.utils.queue.RunnableQueue") || at.equals("com.dravizo.utils.Utils.waitOnObject") || at.equals("com.dravizo.utils.Utils.sleep") || frame.getMethodName().startsWith("lambda$stopWebService")) {
				return false;
			}
			if (at.startsWith("com.jalladex.") || at.startsWith("com.dravizo.") || at.startsWith("app.") || at.startsWith("launch.")) {
				return true;
			}
		}
		return false;
	}

	/** idles the main looper until the condition gives a non-null, non-false value (20 s at most) */
	@SuppressWarnings("unchecked")
	protected <T> T waitFor(Callable<?> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			Object value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return (T) value;
			}
		}
		System.out.println("TOP " + pages() + " TEXTS " + texts(top()).replace('\n', '|'));
		fail("timed out");
		return null;
	}

	/** the web service's answers to the app's requests (sent through network) whose URL names that path wait until released, or for that many seconds, as on a slow network */
	protected static void holdAnswers(OkHttpClient network, String path, CompletableFuture<Void> release, int seconds) {
		network.interceptors().add(chain -> {
			if (chain.request().urlString().contains(path)) {
				release.completeOnTimeout(null, seconds, TimeUnit.SECONDS).join();
			}
			return chain.proceed(chain.request());
		});
	}

	/** as holdAnswers, but those requests of that method reach the server at once: only their answers (computed before what the app does meanwhile) wait */
	protected static void holdComputedAnswers(OkHttpClient network, String method, String path, CompletableFuture<Void> release, int seconds) {
		network.interceptors().add(chain -> {
			com.squareup.okhttp.Response answer = chain.proceed(chain.request());
			if (chain.request().method().equals(method) && chain.request().urlString().contains(path)) {
				release.completeOnTimeout(null, seconds, TimeUnit.SECONDS).join();
			}
			return answer;
		});
	}

	/** the colour the screen shows now at the middle of the view, drawn as on a phone (native graphics) */
	protected int shownColour(View view) {
		View window = activity().getWindow().getDecorView();
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(screen));
		Rect place = new Rect();
		return view.getGlobalVisibleRect(place) ? screen.getPixel(place.centerX(), place.centerY()) : 0;
	}

	/** the user holds the emergency notice's close button, which says it is held, until it closes (only then is it marked read: a launch shows it again until then) */
	protected void holdEmergencyAlertClose() throws Exception {
		String held = activity().getString(com.oohlalamobiledsu.R.string.close_hold);
		View close = waitFor(() -> {
			TextView button = find(com.oohlalamobiledsu.R.id.subpage_emergency_notification_close_button);
			return reachable(button) && held.contentEquals(button.getText()) ? button : null;
		});
		close.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			close.draw(canvas);
			return !close.isShown();
		});
	}

	/** taps the view with that text in the dialog on screen (a button, a choice); false when there is none */
	protected boolean tapInDialog(String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View view = dialog == null || !dialog.isShowing() ? null : withText(dialog.getWindow().getDecorView(), text);
		return reachable(view) && tapThrough(view);
	}

	/** picks the option with that text from the spinner as a user does: taps the spinner, then the option in the list (or dialog) it opens */
	protected boolean choose(android.widget.Spinner spinner, String text) {
		if (!tap(spinner)) {
			return false;
		}
		idle();
		// the spinner's drop-down list (the platform's, AppCompat's or the Support Library's), else its dialog
		Object popup = org.robolectric.util.ReflectionHelpers.getField(spinner, "mPopup");
		if (popup == null || !(Boolean) org.robolectric.util.ReflectionHelpers.callInstanceMethod(popup, "isShowing")) {
			return tapInDialog(text);
		}
		View option = withText(org.robolectric.util.ReflectionHelpers.callInstanceMethod(popup, "getListView"), text);
		return reachable(scrolledTo(option)) && tapThrough(option);
	}

	/** taps the guide's tile whose link is in_app://name with those link_params (a tile of the seed's app configurations), scrolling the guide down to it as a user does */
	@SuppressWarnings("unchecked")
	protected void tapTile(String name, String params) throws Exception {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		String tile = null;
		for (Map<String, Object> config : (List<Map<String, Object>>) seed.get("app_config")) {
			for (Map<String, Object> section : (List<Map<String, Object>>) config.get("personalized_guide")) {
				for (Map<String, Object> option : (List<Map<String, Object>>) section.get("tiles")) {
					for (Map<String, Object> link : (List<Map<String, Object>>) ((Map<String, Object>) option.get("extra_info")).get("campus_links")) {
						if (("in_app://" + name).equals(link.get("link_url")) && java.util.Objects.equals(params.isEmpty() ? null : Json.parse(params),
								"".equals(link.get("link_params")) ? null : Json.parse((String) link.get("link_params")))) {
							tile = (String) option.get("name");
						}
					}
				}
			}
		}
		if (tile == null) {
			fail("the seed's guide has no tile for in_app://" + name + " " + params);
		}
		String title = tile;
		waitFor(() -> {
			if (tap(title)) {
				return true;
			}
			swipe();
			return false;
		});
		idle();
	}

	/** a user's swipe on the top page's scrolling content: half its height on, or back to its start once at its end (a list builds only the rows in sight) */
	protected void swipe() {
		touchMode();
		View list = scrolling(top());
		if (list instanceof android.widget.AbsListView) {
			if (list.canScrollVertically(1)) {
				((android.widget.AbsListView) list).scrollListBy(list.getHeight() / 2);
			} else {
				((android.widget.AbsListView) list).setSelection(0);
			}
		} else if (list != null) {
			list.scrollBy(0, list.canScrollVertically(1) ? list.getHeight() / 2 : -1000000);
		}
		idle();
	}

	/** a finger's swipe from the right end of the view's place on the screen to its left end (down, moves and up through the window, to whatever lies on top there: a row that scrolls sideways moves on), then 2 s for what it set gliding to come to rest */
	protected void swipeLeft(View view) {
		touchMode();
		Rect place = new Rect();
		if (!view.isShown() || !view.getGlobalVisibleRect(place)) {
			fail("the place of " + view + " is not on the screen");
		}
		long now = android.os.SystemClock.uptimeMillis();
		View window = activity().getWindow().getDecorView();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, action, place.right - 1 - i * (place.width() - 2) / 10f, place.exactCenterY(), 0));
		}
		for (int i = 0; i < 40; i++) {
			idle();
		}
	}

	/** the week view's header shows the list holding text in day's column (yyyy-MM-dd), right under the label its grid drew for that day (the labels' places from the view's own map in field, a label's day read by dayOf), at first and once the user has dragged the week a third of its width sideways, the day towards the middle, holding still before lifting her finger (no fling) */
	protected void weekHeaderShows(ViewGroup week, String text, String day, String field, Function<Object, Calendar> dayOf) throws Exception {
		int[] weekAt = new int[2];
		week.getLocationOnScreen(weekAt);
		float middleX = weekAt[0] + week.getWidth() / 2f, middleY = weekAt[1] + week.getHeight() / 2f;
		for (int drag = 0; drag < 2; drag++) {
			float[] at = waitFor(() -> {
				View list = containing(week, text);
				while (list != null && !(list instanceof ListView)) list = (View) list.getParent();
				int[] listAt = new int[2];
				for (Map.Entry<RectF, Object> label : ReflectionHelpers.<Map<RectF, Object>>getField(week, field).entrySet()) {
					if (list != null && day.equals(String.format(Locale.US, "%tF", dayOf.apply(label.getValue())))) {
						list.getLocationOnScreen(listAt);
						return new float[] {listAt[0], listAt[1], weekAt[0] + label.getKey().left - week.getChildAt(0).getScrollX(), weekAt[1] + label.getKey().height()};
					}
				}
				return null;
			});
			assertEquals("the left edge of the list holding " + text + ", its day's column", at[2], at[0], 1);
			assertEquals("its top, under its day's label", at[3], at[1], 1);
			if (drag == 1) {
				return;
			}
			float by = (at[2] < middleX ? 1 : -1) * week.getWidth() / 3f;
			long now = android.os.SystemClock.uptimeMillis();
			for (int i = 0; i <= 12; i++) {
				int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 12 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
				activity().getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + (i <= 10 ? i * 20 : 500), action, middleX + Math.min(i, 10) * by / 10, middleY, 0));
			}
			settle();
		}
	}

	/** the tallest shown view on the screen under root that the user can scroll up or down, or null */
	private static View scrolling(View root) {
		if (root == null || !root.isShown()) {
			return null;
		}
		Rect place = new Rect();
		View tallest = (root.canScrollVertically(1) || root.canScrollVertically(-1)) && root.getGlobalVisibleRect(place) ? root : null;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = scrolling(((ViewGroup) root).getChildAt(i));
			if (view != null && (tallest == null || view.getHeight() > tallest.getHeight())) {
				tallest = view;
			}
		}
		return tallest;
	}

	/** the camera's preview surface comes up and it delivers a frame (NV21) showing a QR code that holds text */
	protected static void showQrCode(QRCodeReaderView camera, String text) throws Exception {
		int size = 240;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				frame[y * size + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		camera.surfaceCreated(camera.getHolder());
		camera.surfaceChanged(camera.getHolder(), 0, size, size);
		camera.onPreviewFrame(frame, null);
	}

	/** the drawable resource of the QR check-in result's icon */
	protected int qrResultIcon() throws Exception {
		ImageView icon = find(com.oohlalamobiledsu.R.id.subpage_qr_scanning_result_icon_view);
		return shadowOf(this.<android.graphics.drawable.Drawable>waitFor(icon::getDrawable)).getCreatedFromResId();
	}

	/** what another device signed in as that user is answered by the web service stand-in for method path (a JSON body or null) */
	protected static String otherDevice(String email, String password, String method, String path, String json) throws Exception {
		String url = "http://127.0.0.1:" + WebService.DEFAULT_PORT + "/";
		String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
		String session = request("POST", url + "session/", "OToke campus-local-api-key:" + email + ":" + hash, null);
		return request(method, url + path, "OSess " + new JSONObject(session).getString("id"), json);
	}

	private static String request(String method, String url, String authorization, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", authorization);
		if (json != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
