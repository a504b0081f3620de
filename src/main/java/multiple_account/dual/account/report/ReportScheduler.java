/*
 * Lazily created singleton that starts statistics reporting. start schedules the heartbeat every
 * five minutes after a five-second delay. When the day has changed, it resends service_alive for a
 * recorded failure day. It then sends an app_env event for each of three cached flags stored as
 * false. isDayChanged compares the last successful report time with now and is shared with
 * HeartbeatTask.
 */
package multiple_account.dual.account.report;

import com.ludashi.framework.utils.TimeUtils;

import java.util.Calendar;
import java.util.Timer;

import multiple_account.dual.account.util.pref.SpHelper;
import multiple_account.dual.account.util.stat.StatManager;

/**
 * 数据统计汇报调度器
 */
public class ReportScheduler {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ReportScheduler instance = null;

    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    private ReportScheduler() {
    }

    /**
     * 启动调度器：<br/>
     * 应用启动后先做上次汇报回报状态校验和缓存汇报<br/>
     * 启动应用心跳定时器
     */
    public final void start() {
        // 定时5分钟做应用存活上报，60*1000*5
        new Timer().schedule(new HeartbeatTask(this), 5000L, 300000L);

        // 校验当天服务主动拉起汇报，以及缓存改为直接汇报
        if (isDayChanged()) {
            long failTimestampStart = SpHelper.getLong("sp_report_daily_notify_failed_timestamp");
            // A stored 0 means no failure was recorded; otherwise the failure time becomes a date
            // string, and the event is reported for that day.
            if (failTimestampStart != 0) {
                Calendar failedCalender = Calendar.getInstance();
                failedCalender.setTimeInMillis(failTimestampStart);
                String failedDay = TimeUtils.format(failedCalender.getTime());
                StatManager.getInstance().sendOnce("service_alive",
                        "service", failedDay);
            }
        }
        // A stored false marks a pending event; a missing key defaults to true, so nothing is
        // sent.
        if (!SpHelper.getBoolean("sp_cache_report_prefix_app_update", true)) {
            StatManager.getInstance().sendNormal("app_env",
                    "app_update", true);
        }
        if (!SpHelper.getBoolean("sp_cache_report_prefix_app_new_install", true)) {
            StatManager.getInstance().sendNormal("app_env",
                    "app_new_install", true);
        }
        if (!SpHelper.getBoolean("sp_cache_report_prefix_app_open", true)) {
            StatManager.getInstance().sendNormal("app_env",
                    "app_open", true);
        }
    }

    /**
     * 判断最后一次成功汇报的日期（年份与一年中的第几天）是否与今天不同。
     */
    static boolean isDayChanged() {
        // For example, a success stored at 23:59 yesterday makes this return true right after
        // midnight.
        long lastNotifyTimestamp = SpHelper.getLong("sp_report_daily_notify_succ_timestamp");
        Calendar nowCalender = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastNotifyTimestamp);
        // Compares year and day of year, in the default time zone and calendar.
        return nowCalender.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)
                || nowCalender.get(Calendar.DAY_OF_YEAR) != lastCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sends app_open straight away, without the cached-flag check used in start.
     */
    public static void reportAppOpen() {
        StatManager.getInstance().sendNormal("app_env", "app_open", true);
    }
}
