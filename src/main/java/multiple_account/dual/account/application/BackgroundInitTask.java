/*
 * Runs on a background thread and only calls AppListManager.getInstance(), so the work of creating
 * that singleton stays off the thread that attaches the application context.
 */
package multiple_account.dual.account.application;

import multiple_account.dual.account.apps.AppListManager;

final class BackgroundInitTask implements Runnable {
    final SuperBoostApplication app;

    BackgroundInitTask(SuperBoostApplication application) {
        this.app = application;
    }

    @Override
    public final void run() {
        AppListManager.getInstance();
    }
}
