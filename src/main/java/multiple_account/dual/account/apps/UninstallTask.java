package multiple_account.dual.account.apps;

import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

class UninstallTask implements Runnable {
    final AppListManager manager;
    final int position;

    UninstallTask(AppListManager paramMultiAppManager, int paramInt) {
        manager = paramMultiAppManager;
        position = paramInt;
    }

    /**
     * Runs on the main thread. An index outside the list does nothing. A recommended app goes into
     * savedPackages so later recommendation fetches skip it. The list is refreshed and saved after
     * the uninstall.
     */
    @Override
    public final void run() {
        AppInfo localAppInfo = manager.getApp(position);
        if (localAppInfo != null) {
            localAppInfo.isSystem = false;
            manager.removeApp(localAppInfo);
            if (localAppInfo.isRecommended)
                manager.savedPackages.put(localAppInfo.packageInfo.packageName, localAppInfo.packageInfo.packageName);
            VirtualManager.uninstallApp(localAppInfo.packageInfo.packageName);
            manager.updateApps(null, false, false);
            manager.saveState();
            StatManager.getInstance().sendNormal("uninstall_vapp",
                    localAppInfo.packageInfo.packageName, false);
        }
    }
}
