/*
 * Shows the signed-in user's cover picture, profile picture, first name, last name, bio and school
 * persona, and opens an editor for each one when it is tapped. initComponents binds the views and
 * their click listeners, registers a session listener, then asks for a first refresh. refreshUIRun
 * reads the current user from the session manager, sizes the top area from the screen and fills
 * the texts. The text actions open an AbstractTextFieldValueEditSubPage whose setTextAction sends
 * a PUT through the webservice sub-controller. While a user modification is in progress the wait
 * view stays up, and the page redraws once the session reports that the modification has ended.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout, title and full-screen flags are fixed, and all content comes from the session's current
 * user and the model's school info.
 */
public class EditProfileSubPage extends AbstractSubPage {

    public EditProfileSubPage(MainView _parent) {
        super(_parent);
    }


    /**
     * refreshUIRun resizes this container on every refresh, and the picture and button margins are
     * computed from its new height.
     */
    private View topContainer;
    private AbstractWebImageView coverPictureImageView;
    private AbstractWebImageView profilePictureImageView;

    private View coverPictureEditButton;
    private View profilePictureEditButton;

    /**
     * These text views show the current values, and their displayed text becomes the starting text
     * of the matching editor page.
     */
    private TextView firstNameButton;
    private TextView lastNameButton;
    private TextView bioTextButton;
    /**
     * Hidden unless the school offers at least two personas, as decided in refreshUIRun.
     */
    private View schoolPersonaContainer;
    private TextView schoolPersonaButton;


