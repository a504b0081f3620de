package multiple_account.dual.account.dualspace.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root frame of the home screen; tells its AnimEndListener when an animation started on it ends.
 */
public class AnimFrameLayout extends FrameLayout {
    private AnimEndListener animEndListener;

    public AnimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setAnimFinishListener(AnimEndListener listener) {
        this.animEndListener = listener;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (animEndListener != null) {
            animEndListener.onFinish();
        }
    }

    public interface AnimEndListener {
        void onFinish();
    }
}
