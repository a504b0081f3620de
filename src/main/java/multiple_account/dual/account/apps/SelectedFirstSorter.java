/*
 * Same ordering as SelectedFirstComparator, used by sortApps: compare(not installed, installed)
 * returns 1, so the installed app sorts first; the manager argument is ignored.
 */
package multiple_account.dual.account.apps;

import java.util.Comparator;

import multiple_account.dual.account.dualspace.model.AppInfo;

class SelectedFirstSorter implements Comparator {
    SelectedFirstSorter(AppListManager manager) {
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        AppInfo first = (AppInfo) lhs;
        AppInfo second = (AppInfo) rhs;
        if (first.isInstalled != second.isInstalled)
            return !first.isInstalled ? 1 : -1;
        return 0;
    }
}
