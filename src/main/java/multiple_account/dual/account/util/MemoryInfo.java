/*
 * Reports total device RAM in megabytes by reading the MemTotal line of /proc/meminfo, which is
 * given in kB, and dividing it by 1024.
 */
package multiple_account.dual.account.util;

import android.text.TextUtils;

import com.ludashi.framework.utils.FileUtil;

public final class MemoryInfo {

    public static int getTotalMemoryMb() {
        long mem = 0;

        try {
            String memTotalLine = FileUtil.readLineStartingWith("/proc/meminfo", "MemTotal:");
            if (!TextUtils.isEmpty(memTotalLine)) {
                // For "MemTotal:  3891520 kB" this parses 3891520, giving 3800 MB. A missing line
                // or any parse error leaves mem at 0, so the result is 0.
                mem = Long.parseLong(memTotalLine.substring(memTotalLine.indexOf(':') + 1, memTotalLine.indexOf("kB")).trim());
            }
        } catch (Throwable ignored) {
        }
        return (int) (mem / 1024L);
    }

}
