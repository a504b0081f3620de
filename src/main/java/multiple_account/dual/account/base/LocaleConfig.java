/*
 * Holds the device language code and a set of relative storage path names. The code is read when
 * the class loads and again on each initLanguage call, and falls back to "en" when empty.
 */
package multiple_account.dual.account.base;

import android.text.TextUtils;

import java.io.File;

import multiple_account.dual.account.application.SuperBoostApplication;

public final class LocaleConfig {
    public static String language;

    static {
        initLanguage();
    }

    public static void initLanguage() {
        // The static block calls this at class load, so the application instance must exist by
        // then.
        language = SuperBoostApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
    }

    /**
     * Paths are relative and joined with the platform separator, for example superboost/log on
     * Android.
     */
    public static interface StoragePaths {
        // 日志文件目录
        String logDir = "superboost"+ File.separator+"log";
        // 崩溃日志文件
        String crashDir = "superboost"+ File.separator+"crash";
        // apk安装包
        String apkDir = "superboost"+File.separator+"apk";
    }
}
