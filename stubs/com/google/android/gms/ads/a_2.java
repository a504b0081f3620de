// Stand-in for the Google ads SDK's ad listener (shrunk name): a() loaded, a(int) failed with an
// error code; b(), c(), d() the other events. Empty callbacks to override.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
