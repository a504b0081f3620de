/*
 * Application entry point that starts the virtual core and then sets up each process differently,
 * using ProcessFlags. The service and main processes get ContextHolder and the crash handler, and
 * every process starts SuperBoostService and initialises AdManager. Only the main process
 * configures logging, records install and update stats, and runs the two background start-up
 * tasks.
 */
package multiple_account.dual.account.application;

import android.app.Application;
import android.content.Context;

import com.ludashi.framework.utils.ContextHolder;
import com.ludashi.framework.utils.ThreadUtils;
import com.ludashi.framework.utils.log.DefaultFormatter;
import com.ludashi.framework.utils.log.LevelFilter;
import com.ludashi.framework.utils.log.LogcatPrinter;
import com.ludashi.framework.utils.log.Logger;

import multiple_account.dual.account.ad.AdManager;
import multiple_account.dual.account.service.SuperBoostService;
import multiple_account.dual.account.util.ProcessFlags;
import multiple_account.dual.account.util.crash.CrashHandler;
import multiple_account.dual.account.util.pref.SpHelper;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

public class SuperBoostApplication extends Application {
    private static SuperBoostApplication instance;

    /**
     * Holds the instance set in onCreate; it is null before that.
     */
    public static SuperBoostApplication getInstance() {
        return instance;
    }

    /**
     * Only valid once onCreate has run; an earlier call dereferences a null instance and throws
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The virtual core starts on the base context before any process-specific work runs.
        VirtualManager.getInstance().startVirtualCore(base);
        if (ProcessFlags.getMainProcess()) {
            ThreadUtils.runInBackground(new BackgroundInitTask(this));
        }
        ProcessFlags.detectProcess();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so every later step in onCreate can use getInstance and getAppContext.
        instance = this;
        if (ProcessFlags.getServiceProcess() || ProcessFlags.getMainProcess()) {
            ContextHolder.init(this);
        }
        VirtualManager.getInstance().initialize();
        CrashHandler handler = CrashHandler.getInstance();
        if (ProcessFlags.getMainProcess() || ProcessFlags.getServiceProcess()) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        SuperBoostService.start(this);

        if (ProcessFlags.getMainProcess()) {
            // Logging is reset and rebuilt in this fixed order, ending with apply and start; the
            // level filter is registered with Logger.Level.ERROR.
            Logger.reset();
            Logger.setTag("superboost");
            Logger.register(new LogcatPrinter.Factory());
            Logger.enable();
            Logger.register(new DefaultFormatter.Factory());
            Logger.register(new LevelFilter.Factory(Logger.Level.ERROR));
            Logger.apply();
            Logger.start();
        }
        if (ProcessFlags.getMainProcess()) {
            // A fresh install also writes 5 to "sp_app_update", so the check below is false on
            // that same run and no update event is sent. A stored value of 3 from an older run
            // sends "app_update" once and is raised to 5.
            if (!SpHelper.getBoolean("sp_app_new_install", false, "sp_app_file")) {
                StatManager.getInstance().sendNormal("app_env", "app_new_install", true);
                SpHelper.putBoolean("sp_app_new_install", true, "sp_app_file");
                SpHelper.putInt("sp_app_update", 5, "sp_app_file");
                SpHelper.putLong("sp_app_install_time", System.currentTimeMillis(), "sp_app_file");
            }
            if (SpHelper.getInt("sp_app_update", 0, "sp_app_file") < 5) {
                StatManager.getInstance().sendNormal("app_env", "app_update", true);
                SpHelper.putInt("sp_app_update", 5, "sp_app_file");
                SpHelper.putLong("sp_app_last_update_time", System.currentTimeMillis(), "sp_app_file");
            }
        }
        AdManager.getInstance().init(this);

        if (ProcessFlags.getMainProcess()) {
            ThreadUtils.runInBackground(new DelayedInitTask(this));
        }
    }
}
