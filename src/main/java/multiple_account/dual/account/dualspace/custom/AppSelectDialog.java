package multiple_account.dual.account.dualspace.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import multiple_account.dual.account.R;
import multiple_account.dual.account.dualspace.adapter.AppSelectAdapter;
import multiple_account.dual.account.dualspace.model.AppInfo;

/**
 * Lists the apps it is given, each with a tick box; confirm hands the ticked ones (selected) to
 * the OnSelectListener. While busy it shows that it is installing and takes no ticks or confirm.
 */
public final class AppSelectDialog extends Dialog {
    private final AppSelectAdapter adapter;
    private final View busyView;
    private final View confirmButton;
    private List apps;
    private OnSelectListener onSelectListener;

    public AppSelectDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_app_select);
        adapter = new AppSelectAdapter(context, null);
        ((GridView) findViewById(R.id.gv_select_apps)).setAdapter(adapter);
        busyView = findViewById(R.id.ll_installing);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (onSelectListener != null) {
                    onSelectListener.onAppsSelected(getSelectedApps());
                }
            }
        });
    }

    public final void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * The list is shown by reference: ticks are written to each AppInfo's selected field.
     */
    public final void setApps(List apps) {
        this.apps = apps;
        adapter.setApps(apps);
    }

    public final void setBusy(boolean busy) {
        adapter.selectionDisabled = busy;
        busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(!busy);
    }

    /**
     * True (back consumed) keeps the dialog while it is installing; false lets back close it.
     */
    public final boolean handleBackKey() {
        return adapter.selectionDisabled;
    }

    private List getSelectedApps() {
        List selected = new ArrayList();
        if (apps != null) {
            for (Object app : apps) {
                if (((AppInfo) app).selected) {
                    selected.add(app);
                }
            }
        }
        return selected;
    }

    public interface OnSelectListener {
        void onAppsSelected(List apps);
    }
}
