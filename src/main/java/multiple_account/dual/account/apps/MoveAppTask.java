/*
 * Moves one entry of apps from one index to another with adjacent swaps, which shifts the entries
 * in between by one place, then saves the order. Runs on the main thread.
 */
package multiple_account.dual.account.apps;

import java.util.Collections;

import multiple_account.dual.account.dualspace.model.AppInfo;

class MoveAppTask implements Runnable {
    final AppListManager manager;
    final int from;
    final int to;

    MoveAppTask(AppListManager manager, int from, int to) {
        this.manager = manager;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void run() {
        // from must be inside apps or get throws. Example: moving index 1 to 3 in A,B,C,D gives
        // A,C,D,B.
        AppInfo moved = (AppInfo) manager.apps.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(manager.apps, i, i + 1);
            }
        } else if (from > to) {
            for (int i = from; i > to; i--) {
                Collections.swap(manager.apps, i, i - 1);
            }
        }
        manager.apps.set(to, moved);
        manager.saveState();
    }
}
