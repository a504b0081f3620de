/*
 * Robolectric tests of the rules behind the home-screen app list, built on AppHost and the static
 * helpers from HomeScreenTest. They cover list order with the + placeholder kept last, the mapping
 * from second-page slots to list positions, the one-megabyte icon threshold in both shortcut
 * listeners, and the failure paths for launch, install and an empty selection. Each test puts
 * device apps and clones in place, opens the home screen, acts through taps, drags or direct
 * AppListManager calls, and then checks both the manager's list and what the views and toasts
 * show.
 */
package multiple_account.dual.account;

import static multiple_account.dual.account.HomeScreenTest.cloned;
import static multiple_account.dual.account.HomeScreenTest.dragOnto;
import static multiple_account.dual.account.HomeScreenTest.dragToTopBar;
import static multiple_account.dual.account.HomeScreenTest.gridLabels;
import static multiple_account.dual.account.HomeScreenTest.home;
import static multiple_account.dual.account.HomeScreenTest.labels;
import static multiple_account.dual.account.HomeScreenTest.recommend;
import static multiple_account.dual.account.HomeScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.lody.virtual.client.core.VirtualCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.custom.AppSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under the home screen's jobs: list order, page slots, shortcut icons, error paths. */
@RunWith(RobolectricTestRunner.class)
public class AppListRulesTest extends AppHost {

    @Test
    public void listKeepsInstalledFirstEachAppOnceAndOnePlaceholderLast() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.whatsapp", "WhatsApp",
                "com.facebook.katana", "Facebook");
        // Only Chat is cloned, so it leads the list, the recommended device apps follow it, and +
        // stays last.
        cloned("com.example.chat");
        home();
        recommend();
        recommend();
        assertEquals(Arrays.asList("Chat", "WhatsApp", "Facebook", "+"), labels());
        List apps = AppListManager.getInstance().getApps();
        // Recommended entries ticked in the select dialog are installed, not added a second time.
        AppListManager.getInstance().installApps(Arrays.asList(apps.get(2), apps.get(1)));
        AppHost.settle();
        // Facebook was passed before WhatsApp, and the installed block now lists them in that
        // order, ahead of the placeholder.
        assertEquals(Arrays.asList("Chat", "Facebook", "WhatsApp", "+"), labels());
        // Sorting and recommending again must keep that order and must not add the installed apps
        // a second time.
        AppListManager.getInstance().sortApps();
        recommend();
        assertEquals(Arrays.asList("Chat", "Facebook", "WhatsApp", "+"), labels());
    }

    @Test
    public void slotsOnPageTwoAreListPositionsFromNine() {
        HomeScreenTest.clones(12);
        MainActivity activity = home();
        // Twelve clones plus the placeholder give the 13 entries asserted next; the copy serves as
        // the expected order for the edits below.
        List<String> expected = new ArrayList<>(labels());
        assertEquals(13, expected.size());
        activity.viewPager.setCurrentItem(1, false);
        // Idling for 100 ms lets the page switch settle before any drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Page 2 holds positions 9 to 12, the placeholder in slot 3, which no item can take.
        dragOnto(activity, 0, 3);
        assertEquals(expected, labels());
        // Slot 0 and slot 1 on page 2 are list positions 9 and 10, so dropping one onto the other
        // swaps them, and the swap is mirrored in expected.
        dragOnto(activity, 0, 1);
        Collections.swap(expected, 9, 10);
        assertEquals(expected, labels());
        String deleted = expected.remove(9);
        // Dragging slot 0 to the top bar deletes list position 9; the toast names the deleted app,
        // and the list and the grid must both drop it.
        dragToTopBar(activity, 0, true);
        assertEquals(deleted + " deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(expected, labels());
        assertEquals(expected, gridLabels(activity));
    }

    @Test
    public void shortcutIconsOfOneMegabyteOrMoreAreCompressed() {
        // 512 x 512 at 4 bytes a pixel is exactly 1 MB.
        Bitmap large = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // Both listeners are built with null and only getIcon is used; an icon at exactly the
        // threshold must come back smaller.
        Bitmap shrunk = new ShortcutListener(null).getIcon(large);
        assertTrue(shrunk.getByteCount() < 1048576);
        Bitmap compressed = new InstallShortcutListener(null).getIcon(large);
        assertTrue(compressed.getByteCount() < 1048576);
        // 511 x 512 x 4 is 1,046,528 bytes, just under 1,048,576, so each listener must return the
        // very same bitmap object.
        Bitmap small = Bitmap.createBitmap(511, 512, Bitmap.Config.ARGB_8888);
        assertSame(small, new ShortcutListener(null).getIcon(small));
        assertSame(small, new InstallShortcutListener(null).getIcon(small));
    }

    @Test
    public void failedLaunchKeepsItsTextAndFailedInstallToastsAndNeitherBlocksTheNextTap() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.whatsapp", "WhatsApp");
        cloned("com.example.chat");
        MainActivity activity = home();
        recommend();
        // The clone is gone from the engine behind the grid's back.
        VirtualCore.get().uninstallPackage("com.example.chat");
        // The tap on the uninstalled clone must show the failure text with the spinner hidden, and
        // must start no activity.
        tap(activity, 0);
        assertEquals("Failed to start Chat", activity.openTipsText.getText().toString());
        assertEquals(View.VISIBLE, activity.openTips.getVisibility());
        assertEquals(View.GONE, activity.circleIcon.getVisibility());
        assertNull(shadowOf((Application) AppHost.context()).getNextStartedActivity());
        // The device app goes away before the receiver hears of it.
        shadowOf(AppHost.context().getPackageManager()).removePackage("com.whatsapp");
        tap(activity, 1);
        // The next install shows its spinner again.
        assertEquals("Installing WhatsApp\u2026", activity.openTipsText.getText().toString());
        assertEquals(View.VISIBLE, activity.circleIcon.getVisibility());
        AppHost.settle();
        // Once settled, the failed install is reported by toast, the tip is hidden, and the engine
        // holds no WhatsApp.
        assertEquals("Failed to install WhatsApp", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.openTips.getVisibility());
        assertFalse(VirtualCore.get().isAppInstalled("com.whatsapp"));
        // After the failed install the next tap on a clone launches it.
        cloned("com.example.chat");
        tap(activity, 0);
        // The started activity belongs to the clone's package, which shows the earlier failures
        // left no state that blocks a launch.
        assertEquals("com.example.chat", shadowOf((Application) AppHost.context()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void emptySelectionIsIgnoredAndBackClosesAnIdleDialog() {
        AppHost.deviceApps("com.example.chat", "Chat");
        MainActivity activity = home();
        tap(activity, 0);
        AppSelectDialog dialog = activity.appSelectDialog;
        // Confirming with nothing ticked keeps the dialog open, shows no installing view and adds
        // nothing, so the list is still just +.
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppHost.settle();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_installing).getVisibility());
        assertEquals(Arrays.asList("+"), labels());
        // Back closes the dialog because no install is running in it.
        HomeScreenTest.back(dialog);
        assertFalse(dialog.isShowing());
    }
}
