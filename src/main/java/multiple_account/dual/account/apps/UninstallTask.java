package multiple_account.dual.account.apps;

import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

class UninstallTask implements Runnable {
    final AppListManager manager;
    final int position;

    UninstallTask(AppListManager manager, int position) {
        this.manager = manager;
        this.position = position;
    }

    /**
     * Runs on the main thread. An index outside the list does nothing. A recommended app goes into
     * deletedRecommendPackages so later recommendation fetches skip it. The list is refreshed and
     * saved after the uninstall.
     */
    @Override
    public final void run() {
        AppInfo appInfo = manager.getApp(position);
        if (appInfo != null) {
            appInfo.isInstalled = false;
            manager.removeApp(appInfo);
            if (appInfo.isRecommended)
                manager.deletedRecommendPackages.put(appInfo.packageInfo.packageName, appInfo.packageInfo.packageName);
            VirtualManager.uninstallApp(appInfo.packageInfo.packageName);
            manager.updateApps(null, false, false);
            manager.saveState();
            StatManager.getInstance().sendNormal("uninstall_vapp",
                    appInfo.packageInfo.packageName, false);
        }
    }
}
