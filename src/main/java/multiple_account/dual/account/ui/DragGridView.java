/*
 * Grid that lets the user long-press an item, drag an enlarged snapshot of it in a separate
 * window, reorder items by passing over them, and drop onto a shortcut or delete zone at the top
 * of the screen. dispatchTouchEvent records the pressed item and its snapshot on ACTION_DOWN. A
 * caller then invokes startLongPressTimer, and LongPressRunnable opens the mirror window and sets
 * dragging. From then on, onTouchEvent moves the mirror, swaps items through DragGridAdapter and
 * DragListener, and posts AutoScrollRunnable and ReorderPreDrawListener. These helpers read and
 * write this view's package-private fields directly.
 */
package multiple_account.dual.account.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ludashi.framework.utils.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.base.LocaleConfig;

public class DragGridView extends GridView {

	public static final String TAG = DragGridView.class.getSimpleName();
	
	/** 正在拖拽标记 */
	boolean dragging = false;

	Vibrator vibrator;

	WindowManager windowManager;

	WindowManager.LayoutParams windowParams;

	/** 按下点X */
	int downX;
	/** 按下点Y */
	int downY;
	/** 手指到镜像View偏移的X */
	int offsetX;
	/** 手指到镜像View偏移的Y */
	int offsetY;

	/**
	 * Starts as the pressed position and then follows the dragged item; ReorderPreDrawListener
	 * updates it after each swap.
	 */
	int dragPosition;

	int moveY;

	ImageView dragImage;
	Bitmap dragBitmap;

	FrameLayout dragContainer;

	View downView = null;
	View downChildView = null;

	private DragGridAdapter dragAdapter;

	/**
	 * Used by animateReorder to know where rows wrap. It stays AUTO_FIT until onMeasure resolves
	 * it.
	 */
	int numColumns;
	private int horizontalSpacing;
	private boolean columnsExplicit;
	private int columnWidth;
	private int downPosition;

	DragListener dragListener;

	/** 自动上滚的Y阈值 */
	int scrollTop;
	/** 自动下滚的Y阈值 */
	int scrollBottom;

	private int moveX;

	/** 是否可以交换view */
	boolean canReorder = true;

	Handler handler = new Handler();

	/**
	 * The mirror is 1.2 times the item's size, and LongPressRunnable shifts the window by half the
	 * growth so the mirror stays centred on the item.
	 */
	float scaleFactor = 1.2F;

	private Runnable longPressRunnable = new LongPressRunnable(this);

