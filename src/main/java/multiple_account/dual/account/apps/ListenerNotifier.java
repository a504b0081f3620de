/*
 * Passes the live apps list to the listener on the main thread; does nothing when no listener is
 * set.
 */
package multiple_account.dual.account.apps;

class ListenerNotifier implements Runnable {
    final AppListManager manager;

    ListenerNotifier(AppListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (this.manager.listener != null)
            this.manager.listener.onAppsUpdated(AppListManager.getInstance().apps);
    }
}
