/*
 * Finishes the slide-out of the delete/shortcut bar started in DragGridListener.onDragEnd by
 * setting the bar GONE, so it takes no space or touches once it has moved off; start and repeat
 * need no action.
 */
package multiple_account.dual.account;

import android.view.View;
import android.view.animation.Animation;

/**
 *
 * 删除栏收起动画结束后隐藏删除栏
 *
 */

final class HideDelViewAnimListener implements Animation.AnimationListener {

    final MainActivity activity;

    HideDelViewAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.delView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
