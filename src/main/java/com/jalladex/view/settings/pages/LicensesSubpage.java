/*
 * Shows the app's bundled licenses as a list. viewAdded reads a raw JSON resource, then adds each
 * entry to the list adapter as a section title followed by a description block, in file order. Any
 * failure while loading closes the subpage with error code 404.
 */
package com.jalladex.view.settings.pages;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.ListSubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import app.core.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicensesSubpage extends ListSubPage {

	public LicensesSubpage(MainViewManager mainView){
		super(mainView);
	}
	
	@Override
	protected int getTitleStringResId(){
		return R.string.licenses;
	}
	
	@Override
	@NonNull
	protected BaseRecyclerAdapter createAdapter(){
		return new UIBlockAdapter(controller.getActivity(), UIBListSectionTitle.Params.class, UIBDescription.Params.class);
	}
	
	@Override
	protected void initComponents(View view){
		super.initComponents(view);
		adapter.setEmptyItem(null);
	}
	
	@Override
	public void viewAdded(){
		super.viewAdded();

		// Catches every Throwable, including JSON errors and a missing title or body, and closes
		// the page instead of leaving it open.
		try{
			addLicenseItems();
		}
		catch (Throwable t){
			t.printStackTrace();
			closeSubPageWithHttpErrorCode(404);
		}
	}
	
	private void addLicenseItems() throws JSONException{
		List<Tuple2<String, String>> data = loadLicenses(controller.getActivity());
		for(Tuple2<String, String> licenseData : data){
			adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity()).setTitleText(licenseData.get1()));
			adapter.addItem(new UIBDescription.Params(controller.getActivity()).setText(licenseData.get2()));
			
			// The adapter is notified once per entry, after both items for that entry have been
			// added.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Expects a JSON array of objects, each with string fields "title" and "body". For example,
	 * [{"title":"A","body":"B"}] gives one pair ("A", "B"), which becomes two list items. An empty
	 * array gives an empty list, and a missing key throws JSONException.
	 */
	private static List<Tuple2<String, String>> loadLicenses(@NonNull Context context) throws JSONException{
		List<Tuple2<String, String>> list = new ArrayList<>();
		
		String jsonStr = ViewUtils.readRawResource(context, R.raw.licenses_data);
		JSONArray array = new JSONArray(jsonStr);
		for(int i = 0; i < array.length(); ++i){
			JSONObject data = array.getJSONObject(i);
			String title = data.getString("title");
			String body = data.getString("body");
			
			list.add(new Tuple2<>(title, body));
		}
		
		return list;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.LICENSES;
	}

}
