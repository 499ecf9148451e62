package com.vellator.myvnlfree;

import android.view.View;

/**
 * Handles the first-run dialog's button. It saves preferences, optionally opens the drawer and
 * cancels the dialog.
 */
class FirstDialogClickListener implements View.OnClickListener {

    final FirstDialogRunnable runnable;

    FirstDialogClickListener(FirstDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // The don't-show-again preference is stored only when isCheckBoxChecked() is true. BOOL_FIRST_RUN_APP is
        // stored regardless.
        if (runnable.activity.messageDialog.isCheckBoxChecked() == true) {
            runnable.activity.prefs.edit().putBoolean(runnable.activity.getString(R.string.BOOL_FIRST_DIALOG_VNL), false).commit();
        }
        if (runnable.openDrawerAfter) {
            runnable.activity.openDrawerDelayed();
        }
        runnable.activity.firstDialogShown = false;
        runnable.activity.prefs.edit().putBoolean(runnable.activity.getString(R.string.BOOL_FIRST_RUN_APP), true).commit();
        runnable.activity.messageDialog.getDialog().cancel();
    }
}
