package multiple_account.dual.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import java.util.List;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @After
    public void reset() {
        AppHost.reset();
    }

    @Test
    public void homeShowsClonesAndPlusTile() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.example.notes", "Notes");
        // Not a first start, and the update prompt was shown today: the grid shows at once.
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        List apps = AppListManager.getInstance().getApps();
        assertTrue(((AppInfo) apps.get(apps.size() - 1)).isFolder);
        GridView grid = (GridView) activity.viewPager.getChildAt(0);
        assertEquals(apps.size(), grid.getAdapter().getCount());
    }
}
