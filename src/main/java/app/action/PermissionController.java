package app.action;

import androidx.annotation.NonNull;

import app.core.components.AppComponents;

/**
 * The part of the main controller for the permissions the features need.
 */
public class PermissionController extends ActionHandler {

    PermissionController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
    }
}
