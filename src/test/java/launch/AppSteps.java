package launch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.json.JSONObject;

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
		View view = withText(top(), text);
		view = view != null ? view : withText(activity().getWindow().getDecorView(), text);
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners()) {
				return view.performClick();
			}
			if (view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				return list.performItemClick(view, position, list.getItemIdAtPosition(position));
			}
		}
		return false;
	}

	/** the shown TextView under root whose text is text, or null */
	protected static View withText(View root, String text) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = withText(((ViewGroup) root).getChildAt(i), text);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** types into the first shown text field of the top page */
	protected void type(String text) throws Exception {
		this.<TextView>waitFor(() -> withClass(top(), android.widget.EditText.class)).setText(text);
	}

	private static View withClass(View root, Class<?> type) {
		if (root == null || !root.isShown() || type.isInstance(root)) {
			return root == null || !root.isShown() ? null : root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = withClass(((ViewGroup) root).getChildAt(i), type);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** waits until the top page shows all the texts; gives its texts */
	protected String waitForTexts(String... expected) throws Exception {
		return waitFor(() -> {
			String texts = texts(top());
			for (String text : expected) {
				if (!texts.contains(text)) {
					return null;
				}
			}
			return texts;
		});
	}

	/** the texts shown under a view, one a line */
	protected static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		if (root != null && root.isShown()) {
			if (root instanceof TextView) {
				texts.append(((TextView) root).getText()).append('\n');
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	protected boolean click(int id) {
		View view = find(id);
		return view != null && view.performClick();
	}

	/** the texts of the dialog on screen, or null */
	protected String dialogTexts() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
	}

	/** runs the main looper's due tasks, the clock moved on by 50 ms */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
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

	/** taps the view with that text in the dialog on screen (a button, a choice); false when there is none */
	protected boolean tapInDialog(String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View view = dialog == null || !dialog.isShowing() ? null : withText(dialog.getWindow().getDecorView(), text);
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners()) {
				return view.performClick();
			}
		}
		return false;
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
