/*
 * Requests the recommended package list from the server and hands the raw reply to
 * ParseRecommendTask on the main thread. It runs on the background thread started by
 * fetchRecommendations. With no network or no base parameters nothing is sent and the
 * recommendations stay as they were.
 */
package multiple_account.dual.account.apps;

import com.ludashi.framework.utils.CryptUtils;
import com.ludashi.framework.utils.NetworkUtils;
import com.ludashi.framework.utils.ThreadUtils;

import multiple_account.dual.account.net.HttpClient;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class FetchRecommendTask implements Runnable {
    final AppListManager manager;

    FetchRecommendTask(AppListManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (NetworkUtils.isNetworkAvailable()) {
            JSONObject jsonObject = HttpClient.buildBaseParams();
            if (null != jsonObject) {
                // Parameters are encrypted, then encoded, and sent as the single form field data.
                String data = CryptUtils.encrypt(jsonObject.toString());
                String encodedData = CryptUtils.encode(data);
                FormBody body = new FormBody.Builder()
                        .add("data", encodedData)
                        .build();
                Request request = new Request.Builder()
                        .url("http://recommend.example/cms/guoji/app_recommend/config.php?type=10&channel=multspace")
                        .post(body)
                        .build();
                String response = HttpClient.executeForBody(request);
                // The reply is parsed on the main thread, where the other list updates run.
                ThreadUtils.runOnMainThread(new ParseRecommendTask(this, response));
            }
        }
    }
}
