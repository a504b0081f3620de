package multiple_account.dual.account.apps;

import android.text.TextUtils;

import com.ludashi.framework.utils.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class ParseRecommendTask implements Runnable {
    final FetchRecommendTask task;
    final String response;

    ParseRecommendTask(FetchRecommendTask paramRecommendTask, String paramString) {
        task = paramRecommendTask;
        response = paramString;
    }

    /**
     * Runs on the main thread. Only a response with errno 0 and a non-empty data array replaces
     * recommendedPackages; in every other case the old list stays. Any parse error, including a
     * non-string element, is logged and ends processing.
     */
    @Override
    public final void run() {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject localJsonObject = new JSONObject(response);
                if (localJsonObject.has("errno")) {
                    int i = localJsonObject.optInt("errno");
                    if (i == 0) {
                        JSONArray localJSONArray = localJsonObject.optJSONArray("data");
                        if (localJSONArray != null && localJSONArray.length() > 0) {
                            task.manager.recommendedPackages.clear();
                            for (int j = 0; j < localJSONArray.length(); j++) {
                                String packageName = (String) localJSONArray.get(j);
                                // skip packages the user already removed
                                if (task.manager.savedPackages.get(packageName) == null) {
                                    task.manager.recommendedPackages.add(packageName);
                                }
                            }
                            // If every name was filtered out, the refresh only redraws the list,
                            // and uninstalled recommended entries already in apps stay.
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
