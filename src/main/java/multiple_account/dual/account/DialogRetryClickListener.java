/*
 * On click, shows the main content, dismisses the agreement dialog and then calls positionGuide,
 * in that order.
 */
package multiple_account.dual.account;

import android.view.View;

final class DialogRetryClickListener implements View.OnClickListener {
    final MainActivity activity;

    DialogRetryClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.mainContent.setVisibility(View.VISIBLE);
        activity.agreementDialog.dismiss();
        activity.positionGuide();
    }
}
