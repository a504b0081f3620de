/*
 * Handles both buttons of the rating dialog. The submit button logs a stat, marks the rating as
 * submitted and calls openMarketDetail. Any other button logs a stat and opens feedback. Either
 * way the dialog is then dismissed.
 */
package multiple_account.dual.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.feedback.FeedbackActivity;
import multiple_account.dual.account.util.stat.StatManager;

final class FiveStarClickListener implements View.OnClickListener {
    final MainActivity activity;

    FiveStarClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The button is told apart only by its shown text against the localized submit string, so
        // renaming a label changes which branch runs.
        if (TextUtils.equals(((TextView) view).getText(), activity.getString(R.string.submit))) {
            StatManager.getInstance().sendNormal("five_star_praise", "five_star_submit", false);
            AppConfig.markFiveStarSubmitted();
            activity.openMarketDetail();
        } else {
            StatManager.getInstance().sendNormal("five_star_praise", "five_star_feedback", false);
            activity.startActivity(FeedbackActivity.newIntent());
        }
        activity.praiseDialog.dismiss();
    }
}
