package multiple_account.dual.account.apps;

import java.util.Comparator;

import multiple_account.dual.account.dualspace.model.AppInfo;

class SelectedFirstComparator implements Comparator {
    SelectedFirstComparator(AppListManager paramMultiAppManager) {
    }

    /**
     * Installed entries sort before uninstalled ones. Entries with the same installed state
     * compare equal.
     */
    @Override
    public final int compare(Object paramObject1, Object paramObject2) {
        AppInfo localAppInfo1 = (AppInfo) paramObject1;
        AppInfo localAppInfo2 = (AppInfo) paramObject2;
        if (localAppInfo1.isSystem != localAppInfo2.isSystem)
            return !localAppInfo1.isSystem ? 1 : -1;
        return 0;
    }
}
