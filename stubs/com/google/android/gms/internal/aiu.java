// Stand-in for the Google ads SDK's initialiser (shrunk name). No ad network: a(context, unit)
// keeps nothing.
package com.google.android.gms.internal;

import android.content.Context;

public final class aiu {
    private static final aiu instance = new aiu();

    private aiu() {
    }

    public static aiu a() {
        return instance;
    }

    public void a(Context context, String adUnitId) {
    }
}
