/*
 * Displays one block of a multi-step form and hands its Next and Back actions to a shared
 * FormSubmitter. The public constructors start a new flow at position 1, and the package-private
 * constructor adds another page to an existing flow. Each refresh asks the flow to load the form
 * and block. On success, the block is rendered on the UI thread. On failure, known 403 error codes
 * show a dialog and close the whole stack of form pages; any other error closes this page with the
 * status code. closeFormPages removes every FormBlockResponsePage stacked directly beneath the top
 * page and then closes the top page.
 */
package com.jalladex.view.form;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.subpage2.PageImageSelector;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockContainer;
import com.jalladex.view.uicomponents.uiblock.UIBVFormBlockContainer;
import app.core.ui.ViewUtils;

public class FormBlockResponsePage extends SubPage {
	
	/**
	 * Forwarded to flow.loadFormBlock and reported as the page-view extra id; the public
	 * constructors leave it null.
	 */
	private final @Nullable Integer logExtraId;
	
	/**
	 * The step number of this page in the flow; 1 is the first page.
	 */
	private final int position;
	private final @NonNull FormSubmitter flow;
	private final boolean isTerminal;
	
	private UIBVFormBlockContainer formBlockContainer;
	
	public FormBlockResponsePage(@NonNull MainViewManager mainView, int formId) {
		this(mainView, String.valueOf(formId));
	}
	
	public FormBlockResponsePage(@NonNull MainViewManager mainView, String formId) {
		// Each public construction creates a new FormSubmitter, so pages opened this way never
		// share a flow.
		this(new FormSubmitter(mainView, formId), 1, null);
	}
	
	FormBlockResponsePage(@NonNull FormSubmitter flow, int position, @Nullable Integer logExtraId) {
		super(flow.host);
		
		this.flow = flow;
		this.position = position;
		this.logExtraId = logExtraId;
		// Evaluated once, from the flow's state at construction; it only selects the analytics
		// context.
		this.isTerminal = flow.getCurrentBlock() != null;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_form_block_response;
	}

