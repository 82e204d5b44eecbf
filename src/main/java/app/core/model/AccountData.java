package app.core.model;

import androidx.annotation.Nullable;

/**
 * Where the welcome flow stands for the account being set up: whether a school was picked and the
 * email of a sign-in waiting for the school data to load.
 */
public class AccountData {

    private boolean schoolSelected;
    @Nullable
    private String pendingLogin;

    public synchronized void setSchoolSelected(boolean schoolSelected) {
        this.schoolSelected = schoolSelected;
    }

    public synchronized void setPendingLogin(@Nullable String email) {
        this.pendingLogin = email;
    }

    /**
     * While a sign-in waits on the picked school, the personas that forbid signing in are not
     * offered.
     */
    public synchronized boolean isActionDisplayHidden() {
        return schoolSelected && pendingLogin != null;
    }
}
