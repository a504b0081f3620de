/*
 * Grid adapter for picking apps with checkboxes. It works on the caller's list directly rather
 * than on a copy. Tapping a cell toggles its checkbox, writes the new state into AppInfo.selected
 * and tells the listener, unless selectionDisabled is set. Each bind restores the checkbox from
 * AppInfo.selected, so the model holds the state, not the recycled view.
 */
package multiple_account.dual.account.dualspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import multiple_account.dual.account.R;
import multiple_account.dual.account.dualspace.model.AppInfo;

public final class AppSelectAdapter extends BaseAdapter {
    /**
     * Shared with the caller; getCount treats a null list as empty.
     */
    List apps;
    private final Context context;
    OnSelectChangeListener listener;
    /**
     * While true, taps leave both the checkbox and the model unchanged.
     */
    public boolean selectionDisabled;

    final class SelectHolder {
        public View rootView;
        public TextView nameText;
        public ImageView icon;
        public CheckBox checkBox;

        private SelectHolder(View rootView) {
            this.rootView = rootView;
            this.nameText = (TextView) rootView.findViewById(R.id.tv_app_name);
            this.icon = (ImageView) rootView.findViewById(R.id.img_app_icon);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.ck_select_app);
        }
    }

    public AppSelectAdapter(Context context, List apps) {
        this.apps = apps;
        this.context = context;
    }

    public final void setApps(List apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final SelectHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_select_app, null);
            holder = new SelectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }
        final AppInfo app = (AppInfo) apps.get(position);
        holder.nameText.setText(app.label);
        // Restored from the model, because a recycled view keeps the previous item's check.
        holder.checkBox.setChecked(app.selected);
        holder.icon.setImageDrawable(app.loadIcon());
        // A new listener is set on each bind so that it captures this position's app and holder;
        // the old listener on a recycled view would toggle the wrong item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!selectionDisabled) {
                    holder.checkBox.toggle();
                    app.selected = holder.checkBox.isChecked();
                    if (listener != null) {
                        listener.onSelectChanged(holder.checkBox.isChecked(), apps.size());
                    }
                }
            }
        });
        return convertView;
    }

    public final void setListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called after each tap that changes a cell. isChecked is the new state, and count is the full
     * list size, not the number selected.
     */
    public interface OnSelectChangeListener {
        void onSelectChanged(boolean isChecked, int count);
    }
}
