/*
 * Auto-scroll step for DragGridView during a drag. While the finger's Y lies inside the top or
 * bottom fifth set on ACTION_DOWN, it reposts itself every 25 ms and scrolls 20 px each time.
 */
package multiple_account.dual.account.ui;

final class AutoScrollRunnable implements Runnable {
    final DragGridView gridView;

    AutoScrollRunnable(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void run() {
        //到达最顶部或者最底部，移除所有任务
        if ((gridView.getFirstVisiblePosition() == 0) || (gridView.getLastVisiblePosition() == gridView.getCount() - 1)) {
            // Cancelling first clears any queued posts. A branch below may still post again if the
            // finger stays past a threshold.
            gridView.handler.removeCallbacks(gridView.autoScrollRunnable);
        }
        int speed = 0;
        //下滚
        if (gridView.moveY > gridView.scrollBottom) {
            speed = 20;
            gridView.handler.postDelayed(gridView.autoScrollRunnable, 25L);
        //上滚
        } else if (gridView.moveY < gridView.scrollTop) {
            speed = -20;
            gridView.handler.postDelayed(gridView.autoScrollRunnable, 25L);
        //移除任务
        } else {
            gridView.handler.removeCallbacks(gridView.autoScrollRunnable);
        }
        //speed == 0的话，表示只移除任务
        gridView.smoothScrollBy(speed, 10);
    }
}
