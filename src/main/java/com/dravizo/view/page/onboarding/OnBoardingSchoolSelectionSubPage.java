/*
 * Shows the schools of the current client as a list of selectable rows and leads the user on to
 * choosing a persona for the chosen school. The list comes from the client's sandbox schools or
 * its production schools, depending on the sandbox setting, and is rebuilt on each refresh.
 * Tapping a row records the school id, hands it to a SchoolPersonasCacher that fetches that
 * school's personas in the background, and enables and recolours the next button. Pressing next
 * waits for that fetch, stores the school in the model and opens persona selection. Going back
 * clears the school choice, the temporary SSO data and, unless cookies are kept, the WebKit
 * cookies.
 */
package com.dravizo.view.page.onboarding;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;

import java.util.List;

/**
 * School selection sub page
 */
class OnBoardingSchoolSelectionSubPage extends AbstractSubPage {

    // UI Components
    private View nextButton;
    /**
     * Adapter whose rows are cleared and refilled by every refreshUIRun call.
     */
    private OLLUIBlockArrayAdapter mainListAdapter;

    /**
     * Client whose sandbox or production school list fills the rows; it is fixed for the life of
     * the page.
     */
    @NonNull
    private final Client client;

    /**
     * Current selected school id
     */
    @Nullable
    private Integer currentlySelectedSchoolId;

    /**
     * Unselected row background color
     */
    private final int unselectedColor;

    /**
     * helper that will fetch current selected school personas when next button is
     * pressed
     */
    private final SchoolPersonasCacher personasFetcher;


