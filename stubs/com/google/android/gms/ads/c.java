// Stand-in for the Google ads SDK's ad request (shrunk name), made by its builder c.a_2.
package com.google.android.gms.ads;

public final class c {
    private c() {
    }

    public static final class a_2 {
        public c a() {
            return new c();
        }
    }
}
