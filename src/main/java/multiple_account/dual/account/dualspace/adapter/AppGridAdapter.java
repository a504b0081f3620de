/*
 * Grid adapter for one page of app cells that supports drag reordering and hides the cell being
 * dragged. It keeps its own copy of the list. setApps replaces the contents without notifying, so
 * callers refresh the view themselves. During a drag, the grid calls setHoverPosition to hide a
 * cell, swapItems to move an item and onItemDropped to remove one. onItemLongClick starts the
 * grid's long-press timer for cells that are not folders.
 */
package multiple_account.dual.account.dualspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import multiple_account.dual.account.R;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.ui.DragGridView;

public final class AppGridAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener, DragGridView.DragGridAdapter {
    /**
     * Filled by addAll, so later changes to the caller's list don't show here, and drag moves
     * don't change the caller's list.
     */
    private ArrayList apps = new ArrayList();
    private Context context;
    /**
     * INVALID_POSITION means no drag in progress, so no cell is hidden.
     */
    public int dragIndex = AdapterView.INVALID_POSITION;

    public AppGridAdapter(Context context, List apps) {
        this.context = context;
        this.apps.addAll(apps);
    }

    public final void setApps(List apps) {
        this.apps.clear();
        this.apps.addAll(apps);
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so ids can't tell cells apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // Inflates only when no recycled view is given; the holder is stored on the view's tag for
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_device_rcmd_gird_item, null);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        AppInfo appInfo = (AppInfo) apps.get(position);
        // Reset first, because a recycled view may still show the badge for another item.
        holder.recommendBadge.setVisibility(View.GONE);
        // Folder cells show a fixed add icon and no name, and plus_sign_tag on the root marks them
        // as such for whoever reads that tag.
        if (appInfo.isFolder) {
            holder.icon.setImageResource(R.drawable.ic_add_folder);
            holder.nameText.setVisibility(View.GONE);
            holder.rootView.setTag(R.id.plus_sign_tag, true);
        } else {
            holder.rootView.setTag(R.id.plus_sign_tag, false);
            holder.icon.setImageDrawable(appInfo.loadIcon());
            holder.nameText.setText(appInfo.label);
            holder.nameText.setVisibility(View.VISIBLE);
            // The badge is shown only for recommended apps that are not installed.
            if (!appInfo.isInstalled && appInfo.isRecommended) {
                holder.recommendBadge.setVisibility(View.VISIBLE);
            }
        }
        // INVISIBLE keeps the cell's space, so the grid layout doesn't shift; INVALID_POSITION
        // never matches a real position.
        if (position == dragIndex) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private final class AppViewHolder {
        public ImageView icon;
        public ImageView recommendBadge;
        public TextView nameText;
        public View rootView;

        public AppViewHolder(View rootView) {
            this.rootView = rootView;
            this.icon = (ImageView) rootView.findViewById(R.id.iv_appicon);
            this.recommendBadge = (ImageView) rootView.findViewById(R.id.iv_recommend);
            this.nameText = (TextView) rootView.findViewById(R.id.tv_appname);
        }
    }

    /**
     * Moves the item at i to j by shifting the items in between one step, then writes the original
     * item into j. For example, [A,B,C,D] with i=0 and j=2 swaps to [B,A,C,D], then to [B,C,A,D],
     * and A ends at index 2. Only j is checked against the list, so i must already be a valid
     * index.
     */
    @Override
    public final void swapItems(int i, int j) {
        if (j < apps.size() && j >= 0) {
            AppInfo temp = (AppInfo)apps.get(i);
            if (i < j) {
                for (int k = i; k < j; k++) {
                    Collections.swap(apps, k, k + 1);
                }
            } else if (i > j) {
                for (int k = i; k > j; k--) {
                    Collections.swap(apps, k, k - 1);
                }
            }
            apps.set(j, temp);
        }
    }

    /**
     * Marks the hovered cell to hide and redraws; passing INVALID_POSITION shows every cell again.
     */
    @Override
    public final void setHoverPosition(int position) {
        dragIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Removes the item at the given position and redraws; a position at or past the end is
     * ignored.
     */
    @Override
    public final void onItemDropped(int position) {
        if (apps != null && position < apps.size()) {
            apps.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true to consume the long press on app cells and start the grid's long-press timer.
     * Folder cells and out-of-range positions return false, so the press is not consumed.
     */
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < apps.size()) {
            if (((AppInfo) apps.get(position)).isFolder) {
                return false;
            } else {
                if (parent instanceof DragGridView) {
                    ((DragGridView) parent).startLongPressTimer();
                }
                return true;
            }
        }
        return false;
    }
}
