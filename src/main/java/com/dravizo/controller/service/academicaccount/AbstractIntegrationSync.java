package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base for one integration's sync; each subclass keeps its own sync status, and the account info
 * is fixed at construction and shared with the subclass.
 */
abstract class AbstractIntegrationSync {

    /**
     * Never reassigned after construction; the constructor stores the caller's reference as given.
     */
    @NonNull
    final AcademicAccountInfo academicAccountInfo;

    AbstractIntegrationSync(@NonNull AcademicAccountInfo academicAccountInfo) {
        this.academicAccountInfo = academicAccountInfo;
    }

    /**
     * Perform a sync of a specific integration
     */
    public abstract void performSync(@Nullable IntegrationAuthData authData, long lastManualSyncTime, int dpi);

    /**
     * Gets the sync status of this particular integration
     */
    protected abstract int getSyncStatus();

    /**
     * Sets the sync status of this particular integration
     */
    protected abstract void setSyncStatus(int status);
}
