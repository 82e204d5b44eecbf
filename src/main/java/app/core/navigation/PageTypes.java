package app.core.navigation;

/**
 * Kinds of pages, used to group the pages of a flow.
 */
public final class PageTypes {

    /**
     * The onboarding flow a page belongs to: the favorites, profile picture and health and
     * wellness (HAW) steps; ALL for pages shown whatever the flow.
     */
    public enum PageCategory {
        ALL,
        FAVORITES,
        PROFILE_PICTURE,
        HAW_SUMMARY,
        HAW_HEALTH_PASS,
        HAW_EXPOSURE_NOTIFICATION
    }

    private PageTypes() {
    }
}
