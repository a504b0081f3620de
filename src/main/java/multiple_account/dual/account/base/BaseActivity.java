/*
 * Base activity that keeps a destroyed flag and runs view injection whenever a content view is
 * set. onCreate clears the flag and onDestroy sets it, so isActivityDestroyed tells whether
 * onDestroy has run for this instance.
 */
package multiple_account.dual.account.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import multiple_account.dual.account.util.inject.ViewInjector;

public class BaseActivity extends FragmentActivity {
    /**
     * False from onCreate until onDestroy, and read only through isActivityDestroyed.
     */
    private boolean destroyed = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Runs after the base call, once the view hierarchy is in place.
        ViewInjector.inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewInjector.inject(this);
    }

    public final boolean isActivityDestroyed() {
        return destroyed;
    }
}
