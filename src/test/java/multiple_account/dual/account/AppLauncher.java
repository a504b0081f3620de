/*
 * Launches the app under Robolectric against the local stub server and prints what its first
 * screen shows, without asserting anything. startServer runs once before the test and puts the
 * server's base URL in the dualaccount.server system property, so the property is set before the
 * application is created for the test. start then puts the device apps from the apps property on
 * the device and builds the manifest's launcher activity. It pumps the main looper for about two
 * seconds, then draws the window, and any dialog showing over it, into one bitmap that it saves as
 * a PNG. texts walks the view tree to collect the visible text for the printout.
 */
package multiple_account.dual.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way a user does, under Robolectric: the local server from stubs/ stands in for
 * the app's servers, the device apps named by -Dapps=pkg:Label,... are on the device, Robolectric
 * creates SuperBoostApplication and the launcher activity from the manifest. Writes
 * target/home-screen.png and prints what the screen shows. Not a test: run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dapps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @BeforeClass
    public static void startServer() {
        LocalServer server = LocalServer.start(0, new File("stubs/localserver/server.properties"),
                new File("target/localserver"));
        // The app's requests are pointed at the stubs through this property; other tests swap it
        // to reach a different address.
        System.setProperty("dualaccount.server", server.baseUrl());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no apps property the default empty string splits into one empty entry, and isEmpty
        // skips it, as it does the gap in an input such as a,,b.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                // A limit of 2 splits only at the first colon, so a label may itself contain
                // colons; an entry with no colon, such as com.whatsapp, uses the package name as
                // its label too.
                String[] parts = app.split(":", 2);
                DeviceApps.install(context, parts[0], parts.length > 1 ? parts[1] : parts[0]);
            }
        }
        // The activity class is looked up from the package's launch intent rather than named here,
        // and setup drives it through its start-up lifecycle.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Lets the background start-up work and the server's answers reach the screen.
        for (int i = 0; i < 20; i++) {
            // idle runs the tasks already posted to the main thread, and the sleep gives
            // background threads time to post their results for the next pass; 20 passes of 100 ms
            // give about two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + texts(root, new StringBuilder()));
        StringBuilder grid = new StringBuilder();
        // The grid line is read from the app list itself, not from the views: a folder entry
        // prints as + and every other entry prints by its label.
        for (Object app : AppListManager.getInstance().getApps()) {
            grid.append('[').append(((AppInfo) app).isFolder ? "+" : ((AppInfo) app).label).append("] ");
        }
        System.out.println("Grid: " + grid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the same canvas, offset by half the size
            // difference; for example, a 1080 x 1920 window and an 800 x 600 dialog place it at
            // (140, 660).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            System.out.println("Dialog: " + texts(top, new StringBuilder()));
        }
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that appends each visible TextView's non-empty text in brackets. A view
     * that is not VISIBLE returns before its children are visited, so its whole subtree is
     * skipped. The same builder comes back so the result can go straight into println.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
