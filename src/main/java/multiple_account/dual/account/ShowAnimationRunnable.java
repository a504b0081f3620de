/*
 * Shows the delete area and its icon, then starts the given slide animation on that area.
 */
package multiple_account.dual.account;

import android.view.View;
import android.view.animation.TranslateAnimation;

final class ShowAnimationRunnable implements Runnable {
    final MainActivity owner;
    final TranslateAnimation animation;

    ShowAnimationRunnable(MainActivity mainActivity, TranslateAnimation translateAnimation) {
        owner = mainActivity;
        animation = translateAnimation;
    }

    @Override
    public final void run() {
        // Visibility is set before startAnimation, because a hidden view would not draw the
        // animation.
        owner.delView.setVisibility(View.VISIBLE);
        owner.deleteIcon.setVisibility(View.VISIBLE);
        owner.delView.startAnimation(animation);
    }
}
