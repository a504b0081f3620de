/*
 * Abstract activity base that caches the framework FragmentManager in onCreate, so fragmentManager
 * is null before onCreate has run.
 */
package multiple_account.dual.account.base;

import android.app.FragmentManager;
import android.os.Bundle;

public abstract class BaseFragmentActivity extends BaseActivity {
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
    }
}
