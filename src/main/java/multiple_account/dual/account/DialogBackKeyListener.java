/*
 * Routes only the back key of the select dialog to the dialog's own handleBackKey, whose result
 * decides whether the event is consumed; other keys return false so that default handling goes on.
 */
package multiple_account.dual.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *
 * 应用选择框返回键监听
 *
 */

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    final MainActivity activity;

    DialogBackKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_BACK != keyCode ? false : activity.appSelectDialog.handleBackKey();
    }
}
