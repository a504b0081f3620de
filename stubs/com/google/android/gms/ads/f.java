// Stand-in for the Google ads SDK's interstitial (shrunk name). No ad network: a load reports
// "loaded" to the listener on the main thread; a show does nothing visible.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f {
    private a_2 listener;

    public f(Context context) {
    }

    // The ad unit id; no request is made with it.
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a();
            }
        });
    }

    // show
    public void a() {
    }
}
