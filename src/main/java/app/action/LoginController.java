package app.action;

import androidx.annotation.NonNull;

import app.core.components.AppComponents;

/**
 * The part of the main controller for signing in and chat messages.
 */
public class LoginController extends ActionHandler {

    LoginController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
    }
}
