/*
 * Describes one named server module: its request params and its result callback.
 */
package multiple_account.dual.account.net;

import org.json.JSONObject;

public interface ModuleRequest {
    String getModuleName();

    JSONObject getParams();

    boolean onResult(boolean success, JSONObject data);
}
