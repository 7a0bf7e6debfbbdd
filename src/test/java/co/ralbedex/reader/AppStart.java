/*
 * Runs the app's start path once, off a device. main starts the local StoreServer, runs the one
 * test method through JUnitCore, prints any failure traces and exits with 0 on success or 1 on
 * failure. The method checks the SD data folders and the service URL, launches the manifest's
 * launcher activity from the package manager's launch intent and pumps the main looper until its
 * wait dialog is gone or 30 s pass. It then prints the visible texts and saves a PNG of the
 * window.
 */
package co.ralbedex.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.ralbedex.sdk.ConstantsSDK;

import stubserver.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app under Robolectric as Android would, the manifest's
 * application and then its launcher activity, runs the main looper until idle, prints the texts on
 * screen and writes a screenshot to target/start-screen.png. Not a test: surefire runs no class of
 * this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // The store server stand-in is started here, before the app.
        StoreServer.start();

        // JUnitCore honours @RunWith, so started from main the class still runs under Robolectric.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code lets a calling script tell success from failure; the failure traces were
        // printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Robolectric has created the manifest's application and run its onCreate.
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        File sdRoot = Environment.getExternalStorageDirectory();
        // Only reports each path; a missing one is printed, not failed, so the screen is still
        // captured.
        for (String path : new String[] {"vsbs_dta/zips", "vsbs_dta/comics", "vsbs_dta/logs/vb.log"}) {
            System.out.println((new File(sdRoot, path).exists() ? "present: " : "MISSING: ") + path);
        }
        System.out.println("JSON-RPC URL: " + ConstantsSDK.urls.JSONRPC_WEBSERVICE_URL);

        // The launch intent names the manifest's launcher activity, so no activity class is
        // written here.
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the window has
        // a decor view.
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();
        // The screen is ready once its wait dialog is gone: the store's answers have been drawn.
        long end = System.currentTimeMillis() + 30000;
        // Each round moves the looper's clock 50 ms and runs what is due, then sleeps so
        // background threads can answer. The loop runs at least once and ends when no dialog is
        // showing, none was ever shown, or 30 s of real time pass.
        do {
            shadowOf(application.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end);
        // Picasso hands its loaded covers and banners to the main thread on delayed messages: let the
        // looper's clock run on a little.
        for (int i = 0; i < 40; i++) {
            // 40 rounds move the looper's clock on a further 2 s.
            shadowOf(application.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        View decorView = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        printTexts(decorView);

        // The decor view must have a laid-out size by now; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, which must already contain
        // target.
        File screenshot = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields are TextViews too, so their texts print
        // as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print in hierarchy order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
