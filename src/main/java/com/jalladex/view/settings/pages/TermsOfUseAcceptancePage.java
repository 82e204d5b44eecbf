/*
 * Shows a full-screen prompt with the school's terms of use that the user must accept or decline.
 * The constructor is private, so other classes can only open it through showIfNeeded, which does
 * so only when the current user has not accepted the latest terms and nothing else takes
 * precedence. While shown, the page reloads the client to display the latest terms text. Accepting
 * sends the terms' edit time to the server and then closes the page and starts onboarding, while
 * declining offers logout after a confirmation.
 */
package com.jalladex.view.settings.pages;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.page.campusguide.EmergencyNotificationSubPage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.registration.SignUpSubPage;

public class TermsOfUseAcceptancePage extends SubPage {

	/**
	 * Checks run in order and any one of them stops the prompt: an emergency notification, no
	 * current user or terms already accepted, no client or no terms edit time, onboarding or
	 * sign-up among the open pages, or this prompt already on top.
	 */
	public static void showIfNeeded(@NonNull MainViewManager mainView) {
		if (EmergencyNotificationSubPage.hasEmergencyNotification(mainView)) {
			return;
		}
		
		MainController main = mainView.getHost();
		User user = main.getUserController().getCurrentUser();
		if (user == null || user.has_accepted_latest_tos) {
			return;
		}
		
		Client client = main.getModel().getSchoolSession().getClient();
		// A tos_last_edit_epoch of -1 is treated as there being no terms to accept.
		if (client == null || client.tos_last_edit_epoch == -1) {
			return;
		}
		
		MainViewPagesContainer pagesContainer = mainView.getPagesContainer();
		if (pagesContainer.findPage(OnboardingSubPage.class) != null) {
			return;
		}
		if (pagesContainer.findPage(SignUpSubPage.class) != null) {
			return;
		}
		// Keeps a second copy from being stacked when this is called again while the prompt is on
		// top.
		if (pagesContainer.getTopPage() instanceof TermsOfUseAcceptancePage) {
			return;
		}
		mainView.showPage(new TermsOfUseAcceptancePage(mainView, client));
	}
	
	/**
	 * Not final, because refreshUIImpl replaces it with the freshly loaded client, whose edit time
	 * acceptTerms then sends.
	 */
	@NonNull
	private Client client;
	
	private TextView tosText;
	private OLLButton acceptButton;
	private OLLButton declineButton;
	private View acceptProgress;
	
	private TermsOfUseAcceptancePage(@NonNull MainViewManager mainView, @NonNull Client client) {
		super(mainView);
		this.client = client;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.TERMS_OF_USE_ACCEPTANCE_PROMPT;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_terms_of_use_acceptance_prompt;
	}
	
	@Override
	protected int getAccFirstViewId() {
		return R.id.subpage_terms_of_use_acceptance_prompt_title;
	}

	
	@Override
	protected void initComponents(View containerView) {
		tosText = (TextView) containerView.findViewById(R.id.subpage_terms_of_use_acceptance_prompt_textview);
		// Automatic linking of plain text is turned off, while LinkMovementMethod keeps the links
		// from the HTML clickable.
		tosText.setAutoLinkMask(0);
		tosText.setMovementMethod(LinkMovementMethod.getInstance());
		
		acceptButton = (OLLButton) containerView.findViewById(R.id.subpage_terms_of_use_acceptance_prompt_accept_button);
		acceptProgress = containerView.findViewById(R.id.subpage_terms_of_use_acceptance_prompt_accept_button_progressbar);
		acceptButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ACCEPT) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback cb) {
				acceptTerms();
				// The click completes as soon as the request starts; the result is handled in
				// acceptTerms' own callback.
				cb.complete();
			}
		});
		
		declineButton = (OLLButton) containerView.findViewById(R.id.subpage_terms_of_use_acceptance_prompt_decline_button);
		declineButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DECLINE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback cb) {
				declineTerms();
				cb.complete();
			}
		});
		
		// Fills the text from the client given at construction, before any reload.
		refreshUIRun();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final @NonNull Runnable completion) {
		setWaitViewVisible(true);
		controller.getAccountController().getClient(client.id, new GetRequestCallBack<Client>() {
			@Override
			protected void requestResult(Client res) {
				// Completion runs before the null check, so a failed request still ends the
				// refresh; the wait view is then hidden and the old client text remains.
				completion.run();
				if (res == null) {
					controller.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setWaitViewVisible(false);
						}
					});
					return;
				}
				client = res;
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
						setWaitViewVisible(false);
					}
				});
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// The terms arrive as HTML and are converted for display.
		tosText.setText(ViewUtils.fromHtml(client.getTosHTMLText()));
	}
	
	/**
	 * Locks the prompt while the request runs: accept disabled, decline hidden, progress shown.
	 */
	private void acceptTerms() {
		acceptButton.setEnabled(false);
		declineButton.setVisibility(View.GONE);
		acceptProgress.setVisibility(View.VISIBLE);
		
		controller.getAccountController().acceptTermsOfUse(client.tos_last_edit_epoch, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(User res, int request_error, String header_etag) {
				// Only a null result with error -1 restores the buttons for another try; any other
				// outcome, including a null result with a different error code, closes the prompt
				// and starts onboarding.
				if (res == null && request_error == -1) {
					acceptButton.setEnabled(true);
					declineButton.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE, so the progress bar keeps its layout space.
					acceptProgress.setVisibility(View.INVISIBLE);
					return;
				}
				closeSubPage();
				OnboardingSubPage.showOnboarding(mainView, true);
			}
		});
	}

	/**
	 * Asks for confirmation before declining; logout on the positive button is the only action
	 * attached, and the negative button has none of its own.
	 */
	private void declineTerms() {
		ViewUtils.showDialog(new DialogBuilder(controller.getActivity())
		.setTitle(R.string.are_you_sure_question)
		.setMessage(R.string.tou_prompt_decline_option_prompt_message)
		.setNegativeButton(R.string.back)
		.setPositiveButton(R.string.logout)
		.setPositiveAction(new Runnable() {
			@Override
			public void run() {
				controller.getActivity().logout();
			}
		})
		);
	}

}
