// Stand-in for the utility library's device id: the ANDROID_ID setting.
package com.ludashi.framework.utils.device;

import android.provider.Settings;

import com.ludashi.framework.utils.ContextHolder;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    /**
     * "" when the setting is absent.
     */
    public static String get() {
        String id = Settings.Secure.getString(ContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
