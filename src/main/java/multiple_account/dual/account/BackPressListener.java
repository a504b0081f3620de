/*
 * Shows the main content again when Back reaches a dialog.
 */
package multiple_account.dual.account;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class BackPressListener implements DialogInterface.OnKeyListener {
    final MainActivity activity;

    BackPressListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // This reacts to both the down and the up event of one press, and returning false leaves
        // the dialog's own Back handling in place.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            activity.mainContent.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
