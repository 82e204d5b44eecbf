/*
 * Runs one multi-block form for a single page key. The form and its blocks are loaded once and
 * cached in formState. Each FormBlockResponsePage resolves its block through the cache. As the
 * user moves forward, each block's answer is kept in an in-memory list. When the next block is
 * terminal, the whole list goes out in one posted task, and a page for the terminal block is
 * pushed on success. goBack drops the last kept answer. Once currentBlock is set after a
 * submission, both back and next close the form pages. The synchronized methods and the
 * isSubmitting flag guard the shared response list.
 */
package com.jalladex.view.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockContainer;

import org.json.JSONArray;

import app.action.MainController;
import com.dravizo.logs.OLLLogsManager;
import app.core.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

class FormSubmitter {
    
    /**
     * Key passed to getForm when the form is first loaded.
     */
    final @NonNull String pageKey;
    final @NonNull MainViewManager host;
    final @NonNull MainController service;
    
    /**
     * One response per block the user has moved past, in order. goBack removes the newest one, and
     * the list is copied, never cleared, when it is submitted.
     */
    private final @NonNull List<FormBlockResponse> responses;
    /**
     * Null until the first successful load, then reused so later loadFormBlock calls make no
     * network request.
     */
    @Nullable FormState formState;
    /**
     * Set only after a successful submission or an "already completed" reply. When it is non-null,
     * goBack and onNextClicked close the form pages.
     */
    private @Nullable FormBlock currentBlock;
    /**
     * True from the start of a terminal submission until its task finishes. Only goBack checks it.
     */
    private boolean isSubmitting;
    
    FormSubmitter(final @NonNull MainViewManager host, final @NonNull String pageKey) {
        this.responses = new ArrayList<>();
        this.formState = null;
        this.currentBlock = null;
        this.isSubmitting = false;
        
        this.pageKey = pageKey;
        this.host    = host;
        this.service = host.getHost();
    }
    
    /**
     * Uses the cache when it is present. Otherwise it loads first and caches the state before
     * resolving. A load failure sends the (HTTP code, body) pair to errorCallback. The initial
     * block returned by loadForm is not used: blockId is resolved again.
     */
    void loadFormBlock(final @Nullable Integer blockId, final @NonNull ResultCallback2<Tuple2<Form, FormBlock>> responseCallback, final @NonNull ResultCallback2<Tuple2<Integer, String>> errorCallback) {
        if (formState != null) {
            resolveFormBlock(formState, blockId, responseCallback, errorCallback);
            return;
        }
        
        loadForm(pageKey, new ResultCallback2<Tuple2<Tuple2<Integer, String>, Tuple2<FormState, FormBlock>>>() {
            @Override
            public final void result(@NonNull final Tuple2<Tuple2<Integer, String>, Tuple2<FormState, FormBlock>> result) {
                final Tuple2<Integer, String> internalError = result.get1();
                if (internalError != null) {
                    errorCallback.result(internalError);
                } else {
                    formState = result.get2().get1();
                    resolveFormBlock(result.get2().get1(), blockId, responseCallback, errorCallback);
                }
            }
        });
    }
    
    /**
     * Reports a missing block as (404, null). For example, a blockId that no cached block has
     * gives errorCallback (404, null).
     */
    final void resolveFormBlock(final @NonNull FormState formState, final @Nullable Integer blockId, final @NonNull ResultCallback2<Tuple2<Form, FormBlock>> responseCallback, final @NonNull ResultCallback2<Tuple2<Integer, String>> errorCallback) {
        final FormBlock block = findBlockById(formState, blockId);
        
        if (block != null) {
            responseCallback.result(new Tuple2<>(formState.form, block));
        } else {
            errorCallback.result(new Tuple2<>(404, null));
        }
    }
    