	Runnable autoScrollRunnable = new AutoScrollRunnable(this);

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			vibrator = (Vibrator) (context.getSystemService(Context.VIBRATOR_SERVICE));
			windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		}
		// The super constructor may already have called the setNumColumns override from XML. These
		// fields have no initializers, so that value survives. Otherwise AUTO_FIT marks auto-fit, which
		// onMeasure resolves.
		if (!columnsExplicit) {
			numColumns = AUTO_FIT;
		}
	}

	public final void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (!isInEditMode()) {
			if (adapter instanceof DragGridAdapter) {
				dragAdapter = (DragGridAdapter) adapter;
			} else {
				throw new IllegalStateException("the adapter must be implements DragGridAdapter");
			}
		}
	}

	@Override
	public void setNumColumns(int pNumColumns) {
		super.setNumColumns(pNumColumns);
		columnsExplicit = true;
		numColumns = pNumColumns;
	}

	@Override
	public void setColumnWidth(int pColumnWidth) {
		super.setColumnWidth(pColumnWidth);
		columnWidth = pColumnWidth;
	}

	@Override
	public void setHorizontalSpacing(int pHorizontalSpacing) {
		super.setHorizontalSpacing(pHorizontalSpacing);
		horizontalSpacing = pHorizontalSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize;
		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Auto-fit example: width 920, no padding, columnWidth 300 and spacing 30 first give 3
		// columns, with leftover 920 - 900 - 60 = -40, so the count drops to 2 (leftover 290). A
		// width narrower than one column gives 1, and no column width gives 2. Once set, the count
		// stays fixed on later measures.
		if (numColumns == AUTO_FIT) {
			if (columnWidth > 0) {
				widthSize -= getPaddingLeft() + getPaddingRight();
				widthSize = Math.max(widthSize, 0);
				int columnsCount = widthSize / columnWidth;
				if (columnsCount > 0) {
					for (; columnsCount != 1;) {
						int spaceLeftOver = widthSize - (columnsCount * columnWidth) - ((columnsCount - 1) * horizontalSpacing);
						if (spaceLeftOver >= 0) {
							break;
						}
						columnsCount--;
					}

				} else {
					columnsCount = 1;
				}
				numColumns = columnsCount;
			} else {
				numColumns = 2;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();

			// A press on spacing or past the last item yields INVALID_POSITION and skips the drag
			// setup. Otherwise the item's view is found by its offset from the first visible
			// position. It must be a ViewGroup, and its first child is the part that gets
			// mirrored.
			dragPosition = downPosition = pointToPosition(downX, downY);
			// 无效区域
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			// 按下的 item
			downView = getChildAt(dragPosition - getFirstVisiblePosition());
			// item 的第一个子 View，用作拖拽镜像
			downChildView = ((ViewGroup) downView).getChildAt(0);

			int[] dragLocation = new int[2];
			downChildView.getLocationOnScreen(dragLocation);

			// The auto-scroll bands are the top and bottom fifth: a height of 1000 gives 200 and
			// 800.
			scrollTop = getHeight() / 5;
			scrollBottom = getHeight() * 4 / 5;

			// The snapshot is taken on every press, before any long press, so it is ready when
			// LongPressRunnable runs. A 100 x 120 item scales to 120 x 144.
			downChildView.setDrawingCacheEnabled(true);
			Bitmap bm = downChildView.getDrawingCache();
			dragBitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scaleFactor), (int) (bm.getHeight() * scaleFactor), true);
			downChildView.destroyDrawingCache();

			break;

		case MotionEvent.ACTION_MOVE:
			int touchX = (int) ev.getX();
			int touchY = (int) ev.getY();

			// Leaving the pressed item's bounds before the timer fires cancels the long press. The
			// bounds and the touch point are both in this grid's coordinates.
			boolean inView = false;
			View pressedView = downView;
			if (pressedView == null) {
				inView = false;
			} else {
				int left = pressedView.getLeft();
				int top = pressedView.getTop();
				if ((touchX >= left) && (touchX <= left + pressedView.getWidth())) {
					if ((touchY >= top) && (touchY <= top + pressedView.getHeight())) {
						inView = true;
					}
				}
			}

			if (!inView) {
				handler.removeCallbacks(longPressRunnable);
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(autoScrollRunnable);
			break;

		}

		// Every event still reaches the normal GridView handling, so scrolling and clicks work
		// when no drag starts.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The drag starts 10 ms after this call, unless a move off the item, a lift or a cancel
	 * removes the callback first. It relies on the setup done at ACTION_DOWN.
	 */
	public final void startLongPressTimer() {
		//开始长按时间钟
		handler.postDelayed(longPressRunnable, 10L);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    //拖拽中
		if (dragging && (dragImage != null)) {
			switch (ev.getAction()) {
			// 取消事件: ends the drag as a lift does, without a drop
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				int upX = (int) ev.getX();

				//还原被拖拽的View
				View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
				// The item hidden by LongPressRunnable may have scrolled off-screen by now, hence
				// the null check.
				if (dragView != null) {
					dragView.setVisibility(View.VISIBLE);
				}
				dragAdapter.setHoverPosition(AdapterView.INVALID_POSITION);

				//删除镜像拖拽View
				if (dragImage != null) {
					// Removing the window makes the mirror disappear. Clearing dragImage also
					// stops onTouchEvent treating later events as a drag.
					windowManager.removeView(dragContainer);
					dragContainer = null;
					dragImage = null;
				}

				//通知拖拽结束
				if (dragListener != null) {
					dragListener.onDragEnd();
				}

				//判断是否拖拽到顶部操作区域
				if (ev.getAction() == MotionEvent.ACTION_UP && windowParams.y + 50 < getBottomBarHeight()) {
				    //根据抬起点X判断所在的左右区域
					boolean isRTL = TextUtils.equals(LocaleConfig.language, "ar");
					// Drop example: if the bar height comes to 165 + 30 = 195, the mirror's top
					// must be above y = 145. In left-to-right layouts the left half drops a
					// shortcut and the right half deletes; for Arabic the halves swap. A cancel
					// never drops.
					boolean inLeftHalf = upX < DisplayUtils.getScreenWidth(getContext()) / 2;
					if ((isRTL && !inLeftHalf) || (!isRTL && inLeftHalf)) {
						// The listener is called here and during moves without a null check, so
						// one must be set before a drag starts.
						dragListener.onShortcutDrop(dragPosition);
					}else{
						dragListener.onDeleteDrop(dragPosition);
						dragAdapter.onItemDropped(dragPosition);
					}
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();


				//镜像View跟随移动
				windowParams.x = offsetX + moveX;
				// The offsets set by LongPressRunnable keep the finger on the same spot of the
				// mirror while it moves.
				windowParams.y = offsetY + moveY;
				windowManager.updateViewLayout(dragContainer, windowParams);

				//交换两个Item
				int targetPosition = pointToPosition(moveX, moveY);
				// A swap needs a valid target other than the current position, one the listener
				// does not mark as fixed, and canReorder set.
				if ((targetPosition != dragPosition) && (targetPosition != AdapterView.INVALID_POSITION) && (!this.dragListener.isFixedItem(targetPosition))
						&& (canReorder)) {
				    //数据层交换
					this.dragListener.onItemSwapped(dragPosition, targetPosition);
					dragAdapter.swapItems(dragPosition, targetPosition);
					dragAdapter.setHoverPosition(targetPosition);

					// The animation waits for the next pre-draw, after the adapter change has laid
					// the children out again, so item views already sit in their new slots when it
					// starts.
					final ViewTreeObserver observer = getViewTreeObserver();
					observer.addOnPreDrawListener(new ReorderPreDrawListener(this, observer, targetPosition));
				}

				//处理自动滚动
				handler.post(autoScrollRunnable);

				//处理拖拽或者删除
				if (windowParams.y + 50 < getBottomBarHeight()) {
					// Highlights follow the same zones as the drop: the side that would drop a
					// shortcut lights the shortcut zone and clears delete, and the other side does
					// the opposite.
					boolean isRTL = TextUtils.equals(LocaleConfig.language, "ar");
					boolean inLeftHalf = moveX < DisplayUtils.getScreenWidth(getContext()) / 2;
					if ((isRTL && inLeftHalf) || (!isRTL && !inLeftHalf)) {
						dragListener.onDeleteZoneEntered();
						dragListener.clearShortcutHighlight();
					} else {
						dragListener.onShortcutZoneEntered();
						dragListener.clearDeleteHighlight();
					}
				} else {
					dragListener.clearDeleteHighlight();
					dragListener.clearShortcutHighlight();
				}
				break;
			}
			// While dragging, every event is consumed, including actions not handled above.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Animates from the given offset back to zero, so a view already in its new slot appears to
	 * slide in from where it was.
	 */
	static AnimatorSet createTranslateAnimator(View view, float fromX, float fromY) {
		AnimatorSet ret = new AnimatorSet();
		ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", fromX, 0 );
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", fromY, 0);
		ret.playTogether(translationX, translationY);
		return ret;
	}

	/** 交换后为 fromPosition 与 toPosition 之间的 item 播放位移动画 */
	void animateReorder(int fromPosition, int toPosition) {
		//是否往后拖动
		boolean forward = toPosition > fromPosition;
		// Each item between the two positions seems to come from its neighbour. Going forward,
		// item p starts at p + 1, and a row's last item starts one row down in the first column.
		// Going backward, item p starts at p - 1, and a row's first item starts one row up in the
		// last column. With 4 columns moving from 2 to 5, items 2 and 4 start one width to the
		// right, and item 3 starts at (-3w, +h).
		List<Animator> list = new LinkedList<>();
		if (forward) {
			for (; fromPosition < toPosition; fromPosition++) {
				View itemView = getChildAt(fromPosition - getFirstVisiblePosition());
				// If any item in the range is off-screen, the method returns before anything
				// starts, so no item animates.
				if (itemView == null) {
					return;
				}
				//每行最后一个需要换行
				if ((fromPosition + 1) % numColumns == 0) {
					list.add(createTranslateAnimator(itemView, -itemView.getWidth() * (numColumns - 1), itemView.getHeight()));
				} else {
					list.add(createTranslateAnimator(itemView, itemView.getWidth(), 0.0F));
				}
			}
		} else {
			for (; fromPosition > toPosition; fromPosition--) {
				View itemView = getChildAt(fromPosition - getFirstVisiblePosition());
				if (itemView == null) {
					return;
				}
				//每行第一个需要换行
				if ((fromPosition + numColumns) % numColumns == 0) {
					list.add(createTranslateAnimator(itemView, itemView.getWidth() * (numColumns - 1), -itemView.getHeight()));
				} else {
					list.add(createTranslateAnimator(itemView, -itemView.getWidth(), 0.0F));
				}
			}
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(list);
		animatorSet.setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.addListener(new DragGridAnimatorListener(this));
		animatorSet.start();
	}

	/**
	 * Adapter side of a drag: the hover marks the item under the mirror and is cleared with
	 * INVALID_POSITION, swapItems reorders the data, and onItemDropped follows a delete drop.
	 */
	public interface DragGridAdapter {
		void setHoverPosition(int pPosition);
		void swapItems(int posFrom, int posTo);
		void onItemDropped(int dropPosition);
	}

	public interface DragListener {
		void onItemSwapped(int swapFrom, int swapTo);
		boolean isFixedItem(int position);
		void onDragStart();
		void onDragEnd();
		void onShortcutDrop(int position);
		void onDeleteDrop(int dragPosition);
		void onDeleteZoneEntered();
		void onShortcutZoneEntered();
		void clearDeleteHighlight();
		void clearShortcutHighlight();
	}


	/**
	 * Height in pixels of the top drop strip: 55 dp plus 30 px.
	 */
	private static int getBottomBarHeight() {
		return (DisplayUtils.dpToPx(SuperBoostApplication.getInstance(), 55.0F) + 30);
	}

}
