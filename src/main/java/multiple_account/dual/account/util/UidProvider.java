/*
 * Builds a user id by joining three device identifiers and hashing the result. Any identifier that
 * comes back empty is replaced by a digit string derived from Build fields. The id is kept in a
 * static field and saved under the "pre_uid" preference, so later calls and later launches return
 * the stored value instead of recomputing it. The class also reports whether the CPU ABI property
 * names an x86 family.
 */
package multiple_account.dual.account.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ludashi.framework.utils.HashUtil;
import com.ludashi.framework.utils.SystemPropertyUtil;
import com.ludashi.framework.utils.device.DeviceIdentifier;
import com.ludashi.framework.utils.device.ExtraDeviceIdentifier;
import com.ludashi.framework.utils.log.LogUtil;

import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.util.pref.SpHelper;

@SuppressLint("DefaultLocale")
public class UidProvider {


    private static final String TAG = UidProvider.class.getSimpleName() + ":alger";

    private static int cachedInt = -1;
    private static String uid;

    /**
     * Returns the telephony device id. It returns an empty string when the service is absent, when
     * the call returns null, or when it throws, for example a SecurityException without the
     * phone-state permission.
     */
    private static String getDeviceId() {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) SuperBoostApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
                if (deviceId == null) {
                    deviceId = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * Builds a 13-digit string in which each digit is the length of one Build field modulo 10; a
     * MODEL of "Pixel 7" (7 chars) contributes 7. Every missing identifier gets this same string,
     * so two missing ids put it into the uid twice.
     */
    private static String buildFingerprint() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
        return sb.toString();
    }

    public static String getUid() {
        StringBuilder sb;
        String id;
        String hashedId;
        // The in-memory value is checked first, then the saved preference. A new id is built only
        // when both are empty.
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        uid = SpHelper.getString("pre_uid", "");
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        id = DeviceIdentifier.get();
        String extraId = ExtraDeviceIdentifier.get();
        String deviceId = getDeviceId();
        sb = new StringBuilder();
        // The parts are joined in a fixed order: telephony id, device identifier, extra
        // identifier. Changing this order changes every newly generated uid.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = buildFingerprint();
        }
        sb.append(deviceId);

        if (TextUtils.isEmpty(id)) {
            id = buildFingerprint();
        }
        sb.append(id);
        if (TextUtils.isEmpty(extraId)) {
            extraId = buildFingerprint();
        }
        sb.append(extraId);

        id = sb.toString();
        hashedId = id;
        // Each part is non-empty after the fallbacks, so the joined string is never empty here and
        // hashing always runs.
        if (!TextUtils.isEmpty(id)) {
            hashedId = HashUtil.hash(id);
        }
        uid = hashedId;
        // Saving the value means the first computed id is reused on later launches even if the
        // identifiers change.
        SpHelper.putString("pre_uid", uid);
        return uid;
    }


    /**
     * Reads ro.product.cpu.abi. A value containing "x86" (which also matches "x86_64") or "x32"
     * gives true; a failed read is logged and gives false.
     */
    public static boolean isX86Cpu() {

        try {
            String abi = SystemPropertyUtil.get("ro.product.cpu.abi");
            if (abi.contains("x86") || abi.contains("x32")) {
                return true;
            }
        } catch (Throwable t) {
            LogUtil.info(TAG, t.getMessage());
        }
        return false;
    }
}
