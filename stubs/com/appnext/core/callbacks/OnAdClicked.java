// Stand-in for the Appnext ad SDK's click callback.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
