/*
 * Finishes the main activity once an AnimFrameLayout reports that its animation has ended, so the
 * screen closes only after the animation plays out.
 */
package multiple_account.dual.account;

import multiple_account.dual.account.dualspace.custom.AnimFrameLayout;

final class AnimFinishListener implements AnimFrameLayout.AnimEndListener {
    final MainActivity activity;

    AnimFinishListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onFinish() {
        activity.finish();
    }
}