    /**
     * Constructor
     *
     * @param parentPage the parent page
     * @param client     the client (should not be null)
     */
    OnBoardingSchoolSelectionSubPage(@NonNull MainView parentPage, @NonNull final Client client) {
        // The fetcher is given this page so it can register its model listener here and toggle
        // this page's wait view; its constructor already starts a fetch for the current client.
        super(parentPage);

        this.client = client;
        this.personasFetcher = new SchoolPersonasCacher(this.controller, this);
        // Resolved once here and reused as the unselected background of every row.
        this.unselectedColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.white);
    }

    /**
     * Resets the model's school and temporary SSO registration data before the parent handles the
     * back action, so the previous onboarding step starts without a school choice;
     * interceptBackButtonAction does the same cleanup.
     */
    @Override
    protected void actionBackButton(OLLAUIActionListenerCallback callback) {
        this.controller.getModel()
                       .getSchoolInfo()
                       .setSchool(null, null);
        this.controller.getModel()
                       .getUserContent()
                       .setTemporarySSORegistrationData(null);

        // Cookies are cleared only when the keep-cookies setting is off.
        if (this.controller.getSettingsManager()
                           .isKeepCookies() == false) {
            AndroidUtils.clearWebkitCookies(this.controller.getMainActivity());
        }

        super.actionBackButton(callback);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ONBOARDING_SCHOOL_SELECTION;
    }

    @Override
    public int getInAnimation() {
        return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_school_selection;
    }

    /**
     * Fades out when the selected persona is a visitor (the settings listener in initComponents
     * closes the page in that case); otherwise slides both pages right.
     */
    @Override
    public int getOutAnimation() {
        if (this.controller.getSettingsManager()
                           .isCurrentSchoolPersonaVisitor()) {
            return ANIMATION_TOP_PAGE_FADE;
        }
        return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.get_started;
    }

    /**
     * Builds the list and the next button and registers the listeners that refresh or close this
     * page, then fills the list once.
     */
    @Override
    protected void initComponents(View v) {
        this.setWaitViewVisible(false);

        ListView blocksListView = (ListView) v.findViewById(R.id.subpage_onboarding_school_selection_listview);
        // A null divider with zero height removes the separators between rows.
        blocksListView.setDivider(null);
        blocksListView.setDividerHeight(0);
        this.mainListAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {

            // Returns false for every position, so the list itself does not treat rows as enabled;
            // selection runs through each row's own click action set in refreshUIRun.
            @Override
            protected boolean ollIsEnabled(int position) {
                return false;
            }

        };
        blocksListView.setAdapter(this.mainListAdapter);

        this.nextButton = v.findViewById(R.id.subpage_onboarding_school_selection_next_button);
        this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // The fetcher hands back a tuple of school group id, full school and persona list
                // on the UI thread, or null when there is no client, no school group, no chosen
                // school or a request failed.
                OnBoardingSchoolSelectionSubPage.this.personasFetcher.startActionWithPersonasList(new Callback<Tuple3NN<Integer, School, List<SchoolPersona>>>() {
                    @Override
                    public void result(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> schoolData) {
                        // On null the page stays open and nothing is stored; get2 is the School
                        // and get3 the persona list.
                        if (schoolData != null) {
                            OnBoardingSchoolSelectionSubPage.this.controller.getModel()
                                                                            .getSchoolInfo()
                                                                            .setSchool(schoolData.get2(), schoolData.get3());
                            OnBoardingSchoolPersonaSelectionSubPage.startPersonasSelection(OnBoardingSchoolSelectionSubPage.this.controller, schoolData.get3());
                        }
                        // Completed in both branches so the click action always finishes, even
                        // when no data came back.
                        callback.onUIActionCompleted();
                    }
                });
            }

        });
        // Stays disabled until a row is tapped, since next needs a chosen school.
        this.nextButton.setEnabled(false);

        // Row content may depend on cached tile images, so an update of that cache rebuilds the
        // list.
        this.addModelListener(new OLLModelAdapter() {

            @Override
            public void cachedTileImagesUpdated() {
                OnBoardingSchoolSelectionSubPage.this.refreshUI();
            }

        });
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {

            @Override
            public void connectionStateChanged() {
                // Closes the page without animation once the session's connection state reads 2.
                if (OnBoardingSchoolSelectionSubPage.this.controller.getSessionManager()
                                                                    .getConnectionState() == 2) {
                    OnBoardingSchoolSelectionSubPage.this.closeSubPageWithoutAnimation();
                }
            }

        });
        this.addSettingsListener(new OLLSettingsAdapter() {
            @Override
            public void selectedSchoolPersonaChanged() {
                // A visitor persona needs no school choice, so the page closes as soon as one is
                // selected.
                if (OnBoardingSchoolSelectionSubPage.this.controller.getSettingsManager()
                                                                    .isCurrentSchoolPersonaVisitor()) {
                    OnBoardingSchoolSelectionSubPage.this.closeSubPage();
                }
            }

        });

        this.refreshUI();
    }

    /**
     * Runs the same cleanup as actionBackButton (school, SSO data, cookies) and then returns
     * whatever the parent decides about intercepting.
     */
    @Override
    public boolean interceptBackButtonAction() {
        this.controller.getModel()
                       .getSchoolInfo()
                       .setSchool(null, null);
        this.controller.getModel()
                       .getUserContent()
                       .setTemporarySSORegistrationData(null);

        // if keep cookies is not enabled, clear web kit cookies
        if (this.controller.getSettingsManager()
                           .isKeepCookies() == false) {
            AndroidUtils.clearWebkitCookies(this.controller.getMainActivity());
        }
        return super.interceptBackButtonAction();
    }

    /**
     * Rebuilds every row from the client's current school list and marks the row whose id matches
     * the recorded selection.
     */
    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        this.mainListAdapter.clear();

        // The list is chosen on each refresh from the current sandbox setting, so a change of that
        // setting shows on the next refresh.
        List<SimpleSchool> schools;
        if (this.controller.getSettingsManager()
                           .isSandboxMode()) {
            schools = this.client.getSandboxSchools();
        } else {
            schools = this.client.getProdSchools();
        }

        // A null school list leaves the adapter empty.
        if (schools != null) {
            for (final SimpleSchool s : schools) {
                // The school's branding colour is parsed, falling back to the app's UI-control
                // branding colour; it becomes the selected row background.
                final int schoolColor = AndroidUtils.parseColor(s.branding_color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
                // Utils.isObjectsEqual compares the recorded id with the row's id, so only the row
                // last tapped is drawn as selected.
                this.mainListAdapter.add(new UIBlockListItemWithSelectableButton.Params(this.controller.getMainActivity()).setSelected(Utils.isObjectsEqual(this.currentlySelectedSchoolId, s.id))
                                                                                                                         .setSelectedTextColor(Color.WHITE)
                                                                                                                         .setUnselectedTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray))
                                                                                                                         .setSelectedBGColor(schoolColor)
                                                                                                                         .setUnselectedBGColor(this.unselectedColor)
                                                                                                                         .setTitleText(s.name)
                                                                                                                         .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

                                                                                                                             @Override
                                                                                                                             public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                                                                                                                                 // The id is stored both here, for row highlighting,
                                                                                                                                 // and in the fetcher, which drops its cached data
                                                                                                                                 // and fetches the personas of this school.
                                                                                                                                 OnBoardingSchoolSelectionSubPage.this.currentlySelectedSchoolId = s.id;
                                                                                                                                 OnBoardingSchoolSelectionSubPage.this.personasFetcher.setSelectedSchoolId(s.id);
                                                                                                                                 OnBoardingSchoolSelectionSubPage.this.nextButton.setEnabled(true);

                                                                                                                                 // update button color
                                                                                                                                 Drawable backgroundDrawable = OnBoardingSchoolSelectionSubPage.this.nextButton.getBackground();
                                                                                                                                 // The next button is recoloured to the school's
                                                                                                                                 // colour only when its background is an
                                                                                                                                 // OLLRFBGDrawable; any other background keeps its
                                                                                                                                 // colour.
                                                                                                                                 if (backgroundDrawable instanceof OLLRFBGDrawable) {
                                                                                                                                     OLLRFBGDrawable rfbgDrawable = (OLLRFBGDrawable) backgroundDrawable;
                                                                                                                                     rfbgDrawable.setBackgroundColor(AndroidUtils.parseColor(s.branding_color, AppBranding.getBrandingColorForUIControl(OnBoardingSchoolSelectionSubPage.this.controller.getMainActivity())));
                                                                                                                                     // postInvalidate asks for a redraw so the new
                                                                                                                                     // background colour shows.
                                                                                                                                     OnBoardingSchoolSelectionSubPage.this.nextButton.postInvalidate();
                                                                                                                                 }

                                                                                                                                 callback.onUIActionCompleted();
                                                                                                                                 // Rebuilding the list moves the selected styling to
                                                                                                                                 // the tapped row.
                                                                                                                                 OnBoardingSchoolSelectionSubPage.this.refreshUI();
                                                                                                                             }

                                                                                                                         }));
            }
        }

        // Tells the ListView to redraw after the rows were cleared and re-added.
        this.mainListAdapter.notifyDataSetChanged();
    }

}
