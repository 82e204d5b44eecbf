/*
 * Two Robolectric tests drive ViewUtils dialogs through a real AlertDialog. One picks a row of a
 * choice dialog and checks that only its action ran and the dialog closed. The other types into an
 * input dialog, presses the positive button and checks the listener got the typed text and the
 * negative action did not run. The main looper is idled after each show and each click so that
 * work posted to it runs before the assertions.
 */
package app.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dravizo.controller.service.analytics.OLLAAppAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the user picks in a dialog reaches the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class DialogChoicesTest {

	/**
	 * Each test method gets its own instance, so each builds its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void thePickedChoiceRunsItsAction() {
		final List<String> picked = new ArrayList<>();
		ViewUtils.ChoiceDialogBuilder builder = new ViewUtils.ChoiceDialogBuilder(activity, ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		// Options are added with order 2 and then 1, so the row positions asserted below follow
		// setOrder, not the order of addition: "Pick from gallery" is row 0, "Take photo" row 1.
		builder.addOption(OLLAAppAction.UNDEFINED).setText("Take photo").setOrder(2).setAction(() -> picked.add("photo"));
		builder.addOption(OLLAAppAction.UNDEFINED).setText("Pick from gallery").setOrder(1).setAction(() -> picked.add("gallery"));
		ViewUtils.showChoiceDialog(builder);
		shadowOf(Looper.getMainLooper()).idle();

		// choices are listed by order: the second row is "Take photo"
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		assertEquals("Take photo", list.getAdapter().getItem(1).toString());
		// Position 1 and id 1 simulate a tap on the second row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("photo"), picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theTypedTextReachesTheListenerOnPositiveOnly() {
		final List<Object> results = new ArrayList<>();
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(activity)
				.setMessage("Name?")
				.setPositiveButton("Save")
				.setNegativeButton("Cancel")
				.setNegativeAction(() -> results.add("cancelled"))
				.setInputText("draft")
				.setActionListener((dialog, builder, extra) -> results.add(extra)));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The input field is expected to hold focus once shown; the cast fails otherwise.
		EditText input = (EditText) dialog.getCurrentFocus();
		input.setText("Campus club");
		// The field's text was replaced after "draft" was set, so the assertion shows the listener
		// reads the current text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// "cancelled" is absent, so the negative action did not run on a positive press.
		assertEquals(List.of("Campus club"), results);
		assertFalse(dialog.isShowing());
	}
}
