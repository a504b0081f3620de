/*
 * Keeps the app list and the virtual installs in step with packages added to or removed from the
 * device.
 */
package multiple_account.dual.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.virtual.VirtualManager;

public class AppUninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
       // EXTRA_REPLACING is true while a package is being updated, so an update matches neither
       // branch and changes nothing.
       boolean isReplacing= intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !isReplacing) {
            // The data URI has the form "package:<name>", and its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            VirtualManager.uninstallApp(packageName);
            AppListManager.getInstance().removePackage(packageName);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !isReplacing) {
            String packageName = intent.getData().getSchemeSpecificPart();
            AppListManager.getInstance().addPackage(packageName);
        }
    }
}
