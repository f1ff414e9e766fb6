package com.melrolia.InfocusSetupWizard;

import android.app.Dialog;

/**
 * This Interface should be implemented as a dialog manager for the activities.
 */
public interface DialogCreatable {
    /**
     * @param dialogId
     *            DialogId to be created.
     * @return An instance of dialog which is pointed by dialogId.
     */
    public Dialog onCreateDialog(int dialogId);
}
