/*
 * Background request for the update configuration. It builds the shared base parameters, encrypts
 * and encodes them into a form field named data, and posts them with the device language and a
 * fixed channel. On errno 0 it stores appver in the owning UpdateChecker, and when that is above 5
 * it joins the update_info lines into the owner's updateInfo. Any failure before parsing just
 * returns, and parse errors are logged.
 */
package multiple_account.dual.account.update;

import android.text.TextUtils;

import com.ludashi.framework.utils.CryptUtils;
import com.ludashi.framework.utils.NetworkUtils;
import com.ludashi.framework.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import multiple_account.dual.account.base.LocaleConfig;
import multiple_account.dual.account.net.HttpClient;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 向服务端请求更新信息
 */
final class UpdateRequestTask implements Runnable {
    final UpdateChecker owner;

    UpdateRequestTask(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // With no network, no request is made and the owner's fields keep their values.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        JSONObject params = HttpClient.buildBaseParams();
        if (params == null) {
            return;
        }
        String encryptParams = CryptUtils.encrypt(params.toString());
        String base64Params = CryptUtils.encode(encryptParams);
        FormBody body = new FormBody.Builder().add("data", base64Params).build();
        String updateInfoUrl = "http://api.example/cms/guoji/update/config.php";
        // The language comes from LocaleConfig, as read at its class load or at the last
        // initLanguage call.
        String requestUrl = updateInfoUrl + "?lang=" + LocaleConfig.language + "&channel=multspace";
        Request request = new Request.Builder().url(requestUrl).post(body).build();
        String updateInfoRsp = HttpClient.executeForBody(request);
        // An empty or failed response leaves the previous values untouched.
        if (TextUtils.isEmpty(updateInfoRsp)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(updateInfoRsp);
            if (result.has("errno")) {
                int errno = result.optInt("errno");
                JSONObject data = result.optJSONObject("data");
                if (errno == 0 && data != null) {
                    // Stored even when 5 or lower, in which case needsUpdate stays false whatever
                    // updateInfo holds; a missing appver gives 0.
                    owner.latestVersion = data.optInt("appver");
                    if (owner.latestVersion > 5) {
                        JSONArray array = data.optJSONArray("update_info");
                        if (array != null && array.length() > 0) {
                            // A missing or empty array keeps the previous text; otherwise each
                            // entry gets a trailing newline, e.g. ["a","b"] becomes "a\nb\n".
                            // Built whole before it is published to the UI thread.
                            String updateInfo = "";
                            for (int i = 0; i < array.length(); i++) {
                                // A non-string entry throws ClassCastException, which is caught
                                // below, so updateInfo keeps its old value.
                                updateInfo += (String)array.get(i);
                                updateInfo +=  "\n";
                            }
                            owner.updateInfo = updateInfo;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, so JSON and cast errors only log, and the task ends without
            // changing updateInfo.
            Logger.error("requestUpdateInfo", e);
        }

    }
}
