/*
 * Shows the details of one completed form response as a flat list of UI blocks. refreshUIImpl
 * requests the response and hands this page and the refresh completion to ResponseSummaryCallback.
 * The callback is expected to call populateSummary with a block map built by indexBlocksById.
 * populateSummary rebuilds the whole list each time: a date row, a collection-method row when the
 * method is known, then a titled section for each answered block that can be shown.
 * createResponseParams picks the row type from the block type, and some types can yield no row at
 * all.
 */
package com.jalladex.view.form;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.TypefaceStyles;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.dravizo.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockMultiResponse;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormResponseSummaryPage extends SubPage {
	
	private UIBlockAdapter listAdapter;
	
	/**
	 * Sent to getFormResponse and reported as the page-view extra id; AbstractFormResponsesPage
	 * passes a FormResponse id here.
	 */
	private final int formId;
	
	public FormResponseSummaryPage(@NonNull MainViewManager mainView, int formId) {
		super(mainView);
		
		this.formId = formId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_form_response_summary;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}

	@Override
	protected void initComponents(View view) {
		RecyclerView listView = view.findViewById(R.id.subpage_form_response_summary_listview);
		
		// Lists every row type that populateSummary can add.
		listAdapter = new UIBlockAdapter(controller.getMainActivity(),
				UIBBaseRowItem.Params.class,
				UIBFormBlockMultiResponse.Params.class,
				UIBImageRowItem.Params.class,
            	UIBListEmptySection.Params.class,
            	UIBListSectionTitle.Params.class,
				UIBHorizontalSeparator.Params.class
			);
		// Rows are display-only, so no click listener is set.
		listAdapter.setItemClickListener(null);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull Runnable refreshCompletion) {
		// The callback keeps this page and the completion so it can populate the list later.
		controller.getAccountController().getFormResponse(formId, new ResponseSummaryCallback(this, refreshCompletion));
	}
	
	@UiThread
	final void populateSummary(@NonNull Map<Integer, FormBlock> formBlockById, @NonNull FormResponse formResponseDetails) {
		
		// Clearing first keeps repeated refreshes from duplicating rows.
		listAdapter.clear();
		
	    listAdapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
	    
	    listAdapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
	    listAdapter.addItem(new UIBBaseRowItem.Params(controller.getMainActivity())
	            .setTitleTextSizeSP(14.0F)
	            .setTitleTextStyle(TypefaceStyles.Style.BOLD)
	            .setDescriptionTextSizeSP(14.0F)
	            .setTitle(R.string.date)
	            .setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(formResponseDetails.response_completed_epoch)))
	    );
	    listAdapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
	    // -1 marks an unknown method. Only 1 (app) and 2 (web) map to text; any other value skips
	    // the row and its separator.
	    int collectionMethodRid = -1;
	    switch(formResponseDetails.collection_method) {
	    case 1:
	    	collectionMethodRid = R.string.form_collected_through_app_text;
	    	break;
	    case 2:
	    	collectionMethodRid = R.string.form_collected_through_web_text;
	    	break;
	    }
	    if(collectionMethodRid >= 0) {
		    listAdapter.addItem(new UIBBaseRowItem.Params(controller.getMainActivity())
		            .setTitleTextSizeSP(14.0F)
		            .setTitleTextStyle(TypefaceStyles.Style.BOLD)
		            .setDescriptionTextSizeSP(14.0F)
		            .setTitle(R.string.form_collected_through_hint_text)
		            .setDescription(collectionMethodRid)
					.setBackgroundColor(Color.WHITE)
		    );
		    listAdapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
	    }
	    listAdapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
	    
	    listAdapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
	    
	    // Sections follow the order of the response list; entries that are null, unknown or not
	    // displayable add nothing.
	    for(FormBlockResponse formBlockResponse : formResponseDetails.form_block_response_list) {
			addResponseBlock(formBlockById, formBlockResponse);
		}
		// One notify after all additions, because addItem is called many times above.
		listAdapter.notifyDataSetChanged();
		
		setTitleComponentText(formResponseDetails.form_name);
		setWaitViewVisible(false);
	}
	
	private void addResponseBlock(@NonNull Map<Integer, FormBlock> formBlockById, @Nullable FormBlockResponse formBlockResponse) {
		if(formBlockResponse == null) {
			return;
		}
		// Responses whose block id is missing from the map are skipped.
		FormBlock formBlock = formBlockById.get(formBlockResponse.form_block_id);
		if(formBlock == null) {
        	return;
        }
		
		// A non-terminal type-0 block adds nothing. A terminal type-0 block gets only its title,
		// because createResponseParams returns null for type 0.
		if(formBlock.is_terminal || formBlock.block_type != 0) {
	    	listAdapter.addItem(new UIBListSectionTitle.Params(controller.getMainActivity())
		            .setTitleText(formBlock.body_json.plain_text)
		            .setBackgroundColor(Color.WHITE)
	    	);
		    
	        AbstractUIBParams blockParams = createResponseParams(formBlock, formBlockResponse);
	        // With no answer row, the separator is also left out, so the section is just the
	        // title.
	        if(blockParams != null) {
	    	    listAdapter.addItem(blockParams);
	    	    listAdapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
	        }
        }
	}
	
	private @Nullable AbstractUIBParams createResponseParams(@NonNull FormBlock formBlock, @NonNull FormBlockResponse formBlockResponse) {
		switch(formBlock.block_type) {
		case 1:
		case 2:
			// Types 1 and 2 show the texts of the chosen options. An empty or blank result becomes
			// a gray "none" row.
			@Nullable String selectedChoicesDisplayText = joinContentTexts(formBlock, formBlockResponse.response_form_block_content_ids);
	    	boolean isEmpty = Utils.isTrimmedStringNullOrEmpty(selectedChoicesDisplayText);
	    	
			return (isEmpty ? new UIBBaseRowItem.Params(controller.getMainActivity())
					.setTitleTextSizeSP(14.0F)
					.setTitleMaxLines(Integer.MAX_VALUE)
					.setTitleTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.light_gray))
					.setTitle(R.string.none)
				: new UIBFormBlockMultiResponse.Params(controller.getMainActivity())
					.setFormBlockResponseAnswerText(selectedChoicesDisplayText)
				);
		case 3:
		case 4:
		case 6:
	        // Types 3, 4 and 6 show the raw response_data as text with no line limit.
	        return new UIBBaseRowItem.Params(controller.getMainActivity())
	               .setTitleTextSizeSP(14.0F)
	               .setTitleMaxLines(Integer.MAX_VALUE)
	        	   .setTitle(formBlockResponse.response_data);
	        
	        
	    case 5:
	    	// Type 5 treats response_data as an image source; a null or empty value produces no
	    	// row.
	    	if(Utils.isStringNullOrEmpty(formBlockResponse.response_data)) {
				return null;
			}
	    	return new UIBImageRowItem.Params(controller.getMainActivity())
			            .setHasImageOutline(false)
			            .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(formBlockResponse.response_data))
			            .setTargetImageDimensionDip(100)
			            .setBackgroundColor(Color.WHITE);
	    
	    case 7:
	    	// Type 7 stores seconds since the epoch; text that does not parse produces no row.
	    	Long value = Utils.parseLong(formBlockResponse.response_data);
			if(value == null) {
				return null;
			}
			// keep only the calendar day and show it at noon in the local time zone
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.clear();
			// The day is read in UTC. For example, 86400 is 1970-01-02 00:00 UTC, giving year
			// 1970, month 0 and day 2.
			gregorianCalendar.setTimeZone(Utils.getUTCTimeZone());
			// Multiplying the Long value keeps the millisecond result in long range.
			gregorianCalendar.setTimeInMillis(value * 1000);
			int year = gregorianCalendar.get(GregorianCalendar.YEAR);
			int month = gregorianCalendar.get(GregorianCalendar.MONTH);
			int day = gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			GregorianCalendar calendar = new GregorianCalendar();
			// The second calendar uses the default time zone, so noon on that day still formats as
			// day 2 for zones a few hours either side of UTC.
			calendar.clear();
			calendar.set(GregorianCalendar.YEAR, year);
			calendar.set(GregorianCalendar.MONTH, month);
			calendar.set(GregorianCalendar.DAY_OF_MONTH, day);
			calendar.set(GregorianCalendar.HOUR_OF_DAY, 12);
			String dateString = RETimeFormatter.calendarDayHeaderToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromCalendar(calendar));
			return new UIBBaseRowItem.Params(controller.getMainActivity())
					.setTitleTextSizeSP(14.0F)
					.setTitleMaxLines(Integer.MAX_VALUE)
	                .setTitle(dateString);
	    
	        
		case 0:
		default:
			// Type 0 and unknown types produce no answer row.
			return null;
		}
	}
	
	private @Nullable String joinContentTexts(@NonNull FormBlock formBlock, @Nullable List<Integer> selectedChoiceIds) {
		// Null ids give null, which the caller shows as "none".
		if(selectedChoiceIds == null) {
			return null;
		}
		List<String> contentTexts = new ArrayList<>();
		// Output follows the block's content order, not the selection order. For example, contents
		// 1:A, 2:B, 3:C with selected ids [3, 1] give "A\nC"; unmatched ids are ignored.
		for(FormBlockContent content : formBlock.form_block_content_list) {
			if(selectedChoiceIds.contains(content.id)) {
				contentTexts.add(content.text);
			}
		}
		return Utils.objectCollectionToStringWithSeparator(contentTexts, "\n");
	}
	
	@NonNull
	static Map<Integer, FormBlock> indexBlocksById(@NonNull List<FormBlock> blocks) {
		Map<Integer, FormBlock> blocksById = new HashMap<>();
		for(FormBlock block : blocks) {
			// With duplicate ids, the later block replaces the earlier one.
			blocksById.put(block.id, block);
		}
		return blocksById;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The summary is fetched again each time the view is added.
		refreshUI();
	}

	@Override @NonNull public OLLAAppContext getAnalyticsCurrentContext() {return OLLAAppContext.FORM_RESPONSE_SUMMARY;}
	
	@Nullable @Override protected Integer getLogEventPageViewedExtraId() {return formId;}
	
}
