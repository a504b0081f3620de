/*
 * Handles the close button of FiveStarDialog: it sends a five_star_close event under
 * five_star_praise through StatManager, then dismisses the dialog it was built with.
 */
package multiple_account.dual.account.ui;

import android.view.View;

import multiple_account.dual.account.util.stat.StatManager;

final class CloseClickListener implements View.OnClickListener {
   final FiveStarDialog dialog;

   CloseClickListener(FiveStarDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      StatManager.getInstance().sendNormal("five_star_praise", "five_star_close", false);
      this.dialog.dismiss();
   }
}
