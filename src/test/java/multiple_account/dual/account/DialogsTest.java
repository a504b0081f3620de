/*
 * Drives the home screen's start-up prompts and the feedback screen through real taps and key
 * presses. Covered are the agreement with its positions guide, the update prompt and its store or
 * web link, the star-rating prompt, and a feedback text that must reach the test server's stat
 * log. Each open() destroys the previous home screen and builds a new one with the start-up work
 * settled, so one open stands for one app start. prompt() reports which dialog that start shows,
 * in the order agreement, update, rating. The saved last-show times are moved back with backdate
 * to make a prompt due again. viewer and AppHost.deviceApps decide which apps can answer the store
 * and web links.
 */
package multiple_account.dual.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.feedback.FeedbackActivity;
import multiple_account.dual.account.update.UpdateChecker;
import multiple_account.dual.account.util.pref.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 3, 10, 11 and 12: the agreement and guide, the update and rating prompts, feedback. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppHost {
    /**
     * One day in milliseconds, the unit backdate counts in.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * The live home screen, kept so the next open can take it through pause, stop and destroy
     * first.
     */
    private ActivityController<MainActivity> home;

    /** A new open of the home screen after the app's start-up work; the previous one is closed. */
    private MainActivity open() {
        // Settling before and after the new screen is built lets background start-up work, such as
        // the update check, finish before the prompts are read.
        AppHost.settle();
        if (home != null) {
            home.pause().stop().destroy();
        }
        home = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        return home.get();
    }

    /** Which prompt a new open shows. */
    private String prompt() {
        MainActivity activity = open();
        // The checks run in that order, so when more than one dialog shows, the earlier kind is
        // reported.
        return showing(activity.agreementDialog) ? "agreement" : showing(activity.updateDialog)
                ? "update" : showing(activity.praiseDialog) ? "rating" : "none";
    }

    private static boolean showing(Dialog dialog) {
        // Dialogs not yet built are null; updateDialog stays null while the agreement takes the
        // first start.
        return dialog != null && dialog.isShowing();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** A device app whose activity answers VIEW intents of the scheme. */
    private static void viewer(String pkg, String scheme) {
        // The category DEFAULT is added because implicit startActivity intents only resolve to
        // filters that declare it.
        ShadowPackageManager pm = shadowOf(AppHost.context().getPackageManager());
        ComponentName name = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(name, filter);
    }

    /** Moves the last show of the prompt back by days, as if that time had passed. */
    private static void backdate(String key, long days) {
        // One day back, for example, stores now minus 86,400,000 ms, the smallest backdate that
        // makes the update prompt due again.
        SpHelper.putLong(key, System.currentTimeMillis() - days * DAY);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void firstStartShowsAgreementThenPositionsGuide() {
        MainActivity activity = open();
        // The server's update is known by now, yet the agreement takes the first start alone.
        assertTrue(UpdateChecker.getInstance().needsUpdate());
        assertTrue(activity.agreementDialog.isShowing());
        assertNull(activity.updateDialog);
        // The main content stays hidden while the agreement shows and comes back only when it is
        // closed.
        assertEquals(View.GONE, activity.mainContent.getVisibility());

        click(activity.agreementDialog, R.id.btn_i_know);
        AppHost.settle();
        assertFalse(activity.agreementDialog.isShowing());
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());
        assertEquals(View.VISIBLE, activity.addFlagGuideTips.getVisibility());
        // The arrow sits 23 dp right of and 50 dp below the "+" tile, the page's last item.
        ViewGroup page = (ViewGroup) activity.viewPager.getChildAt(0);
        View plus = page.getChildAt(page.getChildCount() - 1);
        int[] plusAt = new int[2];
        int[] arrowAt = new int[2];
        plus.getLocationOnScreen(plusAt);
        activity.addFlagGuideTop.getLocationOnScreen(arrowAt);
        float dp = activity.getResources().getDisplayMetrics().density;
        // The arrow must sit 23 dp right of the "+" tile; at a density of 2 that is 46 px.
        assertEquals(plusAt[0] + Math.round(23 * dp), arrowAt[0]);
        // And 50 dp below it, 100 px at a density of 2.
        assertEquals(plusAt[1] + Math.round(50 * dp), arrowAt[1]);
        // Tapping the tips hides them.
        activity.addFlagGuideTips.performClick();
        assertEquals(View.GONE, activity.addFlagGuideTips.getVisibility());
    }

    @Test
    public void updatePromptOpensStoreOrWebPageAndCancels() {
        // The guide is marked as shown so the agreement does not take this start.
        AppConfig.markFirstOpenGuideShown();
        // With checking on, starting an activity that nothing answers fails, so the intents below
        // are proven to resolve.
        app().checkActivities(true);
        viewer("com.example.browser", "https");
        MainActivity activity = open();
        TextView notes = (TextView) activity.updateDialog.findViewById(R.id.tv_desc);
        // Each line of the update notes ends with a newline, the last one too.
        assertEquals("Faster start of cloned apps\nFixed shortcuts of cloned apps\nSmaller memory use\n",
                notes.getText().toString());
        assertEquals(View.GONE, activity.mainContent.getVisibility());
        // No store app answers market://: the web page opens instead.
        click(activity.updateDialog, R.id.btn_i_know);
        assertFalse(activity.updateDialog.isShowing());
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());
        Intent web = app().getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=multiple_account.dual.account",
                web.getDataString());
        // The web intent has no package, so any app registered for https can open it.
        assertNull(web.getPackage());

        viewer("com.android.vending", "market");
        // The update prompt shows at most once a day, so its last show is moved back a day before
        // each new open.
        backdate("key_last_pop_update_time", 1);
        activity = open();
        click(activity.updateDialog, R.id.btn_i_know);
        Intent store = app().getNextStartedActivity();
        assertEquals("market://details?id=multiple_account.dual.account", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        backdate("key_last_pop_update_time", 1);
        activity = open();
        click(activity.updateDialog, R.id.btn_cancel);
        assertFalse(activity.updateDialog.isShowing());
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());
        // Cancel closes the prompt and starts nothing.
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void ratingStarsLeadToCancelCloseFeedbackOrStore() {
        AppConfig.markFirstOpenGuideShown();
        // The update prompt is marked as shown today and the user as experienced, which leaves the
        // rating prompt as the one due.
        AppConfig.saveUpdatePopTime();
        AppConfig.markExperienced();
        // An installed store app is a condition for the rating prompt; see
        // promptsTakeTurnsByDueTimeAndFlag.
        AppHost.deviceApps("com.android.vending", "Play Store");
        long interval = AppConfig.getFiveStarIntervalDay();

        Dialog dialog = open().praiseDialog;
        // The buttons under the stars stay hidden until a star is picked.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_operation_content).getVisibility());
        click(dialog, R.id.iv_star_3);
        assertStars(dialog, 3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_operation_content).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        click(dialog, R.id.tv_cancel);
        assertFalse(dialog.isShowing());

        // After each close, the rating prompt stays hidden for the configured number of days;
        // moving its last show back by that interval makes it due again.
        backdate("key_last_show_five_star_time", interval);
        dialog = open().praiseDialog;
        click(dialog, R.id.tv_close);
        assertFalse(dialog.isShowing());

        backdate("key_last_show_five_star_time", interval);
        dialog = open().praiseDialog;
        click(dialog, R.id.iv_star_2);
        assertStars(dialog, 2);
        click(dialog, R.id.tv_submit);
        assertFalse(dialog.isShowing());
        assertEquals(FeedbackActivity.class.getName(),
                app().getNextStartedActivity().getComponent().getClassName());
        // A low rating leads to the feedback screen and does not count as a submitted rating.
        assertFalse(AppConfig.isFiveStarSubmitted());

        backdate("key_last_show_five_star_time", interval);
        dialog = open().praiseDialog;
        click(dialog, R.id.iv_star_5);
        assertStars(dialog, 5);
        // Cancel is offered for a low rating but hidden for five stars.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        click(dialog, R.id.tv_submit);
        assertFalse(dialog.isShowing());
        Intent store = app().getNextStartedActivity();
        assertEquals("market://details?id=multiple_account.dual.account", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Only the store path sets the submitted flag, which stops all later rating prompts.
        assertTrue(AppConfig.isFiveStarSubmitted());
    }

    private static void assertStars(Dialog dialog, int lit) {
        int[] ids = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5};
        for (int i = 0; i < ids.length; i++) {
            ImageView star = (ImageView) dialog.findViewById(ids[i]);
            // Stars up to lit must use the five_star_y drawable and the rest five_star_g, compared
            // by the resource each background was created from.
            assertEquals("star " + (i + 1), i < lit ? R.drawable.five_star_y : R.drawable.five_star_g,
                    shadowOf(star.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void feedbackScreenSendsItsText() throws Exception {
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        // The menu dots start the feedback screen; its intent is caught and used to build that
        // screen here.
        open().findViewById(R.id.dots_more).performClick();
        Intent intent = app().getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The nanosecond suffix makes the text unique, so lines left in the log by earlier runs
        // cannot match.
        String text = "Clones start slowly " + System.nanoTime();
        ((TextView) feedback.findViewById(R.id.editor)).setText("  " + text + "\n");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertTrue(feedback.isFinishing());
        File log = new File("target/test-server/stat.log");
        // The send happens in the background, so the log is polled for up to 20 seconds, settling
        // each round so the work can progress.
        long end = System.currentTimeMillis() + 20000;
        String line = null;
        while (line == null && System.currentTimeMillis() < end) {
            AppHost.settle();
            if (log.exists()) {
                for (String l : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                    if (l.contains(text)) {
                        // The last matching line is kept; with a unique text there should be one.
                        line = l;
                    }
                }
            }
        }
        assertTrue(line, line != null);
        // The log line is a set of tab-separated key=value fields, checked regardless of their
        // order.
        List<String> fields = Arrays.asList(line.split("\t"));
        assertTrue(line, fields.containsAll(Arrays.asList("type=feedback", "action=feedback_submit", "ex1=" + text)));
    }

    @Test
    public void promptsTakeTurnsByDueTimeAndFlag() {
        AppHost.deviceApps("com.android.vending", "Play Store");
        // Installed an hour ago: past the new-user ad cooldown, so only a dialog holds ads back.
        SpHelper.putLong("sp_app_install_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1),
                "sp_app_file");
        // The count of main-screen ad inserts before any start, used to see which start let an ad
        // through.
        int inserts = AppConfig.getMainAdShowTag();

        assertEquals("agreement", prompt());
        // Back also brings the main content and closes the agreement.
        Dialog agreement = home.get().agreementDialog;
        // Back is handled on key up after a tracked key down, so both events are sent.
        agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(agreement.isShowing());
        assertEquals(View.VISIBLE, home.get().mainContent.getVisibility());
        assertEquals("update", prompt());
        // A start that shows a prompt adds no ad insert.
        assertEquals(inserts, AppConfig.getMainAdShowTag());
        // The update prompt only once a day; the rating needs an experienced user.
        assertEquals("none", prompt());
        // A start with no prompt adds exactly one insert.
        assertEquals(inserts + 1, AppConfig.getMainAdShowTag());

        AppConfig.markExperienced();
        assertEquals("rating", prompt());
        long interval = AppConfig.getFiveStarIntervalDay();
        // One day short of the interval keeps the rating hidden.
        backdate("key_last_show_five_star_time", interval - 1);
        assertEquals("none", prompt());
        backdate("key_last_show_five_star_time", interval);
        backdate("key_last_pop_update_time", 1);
        // With both due, the update prompt wins this start and the rating waits for the next one.
        assertEquals("update", prompt());
        assertEquals("rating", prompt());

        backdate("key_last_show_five_star_time", interval);
        shadowOf(AppHost.context().getPackageManager()).removePackage("com.android.vending");
        // Without the store app the rating prompt does not show, even when due.
        assertEquals("none", prompt());
        AppHost.deviceApps("com.android.vending", "Play Store");
        AppConfig.markFiveStarSubmitted();
        // Once a rating was submitted it never shows again, with the store back in place.
        assertEquals("none", prompt());
    }
}