    /**
     * UI Initialization
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_profile_edit;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.edit_profile;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    public void initComponents(View arg_view) {

        this.topContainer = arg_view.findViewById(R.id.subpage_user_profile_edit_top_container);
        this.coverPictureImageView = arg_view.findViewById(R.id.subpage_user_profile_edit_background_imageview);
        this.profilePictureImageView = arg_view.findViewById(R.id.subpage_user_profile_edit_profile_imageview);
        this.coverPictureEditButton = arg_view.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
        // Both picture buttons hand selection to the controller and report the UI action as
        // completed at once, not after a picture has been chosen.
        this.coverPictureEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_COVER_PICTURE) {

            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                EditProfileSubPage.this.controller.selectPictureFromCameraOrGalery(1, false);
                arg_callback.onUIActionCompleted();
            }

        });
        this.profilePictureEditButton = arg_view.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
        this.profilePictureEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {

            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                // The profile picture passes 2 and true here, where the cover passes 1 and false.
                EditProfileSubPage.this.controller.selectPictureFromCameraOrGalery(2, true);
                arg_callback.onUIActionCompleted();
            }

        });

        this.firstNameButton = arg_view.findViewById(R.id.subpage_user_profile_edit_first_name_button);
        this.firstNameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_FIRSTNAME) {
            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                EditProfileSubPage.this.actionEditFirstName();
                arg_callback.onUIActionCompleted();
            }

        });

        this.lastNameButton = arg_view.findViewById(R.id.subpage_user_profile_edit_last_name_button);
        this.lastNameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_LASTNAME) {
            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                EditProfileSubPage.this.actionEditLastName();
                arg_callback.onUIActionCompleted();
            }

        });

        this.bioTextButton = arg_view.findViewById(R.id.subpage_user_profile_edit_bio_button);
        // The bio entry is logged under the CHANGE_STATUS action and edits the user's looking_for
        // field.
        this.bioTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_STATUS) {
            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                EditProfileSubPage.this.actionEditBio();
                arg_callback.onUIActionCompleted();
            }
        });

        this.schoolPersonaContainer = arg_view.findViewById(R.id.subpage_user_profile_edit_school_persona_container);
        this.schoolPersonaButton = arg_view.findViewById(R.id.subpage_user_profile_edit_school_persona_button);
        this.schoolPersonaButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_PERSONA) {
            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                EditProfileSubPage.this.actionEditPersona();
                arg_callback.onUIActionCompleted();
            }
        });

        // Keeps the page in step with the session. A user change redraws the page, and the start
        // of a modification only shows the wait view.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {

            @Override
            public void currentUserChanged() {
                EditProfileSubPage.this.refreshUI();
            }

            @Override
            public void currentUserModificationOnGoing(boolean _onGoing) {
                if (_onGoing) {
                    EditProfileSubPage.this.setWaitViewVisible(true);
                }
                else {
                    // When the modification ends, the refresh redraws the values and hides the
                    // wait view at its end.
                    EditProfileSubPage.this.refreshUI();
                }
            }

        });

        // First fill of the page. It does nothing while a modification is running or when no user
        // is signed in.
        this.refreshUI();
    }


    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.EDIT_PROFILE;
    }

    /**
     * Refresh UI
     */
    @Override
    protected void refreshUIRun() {

        // Returning here leaves the wait view visible. The session listener calls refreshUI again
        // when the modification finishes.
        if (this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
            return;
        }

        User u = this.controller.getSessionManager().getCurrentUser();
        if (u == null) return;


        //Set top container height to 2/5 of min screen dimension
        LayoutParams topContainerLayoutParams = this.topContainer.getLayoutParams();
        // Uses the smaller screen side divided by 2.5. For example, on a 1080 x 1920 screen the
        // height is 1080 / 2.5 = 432 px.
        topContainerLayoutParams.height = (int) (Math.min(AndroidUtils.getScreenWidth(this.controller.getMainActivity()), AndroidUtils.getScreenHeight(this.controller.getMainActivity())) / 2.5);
        this.topContainer.setLayoutParams(topContainerLayoutParams);

        //Adjust position of profile picture image view so it is anchored at the bottom of the top container
        MarginLayoutParams profilePictureLayoutParams = (MarginLayoutParams) this.profilePictureImageView.getLayoutParams();
        // Centres the profile picture on the bottom edge of the top container. With height 432 and
        // a 200 px picture, the top margin is 432 - 100 = 332. The layout must give these views a
        // fixed pixel height, because LayoutParams.height is used directly in the arithmetic.
        profilePictureLayoutParams.topMargin = topContainerLayoutParams.height - (profilePictureLayoutParams.height / 2);
        this.profilePictureImageView.setLayoutParams(profilePictureLayoutParams);

        //Position the edit buttons relative to the profile picture
        MarginLayoutParams coverPictureButtonLayoutParams = (MarginLayoutParams) this.coverPictureEditButton.getLayoutParams();
        // Puts the cover button halfway down the space above the picture. With margin 332 and a 40
        // px button, the top margin is 166 - 20 = 146.
        coverPictureButtonLayoutParams.topMargin = (profilePictureLayoutParams.topMargin / 2) - (coverPictureButtonLayoutParams.height / 2);
        this.coverPictureEditButton.setLayoutParams(coverPictureButtonLayoutParams);

        MarginLayoutParams profileButtonLayoutParams = (MarginLayoutParams) this.profilePictureEditButton.getLayoutParams();
        // Centres the profile edit button on the picture's bottom edge, using the cover button's
        // height. For example, 432 + 100 - 20 = 512.
        profileButtonLayoutParams.topMargin = topContainerLayoutParams.height + (profilePictureLayoutParams.height / 2) - (coverPictureButtonLayoutParams.height / 2);
        this.profilePictureEditButton.setLayoutParams(profileButtonLayoutParams);



        // An empty or missing cover URL falls back to the full avatar, so the cover area still
        // shows an image.
        String coverPictureURL = u.cover_photo_url;
        if (Utils.isStringNullOrEmpty(coverPictureURL)) {
            coverPictureURL = u.avatar_url;
        }
        this.coverPictureImageView.setBitmapUrl(coverPictureURL);
        this.profilePictureImageView.setBitmapUrl(u.avatar_thumb_url);

        this.firstNameButton.setText(u.firstname);
        this.lastNameButton.setText(u.lastname);
        this.bioTextButton.setText(u.looking_for);
        //region Only show school persona view if there are at least 2 school persona available
        List<SchoolPersona> schoolPersonaList = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();
        // A missing list or a list with fewer than two entries gives no choice to make, so the
        // whole row is removed.
        if (schoolPersonaList == null || schoolPersonaList.size() < 2) {
            this.schoolPersonaContainer.setVisibility(View.GONE);
        }
        else {
            this.schoolPersonaContainer.setVisibility(View.VISIBLE);
            // Shows an empty label when the user's persona id is not in the list.
            this.schoolPersonaButton.setText(this.getSchoolPersonaName(schoolPersonaList, u.school_persona_id));
        }
        //endregion


        this.setWaitViewVisible(false);
    }


