// Stand-in for the virtual engine's Google services support: the Google service packages, which
// are never cloned.
package com.lody.virtual;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GmsSupport {
    public static final Set<String> GOOGLE = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending",
            "com.google.android.backuptransport",
            "com.google.android.partnersetup")));

    private GmsSupport() {
    }
}
