package app.action;

import androidx.annotation.NonNull;

import app.core.components.AppComponents;

/**
 * A part of the main controller: it reaches the controller and the app's components, and is told
 * when the controller's session ends.
 */
abstract class ActionHandler {

    @NonNull
    final MainController controller;
    @NonNull
    final AppComponents components;

    ActionHandler(@NonNull MainController controller, @NonNull AppComponents components) {
        this.controller = controller;
        this.components = components;
    }

    /**
     * Called by the controller when its session changes (see MainController.onSessionChanged).
     */
    void setActive(boolean active) {
    }
}
