/*
 * Gets an x86 processor name from the native cpuinfo_x86 library, tidies it, and caches both the
 * raw and the cleaned names in static fields.
 */
package multiple_account.dual.account.util;

import android.text.TextUtils;

import com.ludashi.framework.utils.log.LogUtil;

public class CpuInfo {
    private static String rawName;
    private static String cpuName;

    public static String getCpuName() {
        if (TextUtils.isEmpty(cpuName)) {
            // A raw name such as "Vendor(R) Model(TM) CPU X1 @ 1.20GHz" ends up as "Vendor Model
            // X1"; each pattern replaces only its first match.
            if (!TextUtils.isEmpty((cpuName = loadRawName()))) {
                // Strip trademark marks, the "CPU" word and the clock suffix
                cpuName = cpuName.replaceFirst("\\s*\\(R\\)\\s*", " ");
                cpuName = cpuName.replaceFirst("\\s*\\(TM\\)\\s*CPU\\s*", " ");
                cpuName = cpuName.replaceFirst("\\s*@.*$", "");
            }
        }

        return cpuName;
    }

    private static String loadRawName() {
        if (TextUtils.isEmpty(rawName)) {
            try {
                System.loadLibrary("cpuinfo_x86");
                rawName = getIntelCpuName();
            } catch (Throwable e) {
                LogUtil.error("cpuinfo", e);
            }

            // When loading fails, rawName becomes "", so the next call tries to load the library
            // again.
            if (!TextUtils.isEmpty(rawName)) {
                rawName = rawName.trim();
            } else {
                rawName = "";
            }
        }

        return rawName;
    }

    private native static String getIntelCpuName();
}
