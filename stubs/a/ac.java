// Stand-in for the shrunk HTTP client (ac): hands requests on to OkHttp. When the system property
// dualaccount.server holds a base URL (e.g. http://127.0.0.1:8123), every request goes there with
// its own path and query; unset, it goes where the request says.
package a;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ac {
    private static final String SERVER_PROPERTY = "dualaccount.server";

    private final OkHttpClient client = new OkHttpClient();

    public Call a(ag request) {
        return new Call(request);
    }

    static HttpUrl target(String url) {
        HttpUrl original = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return original;
        }
        HttpUrl base = HttpUrl.get(server);
        return original.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public final class Call {
        private final ag request;

        Call(ag request) {
            this.request = request;
        }

        /**
         * Executes the request and reads the whole body.
         */
        public aj a() throws IOException {
            Request.Builder builder = new Request.Builder().url(target(request.url));
            if (request.body != null) {
                builder.post(request.body.form);
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                return new aj(response.code(), body == null ? "" : body.string());
            }
        }
    }
}
