/*
 * Handles the end of a virtual app install started from the drag grid. On success it logs a stat,
 * marks the app installed, re-sorts the app list and asks for a launcher shortcut. On either
 * outcome it hides the launch tips and shows a toast naming the app.
 */
package multiple_account.dual.account;

import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;

import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

final class AppInstallCallback implements VirtualManager.InstallCallback {
    final AppInfo app;
    final DragGridListener owner;

    AppInstallCallback(DragGridListener dragGridListener, AppInfo appInfo) {
        owner = dragGridListener;
        app = appInfo;
    }

    @Override
    public final void onSuccess() {
        StatManager.getInstance().sendNormal("install_vapp", app.packageInfo.packageName, false);
        owner.activity.hideLaunchTips();

        // The flag is set before sortApps so the re-sort already sees this app as installed.
        app.isInstalled = true;
        AppListManager.getInstance().sortApps();

        VirtualCore.get().createShortcut(0, app.packageInfo.packageName, new InstallShortcutListener(this));

        // The app label fills the format slot in the resource string.
        Toast.makeText(owner.activity, String.format(owner.activity.getString(R.string.create_short_cut_success), app.label), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailed() {
        owner.activity.hideLaunchTips();
        Toast.makeText(owner.activity, String.format(owner.activity.getString(R.string.app_install_failed), app.label), Toast.LENGTH_SHORT).show();
    }
}
