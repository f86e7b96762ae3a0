/*
 * Runs on the UI thread to show the fragment's logout dialog so that neither the back key nor a
 * touch outside it can dismiss it.
 */
package com.pelvetor.bookshop.home;

public class LogoutDialogTask implements Runnable {

    public final LogoutTask task;

    public LogoutDialogTask(LogoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.logoutDialog.show();
        task.fragment.logoutDialog.setCancelable(false);
        task.fragment.logoutDialog.setCanceledOnTouchOutside(false);
    }
}
