// Stand-in for the utility library's app info helper: this app's version name.
package com.ludashi.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /**
     * "" when the package manager gives no version name.
     */
    public static String getVersionName() {
        Context context = ContextHolder.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
