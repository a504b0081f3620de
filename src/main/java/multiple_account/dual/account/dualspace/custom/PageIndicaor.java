/*
 * Binder sets the two shared fields, style and viewPager, then bind hooks page changes to select
 * and calls refresh. refresh makes one plain View per adapter page, sized from the style's dp
 * values. select gives every dot a new oval drawable, using the selected colour only where the
 * index equals the page. Call style before bind: colours from a later style apply at the next
 * select, sizes only at the next refresh.
 */
package multiple_account.dual.account.dualspace.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ludashi.framework.utils.DisplayUtils;

/**
 * A row of dots, one per page of the bound ViewPager, the current page's dot in the selected
 * colour. refresh() rebuilds the row after the adapter's page count changes.
 */
public class PageIndicaor extends LinearLayout {
    private ViewPager viewPager;
    private DotsStyle style = new DotsStyle();

    public PageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public final Binder newBinder() {
        return new Binder();
    }

    public final void refresh() {
        removeAllViews();
        // With no pager or no adapter the count is zero, so the row ends up empty.
        int pages = (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
        int size = DisplayUtils.dpToPx(getContext(), style.size);
        int gap = DisplayUtils.dpToPx(getContext(), style.gap);
        for (int i = 0; i < pages; i++) {
            LayoutParams params = new LayoutParams(size, size);
            // Each dot gets half the gap on both sides, so neighbours sit a full gap apart; 8 dp
            // at density 2 is 16 px, giving 8 px per side.
            params.leftMargin = gap / 2;
            params.rightMargin = gap / 2;
            addView(new View(getContext()), params);
        }
        if (viewPager != null) {
            select(viewPager.getCurrentItem());
        }
    }

    /**
     * A page outside 0 to childCount - 1 leaves every dot in the unselected colour.
     */
    final void select(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == page ? style.selectedColor : style.color);
            getChildAt(i).setBackground(dot);
        }
    }

    /**
     * newBinder().style(DotsStyle.class).bind(viewPager): the style class needs a public no-arg
     * constructor.
     */
    public final class Binder {
        public final Binder style(Class<? extends DotsStyle> styleClass) {
            try {
                style = styleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public final void bind(ViewPager pager) {
            viewPager = pager;
            // This setter replaces any single listener the pager already had.
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
            refresh();
        }
    }
}
