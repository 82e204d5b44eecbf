/*
 * Shows the user's finance details: the main balance, a named secondary balance and whether an
 * account hold applies. viewAdded calls refreshUI, and refreshUIImpl requests a UserFinance from
 * the web service, then posts the result to refreshUIRun on the main thread. A null result
 * replaces the page content with an empty-state footer; any other result fills the text views
 * found in initComponents. In both cases the wait view is hidden afterwards.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.OLLListSectionHeader;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class MyFinancesSubPage extends AbstractSubPage {

	/**
	 * These views stay null until initComponents runs, and refreshUIRun depends on them being set.
	 */
	private LinearLayout mainContainer;
	private TextView accountBalanceTextView;
	private OLLListSectionHeader secondaryBalanceTitle;
	private TextView secondaryBalanceTextView;
	private TextView accountHoldTextView;
	
	public MyFinancesSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	
    /*
     * Called upon refresh of UserFinance inside main UI thread
     */
    private void refreshUIRun(@Nullable UserFinance finance){
		// Runs on the main thread, posted from refreshUIImpl, and needs the views from
		// initComponents.
		if(finance == null){
			//Financial data was not found for the user
			this.mainContainer.removeAllViews();
			// Builds the empty-state footer with the finance icon and the not-available message,
			// clears its background, and adds it at full width and content height.
			View v =  AbstractFeedArrayAdapter.createFooterView(this.controller.getMainActivity(), R.drawable.ic_finance_empty, this.controller.getMainActivity().getString(R.string.financial_information_not_available), null, null);
			AndroidUtils.setBackgroundDrawable(v, null);
			this.mainContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		else{
			//Show finance details
			this.accountBalanceTextView.setText(finance.balance_currency + " " + finance.balance);
			// Each amount is shown as currency, a space, then the value; for example, currency USD
			// and balance 12.5 give "USD 12.5", and the secondary balance follows the same pattern
			// under its own title.
			this.secondaryBalanceTitle.setText(finance.secondary_balance_name);
			this.secondaryBalanceTextView.setText(finance.secondary_balance_currency + " " + finance.secondary_balance);
			// Starts with the no-hold message and switches only when hold is true.
			int accountHoldStringId = R.string.no_account_hold;
			if(finance.hold) accountHoldStringId = R.string.account_hold_effective;
			this.accountHoldTextView.setText(accountHoldStringId);
			
		}
		//Hide the wait screen
		this.setWaitViewVisible(false);
    }

	
    @Override
    @NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
    	return OLLAAppContext.MY_FINANCES;
    }
    
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_finances;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_finances;
	}
	
	@Override
	protected void initComponents(View rootView) {

		// Views are looked up through the page's own findViewById rather than through rootView.
		this.mainContainer = (LinearLayout) this.findViewById(R.id.subpage_my_finances_account_main_container);
		this.accountBalanceTextView = (TextView) this.findViewById(R.id.subpage_my_finances_account_balance_textview);
		this.secondaryBalanceTitle = (OLLListSectionHeader) this.findViewById(R.id.subpage_my_finances_secondary_balance_title);
		this.secondaryBalanceTextView = (TextView) this.findViewById(R.id.subpage_my_finances_secondary_balance_textview);
		this.accountHoldTextView = (TextView) this.findViewById(R.id.subpage_my_finances_account_hold_textview);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Reloads the finance data each time the view is added.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
				
		//Retrieve user financial information
		this.controller.getWebserviceAPISubController().getUserFinance(new GetRequestCallBack<UserFinance>() {
            @Override
            protected void requestResult(@Nullable final UserFinance _finance, int status, String message){
            	
            	// A null result with any status other than 404 closes the sub page, and the UI
            	// update below still runs; with 404, the null result produces the empty state.
            	if (_finance == null && status != 404) {
            		closeSubPage();
            	}
            	// The view changes and the end runnable are posted to the main thread, and the end
            	// runnable runs only after refreshUIRun returns.
            	MyFinancesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                    	refreshUIRun(_finance);
                    	_refreshEndRunnable.run();
                    }
            	});
			}

		});
	}		
}
