/*
 * Delivers one module's part of the server reply on the main thread.
 */
package multiple_account.dual.account.net;

import org.json.JSONObject;

final class ModuleResultRunnable implements Runnable {
    final FetchModulesRunnable task;
    final JSONObject data;

    ModuleResultRunnable(FetchModulesRunnable fetchModulesRunnable, JSONObject result) {
        task = fetchModulesRunnable;
        data = result;
    }

    @Override
    public final void run() {
        JSONObject moduleData;
        // A null reply gives onResult(false, null), and a reply without this module's key gives
        // onResult(true, null).
        if (data != null) {
            moduleData = data.optJSONObject(task.module.getModuleName());
        } else {
            moduleData = null;
        }
        task.module.onResult(data != null, moduleData);
    }
}
