/*
 * Shows a client's schools as selectable rows and moves on to persona choice. The rows come from
 * the client's sandbox or production schools, depending on the sandbox setting, and are rebuilt on
 * every refresh. Tapping a row stores its id here and in the page's SchoolSelectionController,
 * enables the next button and tints it. The next button asks that controller to load school data,
 * stores the returned school and personas in the session and passes the personas to
 * PersonaSelectionSubPage.showPersonaChoice. Leaving by back clears the session's school, personas
 * and school-selected flag.
 */
package com.jalladex.view.welcome;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.core.model.listener.ModelListener;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;

import java.util.List;

class SchoolSelectionSubPage extends SubPage {
	
	private final SchoolSelectionController presenter;
	@NonNull
	private final Client client;
	/**
	 * White, resolved once at construction and used as the background of every unselected row.
	 */
	private final int unselectedBgColor;
	
	// Data
	@Nullable
	private Integer selectedSchoolId;
	
	// UI Components:
	private UIBListAdapter schoolAdapter;
	/**
	 * Kept as a plain View; its background is tinted with the chosen school's branding colour only
	 * when it is an OLLRFBGDrawable.
	 */
	private View nextButton;
	
	SchoolSelectionSubPage(@NonNull MainViewManager mainView, @NonNull Client client) {
		super(mainView);
		
		this.client = client;
		this.presenter = new SchoolSelectionController(controller, this);
		this.unselectedBgColor = ViewUtils.getColor(controller.getContext(), R.color.white);
	}
	
	/**
	 * Undoes the school choice before the normal back handling: clears the session's school and
	 * personas, marks no school selected, and resets the theme unless settings hold a school
	 * theme.
	 */
	@Override
	protected void actionBackButton(@NonNull ClickCallback callCallbackWhenFinish) {
		controller.getModel().getSchoolSession().setSchoolAndPersonas(null, null);
		controller.getModel().getAccountData().setSchoolSelected(false);
		
		if (!controller.getSettings().hasSchoolTheme()) {
			ViewUtils.resetTheme(controller.getContext());
		}
		
		super.actionBackButton(callCallbackWhenFinish);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WELCOME_SCHOOL_SELECTION;
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_welcome_school_selection;
	}
	
	@Override
	public int getOutAnimation() {
		if (controller.getSettings().isSetupComplete()) {
			return ANIMATION_TOP_PAGE_FADE;
		}
		return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.get_started;
	}
	
	@Override
	protected void initComponents(View containerView) {
		// The rows are built from the client passed to the constructor, so nothing is awaited
		// here.
		setWaitViewVisible(false);
		
		ListView listView = containerView.findViewById(R.id.subpage_welcome_school_selection_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		// Every position reports not enabled; selection goes through each row's own click listener
		// set in refreshUIRun.
		schoolAdapter = new UIBListAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		};
		
		listView.setAdapter(schoolAdapter);
		
		nextButton = containerView.findViewById(R.id.subpage_welcome_school_selection_next_button);
		nextButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, @NonNull final ClickCallback callback) {
				// A null result stores nothing and opens no page, but the click callback still
				// completes.
				presenter.loadSchoolData(new ResultCallback<Tuple3<Integer, School, List<SchoolPersona>>>() {
					@Override
					public void result(@Nullable Tuple3<Integer, School, List<SchoolPersona>> learnrAuthenticationResult) {
						if (learnrAuthenticationResult != null) {
							controller.getModel().getSchoolSession().setSchoolAndPersonas(learnrAuthenticationResult.get2(), learnrAuthenticationResult.get3());
							PersonaSelectionSubPage.showPersonaChoice(controller, learnrAuthenticationResult.get3());
						}
						callback.complete();
					}
				});
			}
		});
		// Stays disabled until a row is tapped; refreshUIRun never disables it again.
		nextButton.setEnabled(false);
		
		addModelListener(new ModelListener() {
			@Override
			public void clientChanged() {
				// A new client means a new school list, so the rows are rebuilt.
				refreshUI();
			}
		});
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				// Session state 2 closes the page immediately without animation.
				if (controller.getSessionManager().getSessionState() == 2) {
					closeSubPageWithoutAnimation();
				}
			}
		});
		
		addSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				// Closes once a stored persona leaves setup complete.
				if (controller.getSettings().isSetupComplete()) {
					closeSubPage();
				}
			}
		});
		
		refreshUI();
	}
	
	/**
	 * Same reset as actionBackButton, so both back paths leave no school chosen.
	 */
	@Override
	public boolean interceptBackButtonAction() {
		controller.getModel().getSchoolSession().setSchoolAndPersonas(null, null);
		controller.getModel().getAccountData().setSchoolSelected(false);
		
		if (!controller.getSettings().hasSchoolTheme()) {
			ViewUtils.resetTheme(controller.getContext());
		}
		return super.interceptBackButtonAction();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// The adapter is emptied and every row rebuilt, so the highlighted row comes only from
		// selectedSchoolId.
		schoolAdapter.clear();
		
		// A null list leaves the adapter empty.
		List<SimpleSchool> schools = controller.getSettings().isSandboxMode() ? client.getSandboxSchools() : client.getProdSchools();
		if (schools != null) {
			for (final SimpleSchool school: schools) {
				// The school's branding colour fills the selected row, with the theme's main
				// colour as the fallback passed to parseColor.
				int barColor = ViewUtils.parseColor(school.branding_color, ThemeUtils.getMainColor(controller.getContext()));
				schoolAdapter.add(new UIBlockListItemWithSelectableButton.Params(controller.getContext())
						.setSelected(Utils.isObjectsEqual(selectedSchoolId, school.id))
						.setSelectedTextColor(Color.WHITE)
						.setUnselectedTextColor(ViewUtils.getColor(controller.getContext(), R.color.gray))
						.setSelectedBGColor(barColor)
						.setUnselectedBGColor(unselectedBgColor)
						.setButtonText(school.name)
						.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback callback) {
								// Records the choice here for row highlighting and in the
								// controller for the load started by the next button.
								selectedSchoolId = school.id;
								presenter.setSelectedSchoolId(school.id);
								
								nextButton.setEnabled(true);
								Drawable bgDrawable = nextButton.getBackground();
								if (bgDrawable instanceof OLLRFBGDrawable) {
									OLLRFBGDrawable coloredButtonBackground = (OLLRFBGDrawable) bgDrawable;
									int nextBarColor = ViewUtils.parseColor(school.branding_color, ThemeUtils.getMainColor(controller.getContext()));
									coloredButtonBackground.setBackgroundColor(nextBarColor);
									
									// postInvalidate requests a redraw with the new background
									// colour.
									nextButton.postInvalidate();
								}
								
								callback.complete();
								
								// Rebuilds the rows so only the tapped school shows as selected.
								refreshUI();
							}
						}));
			}
		}
		
		schoolAdapter.notifyDataSetChanged();
	}
}
