/*
 * Turns a pressed DragGridView item into a drag. It sets the drag flag, hides the item, notifies
 * the listener and opens a separate window holding the scaled snapshot over the item. It reads
 * downView, downChildView, downX, downY and dragBitmap, so it works only after ACTION_DOWN has
 * found a valid item.
 */
package multiple_account.dual.account.ui;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class LongPressRunnable implements Runnable {
    final DragGridView view;

    LongPressRunnable(DragGridView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        //禁止DragGridView 父类、父父类等 继续处理Touch事件
        view.requestDisallowInterceptTouchEvent(true);
        //标记状态为拖拽中...
        view.dragging = true;
        //震动
        view.vibrator.vibrate(30L);
        //隐藏点击的View
        view.downView.setVisibility(View.INVISIBLE);
        //通知DragGridView的监听器，开始处于拖拽状态了
        if (view.dragListener != null) {
            view.dragListener.onDragStart();
        }
        //初始化一个手指跟着走的镜像View
        view.windowParams = new WindowManager.LayoutParams();
        view.windowParams.format = PixelFormat.TRANSLUCENT;
        view.windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        int[] location = new int[2];
        view.downChildView.getLocationOnScreen(location);
        //计算放大将要带来的缩放差异值
        int deltaX = (int) ((view.downChildView.getWidth() / 2) * (view.scaleFactor - 1.0F));
        int deltaY = (int) ((view.downChildView.getHeight() / 2) * (view.scaleFactor - 1.0F));
        //计算手指在拖拽对象的位置
        view.offsetX = location[0] - deltaX - view.downX;
        view.offsetY = location[1] - deltaY - view.downY;
        view.windowParams.x = location[0] - deltaX;
        view.windowParams.y = location[1] - deltaY;
        view.windowParams.alpha = 1.0F;
        view.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        view.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Because the window is not touchable, touches pass through to the grid, which keeps
        // receiving the moves that drive the drag.
        view.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        view.dragImage = new ImageView(view.getContext());
        view.dragImage.setImageBitmap(view.dragBitmap);
        view.dragContainer = new FrameLayout(view.getContext());
        view.dragContainer.addView(view.dragImage);
        // The mirror lives in its own window, which DragGridView removes on ACTION_UP or
        // ACTION_CANCEL.
        view.windowManager.addView(view.dragContainer, view.windowParams);
    }
}
