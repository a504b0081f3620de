/*
 * Handles the update dialog's OK button: it restores the main content, dismisses the dialog, calls
 * UpdateChecker.openAppStore and then logs a click_ok stat, so the stat is sent only after
 * openAppStore returns.
 */
package multiple_account.dual.account;

import android.view.View;

import multiple_account.dual.account.update.UpdateChecker;
import multiple_account.dual.account.util.stat.StatManager;

final class UpdateOkClickListener implements View.OnClickListener {
    final MainActivity activity;

    UpdateOkClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.mainContent.setVisibility(View.VISIBLE);
        activity.updateDialog.dismiss();
        UpdateChecker.openAppStore();
        StatManager.getInstance().sendNormal("update_dlg", "click_ok", false);
    }
}