    /**
     * Loads the form, then its blocks. The result carries either the HTTP error (code, body) of the
     * failed request, or the form state with the form's initial block.
     */
    private void loadForm(final @NonNull String formKey, final @NonNull ResultCallback2<Tuple2<Tuple2<Integer, String>, Tuple2<FormState, FormBlock>>> callback) {
        service.getAccountController().getForm(formKey, new GetRequestCallBack<Form>() {
            @Override
            protected void requestResult(final @Nullable Form form, final int errorCode, final String responseBody) {
                // A failed form request ends the chain with (errorCode, responseBody) and no
                // state, so getFormBlocks is never called.
                if (form == null) {
                    callback.result(new Tuple2<Tuple2<Integer, String>, Tuple2<FormState, FormBlock>>(new Tuple2<>(errorCode, responseBody), null));
                    return;
                }
                service.getAccountController().getFormBlocks(form.id, new GetRequestCallBack<ResourcesListResource<FormBlock>>() {
                    @Override
                    protected void requestResult(final @Nullable ResourcesListResource<FormBlock> blocks, final int blocksErrorCode, final String blocksResponseBody) {
                        if (blocks == null) {
                            callback.result(new Tuple2<Tuple2<Integer, String>, Tuple2<FormState, FormBlock>>(new Tuple2<>(blocksErrorCode, blocksResponseBody), null));
                            return;
                        }
                        // The form id is kept separately because submission and fetchTerminalBlock
                        // use formId.
                        final FormState state = new FormState(form, blocks.resourcesList, form.id);
                        // The initial block here is null if init_form_block_id matches none of the
                        // loaded blocks.
                        callback.result(new Tuple2<Tuple2<Integer, String>, Tuple2<FormState, FormBlock>>(null, new Tuple2<>(state, findBlockById(state, null))));
                    }
                });
            }
        });
    }
    
    private @Nullable FormBlock findBlockById(final @NonNull FormState formState, final @Nullable Integer blockId) {
        // A null blockId means the form's start block. For example, null with init_form_block_id 7
        // looks up block 7.
        final int formBlockId = blockId == null ? formState.form.init_form_block_id : blockId;
        
        // Linear scan: the first block with the id wins, and the result is null when none match.
        for (final FormBlock block : formState.blocks) {
            if (block.id == formBlockId) {
                return block;
            }
        }
        
        return null;
    }
    
    synchronized void goBack(final @NonNull FormBlockResponsePage page) {
        // Leaving this early keeps the list and the submitted copy consistent.
        if (isSubmitting) {return;} //we must not modify the responses array while it is being submitted
        
        final FormBlock currentBlock = getCurrentBlock();
        // After the form is completed, back closes all form pages with the block's custom_action
        // instead of stepping back one block.
        if (currentBlock != null) {
            page.closeFormPages(true, currentBlock.custom_action);
            
        } else {
            
            // The last answer is dropped so that moving forward again records it fresh. An empty
            // list means this is the first block, so nothing is removed.
            if (!responses.isEmpty()) {
                responses.remove(responses.size() - 1);
                logResponses("Removed RAM Form Block Response Data", responses);
            }
            page.closeSubPage();
        }
    }
    
