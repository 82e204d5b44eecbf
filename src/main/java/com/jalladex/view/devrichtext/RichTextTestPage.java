/*
 * A developer sub-page that renders rich text from JSON the user types in. The context button
 * opens a choice dialog with delete and edit options. Edit shows a multi-line input dialog
 * prefilled with the last accepted JSON. The entered text goes through applyRichText, which parses
 * it into a ReadyRichText and hands that to the view on the UI thread. The richTextContent field
 * is shared by the edit dialog, applyRichText and the delete action.
 */
package com.jalladex.view.devrichtext;

import app.core.ui.ViewUtils;

import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.richtext.RERichTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextTestPage extends SubPage {
	
	private RERichTextView richTextView;
	
	/**
	 * Holds the last JSON text that parsed successfully; it prefills the edit dialog and is reset
	 * to empty by delete.
	 */
	private String richTextContent = "";
	
	public RichTextTestPage(@NonNull MainViewManager controller) {
		super(controller);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_dev_rich_text_test;
	}
	
	@Override
	protected void initComponents(View rootView) {
		richTextView = rootView.findViewById(R.id.subpage_dev_rich_text_test_rich_text_view);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HOME_PAGE;
	}
	
	private void showEditDialog() {
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
			.setTitle(R.string.edit)
			.setInputText(richTextContent)
			.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
			.setInputCallback(new ResultCallback<String>() {
				@Override
				public void result(@Nullable String newValue) {
					// A null result leaves both the stored text and the rendered content
					// unchanged.
					if (newValue == null) {
						return;
					}
					
					// Anything thrown while parsing or building the rich text is shown in a
					// message dialog instead of propagating; the "" + concatenation turns a null
					// message into the text "null".
					try {
						applyRichText(newValue);
					} catch (Throwable t) {
						t.printStackTrace();
						ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
							.setMessage("" + t.getMessage()));
					}
				}
			}));
	}
	
	private void applyRichText(@NonNull String richTextContent) throws JSONException {
		JSONObject obj = new JSONObject(richTextContent);
		
		final ReadyRichText richText = new ReadyRichText(obj);
		// Stored only after both the JSON parse and the ReadyRichText construction succeed, so bad
		// input keeps the previous text for the next edit.
		this.richTextContent = richTextContent;
		
		// The view update is posted to the activity's UI thread, so applyRichText can be called
		// from any thread.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RichTextTestPage.this.richTextView.setContent(richText);
			}
		});
	}
	
	@Override
	protected void actionContextButton(@NonNull ClickCallback callback) {
		final ViewUtils.ChoiceDialogBuilder choiceDialogBuilder = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(),
			ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		
		choiceDialogBuilder
			.addOption(OLLAAppAction.UNDEFINED)
			.setText(R.string.delete)
			.setAction(new Runnable() {
				@Override
				public void run() {
					// Clears both the stored text and the rendered view, so the next edit dialog
					// opens empty.
					richTextContent = "";
					richTextView.setContent(null);
				}
			});
		
		choiceDialogBuilder
			.addOption(OLLAAppAction.UNDEFINED)
			.setText(R.string.edit)
			.setAction(new Runnable() {
				@Override
				public void run() {
					showEditDialog();
				}
			});
		
		ViewUtils.showChoiceDialog(choiceDialogBuilder);
	}
	
	@Override
	protected String getTitleString() {
		return "Rich Text Renderer";
	}
}
