/*
 * Shows the signed-in user's finance record in a sub page. initComponents binds five views, and
 * viewAdded starts a refresh. refreshUIImpl requests the record from the account controller and,
 * on the activity's UI thread, calls showFinance, then runs the post action. showFinance either
 * fills the balance and hold text views or replaces the container's contents with an empty-state
 * view, and hides the wait view either way.
 */
package com.jalladex.view.d.personal;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.core.ui.ViewUtils;
import com.dravizo.androidutils.view.uicomponents.OLLListSectionHeader;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

/**
 * The user's account balance, secondary balance and hold status.
 */
public class FinancesPage extends SubPage {
	
	/**
	 * The container whose children are swapped for the empty-state view when no record comes back.
	 */
	private LinearLayout mainContainer;
	private TextView accountBalanceTextView;
	private OLLListSectionHeader secondaryBalanceTitle;
	private TextView secondaryBalanceTextView;
	private TextView accountHoldTextView;
	
	public FinancesPage(@NonNull MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.MY_FINANCES; }
	
	@Override protected int getLayoutID() { return R.layout.subpage_my_finances; }
	@Override protected int getTitleStringResId() { return R.string.my_finances; }
	
	@Override
	protected void initComponents(View rootView) {
		mainContainer = rootView.findViewById(R.id.subpage_my_finances_account_main_container);
		accountBalanceTextView = rootView.findViewById(R.id.subpage_my_finances_account_balance_textview);
		secondaryBalanceTitle = rootView.findViewById(R.id.subpage_my_finances_secondary_balance_title);
		secondaryBalanceTextView = rootView.findViewById(R.id.subpage_my_finances_secondary_balance_textview);
		accountHoldTextView = rootView.findViewById(R.id.subpage_my_finances_account_hold_textview);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The record is reloaded each time the page is added to the view.
		refreshUI();
	}
	
	/**
	 * A missing finance record (404) shows the not-available message; any other failure closes
	 * the page.
	 */
	@Override
	protected void refreshUIImpl(@NonNull final Runnable postAction) {
		controller.getAccountController().getUserFinance(new GetRequestCallBack<UserFinance>() {
			@Override
			protected void requestResult(@Nullable final UserFinance finance, int status, String message) {
				// A 404 with no record is not closed here; it falls through to showFinance(null)
				// and the empty-state view.
				if (finance == null && status != 404) {
					closeSubPage();
				}
				// The views are only touched on the activity's UI thread. postAction runs after
				// showFinance, so the refresh ends once the views are filled.
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						showFinance(finance);
						postAction.run();
					}
				});
			}
		});
	}
	
	private void showFinance(@Nullable UserFinance finance) {
		if (finance == null) {
			// Removing the balance and hold rows leaves only the empty-state view in the
			// container.
			mainContainer.removeAllViews();
			View empty = AbstractFeedArrayAdapter.createFooterView(controller.getActivity(), R.drawable.ic_finance_empty, controller.getActivity().getString(R.string.financial_information_not_available), null, null);
			ViewUtils.setBackground(empty, null);
			mainContainer.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			// Currency, then a space, then the amount: currency "CAD" and balance 12.5 show as
			// "CAD 12.5".
			accountBalanceTextView.setText(finance.balance_currency + " " + finance.balance);
			secondaryBalanceTitle.setText(finance.secondary_balance_name);
			// The secondary balance uses the same currency-space-amount format, under a title that
			// comes from the record.
			secondaryBalanceTextView.setText(finance.secondary_balance_currency + " " + finance.secondary_balance);
			// A true hold shows the effective-hold string resource; false shows the no-hold one.
			accountHoldTextView.setText(finance.hold ? R.string.account_hold_effective : R.string.no_account_hold);
		}
		// Runs in both branches, so the wait view is hidden whether or not a record was shown.
		setWaitViewVisible(false);
	}
}
