/*
 * Parses the recommendation reply on the main thread. Only a reply with errno 0 and a non-empty
 * data array replaces recommendedPackages; any other reply keeps the old list. Names in
 * deletedRecommendPackages are left out, then refreshRecommendations updates the shown list. Parse
 * errors are caught and logged.
 */
package multiple_account.dual.account.apps;

import android.text.TextUtils;

import com.ludashi.framework.utils.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class ParseRecommendTask implements Runnable {
    final FetchRecommendTask task;
    final String response;

    ParseRecommendTask(FetchRecommendTask task, String response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("errno")) {
                    int errno = json.optInt("errno");
                    if (errno == 0) {
                        JSONArray packages = json.optJSONArray("data");
                        if (packages != null && packages.length() > 0) {
                            // Cleared only once a non-empty array arrives. Example: data a,b with
                            // b deleted leaves just a.
                            task.manager.recommendedPackages.clear();
                            for (int j = 0; j < packages.length(); j++) {
                                // A non-string element throws ClassCastException, which is caught
                                // and logged below.
                                String packageName = (String) packages.get(j);
                                // skip packages the user already removed
                                if (task.manager.deletedRecommendPackages.get(packageName) == null) {
                                    task.manager.recommendedPackages.add(packageName);
                                }
                            }
                            task.manager.refreshRecommendations();
                        }
                    }
                }
            } catch (Throwable throwable) {
                LogUtil.error("VaPkgMgr", throwable);
            }
        }
    }
}
