/*
 * Records which kind of process is running, as classified by VirtualCore, in static flags. The
 * getters report false until detectProcess has been called.
 */
package multiple_account.dual.account.util;

import com.lody.virtual.client.core.VirtualCore;

public final class ProcessFlags {

    public static boolean mainProcess = false;
    public static boolean serverProcess = false;
    public static boolean vAppProcess = false;
    public static boolean serviceProcess = false;


    public static void detectProcess() {

        // The checks run in this order and stop at the first match, so at most one flag is set per
        // call. The ":service" name test runs only when none of the VirtualCore checks match, and
        // no flag is ever reset to false.
        if (VirtualCore.get().isMainProcess()) {
            mainProcess = true;
        } else if (VirtualCore.get().isServerProcess()) {
            serverProcess = true;
        } else if (VirtualCore.get().isVAppProcess()) {
            vAppProcess = true;
        } else if (VirtualCore.get().getProcessName().contains(":service")){
            serviceProcess = true;
        }
    }

    public static boolean getMainProcess() {
        return mainProcess;
    }

    public static boolean getServiceProcess() {
        return serviceProcess;
    }

}
