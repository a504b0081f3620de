package multiple_account.dual.account.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ludashi.framework.utils.ThreadUtils;

import multiple_account.dual.account.report.ReportScheduler;
import multiple_account.dual.account.service.alive.DaemonScheduler;
import multiple_account.dual.account.util.crash.CrashHandler;
import multiple_account.dual.account.util.stat.StatManager;

/**
 * Background service in the :service process. Coming up, it starts the report scheduler, the
 * keep-alive account sync and jobs, and the upload of a pending crash report. Every start whose
 * wake_statis extra is true reports its wake_msg.
 */
public class SuperBoostService extends Service {

    /**
     * The app's own start; it is not counted as a wake.
     */
    public static void start(Context context) {
        Intent service = new Intent(context, SuperBoostService.class);
        service.putExtra("wake_msg", "waked_by_app");
        service.putExtra("wake_statis", false);
        context.startService(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ReportScheduler.getInstance().start();
        DaemonScheduler.setupAccountSync(this);
        DaemonScheduler.enableAndScheduleJobs(this);
        // The upload does network I/O, so it stays off the main thread.
        ThreadUtils.runInBackground(() -> CrashHandler.reportCrashIfNeeded());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("wake_statis", false)) {
            StatManager.getInstance().sendNormal("service_wake", intent.getStringExtra("wake_msg"), false);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
