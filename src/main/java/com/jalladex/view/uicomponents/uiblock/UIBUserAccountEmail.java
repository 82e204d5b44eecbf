/*
 * Shows one account email with its verification state, an official-email tag and an optional
 * delete button. applyParams reads the email and two flags from Params and toggles the views found
 * in initView. The click listener inherited on the params is wired to the delete button rather
 * than to the whole block.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBUserAccountEmail extends AbstractUIB<UIBUserAccountEmail.Params> {
	
	private TextView emailTextView;
	private View verifiedTextView;
	private View notVerifiedTextView;
	private View officialEmailTextView;
	private View deleteButton;
	
	public UIBUserAccountEmail(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull UIBUserAccountEmail.Params params) {
		super.applyParams(params);
		// Clears the block's own click listener, so only the delete button responds to clicks.
		setOnClickListener(null);
		
		emailTextView.setText(params.email);
		
		// Exactly one of the verified and not-verified labels is visible at a time.
		if (params.verifiedEmail) {
			verifiedTextView.setVisibility(View.VISIBLE);
			notVerifiedTextView.setVisibility(View.GONE);
		}else {
			verifiedTextView.setVisibility(View.GONE);
			notVerifiedTextView.setVisibility(View.VISIBLE);
		}
		officialEmailTextView.setVisibility(params.schoolOfficialEmail ? View.VISIBLE : View.GONE);
		// Without a listener the delete button is hidden, so a row can be deleted only when the
		// caller provides one. That same listener becomes the button's click handler.
		deleteButton.setVisibility(params.onClickListener == null ? View.GONE : View.VISIBLE);
		deleteButton.setOnClickListener(params.onClickListener);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_user_account_email;
	}

	@Override
	protected void initView(View sectionView) {
		emailTextView  = sectionView.findViewById(R.id.uiblock_user_account_email_email_textview);
		verifiedTextView = sectionView.findViewById(R.id.uiblock_user_account_email_verified_textview);
		notVerifiedTextView = sectionView.findViewById(R.id.uiblock_user_account_email_not_verified_textview);
		officialEmailTextView = sectionView.findViewById(R.id.uiblock_user_account_email_official_email_textview);
		deleteButton = sectionView.findViewById(R.id.uiblock_user_account_email_delete_button);
	}
	
	
	public static final class Params extends AbstractUIBParams<UIBUserAccountEmail> {

		String email;
		/**
		 * Defaults to false, so the not-verified label shows unless the flag is set.
		 */
		boolean verifiedEmail;
		boolean schoolOfficialEmail;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setEmail(String email) {
			this.email = email;
			return this;
		}
		
		public Params setSchoolOfficialEmail(boolean schoolOfficialEmail) {
			this.schoolOfficialEmail = schoolOfficialEmail;
			return this;
		}
		
		public Params setVerifiedEmail(boolean verifiedEmail) {
			this.verifiedEmail = verifiedEmail;
			return this;
		}
	}
	
}
