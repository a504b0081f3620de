/*
 * Takes the apps chosen in the select dialog and hands a non-empty selection to AppListManager for
 * installation, marking the dialog busy meanwhile; a null or empty selection does nothing.
 */
package multiple_account.dual.account;

import java.util.List;

import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.custom.AppSelectDialog;

/**
 *
 * 安装列表监听点击
 *
 */

final class AppListSelectListener implements AppSelectDialog.OnSelectListener {

    final MainActivity activity;

    AppListSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAppsSelected(List apps) {
        if (apps != null && apps.size() != 0) {
            activity.appSelectDialog.setBusy(true);
            AppListManager.getInstance().installApps(apps);
        }
    }
}
