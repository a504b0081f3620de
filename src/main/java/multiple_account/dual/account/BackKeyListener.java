package multiple_account.dual.account;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final MainActivity activity;

    BackKeyListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 0 is ACTION_DOWN, so one press acts once rather than on both down
        // and up.
        if (4 == keyCode) {
            if (event.getAction() == 0) {
                activity.mainContent.setVisibility(View.VISIBLE);
                activity.positionGuide();
            }
        }
        // False lets the dialog still run its own back handling.
        return false;
    }
}
