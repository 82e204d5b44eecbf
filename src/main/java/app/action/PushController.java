package app.action;

import androidx.annotation.NonNull;

import app.core.components.AppComponents;

/**
 * The part of the main controller for push notifications.
 */
public class PushController extends ActionHandler {

    PushController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
    }
}
