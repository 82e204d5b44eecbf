/*
 * Acts as the callback for a form response request and chains a second request from it. With the
 * response in hand, it fetches the blocks of the response's form_id and indexes them by block id.
 * On the UI thread it then gives the map and the response to populateSummary and runs
 * refreshCompletion.
 */
package com.jalladex.view.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the blocks of the response's form once the response is in, then fills the summary page.
 * A failed load closes the page.
 */
final class ResponseSummaryCallback extends GetRequestCallBack<FormResponse> {
	
	@NonNull private final FormResponseSummaryPage page;
	@NonNull private final Runnable refreshCompletion;
	@NonNull private final MainController controller;
	
	ResponseSummaryCallback(@NonNull FormResponseSummaryPage page, @NonNull Runnable refreshCompletion) {
		this.page = page;
		this.refreshCompletion = refreshCompletion;
		// The controller is found from the page's view context, so the page's view must exist when
		// this callback is built.
		this.controller = MainController.fromContext(page.getView().getContext());
	}
	
	@Override
	protected void requestResult(@Nullable final FormResponse response) {
		if (response == null) {
			// Closes and returns without running refreshCompletion; the blocks failure below does
			// the same.
			page.closeSubPage();
			return;
		}
		controller.getAccountController().getFormBlocks(response.form_id, new GetRequestCallBack<ResourcesListResource<FormBlock>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<FormBlock> blocks) {
				if (blocks == null) {
					page.closeSubPage();
					return;
				}
				final Map<Integer, FormBlock> blockById = new HashMap<>();
				for (FormBlock block : blocks.resourcesList) {
					// If two blocks share an id, the later one in the list replaces the earlier
					// one.
					blockById.put(block.id, block);
				}
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						page.populateSummary(blockById, response);
						// The completion runs only after the summary has been filled.
						refreshCompletion.run();
					}
				});
			}
		});
	}
}