    synchronized void onNextClicked(final @NonNull FormBlockResponsePage page, final int indexInPagesContainer, final @NonNull UIBFormBlockContainer.NextButtonActionResult result) {
        if (host.getPagesContainer().getTopPage() != page) {return;} //this page is not visible anymore, don't record this response.
        
        if (formState == null) {return;} //we are not supposed to be here if formState == null.
        
        final FormBlock currentBlock = getCurrentBlock();
        if (currentBlock != null) {
            page.closeFormPages(true, currentBlock.custom_action);
            
        } else {
            // Both formBlockId and userResponse must be present to count as success. Anything else
            // is handled as an error using httpErrorCode and responseBody.
            if (result.formBlockId != null && result.userResponse != null) {
                final FormBlock nextBlock = findBlockById(formState, result.formBlockId);
                // A next-block id that is not in the cache is ignored silently.
                if (nextBlock == null) {return;}
                
                // Confirmation is asked for only before a terminal block, and only when the form
                // requires it. Cancel changes nothing, so the user stays on this block.
                if (nextBlock.is_terminal && formState.form.is_confirmation_required) {
                    final ViewUtils.ChoiceDialogBuilder dialogBuilder = new ViewUtils.ChoiceDialogBuilder(service.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM)
                            .setTitle(R.string.form_submission_confirmation_dialog_title)
                            .setMessage(R.string.form_submission_confirmation_dialog_message)
                            .setDefaultChoiceIndex(-1)
                            .setIconResId(0);
                    
                    dialogBuilder.addOption(OLLAAppAction.OK_YES_BUTTON).setText(R.string.submit_form_action).setAction(new Runnable(){@Override public final void run() {
                        // This runs later, when the dialog is answered, so recordResponse checks
                        // the top page again itself.
                        recordResponse(page, formState, indexInPagesContainer, result.userResponse, nextBlock);
                    }});
                    dialogBuilder.addOption(OLLAAppAction.CANCEL_BUTTON).setText(R.string.cancel).setStyle(ViewUtils.ButtonStyles.LIGHT_ROUNDED).setAction(new Runnable(){@Override public final void run() {
                        /* do nothing */
                    }});
                    
                    ViewUtils.showChoiceDialog(dialogBuilder);
                } else {
                    recordResponse(page, formState, indexInPagesContainer, result.userResponse, nextBlock);
                }
                
            } else {
                // The page gets the first chance to handle the error. The generic API error is
                // shown only if the page declines.
                if (!page.handleResponseError(new Tuple2<>(result.httpErrorCode, result.responseBody))) {
                    service.showApiError(result.httpErrorCode);
                }
            }
        }
    }
    
    private synchronized void recordResponse(final @NonNull FormBlockResponsePage page, final @NonNull FormState formState, final int indexInPagesContainer, final @NonNull FormBlockResponse currentResponse, final @NonNull FormBlock nextBlock) {
        if (host.getPagesContainer().getTopPage() != page) {return;} //this page is not visible anymore, don't record this response.
        
        // For a non-terminal next block, the answer is kept and the next page is pushed. Nothing
        // is sent.
        if (!nextBlock.is_terminal) {
            responses.add(currentResponse);
            logResponses("Added RAM Form Block Response Data", responses);
            
            showBlock(indexInPagesContainer, nextBlock);
            
        } else {
            isSubmitting = true;
            
            // The list is copied so the stored list is unchanged if submission fails. For example,
            // 2 kept answers plus the current answer plus the terminal marker gives 4 entries
            // sent.
            final List<FormBlockResponse> SUBMITTED_RESPONSES_LIST = new ArrayList<>(responses);
            SUBMITTED_RESPONSES_LIST.add(currentResponse);
            SUBMITTED_RESPONSES_LIST.add(new FormBlockResponse(nextBlock.id));
            
            logResponses("Submitting RAM Form Block Response Data", SUBMITTED_RESPONSES_LIST);
            
            // The task blocks in sendResponses until the server replies, then clears isSubmitting
            // whatever the outcome.
            service.postTask(new MainController.ProgressTask().setRunnable(new Runnable(){@Override public final void run() {
                sendResponses(page, formState, indexInPagesContainer, SUBMITTED_RESPONSES_LIST, nextBlock);
                isSubmitting = false;
            }}));
        }
    }
    
    /**
     * Does nothing at verbose level 0. Otherwise it logs the title, then the list serialized as a
     * JSON array.
     */
    private static void logResponses(final @NonNull String title, final @NonNull List<FormBlockResponse> responses) {
        if (OLLLogsManager.LOGS_VERBOSE_LEVEL == 0) {return;}
        
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, title);
        
