/*
 * Sends module requests to a remote service as one encrypted form field and returns each module's
 * result. Every call goes through one shared OkHttpClient, whose interceptor can redirect requests
 * to another server. The device details are gathered once when the class loads; buildBaseParams
 * copies them and stamps the time, and postModules adds the modules and posts. fetchModules runs
 * that post in the background, and the reply reaches ModuleRequest.onResult on the main thread.
 */
package multiple_account.dual.account.net;

import android.os.Build;
import android.text.TextUtils;

import com.ludashi.framework.utils.CryptUtils;
import com.ludashi.framework.utils.collection.CollectionUtil;
import com.ludashi.framework.utils.log.LogUtil;
import com.ludashi.framework.utils.ThreadUtils;

import java.io.IOException;
import java.util.List;

import multiple_account.dual.account.base.LocaleConfig;
import multiple_account.dual.account.util.CpuHelper;
import multiple_account.dual.account.util.MemoryInfo;
import multiple_account.dual.account.util.StorageInfo;
import multiple_account.dual.account.util.UidProvider;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {
    private static HttpClient instance;
    /**
     * This holds the serialized device details from the static block, and it is only read after
     * that, never changed.
     */
    private static String baseParams;
    private static OkHttpClient client;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            // The client is built on first use and reused by every method here, so the redirect
            // interceptor applies to all requests.
            client = new OkHttpClient.Builder().addInterceptor(HttpClient::toServer).build();
        }
        return client;
    }

    /**
     * The setting dualaccount.server (a system property holding a base URL, e.g.
     * http://127.0.0.1:8123) sends every request there with its own path and query; unset, a
     * request goes where it says.
     */
    private static Response toServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty("dualaccount.server");
        if (server == null || server.isEmpty()) {
            return chain.proceed(request);
        }
        // HttpUrl.get throws on a value that is not an http or https URL; each method here catches
        // that and treats the call as failed.
        HttpUrl base = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    static {
        // This runs once when the class loads. If a put fails, baseParams stays null, and every
        // later buildBaseParams call then returns null.
        JSONObject baseParamsObject = new JSONObject();
        try {
            baseParamsObject.put("model", Build.MODEL);
            baseParamsObject.put("brand", Build.BRAND);
            baseParamsObject.put("appVer", 5);
            baseParamsObject.put("channel", "multspace");
            baseParamsObject.put("mid", UidProvider.getUid());
            baseParamsObject.put("cpu_id", CpuHelper.getCpuSignature());
            baseParamsObject.put("ram_size", MemoryInfo.getTotalMemoryMb());
            // The value is divided by 1048576, so for example 68719476736 becomes 65536.
            baseParamsObject.put("rom_size", StorageInfo.getSdCardTotalSize() / 1048576L);
            baseParamsObject.put("lang", LocaleConfig.language);
            baseParamsObject.put("area", "apse");

            baseParams = baseParamsObject.toString();
        } catch (JSONException e) {
            LogUtil.warn("HttpClient", e);
        }
    }

    public final void fetchModules(ModuleRequest moduleRequest) {
        ThreadUtils.runInBackground(new FetchModulesRunnable(this, moduleRequest));
    }

    /**
     * Blocking network call, so it must run off the main thread. It returns null for an empty
     * list, an unbuildable body, a failed HTTP call or a nonzero errno; otherwise it returns the
     * reply's modules object, keyed by module name.
     */
    static JSONObject postModules(List<ModuleRequest> list) {
        if (CollectionUtil.isEmpty(list)) {
            LogUtil.warn("HttpClient", "shit, module list is empty");
            return null;
        }
        JSONObject postData = buildBaseParams();
        try {
            JSONObject modules = new JSONObject();
            for (ModuleRequest module : list) {
                // A module with an empty name is left out of the request, while the other modules
                // are still sent.
                if (!TextUtils.isEmpty(module.getModuleName())) {
                    modules.put(module.getModuleName(), module.getParams());
                    LogUtil.debug("HttpClient", module.getModuleName(), module.getParams().toString());
                } else {
                    LogUtil.warn("HttpClient", String.format("shit, module %s got empty moduleName", module.getClass().getSimpleName()));
                }
            }
            postData.put("modules", modules);
        } catch (Throwable e) {
            LogUtil.debug("HttpClient", "shit, construct post data failed, module list: " + list.toString(), e);
            return null;
        }
        // The JSON is encrypted and then encoded; the same string goes in the data field and,
        // encoded again, into the token.
        String encodedData = CryptUtils.encode(CryptUtils.encrypt(postData.toString()));
        // the token is derived from the encoded payload
        String url = String.format("https://apse-sstart.example/intf/index?token=%s", CryptUtils.encode("example_" + CryptUtils.encode(encodedData) + "_mobile_sstart"));
        FormBody formBody = new FormBody.Builder().add("data", encodedData).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        try {
            Response response = getClient().newCall(request).execute();
            // The body is read before the status check, so a failed reply is logged with its text.
            String body = response.body().string();
            if (!response.isSuccessful() || TextUtils.isEmpty(body)) {
                LogUtil.warn("HttpClient", "post failed, responseCode:" + response.code() + " str:" + body);
                return null;
            }
            try {
                JSONObject result = new JSONObject(body);
                // A missing errno defaults to -1, so a reply without one counts as failed.
                boolean success = result.optInt("errno", -1) == 0;
                LogUtil.debug("HttpClient", String.format("success to get result from example server, errno=%d, msg=%s",
                        result.optInt("errno", -1), result.optString("msg")));
                if (!success) {
                    return null;
                }
                // When modules is absent this is null, and callers cannot tell that from a failed
                // post.
                return result.optJSONObject("modules");
            } catch (Throwable e) {
                LogUtil.debug("HttpClient", "invalid response: " + body, e);
                return null;
            }
        } catch (Throwable e) {
            LogUtil.debug("HttpClient", "post failed becoz of unknown reason", e);
            return null;
        }
    }

    /**
     * Only a 2xx status gives true; any exception gives false.
     */
    public static boolean isRequestOk(Request httpRequest) {
        try {
            return getClient().newCall(httpRequest).execute().isSuccessful();
        } catch (Throwable e) {
            LogUtil.error("HttpClient", e);
            return false;
        }
    }

    /**
     * Returns the body of a 2xx reply, or null for any other status or exception.
     */
    public static String executeForBody(Request httpRequest) {
        try {
            Response response = getClient().newCall(httpRequest).execute();
            String body = response.body().string();
            if (response.isSuccessful()) {
                return body;
            }
            return null;
        } catch (Throwable e) {
            LogUtil.error("HttpClient", e);
            return null;
        }
    }

    public static JSONObject buildBaseParams() {
        try {
            // The cached string is parsed again on each call, so each caller gets its own object
            // and its own t.
            JSONObject baseObject = new JSONObject(baseParams);
            baseObject.put("t", System.currentTimeMillis());
            return baseObject;
        } catch (Throwable e) {
            LogUtil.warn("HttpClient", "build base object failed", e);
            return null;
        }
    }
}
