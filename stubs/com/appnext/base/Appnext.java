// Stand-in for the Appnext ad SDK's entry point. No ad network: init keeps nothing.
package com.appnext.base;

import android.content.Context;

public final class Appnext {
    private Appnext() {
    }

    public static void init(Context context) {
    }
}
