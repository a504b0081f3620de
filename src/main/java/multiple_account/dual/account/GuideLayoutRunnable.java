/*
 * Positions the add-app guide overlay at the last cell of the first pager child, run after layout
 * through MainActivity.positionGuide. The top arrow is moved beneath that cell. The bottom part is
 * shifted to the left or right edge of the main content, depending on which half of the pager the
 * cell lies in. The first measured screen positions of both guide parts are cached on the
 * activity, and later runs compute their translations from them.
 */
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
        if (activity.viewPager.getChildCount() > 0) {
            ViewGroup firstPage = (ViewGroup) activity.viewPager.getChildAt(0);
            if (firstPage != null && firstPage.getChildCount() > 0) {
                // The last child of the first page is the cell the guide points at.
                View target = firstPage.getChildAt(firstPage.getChildCount() - 1);
                if (target == null) {
                    return;
                } else {
                    activity.addFlagGuideTips.setVisibility(View.VISIBLE);
                    int targetLocation[] = new int[2];
                    target.getLocationOnScreen(targetLocation);

                    // Measured only while either cached x is 0, so translations applied by earlier
                    // runs do not move the origin.
                    if (activity.guideTopLocation[0] == 0 || activity.guideBottomLocation[0] == 0) {
                        activity.addFlagGuideTop.getLocationOnScreen(activity.guideTopLocation);
                        activity.addFlagGuideBottom.getLocationOnScreen(activity.guideBottomLocation);
                    }
                    // Example: with the target at x 300, the cached arrow at x 100 and 23 dp = 69
                    // px at density 3, the translation is 300 - 100 + 69 = 269.
                    int offsetX = targetLocation[0] - activity.guideTopLocation[0] + DisplayUtils.dpToPx(activity, 23);
                    int offsetY = targetLocation[1] - activity.guideTopLocation[1] + DisplayUtils.dpToPx(activity, 50);
                    activity.addFlagGuideTop.setTranslationX(offsetX);
                    activity.addFlagGuideTop.setTranslationY(offsetY);
                    activity.addFlagGuideBottom.setTranslationY(offsetY);

                    int mainContentLocation[] = new int[2];
                    activity.mainContent.getLocationOnScreen(mainContentLocation);

                    // A cell that straddles the middle matches neither branch and leaves the
                    // bottom part's horizontal translation as it was.
                    if (target.getRight() < activity.viewPager.getWidth() / 2) {
                        activity.addFlagGuideBottom.setTranslationX(mainContentLocation[0] - activity.guideBottomLocation[0]);
                    } else if (target.getLeft() > activity.viewPager.getWidth() / 2) {
                        // Aligns the right edge of the bottom part with the right edge of the main
                        // content.
                        activity.addFlagGuideBottom.setTranslationX(mainContentLocation[0] + activity.mainContent.getWidth() - (activity.guideBottomLocation[0] + activity.addFlagGuideBottom.getWidth()));
                    }
                    activity.addFlagGuideTips.setOnClickListener(new GuideCloseClickListener(this));

                }
            }
        }

    }
}