    /**
     * Actions
     */
    private void actionEditFirstName() {

        User u = this.controller.getSessionManager().getCurrentUser();
        if (u == null) return;

        // For a server-side read-only field, no editor opens. A dialog naming the integration
        // appears only when one offers registration; otherwise the tap does nothing.
        if (u.read_only_fields.contains("firstname")) {
            //This is read only field so log in to integration
            IntegrationData integrationInfoWithRegistrationOption = this.controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
            if (integrationInfoWithRegistrationOption != null)
                AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfoWithRegistrationOption.integration_short_name)));
            return;
        }

        // Opens the editor seeded with the text currently shown. It passes no hint, 60 and false,
        // where the bio editor passes a hint string, 128 and true.
        this.openPage(new AbstractTextFieldValueEditSubPage(EditProfileSubPage.this.mainView, this.firstNameButton.getText().toString(), null, 60, false) {

            @Override
            protected int getTitleStringResId() {
                return R.string.first_name;
            }

            @Override
            protected void setTextAction(String _text, Callback<Void> _callback) {
                // The editor is told the request finished with a null result, whatever the
                // response code or error message.
                EditProfileSubPage.this.controller.getWebserviceAPISubController().putCurrentUserFirstName(_text, new PutRequestCallBack<User>() {

                    @Override
                    public void requestResult(User _result, int _httpResponseCode, String _errorMessage) {
                        _callback.result(null);
                    }

                });
            }

            @NonNull
            @Override
            public OLLAAppContext getAnalyticsCurrentContext() {
                return OLLAAppContext.PROFILE_USER_FIRST_NAME;
            }

        });
    }
    /**
     * Same flow as actionEditFirstName, checked against the "lastname" read-only entry and sent
     * with putCurrentUserLastName.
     */
    private void actionEditLastName() {

        User u = this.controller.getSessionManager().getCurrentUser();
        if (u == null) return;

        if (u.read_only_fields.contains("lastname")) {
            //This is read only field so log in to integration
            IntegrationData integrationInfoWithRegistrationOption = this.controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
            if (integrationInfoWithRegistrationOption != null)
                AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfoWithRegistrationOption.integration_short_name)));
            return;
        }

        this.openPage(new AbstractTextFieldValueEditSubPage(EditProfileSubPage.this.mainView, this.lastNameButton.getText().toString(), null, 60, false) {

            @Override
            protected int getTitleStringResId() {
                return R.string.last_name;
            }

            @Override
            protected void setTextAction(String _text, Callback<Void> _callback) {
                EditProfileSubPage.this.controller.getWebserviceAPISubController().putCurrentUserLastName(_text, new PutRequestCallBack<User>() {

                    @Override
                    public void requestResult(User _result, int _httpResponseCode, String _errorMessage) {
                        _callback.result(null);
                    }

                });
            }

            @NonNull
            @Override
            public OLLAAppContext getAnalyticsCurrentContext() {
                return OLLAAppContext.PROFILE_USER_LAST_NAME;
            }

        });
    }

    private void actionEditBio() {

        // Bio has no read-only check, so its editor always opens.
        this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.bioTextButton.getText().toString(),  R.string.enter_bio, 128, true) {

            @Override
            protected int getTitleStringResId() {
                return R.string.edit_bio;
            }

            @Override
            protected void setTextAction(String text, Callback<Void> _callback) {
                EditProfileSubPage.this.controller.getWebserviceAPISubController().putCurrentUserLookingFor(text, new PutRequestCallBack<User>() {

                    @Override
                    public void requestResult(User _result, int _httpResponseCode, String _errorMessage) {
                        // Completion is signalled regardless of the HTTP outcome, the same as for
                        // the name editors.
                        _callback.result(null);
                    }
                });

            }

            @NonNull
            @Override
            public OLLAAppContext getAnalyticsCurrentContext() {
                return OLLAAppContext.EDIT_PROFILE_STATUS;
            }

        });
    }

    /**
     * Builds the list of personas the user may pick and opens the persona editor with the current
     * one preselected.
     */
    private void actionEditPersona() {
        User u = this.controller.getSessionManager().getCurrentUser();
        if (u == null) return;

        SchoolPersona currentSchoolPersona = null;

        List<SchoolPersona> schoolPersonas = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();
        if (schoolPersonas == null) {
            return;
        }

        List<SchoolPersona> chooseablePersonas = new ArrayList<>();
        for (SchoolPersona schoolPersona : schoolPersonas) {
            // Skipped personas are neither offered nor matched as current. If the user's persona
            // is one of them, currentSchoolPersona stays null.
            if (schoolPersona.login_requirement == -1) {
                //Personas with login requirement -1 are not selectable
                continue;
            }
            if (u.school_persona_id == schoolPersona.id) {
                currentSchoolPersona = schoolPersona;
            }
            chooseablePersonas.add(schoolPersona);
        }

        // With no selectable persona, tapping the row has no effect.
        if (chooseablePersonas.isEmpty()) {
            return;
        }

        this.openPage(new UserSchoolPersonaEditSubPage(this.mainView, currentSchoolPersona, chooseablePersonas));
    }

    /**
     * Linear search by id that returns the first match's name, or "" when no entry matches.
     */
    @NonNull
    private String getSchoolPersonaName(@NonNull List<SchoolPersona> _schoolPersonaList, int _schoolPersonaId) {
        for (SchoolPersona sp : _schoolPersonaList) {
            if (sp.id == _schoolPersonaId) {
                return sp.name;
            }
        }
        return "";
    }
}
