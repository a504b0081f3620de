/*
 * Handles the cancel button of FiveStarDialog: it sends a five_star_cancel event under
 * five_star_praise through StatManager, then dismisses the dialog it was built with.
 */
package multiple_account.dual.account.ui;

import android.view.View;

import multiple_account.dual.account.util.stat.StatManager;

final class CancelClickListener implements View.OnClickListener {
   final FiveStarDialog dialog;

   CancelClickListener(FiveStarDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      StatManager.getInstance().sendNormal("five_star_praise", "five_star_cancel", false);
      this.dialog.dismiss();
   }
}
