// Stand-in for the utility library's second device id: the build's serial number.
package com.ludashi.framework.utils.device;

import android.os.Build;

public final class ExtraDeviceIdentifier {
    private ExtraDeviceIdentifier() {
    }

    /**
     * Build.SERIAL; on recent systems it reads "unknown" to apps.
     */
    @SuppressWarnings("deprecation")
    public static String get() {
        return Build.SERIAL;
    }
}
