/*
 * Timer task that, on each run, sends a once-only service_alive event tagged with today's
 * formatted date, but only when today differs from the day of the last successful daily report.
 */
package multiple_account.dual.account.report;

import com.ludashi.framework.utils.TimeUtils;

import java.util.Date;
import java.util.TimerTask;

import multiple_account.dual.account.util.stat.StatManager;

/**
 * 应用存活汇报定时
 */
final class HeartbeatTask extends TimerTask {
    final ReportScheduler owner;

    HeartbeatTask(ReportScheduler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (ReportScheduler.isDayChanged()) {
            String today = TimeUtils.format(new Date());
            StatManager.getInstance().sendOnce("service_alive",
                    "service", today);
        }
    }

}
