/*
 * Handles the update dialog's cancel button: it restores the main content, dismisses the dialog
 * and logs a click_cancel stat.
 */
package multiple_account.dual.account;

import android.view.View;

import multiple_account.dual.account.util.stat.StatManager;

final class UpdateCancelClickListener implements View.OnClickListener {
    final MainActivity activity;

    UpdateCancelClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.mainContent.setVisibility(View.VISIBLE);
        activity.updateDialog.dismiss();
        StatManager.getInstance().sendNormal("update_dlg", "click_cancel", false);
    }
}
