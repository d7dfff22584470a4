/*
 * Boots the launcher activity under Robolectric with native graphics on a fixed 360x640dp xhdpi
 * screen, then follows it to the journey-selection home screen. It prints a text dump of each
 * screen, and of any dialog still showing over home, and writes a PNG of home through ScreenDump.
 * The AppRun rule supplies the run's environment for the test. main runs the same test through
 * JUnitCore and turns the result into the process exit code.
 */
package com.galnofen.shrisairambus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user's phone would: the stand-in server, then the launcher activity, run until the home
 * screen opens; prints what the screen shows and saves target/screenshots/home.png. Its name keeps it out of
 * `mvn test`; start it with
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Rule public final AppRun app = new AppRun();

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The activity comes from the manifest's launcher entry rather than from a named class, so
        // the test follows whatever the manifest declares; if there is no launcher entry, launch
        // is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume so the dump sees a laid-out,
        // visible screen.
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println(ScreenDump.dump(splash));
        Activity home = AppRun.next(splash, SelectJourneyActivity.class);
        // Gives the home screen's background work, such as loading and the popup, time to land
        // before it is dumped.
        AppRun.settle(3000);
        System.out.println(ScreenDump.dump(home));
        // The latest dialog may be null or already dismissed, which is why both checks are needed
        // before dumping it.
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            StringBuilder shown = new StringBuilder("== dialog over it\n");
            // This overload appends into the builder from depth 0, below the header, instead of
            // returning a string.
            ScreenDump.dump(popup.getWindow().getDecorView(), 0, shown);
            System.out.println(shown);
        }
        System.out.println("screenshot: " + ScreenDump.png(home, "home").getAbsolutePath());
    }

    public static void main(String[] args) {
        // Set before runClasses so the Robolectric runner it starts sees the property.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // 0 on success and 1 on any failure, so a calling script can test the exit status.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
