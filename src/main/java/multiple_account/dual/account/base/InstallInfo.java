/*
 * Reads the stored app install time from the app preferences file, with 0 as the fallback.
 */
package multiple_account.dual.account.base;

import multiple_account.dual.account.util.pref.SpHelper;

public final class InstallInfo {
    public static long getInstallTime() {
        return SpHelper.getLong("sp_app_install_time", 0L, "sp_app_file");
    }
}
