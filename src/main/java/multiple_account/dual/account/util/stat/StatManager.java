/*
 * Singleton queue that delivers statistics reports in the background. The send* methods check
 * their arguments, append a StatTask to the shared pending list and call startWorker. startWorker
 * queues run() on a single-thread executor unless a run is already in progress or nothing is
 * pending. run() tries every pending task, keeps the failed ones, and posts a PendingFlushTask to
 * try again. The retry delay is 5 after full success; after each failure it grows by 300000, with
 * a cap.
 */
package multiple_account.dual.account.util.stat;

import android.text.TextUtils;

import com.ludashi.framework.utils.ThreadUtils;
import com.ludashi.framework.utils.log.LogUtil;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据上报管理类
 */
public final class StatManager implements Runnable {
    private static StatManager instance = null;
    /**
     * Current failure backoff; it is reset to 0 after a fully successful run and grows by 300000
     * after each failed one.
     */
    private long delay;
    private ExecutorService executor;
    /**
     * Copy-on-write so callers can add while sendPending iterates a snapshot and removes sent
     * tasks without ConcurrentModificationException.
     */
    CopyOnWriteArrayList pending;
    /**
     * Set from when startWorker schedules run() until run() ends; startWorker does not schedule
     * another run while it is true.
     */
    private volatile boolean working;

    private StatManager() {
        this.delay = 0;
        this.working = false;
        this.pending = new CopyOnWriteArrayList();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Lazily creates the single instance; the class lock ensures only one is ever built.
     */
    public static synchronized StatManager getInstance() {
        StatManager statManager;
        synchronized (StatManager.class) {
            if (instance == null) {
                instance = new StatManager();
            }
            statManager = instance;
        }
        return statManager;
    }

    /**
     * Empty type or action is logged and the report is dropped; no extra is sent, and daily
     * controls whether StatTask records the outcome.
     */
    public final void sendNormal(String type, String action, boolean daily) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
            LogUtil.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        LogUtil.debug("Statistics", "send type", type + " action :" + action);
        enqueue(new StatTask(action, type, daily));
    }

    /**
     * Extra is required here, and these reports never record their outcome (daily is false).
     */
    public final void sendNormalWithExtra(String type, String action, String extra) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra)) {
            LogUtil.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        LogUtil.debug("Statistics", "send type", type + " action :" + action);
        enqueue(new StatTask(action, type, extra, false));
    }

    /**
     * Skips enqueueing when a pending task already has the same action, type and extra, but still
     * calls startWorker so the existing queue is pushed. New tasks are created with daily set, so
     * their outcome is recorded.
     */
    public final void sendOnce(String type, String action, String extra) {
        int sendFlag = 1;
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra)) {
            LogUtil.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
            startWorker();
            return;
        }
        int i = 0;
        while (i < this.pending.size()) {
            StatTask statTask = (StatTask) this.pending.get(i);
            if (statTask.getAction().equals(action) && statTask.getType().equals(type) && extra.equals(statTask.getExtra())) {
                sendFlag = 0;
                break;
            }
            i++;
        }
        if (sendFlag == 0) {
            LogUtil.error("Statistics", "sendNormalStatistics error!!, type:" + type + " action:" + action);
            startWorker();
            return;
        }
        LogUtil.debug("Statistics", "send type", type + " action :" + action);
        enqueue(new StatTask(action, type, extra, true));
    }

    private void enqueue(StatTask task) {
        this.pending.add(task);
        startWorker();
    }

    /**
     * Synchronized so that checking and setting working is atomic; concurrent enqueue calls
     * schedule at most one run.
     */
    final synchronized void startWorker() {
        if (this.working) {
            LogUtil.debug("Statistics", "work thread already started.", Integer.valueOf(this.pending.size()));
        } else if (this.pending.isEmpty()) {
            LogUtil.debug("Statistics", "type list is empty.");
        } else {
            this.working = true;
            this.executor.execute(this);
        }
    }

    @Override
    public final void run() {
        LogUtil.debug("Statistics", "start work thread", Long.valueOf(Thread.currentThread().getId()), Integer.valueOf(this.pending.size()));
        long nextDelay;
        this.working = true;
        // The first pass iterates a snapshot, so tasks added during it are missed; the second
        // pass, made only if the first delivered everything, picks them up.
        boolean succ = sendPending();
        if (succ && !this.pending.isEmpty()) {
            succ = sendPending();
        }
        if (succ) {
            this.delay = 0;
        }
        PendingFlushTask pendingFlushTask = new PendingFlushTask(this);
        if (succ) {
            nextDelay = 5;
        } else {
            // 失败时每次多等5分钟，最长2小时
            this.delay += 300000;
            // Example: the 1st failure waits 300000, the 2nd 600000; the 24th reaches 7200000, and
            // from then on delay keeps growing while nextDelay stays at 7200000.
            nextDelay = this.delay >= 7200000 ? 7200000 : this.delay;
        }
        ThreadUtils.postDelayed(pendingFlushTask, nextDelay);
        // Cleared only after the retry is posted; until then startWorker will not schedule a
        // second run.
        this.working = false;
        LogUtil.debug("Statistics", "end work thread", Long.valueOf(Thread.currentThread().getId()), Integer.valueOf(this.pending.size()), Boolean.valueOf(succ));
    }

    /**
     * Tasks that fail stay in the list for the next run. remove() matches by equals, which
     * StatTask does not override, so only the same object is removed. An empty list counts as full
     * success.
     */
    private boolean sendPending() {
        boolean allSent = true;
        Iterator iterator = this.pending.iterator();
        while (iterator.hasNext()) {
            ReportTask task = (ReportTask) iterator.next();
            if (task.send()) {
                this.pending.remove(task);
            } else {
                allSent = false;
            }
        }
        return allSent;
    }
}
