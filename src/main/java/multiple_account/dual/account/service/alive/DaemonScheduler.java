/*
 * Registers two system wake-ups that later start this app's code. One is an account of type
 * "multspace.daemon" that syncs automatically and every eight hours; the other is four persisted
 * jobs aimed at ReliveService. The two public methods share no state, and each prints or drops its
 * own errors instead of throwing them. Job IDs 1 to 4 must stay in step with the labels in
 * ReliveService.onStartJob.
 */
package multiple_account.dual.account.service.alive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * <p/>
 * 守护服务：用来设置重启自身的多种方式，如：JobScheduler、SyncAdapter。
 **/
public final class DaemonScheduler {
    public static void setupAccountSync(Context context) {
        Account account = new Account("multspace", "multspace.daemon");
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            // Adding is skipped when an account with this name already exists, in any letter case.
            // The sync settings below are applied again on every call either way.
            if (!accountExists(accountManager, "multspace")) {
                accountManager.addAccountExplicitly(account, "", null);
            }
            ContentResolver.setSyncAutomatically(account, "multiple_account.dual.account.daemon.provider", true);
            // The period is in seconds: 8 * 60 * 60 = 28800, which is eight hours and matches the
            // 28800000 ms job intervals.
            ContentResolver.addPeriodicSync(account, "multiple_account.dual.account.daemon.provider", new Bundle(), 8 * 60 * 60);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the manager lists an account of type "multspace.daemon" whose name
     * equals accountName ignoring case. A null manager, an empty name, a null array or any
     * exception during lookup all give false.
     */
    private static boolean accountExists(AccountManager accountManager, final String accountName) {
        if (accountManager != null && !TextUtils.isEmpty(accountName)) {
            try {
                final Account[] accounts = accountManager.getAccountsByType("multspace.daemon");
                if (accounts == null) {
                    return false;
                }
                for (Account existing : accounts) {
                    if (existing != null && accountName.equalsIgnoreCase(existing.name)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // Android 5.0 及以上：通过 JobScheduler 注册定时任务
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleJob(int jobId, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            // Every job targets ReliveService. Scheduling an ID that already exists replaces the
            // earlier job, so repeated calls do not pile up duplicates.
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), ReliveService.class.getName()));
            // 28800000 ms is eight hours. ID 1 repeats on that period. IDs 2, 3 and 4 each run
            // once, no sooner than eight hours later, and only while charging, idle or on an
            // unmetered network respectively.
            switch (jobId) {
                case 1:
                    builder.setPeriodic(28800000L);
                    break;
                case 3:
                    builder.setMinimumLatency(28800000L);
                    builder.setRequiresDeviceIdle(true);
                    break;
                case 2:
                    builder.setMinimumLatency(28800000L);
                    builder.setRequiresCharging(true);
                    break;
                case 4:
                    builder.setMinimumLatency(28800000L);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                    break;
                default:
                    break;
            }
            builder.setPersisted(true);
            jobScheduler.schedule(builder.build());
        }
    }

    // 启用 ReliveService 组件并注册 JobScheduler 任务
    public static void enableAndScheduleJobs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context.getPackageName(), ReliveService.class.getName());
                if (packageManager != null) {
                    // The job service is switched on before scheduling, with DONT_KILL_APP so the
                    // change does not stop the running process. A failure here is ignored and
                    // scheduling still goes ahead.
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } catch (Throwable e) {
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    scheduleJob(1, context);
                    scheduleJob(2, context);
                    scheduleJob(3, context);
                    scheduleJob(4, context);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
