package multiple_account.dual.account.apps;

import java.util.Collections;

import multiple_account.dual.account.dualspace.model.AppInfo;

class MoveAppTask implements Runnable {
    final AppListManager manager;
    final int from;
    final int to;

    MoveAppTask(AppListManager paramMultiAppManager, int paramInt1, int paramInt2) {
        manager = paramMultiAppManager;
        from = paramInt1;
        to = paramInt2;
    }

    /**
     * Moves the entry at from to to by adjacent swaps, shifting the entries between them by one.
     * Example: from 1 to 3 on [A,B,C,D] gives [A,C,D,B]. Both indexes must be within apps.
     */
    @Override
    public final void run() {
        AppInfo localAppInfo = (AppInfo) manager.apps.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(manager.apps, i, i + 1);
            }
        } else if (from > to) {
            for (int i = from; i > to; i--) {
                Collections.swap(manager.apps, i, i - 1);
            }
        }
        manager.apps.set(to, localAppInfo);
        manager.saveState();
    }
}
