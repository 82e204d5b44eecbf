/*
 * Shows the current user's cover image, avatar, first and last name, bio and school persona, and
 * lets the user change each one. initComponents finds the views, attaches click handlers that open
 * a text edit page, the photo picker or a persona picker, registers a session listener, and fills
 * the views once through refreshUI. refreshUIRun reads the current user again on each refresh,
 * sizes the top area from the screen, and rewrites every field. Text edits open an EditTextPage
 * whose validator sends the new value to the account controller and then answers the page's
 * callback.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;

import java.util.ArrayList;
import java.util.List;

public class EditProfileSubpage extends SubPage {

	public EditProfileSubpage(MainViewManager mainView){
		super(mainView);
		
	}
	
	/**
	 * These view fields are set once in initComponents from the layout. The click handlers and
	 * refreshUIRun read them, so they are null until initComponents has run.
	 */
	private View topContainer;
	private AbstractWebImageView backgroundImage;
	private View profileImageContainer;
	private AbstractWebImageView profileImage;
	private View ccBadge;
	private View coverButton;
	private View profileImageButton;
	private TextView firstNameView;
	private TextView lastNameView;
	private TextView bioView;
	private View schoolPersonaContainer;
	private TextView schoolPersonaView;
	
	@Override
	protected int getTitleStringResId(){
		return R.string.edit_profile;
	}
	
	/**
	 * Adds nothing when accessibility is off, so the list stays empty. Otherwise the order is the
	 * header close button and title, then the cover and avatar buttons, then each field's title
	 * just before its button.
	 */
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> accTravOrderViewIds){
		if (!AccessibilityUtils.isAccessibilityEnabled()) return;
		
		accTravOrderViewIds.add(R.id.header_close_button);
		accTravOrderViewIds.add(R.id.header_title_textview);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_profile_cover_button);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_profile_image_button);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_first_name_title);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_first_name_button);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_last_name_title);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_last_name_button);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_bio_title);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_bio_button);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_school_persona_title);
		accTravOrderViewIds.add(R.id.subpage_user_profile_edit_school_persona_button);
	}
	
	@Override
	public int getLayoutID(){
		return R.layout.subpage_user_profile_edit;
	}
	
	@Override
	public boolean isFullScreen(){
		return true;
	}
	
	@Override
	public void initComponents(View view){
		topContainer = view.findViewById(R.id.subpage_user_profile_edit_top_container);
		backgroundImage = view.findViewById(R.id.subpage_user_profile_edit_background_imageview);
		profileImageContainer = view.findViewById(R.id.subpage_user_profile_edit_profile_image_container);
		profileImage = view.findViewById(R.id.subpage_user_profile_edit_profile_imageview);
		ccBadge = view.findViewById(R.id.subpage_user_profile_edit_profile_image_cc_badge);
		
		coverButton = view.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
		// The click is reported complete as soon as the picker dialog is requested, before any
		// photo has been chosen.
		coverButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_COVER_PICTURE){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				controller.showPhotoPickerDialog(1, false);
				onCompleteCallback.complete();
			}
		});
		profileImageButton = view.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
		profileImageButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				controller.showPhotoPickerDialog(2, true);
				onCompleteCallback.complete();
			}
		});
		
		firstNameView = view.findViewById(R.id.subpage_user_profile_edit_first_name_button);
		firstNameView.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_PROFILE_CHANGE_FIRSTNAME){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				editFirstName();
				onCompleteCallback.complete();
			}
		});
		lastNameView = view.findViewById(R.id.subpage_user_profile_edit_last_name_button);
		lastNameView.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_PROFILE_CHANGE_LASTNAME){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				editLastName();
				onCompleteCallback.complete();
			}
		});
		bioView = view.findViewById(R.id.subpage_user_profile_edit_bio_button);
		bioView.setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_STATUS){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				editBio();
				onCompleteCallback.complete();
			}
		});
		
		schoolPersonaContainer = view.findViewById(R.id.subpage_user_profile_edit_school_persona_container);
		schoolPersonaView = view.findViewById(R.id.subpage_user_profile_edit_school_persona_button);
		schoolPersonaView.setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_PERSONA){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				editSchoolPersona();
				onCompleteCallback.complete();
			}
		});
		
		// Every user or session change goes back through refreshUI, so the shown fields follow the
		// current user.
		addSessionManagerListener(new SessionManagerListener(){
			@Override
			public void onUserUpdated(){
				refreshUI();
			}
			
			@Override
			public void onSessionChanged(boolean userChanged){
				// When a different user is signed in, the shown data belongs to the previous user,
				// so only the wait view is shown. refreshUIRun hides it again at its end, once a
				// user exists and the session is no longer changing.
				if(userChanged){
					setWaitViewVisible(true);
				}
				else{
					refreshUI();
				}
			}
		});
		
		// This first fill can show nothing, because refreshUIRun returns early while the session
		// is changing or when there is no current user.
		refreshUI();
	}
	
	/**
	 * Does nothing without a current user. If the server marks "firstname" read-only, a dialog
	 * names the integration where it can be changed; when there is no integration data, the method
	 * returns silently without any dialog.
	 */
	private void editFirstName(){
		User user = controller.getUserController().getCurrentUser();
		if(user == null){
			return;
		}
		if(user.read_only_fields.contains("firstname")){
			IntegrationData integration = controller.getApiController().getIntegrationData();
			if(integration != null){
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
				.setMessage(controller.getActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, integration.integration_short_name)));
			}
			return;
		}
		
		// The initial text comes from the displayed view, not from the user object, so it is
		// whatever the last refresh wrote. Input is capped at 60 characters and no counter is
		// shown.
		openPage(new EditTextPage(mainView, new EditTextPage.EditTextParams(OLLAAppContext.PROFILE_USER_FIRST_NAME)
					.setInitialText(firstNameView.getText().toString())
					.setMaxLength(60)
					.setShowCharCount(false)
					.setTitle(R.string.first_name)
					.setValidator(new ResultCallback2<Tuple2<String, ResultCallback<Void>>>(){
						@Override
						public void result(@NonNull Tuple2<String, ResultCallback<Void>> pair){
							String val = pair.get1();
							
							ResultCallback<Void> valResCallback = pair.get2();
							// The validator sends the value as a PUT. When the request answers, it
							// completes the edit page's callback with null; the result, status
							// code and body are not read here.
							controller.getAccountController().updateFirstName(val, new PutRequestCallBack<User>(){
								@Override
								public void requestResult(User result, int statusCode, String responseString){
									valResCallback.result(null);
								}
							});
						}
					})));
	}
	
	/**
	 * Same flow as editFirstName, but for "lastname" and updateLastName, also with a 60-character
	 * cap.
	 */
	private void editLastName(){
		User user = controller.getUserController().getCurrentUser();
		if(user == null){
			return;
		}
		if(user.read_only_fields.contains("lastname")){
			IntegrationData integration = controller.getApiController().getIntegrationData();
			if(integration != null){
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
				.setMessage(controller.getActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, integration.integration_short_name)));
			}
			return;
		}
		
		openPage(new EditTextPage(mainView, new EditTextPage.EditTextParams(OLLAAppContext.PROFILE_USER_LAST_NAME)
					.setInitialText(lastNameView.getText().toString())
					.setMaxLength(60)
					.setShowCharCount(false)
					.setTitle(R.string.last_name)
					.setValidator(new ResultCallback2<Tuple2<String, ResultCallback<Void>>>(){
						@Override
						public void result(@NonNull Tuple2<String, ResultCallback<Void>> pair){
							String val = pair.get1();
							
							ResultCallback<Void> valResCallback = pair.get2();
							controller.getAccountController().updateLastName(val, new PutRequestCallBack<User>(){
								@Override
								public void requestResult(User result, int statusCode, String responseString){
									valResCallback.result(null);
								}
							});
						}
					})));
	}
	
	/**
	 * Unlike the name editors, this one has no read-only check and does not need a current user.
	 * The bio is stored through updateLookingFor, and refreshUIRun shows user.looking_for in
	 * bioView. The cap is 128 characters, with the counter shown, on a single line.
	 */
	private void editBio(){
		openPage(new EditTextPage(mainView, new EditTextPage.EditTextParams(OLLAAppContext.EDIT_PROFILE_STATUS)
					.setInitialText(bioView.getText().toString())
					.setHint(R.string.enter_bio)
					.setMaxLength(128)
					.setShowCharCount(true)
					.setTitle(R.string.edit_bio)
					.setMultiLine(false)
					.setValidator(new ResultCallback2<Tuple2<String, ResultCallback<Void>>>(){
						@Override
						public void result(@NonNull Tuple2<String, ResultCallback<Void>> pair){
							String val = pair.get1();
							
							ResultCallback<Void> valResCallback = pair.get2();
							controller.getAccountController().updateLookingFor(val, new PutRequestCallBack<User>(){
								@Override
								public void requestResult(User result, int statusCode, String responseString){
									valResCallback.result(null);
								}
							});
						}
					})));
	}
	
	/**
	 * Opens the persona picker with only the selectable personas and the user's current one
	 * preselected. It returns without opening anything if there is no user, the persona list is
	 * null, or no persona is selectable.
	 */
	private void editSchoolPersona(){
		User user = controller.getUserController().getCurrentUser();
		if(user == null){
			return;
		}
		
		@Nullable SchoolPersona selectedPersona = null;
		List<SchoolPersona> personas = controller.getDataSource().getSchoolSession().getSchoolPersonas();
		if(personas == null){
			return;
		}
		
		List<SchoolPersona> selectablePersonas = new ArrayList<>();
		for(SchoolPersona persona : personas){
			if(persona.login_requirement == -1){ //not selectable
				continue;
			}
			// The selection is matched only among selectable personas, so it stays null when the
			// user's persona is not selectable. For example, with personas 1 (requirement -1), 2
			// and 3 and a user on persona 1, the picker gets [2, 3] and no selection.
			if(user.school_persona_id == persona.id){
				selectedPersona = persona;
			}
			selectablePersonas.add(persona);
		}
		if(selectablePersonas.isEmpty()){
			return;
		}
		
		openPage(new SchoolPersonaSelectionPage(mainView, selectedPersona, selectablePersonas));
	}

	/**
	 * Skips the whole refresh while the session is changing or when there is no user. In those
	 * cases the wait view also stays as it was, because hiding it is the last step.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void refreshUIRun(){
		if(controller.getUserController().isSessionChanging()){
			return;
		}
		User user = controller.getUserController().getCurrentUser();
		if(user == null){
			return;
		}
		
		//top image height is a fraction of the smaller screen dimension
		ViewGroup.LayoutParams cParams = topContainer.getLayoutParams();
		// Example: on a 1080x1920 screen, min(1080, 1920) / 2.5 = 432, so the top container is 432
		// px tall in either orientation.
		cParams.height = (int)(Math.min(ViewUtils.getScreenWidth(controller.getActivity()), ViewUtils.getScreenHeight(controller.getActivity()))/2.5);
		topContainer.setLayoutParams(cParams);
		
		//center the profile image on the bottom edge of the top image
		ViewGroup.MarginLayoutParams profileImgContainerParams = (ViewGroup.MarginLayoutParams)profileImageContainer.getLayoutParams();
		// Example: with a top height of 432 and a container 200 tall, topMargin = 432 - 100 = 332,
		// so half the avatar overlaps the cover.
		profileImgContainerParams.topMargin = cParams.height - profileImgContainerParams.height/2;
		profileImageContainer.setLayoutParams(profileImgContainerParams);
		
		//adjust position of cover/profile image buttons
		ViewGroup.MarginLayoutParams coverButtonParams = (ViewGroup.MarginLayoutParams)coverButton.getLayoutParams();
		// Centres the cover button in the space above the avatar. With topMargin 332 and a button
		// 80 tall, the margin is 166 - 40 = 126.
		coverButtonParams.topMargin = profileImgContainerParams.topMargin/2 - coverButtonParams.height/2;
		coverButton.setLayoutParams(coverButtonParams);
		
		ViewGroup.MarginLayoutParams imageButtonParams = (ViewGroup.MarginLayoutParams)profileImageButton.getLayoutParams();
		// Puts the avatar button just below the avatar's bottom edge. It uses the cover button's
		// height, so with the numbers above the margin is 432 + 100 - 40 = 492.
		imageButtonParams.topMargin = cParams.height + profileImgContainerParams.height/2 - coverButtonParams.height/2;
		profileImageButton.setLayoutParams(imageButtonParams);
		
		// A null or empty cover URL falls back to the bundled banner placeholder.
		final OLLLoadableImage back = Utils.isStringNullOrEmpty(user.cover_photo_url) ? new OLLLoadableImage(R.drawable.placeholder_profile_banner) : new OLLLoadableImage(user.cover_photo_url);
		backgroundImage.setImage(back);
		profileImage.setBitmapUrl(user.avatar_thumb_url);
		ccBadge.setVisibility(user.hasCCUserBadge() ? View.VISIBLE : View.GONE);
		
		//load data into subpage
		firstNameView.setText(user.firstname);
		lastNameView.setText(user.lastname);
		bioView.setText(user.looking_for);
		
		List<SchoolPersona> personas = controller.getDataSource().getSchoolSession().getSchoolPersonas();
		// The persona row is shown only when at least two personas exist and the settings do not
		// hide it. A single persona, or a null list, hides the row.
		if(personas == null || personas.size() < 2 || controller.getSettings().isSchoolPersonaHidden()){
			schoolPersonaContainer.setVisibility(View.GONE);
		}
		else{
			schoolPersonaContainer.setVisibility(View.VISIBLE);
			schoolPersonaView.setText(getPersonaName(personas, user.school_persona_id));
		}
		
		setWaitViewVisible(false);
	}
	
	/**
	 * Looks up the persona by id in the full list, not just the selectable ones. It returns an
	 * empty string, never null, when no persona matches.
	 */
	@NonNull
	private String getPersonaName(@NonNull List<SchoolPersona> personas, int personaId){
		for(SchoolPersona persona : personas){
			if(persona.id == personaId){
				return persona.name;
			}
		}
		return "";
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.EDIT_PROFILE;
	}
}
