/*
 * Delayed callback posted by StatManager.run that restarts the worker only if reports are still
 * pending.
 */
package multiple_account.dual.account.util.stat;

final class PendingFlushTask implements Runnable {
    final StatManager manager;

    PendingFlushTask(StatManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (!this.manager.pending.isEmpty()) {
            this.manager.startWorker();
        }
    }
}
