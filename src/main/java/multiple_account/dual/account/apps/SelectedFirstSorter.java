package multiple_account.dual.account.apps;

import java.util.Comparator;

import multiple_account.dual.account.dualspace.model.AppInfo;

class SelectedFirstSorter implements Comparator {
    SelectedFirstSorter(AppListManager paramMultiAppManager) {
    }

    @Override
    public final int compare(Object paramObject1, Object paramObject2) {
        AppInfo localAppInfo1 = (AppInfo) paramObject1;
        AppInfo localAppInfo2 = (AppInfo) paramObject2;
        if (localAppInfo1.isSystem != localAppInfo2.isSystem)
            return !localAppInfo1.isSystem ? 1 : -1;
        return 0;
    }
}
