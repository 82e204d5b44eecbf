package app.action;

import androidx.annotation.NonNull;

import app.core.components.AppComponents;

/**
 * The part of the main controller for the notification badges and read states.
 */
public class NotificationController extends ActionHandler {

    NotificationController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
    }
}
