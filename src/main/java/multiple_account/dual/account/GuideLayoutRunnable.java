package multiple_account.dual.account;

import android.view.View;
import android.view.ViewGroup;

import com.ludashi.framework.utils.DisplayUtils;

/**
 *
 * 引导箭头
 *
 */
final class GuideLayoutRunnable implements Runnable {

    final MainActivity activity;

    GuideLayoutRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The target is the last child of the pager's first child. Nothing happens until a page
        // with at least one item has been laid out.
        if (activity.viewPager.getChildCount() > 0) {
            ViewGroup laucherFrame = (ViewGroup) activity.viewPager.getChildAt(0);
            if (laucherFrame != null && laucherFrame.getChildCount() > 0) {
                View target = laucherFrame.getChildAt(laucherFrame.getChildCount() - 1);
                if (target == null) {
                    return;
                } else {
                    activity.addFlagGuideTips.setVisibility(View.VISIBLE);
                    int viewPagerLocationX[] = new int[2];
                    target.getLocationOnScreen(viewPagerLocationX);

                    // Base positions are measured once, before any translation. Measuring again
                    // later would include the previous offset and make the arrow drift.
                    if (activity.dragLocation[0] == 0 || activity.guideLocation[0] == 0) {
                        activity.addFlagGuideTop.getLocationOnScreen(activity.dragLocation);
                        activity.addFlagGuideBottom.getLocationOnScreen(activity.guideLocation);
                    }
                    // The top arrow moves by the target's distance from its base position plus 23
                    // dp right and 50 dp down. The bottom tips follow only vertically.
                    int offsetX = viewPagerLocationX[0] - activity.dragLocation[0] + DisplayUtils.dpToPx(activity, 23);
                    int offsetY = viewPagerLocationX[1] - activity.dragLocation[1] + DisplayUtils.dpToPx(activity, 50);
                    activity.addFlagGuideTop.setTranslationX(offsetX);
                    activity.addFlagGuideTop.setTranslationY(offsetY);
                    activity.addFlagGuideBottom.setTranslationY(offsetY);

                    int mainLocationX[] = new int[2];
                    activity.mainContent.getLocationOnScreen(mainLocationX);

                    // A target wholly in the left half puts the tips at mainContent's left edge.
                    // One wholly in the right half aligns the tips' right edge with mainContent's
                    // right edge. A target across the centre keeps the previous x.
                    if (target.getRight() < activity.viewPager.getWidth() / 2) {
                        activity.addFlagGuideBottom.setTranslationX(mainLocationX[0] - activity.guideLocation[0]);
                    } else if (target.getLeft() > activity.viewPager.getWidth() / 2) {
                        activity.addFlagGuideBottom.setTranslationX(mainLocationX[0] + activity.mainContent.getWidth() - (activity.guideLocation[0] + activity.addFlagGuideBottom.getWidth()));
                    }
                    activity.addFlagGuideTips.setOnClickListener(new GuideCloseClickListener(this));

                }
            }
        }

    }
}
