/*
 * Finishes an install on the main thread by adding the installed apps with installed ones sorted
 * first, then saving and telling the listener. The save follows updateApps, so the file includes
 * them.
 */
package multiple_account.dual.account.apps;

import java.util.ArrayList;

class InstallCompleteTask implements Runnable {
    final InstallTask task;
    final ArrayList apps;

    InstallCompleteTask(InstallTask task, ArrayList apps) {
        this.task = task;
        this.apps = apps;
    }

    @Override
    public final void run() {
        task.manager.updateApps(this.apps, false, true);
        task.manager.saveState();
        if (task.manager.listener != null)
            task.manager.listener.onInstallFinished();
    }
}
