/*
 * Exercises the home screen's grid of cloned apps on a ViewPager of DragGridView pages. Covered
 * are paging and swipes, the "+" tile's app picker, taps that launch or first install a clone,
 * drag reordering, and dragging to the top bar to make a launcher shortcut or delete. Clones are
 * placed in the VirtualCore engine by cloned, and the AppListManager singleton is then dropped so
 * the next home screen rebuilds the list from them. Each check compares labels() from the list
 * manager, "+" standing for the placeholder, with gridLabels() from what the pages actually show.
 * Drags go through the grid's own touch handling with touch and drag, running the main looper
 * between steps so long-press and layout timers fire. Order and deletions are checked again after
 * AppHost.restart to prove they are saved.
 */
package multiple_account.dual.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lody.virtual.client.core.VirtualCore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.ui.AppUninstallReceiver;
import multiple_account.dual.account.ui.DragGridView;
import multiple_account.dual.account.util.pref.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppHost {

    @Test
    public void homeShowsClonesOnPagesAndASwipeFromANameTurnsThePage() {
        // Twelve clones plus the "+" placeholder make thirteen items, which fill two pages.
        clones(12);
        // Not a first start, and the update prompt was shown today: the grid shows at once.
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        List apps = AppListManager.getInstance().getApps();
        // The "+" placeholder is always the last item of the list.
        assertTrue(((AppInfo) apps.get(apps.size() - 1)).isFolder);
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(labels(), gridLabels(activity));
        // A swipe to the left that starts on an app's name.
        View name = grid(activity).getChildAt(2).findViewById(R.id.tv_appname);
        int[] pager = new int[2];
        int[] at = new int[2];
        activity.viewPager.getLocationOnScreen(pager);
        name.getLocationOnScreen(at);
        // The touch point is the centre of the name, given in the pager's own coordinates, since
        // events are dispatched to the pager.
        float x = at[0] - pager[0] + name.getWidth() / 2f;
        float y = at[1] - pager[1] + name.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity.viewPager, down, MotionEvent.ACTION_DOWN, x, y);
        // Steps 1 to 5 move 40 px left each, 16 ms apart; step 6 lifts at 240 px left of the
        // start.
        for (int step = 1; step <= 6; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(activity.viewPager, down, step < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x - step * 40, y);
        }
        // A second of idling lets the page settle before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void plusTileAddsTickedAppsInstalledFirstAndTheyStayAfterRestart() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.example.notes", "Notes",
                "com.example.maps", "Maps", "com.whatsapp", "WhatsApp");
        MainActivity activity = home();
        recommend();
        // Of the device apps, only the recommended one shows before any clone, followed by "+".
        assertEquals(Arrays.asList("WhatsApp", "+"), labels());
        // Slot 1 is the "+" tile here; tapping it opens the picker dialog.
        tap(activity, 1);
        Dialog dialog = activity.appSelectDialog;
        assertTrue(dialog.isShowing());
        // Lets the dialog be laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tick(dialog, "Chat");
        tick(dialog, "Notes");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // While the clones install, ticks and back are refused.
        tick(dialog, "Maps");
        back(dialog);
        assertTrue(dialog.isShowing());
        AppHost.settle();
        assertFalse(dialog.isShowing());
        List<String> labels = labels();
        // New clones come first, in no set order between themselves, then the recommended entry
        // and "+".
        assertEquals(new HashSet<>(Arrays.asList("Chat", "Notes")), new HashSet<>(labels.subList(0, 2)));
        assertEquals(Arrays.asList("WhatsApp", "+"), labels.subList(2, 4));
        assertEquals(labels, gridLabels(activity));
        assertTrue(VirtualCore.get().isAppInstalled("com.example.notes"));
        assertFalse(VirtualCore.get().isAppInstalled("com.example.maps"));

        // The order is read back from saved state after a restart, so it must match exactly.
        AppHost.restart();
        home();
        assertEquals(labels, labels());
    }

    @Test
    public void tapLaunchesClone() {
        AppHost.deviceApps("com.example.chat", "Chat");
        cloned("com.example.chat");
        MainActivity activity = home();
        tap(activity, 0);
        Intent started = shadowOf((Application) AppHost.context()).getNextStartedActivity();
        assertEquals("com.example.chat", started.getComponent().getPackageName());
        // The starting tip names the app and is hidden again by the time control returns.
        assertEquals("Starting Chat\u2026", activity.openTipsText.getText().toString());
        assertEquals(View.GONE, activity.openTips.getVisibility());
        // Launching a clone marks the user as experienced, one condition for the rating prompt.
        assertTrue(AppConfig.isExperienced());
    }

    @Test
    public void tapOnRecommendedEntryInstallsSortsAndLaunches() {
        AppHost.deviceApps("com.whatsapp", "WhatsApp", "com.facebook.katana", "Facebook");
        MainActivity activity = home();
        recommend();
        assertEquals(Arrays.asList("WhatsApp", "Facebook", "+"), labels());
        tap(activity, 1);
        // A recommended entry that is not yet cloned is installed first, with an "Installing" tip.
        assertEquals("Installing Facebook\u2026", activity.openTipsText.getText().toString());
        AppHost.settle();
        assertTrue(VirtualCore.get().isAppInstalled("com.facebook.katana"));
        // After its install the new clone moves before the recommended entries.
        assertEquals(Arrays.asList("Facebook", "WhatsApp", "+"), labels());
        Intent started = shadowOf((Application) AppHost.context()).getNextStartedActivity();
        assertEquals("com.facebook.katana", started.getComponent().getPackageName());
        assertEquals("Starting Facebook\u2026", activity.openTipsText.getText().toString());
        assertEquals(View.GONE, activity.openTips.getVisibility());
    }

    @Test
    public void dragOntoNeighbourReordersAndOrderSurvivesRestart() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.example.notes", "Notes");
        cloned("com.example.chat", "com.example.notes");
        MainActivity activity = home();
        List<String> before = labels();
        dragOnto(activity, 0, 1);
        // Dropping slot 0 on slot 1 swaps the two and leaves "+" last.
        List<String> after = Arrays.asList(before.get(1), before.get(0), "+");
        assertEquals(after, labels());
        assertEquals(after, gridLabels(activity));

        AppHost.restart();
        home();
        assertEquals(after, labels());
    }

    @Test
    public void dragToDeleteHalfRemovesCloneAndRecommendedStaysDeleted() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.whatsapp", "WhatsApp");
        cloned("com.example.chat");
        // The controller is kept so the screen can be paused before the restart.
        ActivityController<MainActivity> controller = start();
        recommend();
        assertEquals(Arrays.asList("Chat", "WhatsApp", "+"), labels());
        dragToTopBar(controller.get(), 0, true);
        // Deleting a clone also removes its launcher shortcut, named with the label plus "+".
        assertEquals(Arrays.asList("Chat+"), shortcuts("com.android.launcher.action.UNINSTALL_SHORTCUT"));
        assertFalse(VirtualCore.get().isAppInstalled("com.example.chat"));
        assertEquals("Chat deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("WhatsApp", "+"), labels());
        // The recommended entry now sits in slot 0; dropping it on the delete half removes it from
        // the list too.
        dragToTopBar(controller.get(), 0, true);
        assertEquals(Arrays.asList("+"), labels());
        controller.pause();
        AppHost.restart();
        home();
        recommend();
        // A new fetch after the restart does not bring back the deleted recommendation.
        assertEquals(Arrays.asList("+"), labels());
    }

    @Test
    public void cancelledDragAndDropOfAnAppGoneFromTheDeviceDeleteNothing() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.example.notes", "Notes");
        cloned("com.example.chat", "com.example.notes");
        MainActivity activity = home();
        List<String> before = labels();
        // The window manager's views are recorded so the floating drag image can be shown to be
        // gone after the gesture.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = windows.getViews();
        // The system cancels the gesture over the delete half: the item and the grid come back.
        dragToTopBar(activity, 0, true, () -> { }, MotionEvent.ACTION_CANCEL);
        // After a cancel, the hidden item is visible again and no window is left over.
        assertEquals(View.VISIBLE, grid(activity).getChildAt(0).getVisibility());
        assertEquals(shown, windows.getViews());
        assertEquals(before, labels());

        // Both apps leave the device while the second is held: its slot is empty at the drop.
        dragToTopBar(activity, 1, true, () -> {
            for (String pkg : new String[]{"com.example.chat", "com.example.notes"}) {
                shadowOf(AppHost.context().getPackageManager()).removePackage(pkg);
                new AppUninstallReceiver().onReceive(AppHost.context(),
                        BackgroundJobsTest.packageIntent(Intent.ACTION_PACKAGE_REMOVED, pkg, false));
            }
            AppHost.settle();
        }, MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("+"), labels());
        // A drop on an empty slot deletes nothing and sends no uninstall shortcut.
        assertEquals(Arrays.asList(), shortcuts("com.android.launcher.action.UNINSTALL_SHORTCUT"));
    }

    @Test
    public void dragToShortcutHalfSendsShortcutInstallingFirstWhenNeeded() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.whatsapp", "WhatsApp");
        cloned("com.example.chat");
        MainActivity activity = home();
        recommend();
        dragToTopBar(activity, 0, false);
        assertEquals(Arrays.asList("Chat+"), shortcuts("com.android.launcher.action.INSTALL_SHORTCUT"));
        // Slot 1 is the recommended entry; it is cloned before its shortcut is sent.
        dragToTopBar(activity, 1, false);
        assertTrue(VirtualCore.get().isAppInstalled("com.whatsapp"));
        assertEquals(Arrays.asList("Chat+", "WhatsApp+"), shortcuts("com.android.launcher.action.INSTALL_SHORTCUT"));
    }

    /** The home screen of a later start: not a first start, and the update prompt was shown today. */
    static ActivityController<MainActivity> start() {
        // Same preparation as the guide and update checks skipped in DialogsTest, so no dialog
        // covers the grid.
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling lets the start-up work build the app list before the caller reads it.
        AppHost.settle();
        return controller;
    }

    static MainActivity home() {
        return start().get();
    }

    /** Device apps "App 0" to "App N-1", all cloned. */
    static void clones(int count) {
        // Package and label pairs for deviceApps: count 2 gives {"com.example.app0", "App 0",
        // "com.example.app1", "App 1"}.
        String[] device = new String[2 * count];
        String[] packages = new String[count];
        for (int i = 0; i < count; i++) {
            packages[i] = "com.example.app" + i;
            device[2 * i] = packages[i];
            device[2 * i + 1] = "App " + i;
        }
        AppHost.deviceApps(device);
        cloned(packages);
    }

    /** Clones left by an earlier run: in the engine before the app list is built. */
    static void cloned(String... packages) {
        for (String packageName : packages) {
            // Each clone is installed from the device copy's /data/app path.
            VirtualCore.get().installPackage("/data/app/" + packageName + "/base.apk", 0);
        }
        // Dropping the singleton makes the next getInstance build a fresh list that includes the
        // clones.
        AppHost.clear(AppListManager.class, "instance");
    }

    /** The recommendations from the server, as the app's start fetches them. */
    static void recommend() {
        AppListManager.getInstance().fetchRecommendations();
        // Settling waits for the background fetch to reach the list.
        AppHost.settle();
    }

    /** The app list's labels, "+" for the placeholder. */
    static List<String> labels() {
        return labels(AppListManager.getInstance().getApps());
    }

    static List<String> labels(List apps) {
        List<String> labels = new ArrayList<>();
        for (Object app : apps) {
            // Items are read as AppInfo; an isFolder item is shown as "+", any other by its label.
            labels.add(((AppInfo) app).isFolder ? "+" : ((AppInfo) app).label);
        }
        return labels;
    }

    /** What the grid pages show, page after page. */
    static List<String> gridLabels(MainActivity activity) {
        List<Object> shown = new ArrayList<>();
        for (int page = 0; page < activity.pagerAdapter.getCount(); page++) {
            // Each page's GridView is taken from the adapter's viewMap by page number, and its
            // adapter items are read in order.
            ListAdapter adapter = ((GridView) activity.pagerAdapter.viewMap.get(page)).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.add(adapter.getItem(i));
            }
        }
        return labels(shown);
    }

    static DragGridView grid(MainActivity activity) {
        // Only the current page's grid is returned, so slots count from that page's first child.
        return (DragGridView) activity.pagerAdapter.viewMap.get(activity.viewPager.getCurrentItem());
    }

    static void tap(MainActivity activity, int slot) {
        DragGridView grid = grid(activity);
        // The slot is passed both as the child to click and as its position, which matches only
        // when the page shows the list from its start.
        grid.performItemClick(grid.getChildAt(slot), slot, 0);
    }

    static void tick(Dialog dialog, String label) {
        GridView apps = dialog.findViewById(R.id.gv_select_apps);
        for (int i = 0; i < apps.getCount(); i++) {
            if (label.equals(((AppInfo) apps.getItemAtPosition(i)).label)) {
                // Child views are indexed from the first visible position, so only an item on
                // screen can be ticked.
                apps.getChildAt(i - apps.getFirstVisiblePosition()).performClick();
            }
        }
    }

    static void back(Dialog dialog) {
        // Back is handled on key up after a tracked key down, so both events are needed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Long-presses the item in the slot, moves it to (x, y) in the grid's coordinates, runs
     * meanwhile and ends the gesture with lift (up or cancel), all through the grid's own touch
     * handling.
     */
    static void drag(MainActivity activity, int slot, float x, float y, Runnable meanwhile, int lift) {
        DragGridView grid = grid(activity);
        View item = grid.getChildAt(slot);
        long down = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the item, in the grid's coordinates.
        touch(grid, down, MotionEvent.ACTION_DOWN, item.getLeft() + item.getWidth() / 2f,
                item.getTop() + item.getHeight() / 2f);
        // The list's long press, then the grid's own timer, lift the item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, down, MotionEvent.ACTION_MOVE, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        meanwhile.run();
        // The lift uses the same point as the move, so the drop lands where the item was dragged.
        touch(grid, down, lift, x, y);
        // Settling runs the work the drop started, such as installs and deletions, before the grid
        // is read.
        AppHost.settle();
        // Lets the rebuilt grid be laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void dragOnto(MainActivity activity, int slot, int target) {
        View item = grid(activity).getChildAt(target);
        // The drop point is the target's centre.
        drag(activity, slot, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f,
                () -> { }, MotionEvent.ACTION_UP);
    }

    /** Drags to the top of the screen: the left half makes a shortcut, the right half deletes. */
    static void dragToTopBar(MainActivity activity, int slot, boolean deleteHalf) {
        dragToTopBar(activity, slot, deleteHalf, () -> { }, MotionEvent.ACTION_UP);
    }

    static void dragToTopBar(MainActivity activity, int slot, boolean deleteHalf, Runnable meanwhile, int lift) {
        int[] at = new int[2];
        grid(activity).getLocationOnScreen(at);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // x is a quarter or three quarters of the screen width and y is the screen's top edge,
        // both turned into grid coordinates. With a width of 480 and the grid at (0, 200), the
        // delete half is (360, -200).
        drag(activity, slot, width * (deleteHalf ? 3 : 1) / 4f - at[0], -at[1], meanwhile, lift);
    }

    static void touch(View view, long down, int action, float x, float y) {
        // Every event of a gesture shares its down time; the event time is now, which lets timers
        // tell the steps apart.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched, since obtain takes it from a shared pool.
        event.recycle();
    }

    /** The names of the launcher shortcut broadcasts sent with the action. */
    static List<String> shortcuts(String action) {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf((Application) AppHost.context()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // Names are kept in the order the broadcasts were sent.
                names.add(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        return names;
    }
}
