/*
 * Shows the first-run dialog for MainActivity after the delay set by showFirstRunDialog, and hands
 * openDrawerAfter on to FirstDialogClickListener through this object.
 */
package com.vellator.myvnlfree;

class FirstDialogRunnable implements Runnable {

    final MainActivity activity;
    final boolean openDrawerAfter;

    FirstDialogRunnable(MainActivity activity, boolean openDrawerAfter) {
        this.activity = activity;
        this.openDrawerAfter = openDrawerAfter;
    }

    public void run() {
        // If the list fragment is not both resumed and added, nothing is shown and
        // firstDialogShown is cleared, so a later onResume can schedule the dialog again.
        if (activity.vnlFragment.isResumed() && activity.vnlFragment.isAdded()) {
            activity.messageDialog = new MyDialogFragment();
            activity.messageDialog.setFullScreen(false);
            activity.messageDialog.setShowCheckBox(true);
            activity.messageDialog.setTitleText("СЧС");
            activity.messageDialog.setMessage(activity.getString(R.string.firstMessageVNL));
            activity.messageDialog.setPositiveButton("Продолжить", new FirstDialogClickListener(this));
            activity.messageDialog.show(activity.getSupportFragmentManager(), null);
        } else activity.firstDialogShown = false;
    }

}
