/*
 * Splits a flat app list into pages of columns × rows cells, each shown as a DragGridView with its
 * own AppGridAdapter. Grids are cached in viewMap by page index and get a fresh slice of the list
 * when the pager asks for that page again. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager rebuild every page. setApps clears the cache first, so new
 * grids are created.
 */
package multiple_account.dual.account.dualspace.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import multiple_account.dual.account.R;
import multiple_account.dual.account.ui.DragGridView;

public class LauncherPagerAdapter extends PagerAdapter {
    private AdapterView.OnItemClickListener itemClickListener;
    private DragGridView.DragListener dragListener;
    private Context context;
    private LayoutInflater inflater;
    private int columns = 3;
    private int rows = 3;

    private ArrayList apps = new ArrayList();

    /**
     * Maps a page index to its grid; filled in instantiateItem and cleared in setApps.
     */
    public HashMap viewMap;

    public LauncherPagerAdapter(Context context) {
        this.context = context;
        this.inflater = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.viewMap = new HashMap();
    }

    public final void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final void setDragListener(DragGridView.DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public final void setApps(List apps) {
        this.viewMap.clear();
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    /**
     * 9 with the default 3 × 3 grid.
     */
    public final int getPageSize() {
        return columns * rows;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (this.apps == null || this.apps.size() == 0) {
            return 0;
        } else {
            // Rounds up, so a partly filled last page still counts; for example, 10 apps at 9 per
            // page gives 2 pages.
            return (int) Math.ceil(this.apps.size() * 1.0 / (this.columns * this.rows));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and re-create every page on each data change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List subList;
        int size = apps.size();
        // Page p covers [p*9, min(p*9+9, size)); for example, 10 apps on page 1 gives from 9 and
        // to 10, because 10 − 9 is not greater than 9.
        int from = getPageSize() * position;
        int to = size - from > getPageSize() ? from + getPageSize() : size;
        // subList is a view of apps, but AppGridAdapter copies it with addAll, so a page doesn't
        // follow later changes here.
        subList = apps.subList(from, to);
        DragGridView view;
        if (viewMap.containsKey(position)) {
            view = (DragGridView) viewMap.get(position);
            ((AppGridAdapter) view.getAdapter()).setApps(subList);
        } else {
            view = (DragGridView) inflater.inflate(R.layout.grid_view_folder, null);
            viewMap.put(position, view);
            // The page index also serves as the grid's view id.
            view.setId(position);
            AppGridAdapter adapter = new AppGridAdapter(context, subList);
            view.setAdapter(adapter);
            // The adapter also handles long presses, so it can start this grid's drag timer.
            view.setOnItemLongClickListener(adapter);
            view.setOnItemClickListener(itemClickListener);
            view.setDragListener(dragListener);
        }
        container.addView(view);
        return view;
    }
}