        final JSONArray json = AbstractResource.resourceListToJSONArray(responses);
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, json.toString());
    }
    
    /**
     * Posts the responses and waits for the reply. On success the form is marked completed and the
     * terminal page is shown. On failure the page handler is tried first, then the "already
     * completed" case, then a generic error.
     */
    private void sendResponses(final @NonNull FormBlockResponsePage page, final @NonNull FormState formState, final int indexInPagesContainer, final List<FormBlockResponse> finalResponses, final @NonNull FormBlock nextBlock) {
        final PostRequestCallBack<PlainTextResource> responseCallback = new PostRequestCallBack<>();
        service.getAccountController().submitFormBlockResponses(formState.formId, finalResponses, responseCallback);
        
        final SLMAPIWebServiceCaller.SLMAPIRequestResult<PlainTextResource> requestResult = responseCallback.waitAndGetResult();
        if (requestResult == null) {
            // No request result at all gives a generic error with no code.
            service.showApiError(null);
            return;
        }
        
        final PlainTextResource result = requestResult.resource;
        final int errorCode = requestResult.rawHttpResponse.responseCode;
        final String responseBody = requestResult.rawHttpResponse.responseBody;
        
        if (result != null) {
            // currentBlock is set before the terminal page is pushed, so that page's back and next
            // close the form.
            currentBlock = nextBlock;
            showBlock(indexInPagesContainer, nextBlock);
            return;
        }
        
        if (page.handleResponseError(new Tuple2<>(errorCode, responseBody))) {
            return;
        }
        
        if (SLMAPIHTTPRequestResponse.isFormResponseAlreadyCompletedError(errorCode, responseBody)) {
            // A second blocking request asks the server which terminal block the stored response
            // reached.
            final FormBlock nextBlock_ = fetchTerminalBlock(formState);
            if (nextBlock_ != null) {
                // The same action is used for OK and for dismiss, so the terminal page is shown
                // whichever way the dialog closes.
                final Runnable postDialogAction = new Runnable(){@Override public final void run() {
                    currentBlock = nextBlock_;
                    showBlock(indexInPagesContainer, nextBlock_);
                }};
                final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(service.getActivity())
                        .setMessage(R.string.error_message_form_response_already_submitted)
                        .setPositiveAction(postDialogAction)
                        .setDismissAction(postDialogAction);
                ViewUtils.showDialog(dialogBuilder);
                
            } else {
                service.showApiError(errorCode);
            }
            
        } else {
            service.showApiError(errorCode);
        }
    }
    
    /**
     * Returns null if the request yields no result, no resource, or an empty response list.
     * Otherwise it looks up terminal_form_block_id among the cached blocks, which is also null if
     * not found.
     */
    private @Nullable FormBlock fetchTerminalBlock(final @NonNull FormState formState) {
        final GetRequestCallBack<FormResponse> responseCallback = new GetRequestCallBack<>();
        service.getAccountController().getFormResponse(formState.formId, responseCallback);
        
        final SLMAPIWebServiceCaller.SLMAPIRequestResult<FormResponse> requestResult = responseCallback.waitAndGetResult();
        if (requestResult == null) { return null; }
        
        final FormResponse result = requestResult.resource;
        if (result == null || result.form_block_response_list.isEmpty()) {return null;}
        
        return findBlockById(formState, result.terminal_form_block_id);
    }
    
    private void showBlock(final int currentPageIndex, final @NonNull FormBlock nextBlock) {
        // The push is posted to the pages container rather than run directly. The new page's index
        // is one past the current one, so index 2 pushes index 3.
        host.getPagesContainer().post(new Runnable(){@Override public final void run() {
            final int nextPageFormBlockId = nextBlock.id;
            final FormBlockResponsePage nextPage = new FormBlockResponsePage(FormSubmitter.this, currentPageIndex + 1, nextPageFormBlockId);
            host.pushPageTracked(nextPage, nextPageFormBlockId);
        }});
    }
    
    @Nullable FormBlock getCurrentBlock() {
        return currentBlock;
    }
    
    /**
     * Holds the loaded form, its blocks and the id used for submission. The fields are final and
     * set once when loading.
     */
    static final class FormState {
        private final @NonNull  Form            form;
        private final @NonNull  List<FormBlock> blocks;
        private final           int             formId;
        
        FormState(final @NonNull Form form, final @NonNull List<FormBlock> blocks, final int formId) {
            this.form    = form;
            this.blocks  = blocks;
            this.formId  = formId;
        }
    }
    
}
