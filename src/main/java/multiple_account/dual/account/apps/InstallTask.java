/*
 * Installs the chosen apps into the virtual environment on a background thread and collects those
 * that end up installed. Entries already installed are kept without reinstalling, and a failed
 * install is dropped without notice. When the list runs out, the result goes to
 * InstallCompleteTask on the main thread. Example: A already installed, B failing and C succeeding
 * give A and C.
 */
package multiple_account.dual.account.apps;

import com.lody.virtual.client.core.VirtualCore;
import com.ludashi.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.util.stat.StatManager;

class InstallTask implements Runnable {

    InstallTask(AppListManager appListManager, List list) {
        manager = appListManager;
        apps = list;
    }

    final AppListManager manager;

    final List apps;

    @Override
    public final void run() {

        ArrayList installed = new ArrayList();
        Iterator appInfoIterator = apps.iterator();
        while (true) {
            if (!appInfoIterator.hasNext()) {
                ThreadUtils.runOnMainThread(new InstallCompleteTask(this, installed));
                return;
            }
            AppInfo appInfo = (AppInfo) appInfoIterator.next();
            if (appInfo.isInstalled) {
                installed.add(appInfo);
                continue;
            }
            if (VirtualCore.get().installPackage(appInfo.getSourceDir(), 104).isSuccess) {
                // Marked installed before being collected, so the later installed-first sort puts
                // it ahead.
                appInfo.isInstalled = true;
                StatManager.getInstance().sendNormal("install_vapp",
                        appInfo.packageInfo.packageName, false);
                installed.add(appInfo);
            }
        }
    }
}
