package launch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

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

	private static View withText(View root, String text) {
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
}
