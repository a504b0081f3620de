/*
 * Hides the add-app guide overlay when it is tapped, reaching the activity through the
 * GuideLayoutRunnable that installed this listener.
 */
package multiple_account.dual.account;

import android.view.View;

/**
 *
 * 点击隐藏引导箭头
 *
 */
final class GuideCloseClickListener implements View.OnClickListener {

    final GuideLayoutRunnable guide;

    GuideCloseClickListener(GuideLayoutRunnable guide) {
        this.guide = guide;
    }

    @Override
    public final void onClick(View v) {
        guide.activity.addFlagGuideTips.setVisibility(View.GONE);
    }
}
