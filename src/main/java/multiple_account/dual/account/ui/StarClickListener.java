/*
 * Handles a tap on one star of FiveStarDialog: it repaints the stars up to the tapped one, reveals
 * the operation area, and switches the buttons between a submit layout and a feedback layout
 * depending on whether the last star was chosen.
 */
package multiple_account.dual.account.ui;

import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;

import multiple_account.dual.account.R;
import multiple_account.dual.account.util.stat.StatManager;

final class StarClickListener implements View.OnClickListener {
   final FiveStarDialog dialog;

   StarClickListener(FiveStarDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // FiveStarDialog set the tag to the star's list index, so its string form parses back to a
      // value from 0 to 4.
      int index = Integer.parseInt(view.getTag().toString());
      if (index < this.dialog.stars.size()) {
         Iterator iterator = this.dialog.stars.iterator();

         while(iterator.hasNext()) {
            ImageView star = (ImageView)iterator.next();
            star.setBackgroundResource(R.drawable.five_star_g);
         }

         // Highlight every star up to and including the clicked one
         int position = 0;
         while(position <= index) {
            ImageView star = (ImageView) dialog.stars.get(position++);
            star.setBackgroundResource(R.drawable.five_star_y);
         }

         this.dialog.operationContent.setVisibility(View.VISIBLE);
         // Only the last star (index 4 of 5) logs five_star_click, hides cancel and labels submit
         // with R.string.submit. Tapping the third star (index 2) paints stars 0 to 2 with
         // five_star_y and shows cancel with the feedback label.
         if (index == this.dialog.stars.size() - 1) {
            StatManager.getInstance().sendNormal("five_star_praise", "five_star_click", false);
            this.dialog.cancelView.setVisibility(View.GONE);
            this.dialog.submitView.setText(R.string.submit);
         } else {
            this.dialog.cancelView.setVisibility(View.VISIBLE);
            this.dialog.submitView.setText(R.string.feedback);
         }

      }
   }
}
