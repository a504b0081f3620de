/*
 * Saves uncaught exceptions to a crash_report file and later uploads that file over Wi-Fi as a
 * form POST. uncaughtException writes a "versionCode===appInfo===" header followed by a scrubbed
 * stack trace, then ends the process. reportCrashIfNeeded, called separately, reads the file,
 * splits the header back out and sends it. After a successful upload it renames the file to
 * crash_reported, so the same content is not sent again. Uploads are limited to ten per window,
 * tracked by two preferences: the last report time and a report count. Both paths find their files
 * through getCrashDir.
 */
package multiple_account.dual.account.util.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ludashi.framework.utils.AppInfoUtil;
import com.ludashi.framework.utils.ContextHolder;
import com.ludashi.framework.utils.FileUtil;
import com.ludashi.framework.utils.HashUtil;
import com.ludashi.framework.utils.TimeUtils;
import com.ludashi.framework.utils.log.LogUtil;

import java.io.File;

import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.base.LocaleConfig;
import multiple_account.dual.account.net.HttpClient;
import multiple_account.dual.account.util.UidProvider;
import multiple_account.dual.account.util.pref.SpHelper;

import okhttp3.FormBody;
import okhttp3.Request;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily on the first getInstance call.
     */
    private static CrashHandler instance;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Logs the throwable and writes the header plus the cleaned trace to crash_report. It then
     * calls System.exit(1), so control never returns to the crashing thread.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.info("CrashHandler", "Crash Log BEGIN");
        LogUtil.error("CrashHandler", ex);
        LogUtil.info("CrashHandler", "Crash Log END");
        String versionCode = "5";
        String appInfo = TextUtils.isEmpty("multspace") ? "NULL" : "multspace";
        // The "===" separators let reportCrashIfNeeded split the file back into version, app info
        // and log. For example, "5===multspace===java.lang.NullPointerException..." splits into
        // those three parts.
        String info = new StringBuilder().append(versionCode).append("===").append(appInfo).append("===").toString();
        String stackTrace = (info + buildCrashLog(ex));
        //把错误的堆栈信息 获取出来

        File dir = getCrashDir();
        File reportFile = new File(dir, "crash_report");
        if (stackTrace != null) {
            FileUtil.writeBytes(stackTrace.getBytes(), reportFile);

        }
        System.exit(1);
    }

    /**
     * 日志上报
     */

    public static void reportCrashIfNeeded() {
        // Returns early unless the active network is Wi-Fi; having no active network counts as not
        // Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWifiConnected = (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);


        if (!isWifiConnected) {
            return;
        }
        // A stored time of 0 means nothing has been reported yet, so no limit applies. Otherwise,
        // while TimeUtils.daysSince of that time is 0 or less, uploads are allowed only while the
        // count is below 10.
        long lastTime = SpHelper.getLong("last_report_crash_time");
        boolean canReport = true;
        if (lastTime != 0) {
            int days = TimeUtils.daysSince(lastTime);
            if (days <= 0) {
                int count = SpHelper.getInt("report_crash_count", 0);
                canReport = count < 10;
            }
        }
        if (!canReport) {
            return;
        }
        File report = new File(getCrashDir(), "crash_report");
        String content = FileUtil.readText(report);
        String reportedContent = FileUtil.readText(new File(getCrashDir(), "crash_reported"));

        // When there is nothing to send, or the text matches what was last sent, the pending file
        // is deleted so later calls don't look at it again.
        if (TextUtils.isEmpty(content) || TextUtils.equals(content, reportedContent)) {
            FileUtil.delete(report);
            return;
        }


        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            content = content.trim();
            String versionCode;
            String appInfo;
            String crashLog;
            String[] split = content.split("===");
            // A file without the header, or a log that itself contains "===", does not split into
            // exactly three parts. In that case the whole trimmed content is sent as the log, with
            // the default version and app info.
            if (split.length == 3) {
                versionCode = split[0];
                appInfo = split[1];
                crashLog = split[2];

            } else {
                versionCode = "5";
                appInfo = "multspace";
                crashLog = content;
            }


            String appInfoText;
            if (TextUtils.isEmpty(appInfo)) {
                appInfoText = "";
            } else {
                appInfoText = appInfo;
            }

            appInfo = appInfoText;


            // The token is a hash of the log plus a fixed suffix. It is sent both as a form field
            // and in the URL query.
            String token = HashUtil.hash(crashLog + "YOUR_TOKEN_SALT");
            String area = "apse";
            FormBody formBody = new FormBody.Builder()
                    .add("APP_VERSION_CODE", versionCode)
                    .add("APP_VERSION_NAME", AppInfoUtil.getVersionName())
                    .add("PHONE_MODEL", Build.MODEL)
                    .add("ANDROID_VERSION", Build.VERSION.RELEASE)
                    .add("BRAND", Build.BRAND)
                    .add("LOGCAT", crashLog)
                    .add("MID", UidProvider.getUid())
                    .add("my_app_info", appInfo)
                    .add("appVer", versionCode)
                    .add("lang", LocaleConfig.language)
                    .add("area", area)
                    .add("pname", "sstart_guojiban")
                    .add("token", token)
                    .build();
            String requestUrl = "https://" + area + "-sstart.crashreport.example/errorlog/crash.php?pname=sstart_guojiban&token=" + token;

            Request httpRequest = new Request.Builder()
                    .url(requestUrl)
                    .post(formBody).build();

            // Only a successful request moves the report to crash_reported. A failed request, or
            // any exception caught below, leaves crash_report in place for the next call.
            boolean isSuccess = HttpClient.isRequestOk(httpRequest);
            if (isSuccess) {
                File reportedFile = new File(getCrashDir(), "crash_reported");
                FileUtil.delete(reportedFile);
                File src = new File(getCrashDir(), "crash_report");
                if (src.exists()) {
                    // If the rename fails, the report is deleted instead so it won't be uploaded
                    // again. In that case crash_reported stays absent.
                    if (!src.renameTo(reportedFile)) {
                        FileUtil.delete(src);
                    }
                }
                // Within the current window (daysSince is 0 or less) the count goes up by one, so
                // a count of 3 becomes 4. Otherwise the window restarts with a count of 1 and the
                // current time.
                long lastReportTime = SpHelper.getLong("last_report_crash_time");
                if (lastReportTime != 0 && TimeUtils.daysSince(lastReportTime) <= 0) {
                    int count = SpHelper.getInt("report_crash_count", 0);
                    SpHelper.putInt("report_crash_count", count + 1);

                } else {
                    SpHelper.putInt("report_crash_count", 1);
                    SpHelper.putLong("last_report_crash_time", System.currentTimeMillis());

                }
            }
        } catch (Throwable t) {
            LogUtil.error("CrashHandler", t);
        }

    }


    /**
     * Walks the throwable and its cause chain, writing each throwable's toString and then its
     * stack frames, one per line. In lines that contain neither of the two package words checked,
     * every run of digits is replaced: with L00 in message lines and L0 in frame lines. So
     * "Foo.java:42" becomes "Foo.java:L0", and traces that differ only in numbers produce the same
     * text.
     */
    private static String buildCrashLog(Throwable ex) {
        String logText;
        Throwable t = ex;


        StringBuilder crashLog = new StringBuilder();
        for (; t != null; ) {
            String line = t.toString();

            if (!TextUtils.isEmpty(line)) {
                if ((!line.contains("ludashi")) && (!line.contains("qihoo"))) {
                    line = line.replaceAll("\\d+", "L00");
                }
                crashLog.append(line).append("\n");
            }
            for (StackTraceElement element : t.getStackTrace()) {
                line = element.toString();
                if (!TextUtils.isEmpty(line)) {
                    if ((!line.contains("ludashi")) && (!line.contains("qihoo"))) {
                        line = line.replaceAll("\\d+", "L0");
                    }
                    crashLog.append(line).append("\n");
                }
            }
            t = t.getCause();
        }
        logText = crashLog.toString();
        if (!TextUtils.isEmpty(logText)) {
            // Numbers that survive in kept lines after pid=, uid=, "user " and "uid " are replaced
            // with fixed values, so process and user ids don't vary between reports.
            return logText.replaceAll("pid=\\d+, uid=\\d+", "pid=1, uid=2").replaceAll("user \\d+", "user 3").replaceAll("uid \\d+", "uid 4");
        }
        return logText;

    }


    /**
     * Prefers the crash folder on external storage and creates it if needed. If mkdirs fails, it
     * falls back to a "crash" folder under the app's internal files. It returns null when the
     * files directory itself is null.
     */
    private static File getCrashDir() {
        File externalDir = new File(Environment.getExternalStorageDirectory(), LocaleConfig.StoragePaths.crashDir);


        if (!externalDir.exists()) {
            boolean created = externalDir.mkdirs();
            if (!created) {
                File internalDir = null;
                File filesDir = SuperBoostApplication.getInstance().getFilesDir();
                if (filesDir != null) {
                    internalDir = new File(filesDir.getAbsolutePath(), "crash");
                    if (!internalDir.exists()) {
                        internalDir.mkdirs();
                    }
                }
                return internalDir;
            }
        }
        return externalDir;
    }

}
