/*
 * Shows one form question at a time and drives its Next or Done button. applyParams clears the
 * container, builds the question block that matches block_type, adds it with an 80dp spacer below,
 * and wires the button. A click hides the keyboard and sets the loading state. It then asks the
 * question block for its validated response, which arrives asynchronously. The response is then
 * rejected, reported directly for a terminal block, or sent to the server to fetch the next block
 * id, and the outcome goes to nextButtonActionResultCallback. Two flags, loadingInProgress and
 * currentUserInputEmpty, are shared by every path. Each change to them is followed by
 * updateUIState, which applies them on the UI thread.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.RemoteApi;
import app.action.MainController;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.dravizo.studentlifemobileapi.resource.FormBlockId;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.subpage2.PageImageSelector;

import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBFormBlockContainer extends AbstractUIB<UIBFormBlockContainer.Params> {
	private UIBlocksContainer mainContainer;
	private View mainContainerLoadingMaskView;
	
	private OLLButton bottomButton;
	private View     bottomButtonProgressBar;
	
	
	/**
	 * true from a click until validation fails, a terminal block is reported, or the server
	 * answers. While it is true, the mask is shown and the button is disabled.
	 */
	private boolean loadingInProgress = false;
	/**
	 * Starts true, so a required question keeps its button disabled until the question block
	 * reports some input.
	 */
	private boolean currentUserInputEmpty = true;
	
	public static final class Params extends AbstractUIBParams<UIBFormBlockContainer> {
		@Nullable private ResultCallback2<NextButtonActionResult> nextButtonActionResultCallback;
		@Nullable private Form				  form;
		@Nullable private FormBlock           formBlock;
		@Nullable private PageImageSelector   pageImageSelector; //picture param when needed

		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setNextButtonActionResultCallback(@Nullable ResultCallback2<NextButtonActionResult> nextButtonActionResultCallback) {
			this.nextButtonActionResultCallback = nextButtonActionResultCallback;
			return this;
		}
		
		public Params setForm(@Nullable Form form) {
			this.form = form;
			return this;
		}
		
		public Params setFormBlock(@Nullable FormBlock formBlock) {
			this.formBlock = formBlock;
			return this;
		}
		
		public Params setPageImageSelector(@Nullable PageImageSelector pageImageSelector) {
			this.pageImageSelector = pageImageSelector;
			return this;
		}
	}
	
	
	
	public UIBFormBlockContainer(@NonNull Context context) {
		super(context);
	}
	
	@Nullable
	private AbstractUIBFormBlock.Params buildFormBlockUIBParams(@NonNull MainController mainController, @NonNull FormBlock formBlock) {
		switch(formBlock.block_type) {
			case 0:
				return new UIBFormBlockNoQuestion.Params(mainController.getActivity()).setFormBlock(formBlock);
				
			case 1:
			case 2:
				return new UIBFormBlockMultiChoice.Params(mainController.getActivity()).setFormBlock(formBlock);
				
			case 3:
			case 4:
			case 6:
				return new UIBFormBlockText.Params(mainController.getActivity()).setFormBlock(formBlock);

			case 5:
				// Reads the image selector from the params that are currently applied, falling
				// back to null when none are.
				return new UIBFormBlockImageUpload.Params(mainController.getActivity()).setPageImageSelector(params == null ? null : params.pageImageSelector).setFormBlock(formBlock);
				
			case 7:
				return new UIBFormBlockDate.Params(mainController.getActivity()).setFormBlock(formBlock);
		}
		return null;
	}
	
	private void handleBottomActionButtonClick(@NonNull MainController mainController, @NonNull Form form, @NonNull FormBlock formBlock, @NonNull AbstractUIBFormBlock formUIB) {
		ViewUtils.hideKeyboard(context, getInflatedView());
		
		// Loading is set and shown before the async validation starts, so the disabled button and
		// the mask block a second click while it runs.
		loadingInProgress = true;
		updateUIState(mainController, formBlock);
		
		formUIB.getValidatedUserFormBlockResponseData(formBlock, new ResultCallback<FormBlockResponse>() { @Override public void result(@Nullable FormBlockResponse userResponse) {
			handleValidatedUserFormBlockResponseData(mainController, form, formBlock, userResponse);
		}});
	}
	
	private void handleValidatedUserFormBlockResponseData(@NonNull MainController mainController, @NonNull Form form, @NonNull final FormBlock formBlock, @Nullable final FormBlockResponse userResponse) {
		boolean needsToCallServer = false;
		
		Integer currentFormBlockId10Calls = formBlock.id;
		String userResponse_data = null;
		List<Integer> userResponse_response_form_block_content_ids = null;
		
		if (userResponse != null) {
			userResponse_data         = userResponse.response_data;
			userResponse_response_form_block_content_ids = userResponse.response_form_block_content_ids;
			// A server call is needed when the user gave free-text data or selected content ids.
			needsToCallServer = userResponse_data != null || userResponse_response_form_block_content_ids != null;
		}
		
		// A null response always stops here. For example, a required, non-terminal text block
		// (type 3) whose response has null data and null ids is stopped, and loading is cleared
		// again.
		boolean canGoNext = userResponse != null && (needsToCallServer || formBlock.block_type == 0 || formBlock.is_terminal || !formBlock.is_required);
		
		if (!canGoNext) {
			loadingInProgress = false;
			updateUIState(mainController, formBlock);
			return;
		}
		

		// The callback is read from the params that are current at the time of the response, not
		// at the time of the click.
		final ResultCallback2<NextButtonActionResult> nextButtonActionResultCallback = params == null ? null : params.nextButtonActionResultCallback;
		
		// A terminal block never contacts the server. It reports its own id with code 200 and an
		// empty body.
		if (formBlock.is_terminal) {
			loadingInProgress = false;
			updateUIState(mainController, formBlock);
			
			if (nextButtonActionResultCallback != null)
				nextButtonActionResultCallback.result(new NextButtonActionResult(currentFormBlockId10Calls, 200, "", userResponse));
			
			return;
		}
		
		
    	// Runs when the request finishes. If the server returns no resource, newFormBlockId is
    	// null. The callback is called before loading is cleared.
    	GetRequestCallBack<FormBlockId> getNextFormBlockRequestCallBack = new GetRequestCallBack<FormBlockId>() { protected void requestResult(FormBlockId resource, int httpErrorCode, String errorMsg) {
    		if (nextButtonActionResultCallback != null) {
    			Integer newFormBlockId = resource == null ? null : resource.id;
    			
    			nextButtonActionResultCallback.result(new NextButtonActionResult(newFormBlockId, httpErrorCode, errorMsg, userResponse));
    		}
    		
    		loadingInProgress = false;
			updateUIState(mainController, formBlock);
    	}};
    	
    	RemoteApi loader = mainController.getAccountController();
    	int formId = form.id;
    	// Null data sends the content-id request. This includes a non-required or overview block
    	// answered with nothing, which passes null ids.
    	if (userResponse_data == null)
    		loader.getNextFormBlockByContentIds(formId, currentFormBlockId10Calls, userResponse_response_form_block_content_ids, getNextFormBlockRequestCallBack);
    	else
    		loader.getNextFormBlock(formId, currentFormBlockId10Calls, userResponse_data, getNextFormBlockRequestCallBack);
	}
	
	private void updateUIState(@NonNull final MainController mainController, @NonNull final FormBlock formBlock) {
		// Posted to the UI thread because this is also reached from the validation and network
		// callbacks.
		mainController.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			updateUIStateRun(formBlock);
		}});
	}
	
	@UiThread
	private void updateUIStateRun(@NonNull final FormBlock formBlock) {
		boolean isOverviewBlock = formBlock.block_type == 0;
		
		boolean buttonEnabled;
		
		// Overview, terminal and optional blocks can always advance. A required block needs
		// non-empty input.
		if (isOverviewBlock || formBlock.is_terminal || !formBlock.is_required)
			buttonEnabled = true;
		else
			buttonEnabled = !currentUserInputEmpty;
		
		
		ViewUtils.setViewVisibility(mainContainerLoadingMaskView, loadingInProgress ? View.VISIBLE : View.GONE);
		bottomButtonProgressBar.setVisibility(loadingInProgress ? View.VISIBLE : View.GONE);
		// Disabled while loading, whatever the input state is.
		bottomButton.setEnabled(!loadingInProgress && buttonEnabled);
	}
	
	private void updateWithFormBlock(@NonNull final MainController mainController, @NonNull final Form form, @NonNull final FormBlock formBlock) {
		// Done for a terminal block, Next otherwise. The click's analytics action below follows
		// the same rule.
		bottomButton.setText(formBlock.is_terminal ? R.string.done : R.string.next);
		
		AbstractUIBFormBlock.Params formBlockUIBParams = buildFormBlockUIBParams(mainController, formBlock);
		if (formBlockUIBParams == null)
			return;
		
		// Keeps the shared empty flag in step with the question block and refreshes the button
		// each time the input changes between empty and filled.
		formBlockUIBParams.setFormBlockEmptyChangedCallback(new ResultCallback2<Boolean>() { @Override public void result(@NonNull Boolean isEmpty) {
			currentUserInputEmpty = isEmpty;
        	updateUIState(mainController, formBlock);
		}});
		
		
		// The cast assumes the container returns the form block that it built from these params.
		final AbstractUIBFormBlock formUIB = (AbstractUIBFormBlock)mainContainer.addUIBlockItem(mainController.getActivity(), formBlockUIBParams);
		
		
		bottomButton.setOnClickListener(new ActionClickListener(formBlock.is_terminal ? OLLAAppAction.FORM_BLOCK_DONE_BUTTON : OLLAAppAction.FORM_BLOCK_NEXT_BUTTON) { @Override public void onClickImpl(View sender, @NonNull ClickCallback callback) {
			handleBottomActionButtonClick(mainController, form, formBlock, formUIB);
			// Completes the click right away, while validation and the server request may still be
			// running.
			callback.complete();
		}});
		
		// Applies the initial button and mask state for the new question.
		updateUIState(mainController, formBlock);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		
		MainController mainController = MainController.fromContext(context);
		// With no controller, nothing is applied, and the container is not even cleared.
		if (mainController == null) return;
		
		// Cleared before the null checks, so params without a form or block leave the container
		// empty.
		mainContainer.clearContent();
		
		
		Form     form      = params.form;
		FormBlock formBlock = params.formBlock;
		
		if (form == null || formBlock == null)
			return;
	
		updateWithFormBlock(mainController, form, formBlock);
		
		// An 80dp empty section is added after the question, below its content.
		mainContainer.addUIBlockItem(mainController.getActivity(), new UIBListEmptySection.Params(mainController.getActivity()).setSectionHeightDip(80));
	}
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_form_block_container;
	}
	
	@Override
	protected void initView(View inflatedLayoutView) {
		mainContainer            = (UIBlocksContainer) inflatedLayoutView.findViewById(R.id.uib_form_block_container_main_container);
		mainContainerLoadingMaskView = inflatedLayoutView.findViewById(R.id.uib_form_block_container_main_container_loading_mask);
		// The mask swallows clicks so the question cannot be edited while loading.
		ViewUtils.blockClicks(mainContainerLoadingMaskView);
		
		bottomButton = (OLLButton) inflatedLayoutView.findViewById(R.id.uib_form_block_container_main_bottom_button);
		bottomButtonProgressBar = inflatedLayoutView.findViewById(R.id.uib_form_block_container_main_bottom_button_progressbar);
	}
	
	/**
	 * For a terminal block, formBlockId is the current block's id with code 200 and an empty body.
	 * Otherwise it holds the server's next id, or null when no resource came back.
	 */
	public static final class NextButtonActionResult {
		@Nullable public final Integer formBlockId;
		@Nullable public final FormBlockResponse userResponse;
		public final int httpErrorCode;
		@Nullable public final String responseBody;
		
		NextButtonActionResult(@Nullable Integer formBlockId, int httpErrorCode, @Nullable String responseBody, @Nullable FormBlockResponse userResponse) {
			this.formBlockId = formBlockId;
			this.httpErrorCode = httpErrorCode;
			this.responseBody = responseBody;
			this.userResponse = userResponse;
		}
	}
}
