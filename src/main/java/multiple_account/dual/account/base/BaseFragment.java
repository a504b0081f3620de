/*
 * Fragment base that holds the host activity as its context between attach and detach. onAttach
 * stores the activity only when no context is held yet and the activity is non-null. onDetach
 * clears it, so the fragment drops the activity reference.
 */
package multiple_account.dual.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class BaseFragment extends Fragment {
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (context == null && activity != null) {
            this.context = activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the next onAttach, which only fills a null context, can store the new
        // host.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
