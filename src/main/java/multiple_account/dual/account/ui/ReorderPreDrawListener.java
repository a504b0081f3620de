/*
 * One-shot pre-draw hook: it unregisters itself, animates from the old dragPosition to the new
 * one, and only then stores the new position. Reading before writing gives animateReorder its
 * start point, and returning true lets the frame draw.
 */
package multiple_account.dual.account.ui;

import android.view.ViewTreeObserver;

final class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DragGridView gridView;
    final ViewTreeObserver observer;
    final int position;

    ReorderPreDrawListener(DragGridView gridView, ViewTreeObserver observer, int position) {
        this.gridView = gridView;
        this.observer = observer;
        this.position = position;
    }

    @Override
    public final boolean onPreDraw() {
        observer.removeOnPreDrawListener(this);
        gridView.animateReorder(gridView.dragPosition, position);
        gridView.dragPosition = position;
        return true;
    }
}
