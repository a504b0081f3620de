/*
 * Background start-up work for the main process: it fetches app recommendations, checks for an
 * update and registers the ad config listeners.
 */
package multiple_account.dual.account.application;

import multiple_account.dual.account.ad.AdManager;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.update.UpdateChecker;

final class DelayedInitTask implements Runnable {
    final SuperBoostApplication app;

    DelayedInitTask(SuperBoostApplication application) {
        this.app = application;
    }

    @Override
    public final void run() {
        AppListManager.getInstance().fetchRecommendations();
        UpdateChecker.getInstance().checkUpdate();
        // onCreate posts this task only after AdManager.init has returned, so the listeners
        // register on an initialised AdManager.
        AdManager.registerConfigListeners();
    }
}
