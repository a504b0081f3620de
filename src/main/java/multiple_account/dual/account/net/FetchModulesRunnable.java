package multiple_account.dual.account.net;

import com.ludashi.framework.utils.ThreadUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FetchModulesRunnable implements Runnable {
    final HttpClient owner;
    final ModuleRequest module;

    FetchModulesRunnable(HttpClient httpClient, ModuleRequest moduleRequest) {
        owner = httpClient;
        module = moduleRequest;
    }

    @Override
    public final void run() {
        // Wraps the single module in a list for postModules on this background thread, then
        // hands the result to the main thread; a null module gets no callback.
        List moduleList = new ArrayList();
        Collections.addAll(moduleList, module);
        JSONObject result = HttpClient.postModules(moduleList);
        if (module != null) {
            ThreadUtils.runOnMainThread(new ModuleResultRunnable(this, result));
        }
    }
}
