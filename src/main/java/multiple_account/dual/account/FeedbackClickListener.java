/*
 * Opens the feedback screen from the more-dots button after sending a main_click statistic event
 * for the tap.
 */
package multiple_account.dual.account;

import android.view.View;

import multiple_account.dual.account.feedback.FeedbackActivity;
import multiple_account.dual.account.util.stat.StatManager;

/**
 *
 * 更多按钮点击监听器,打开反馈页
 *
 */

final class FeedbackClickListener implements View.OnClickListener {

    final MainActivity activity;

    FeedbackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        StatManager.getInstance().sendNormal("main_click", "feedback_click", false);
        activity.startActivity(FeedbackActivity.newIntent());
    }
}
