/*
 * Common state and contract for one ad id on one network, which AdManager caches and drives
 * through showInsert and preloadInsert. showInsert returns whether it supplied an ad; for AdmobAd,
 * cacheOnly limits it to an already preloaded ad.
 */
package multiple_account.dual.account.ad;

import android.content.Context;
import android.view.View;

public abstract class BaseAd {
    protected String unitId;
    protected AdConfig.AdType adType;
    protected String sceneId;
    // 2: Admob, 3: Appnext
    protected int source = 2;

    public BaseAd(AdConfig.AdType adType, String id, String sceneId, int source) {
        this.unitId = id;
        this.adType = adType;
        this.sceneId = sceneId;
        this.source = source;
    }

    public final int getSource() {
        return this.source;
    }

    public abstract void loadBanner(View adContainer);

    public abstract boolean showInsert(Context ctx, boolean cacheOnly);

    public abstract void preloadInsert(Context ctx, boolean fallbackOnError);
}