	@Override
	protected void initComponents(View view) {
		formBlockContainer = view.findViewById(R.id.subpage_form_block_response_form_block);
		// Placeholder title until showBlock sets the form name.
		setTitleComponentText(R.string.loading);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull Runnable refreshCompletion) {
		flow.loadFormBlock(logExtraId, new ResultCallback2<Tuple2<Form,FormBlock>>() {
			@Override
			public void result(@NonNull Tuple2<Form, FormBlock> formAndFormBlock) {
				// Refresh completion runs before the block is posted for display.
				refreshCompletion.run();
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBlock(formAndFormBlock.get1(), formAndFormBlock.get2());
					}
				});
				
				setWaitViewVisible(false);
			}
		}, new ResultCallback2<Tuple2<Integer, String>>() {
			@Override
			public void result(@NonNull Tuple2<Integer, String> errorsAndErrorCodes) {
				// When the error is not one of the handled cases, the page closes with the status
				// code, which may be null.
				if(!handleResponseError(errorsAndErrorCodes)) {
					closeSubPageWithHttpErrorCode(errorsAndErrorCodes.get1());
				}
			}
		});
	}
	
	@UiThread
	private void showBlock(@NonNull Form form, @NonNull FormBlock block) {
		setTitleComponentText(form.name);
		
		// Once shown, a terminal block hides the back button; a non-terminal block leaves it as it
		// was.
		if(block.is_terminal) {
			setBackButtonVisibility(View.GONE);
		}
		
		formBlockContainer.setParams(new UIBFormBlockContainer.Params(controller.getMainActivity())
				.setForm(form)
				.setFormBlock(block)
				.setPageImageSelector(new PageImageSelector(mainView, this))
				.setNextButtonActionResultCallback(new ResultCallback2<UIBFormBlockContainer.NextButtonActionResult>() {
					@Override
					public void result(@NonNull UIBFormBlockContainer.NextButtonActionResult actionResult) {
						// Position tells the flow which step produced this Next result.
						flow.onNextClicked(FormBlockResponsePage.this, position, actionResult);
					}
				}));
	}
	
	@Override
	protected void actionBackButton(@NonNull ClickCallback clickCallback) {
		// Back is delegated to the flow instead of the default page close.
		flow.goBack(this);
		clickCallback.complete();
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		flow.goBack(this);
		// Returning true marks the system back press as consumed, since the flow handles it.
		return true;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
	}

	@Override @NonNull public OLLAAppContext getAnalyticsCurrentContext() {
		return isTerminal ? OLLAAppContext.FORM_TERMINAL_BLOCK : OLLAAppContext.FORM_BLOCK_RESPONSE;
	}

	@Nullable @Override protected Integer getLogEventPageViewedExtraId() {return logExtraId;}
	/**
	 * Adding the flow key and position keeps pages of one flow distinct; for example, the second
	 * step ends in "-2".
	 */
	@Override public String getPageUniqueID() {return super.getPageUniqueID() + flow.pageKey + "-" + position;}
	
	@Override protected int getSoftInputMode() {return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;}
	
	@Override public void focusAccessibilityOnFirstView() {
		// Posted, and it acts only if this page is still on top when it runs, so a page already
		// covered by another does not take accessibility focus.
		view.post(new Runnable() {
			@Override
			public void run() {
				BasePage topPage = mainView.getPagesContainer().getTopPage();
				if(topPage != FormBlockResponsePage.this) {
					return;
				}
				FormBlockResponsePage.super.focusAccessibilityOnFirstView();
			}
		});
	}
	
	@Override protected int getAccFirstViewId() {
		// The first step uses the default first view; later steps focus the block body text.
		if(position == 1) {
			return super.getAccFirstViewId();
		} else {
			return R.id.uib_form_block_abstract_body_rich_text_view;
		}
	}
	
	boolean handleResponseError(@NonNull Tuple2<Integer, String> errorsAndErrorCodes) {
		Integer statusCode = errorsAndErrorCodes.get1();
		// A null status code is left to the caller.
		if(statusCode == null) {
			return false;
		}
		String errorCode = errorsAndErrorCodes.get2();
		Integer titleRid = null;
		Integer messageRid = null;
		// Only status 403 with one of three error codes is handled; only the version code adds a
		// dialog title.
		if(statusCode == 403) {
			if("form_response_limit_exceeded".equals(errorCode)) {
				messageRid = R.string.form_response_limit_exceeded_error_message;
			} else if("form_expired".equals(errorCode)) {
				messageRid = R.string.form_expired_error_message;
			} else if("form_version_too_recent".equals(errorCode)) {
				titleRid = R.string.form_version_update_required_error_title;
				messageRid = R.string.form_version_update_required_error_message;
			}
		}
		
		if(messageRid == null) {
			return false;
		}
		
		ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(messageRid);
		if(titleRid != null) {
			dialogBuilder.setTitle(titleRid);
		}
		dialogBuilder.setPositiveButton(R.string.ok);
		ViewUtils.showDialog(dialogBuilder);
		
		// The dialog is shown first, then every form page closes without animation.
		closeFormPages(false, null);
		return true;
	}
	
	void closeFormPages(boolean withAnimation, @Nullable CampusLink campusLink) {
		// Closes each FormBlockResponsePage directly under the top page. For example, a stack of
		// List, Step1, Step2, Step3 (top) closes Step2 and then Step1, and the step below stops
		// the loop at List.
		while(true) {
			BasePage snd = mainView.getPagesContainer().getSecondTopPage();
			if(!(snd instanceof FormBlockResponsePage)) {
				break;
			}
			snd.closeSubPageWithoutAnimation();
		}
		if(withAnimation) {
			closeSubPage();
		} else {
			closeSubPageAsAutomaticAction();
		}
		// The link opens only after the form pages have closed.
		if(campusLink != null) {
			CampusLinkListPage.openLink(mainView, campusLink);
		}
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The block reloads each time the view is added.
		refreshUI();
	}

}
