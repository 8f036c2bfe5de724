package com.weltaria.common.policy.ui.dialog;

/**
 * The game's side of a policy dialog.
 */
public interface DialogOptions {

    /**
     * A tap on the dialog: id is the view's id (for the check dialog's confirm, 1 when checked and
     * 0 when not) and index which control it was. True closes the dialog.
     */
    boolean onClick(int id, int index);

    /** The dialog closes. */
    void onClose();
}
