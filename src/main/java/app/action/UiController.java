package app.action;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;

/**
 * The state the activity keeps for the pages of a session.
 */
class UiController {

    @NonNull
    private final MainController controller;

    UiController(@NonNull MainController controller) {
        this.controller = controller;
    }

    /**
     * Forgets a picture request still waiting for its result (see MainActivity.launchCamera and
     * pickImage), so a result arriving later is not handed to the pages of another session.
     */
    void resetState() {
        ViewUtils.putInt(controller.activity, "UIState", "ActivityResultExpectedPictureType", -1);
        ViewUtils.putBoolean(controller.activity, "UIState", "ActivityResultExpectedCropping", false);
        ViewUtils.putString(controller.activity, "UIState", "ActivityResultFileAbsPath", "");
    }
}
