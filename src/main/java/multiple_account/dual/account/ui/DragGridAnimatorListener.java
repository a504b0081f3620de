/*
 * Clears the grid view's canReorder flag when an animation starts and sets it back to true when
 * the animation ends, so it stays false for as long as the attached animator runs.
 */
package multiple_account.dual.account.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class DragGridAnimatorListener extends AnimatorListenerAdapter {
    final DragGridView gridView;

    DragGridAnimatorListener(final DragGridView gridView) { this.gridView = gridView; }

    @Override
    public final void onAnimationStart(final Animator animation) { this.gridView.canReorder = false; }

    @Override
    public final void onAnimationEnd(final Animator animation) { this.gridView.canReorder = true; }
}
