/*
 * Starts the app as a launcher would and reports what a person would see rather than asserting on
 * it. Before the test, a local server is started and its address handed to the app through the
 * "dina.server" system property. The launcher activity and the one it opens are both loaded by the
 * class names in their intents, so the run follows the manifest and the app's own routing. A
 * dialog still showing over the main screen is printed after a marker and drawn centred over a
 * dimmed copy of the screen in the saved picture.
 */
package lk.bhasha.dina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens the app in Robolectric as a phone's launcher does, with the stand-in
 * server running, then prints the texts of the main screen and saves a picture of it.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port; the number start returns is joined into the
        // address.
        System.setProperty("dina.server", "http://127.0.0.1:" + StandInServer.start(0));
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component and is loaded by reflection, so
        // whatever the manifest marks as the launcher is what runs.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Intent next = null;
        // Polls in real time, every 50 ms for up to 5 seconds, for the activity the first screen
        // starts.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            next = shadowOf(splash).peekNextStartedActivity();
        }
        // Runs what is queued on the main thread so the splash's finishing state is current before
        // it is printed.
        shadowOf(getMainLooper()).idle();
        System.out.println(splash.getClass().getSimpleName() + " finished: " + splash.isFinishing() + ", opened " + next.getComponent().getShortClassName());

        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The newest dialog created so far; it is only printed and drawn while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(Screens.texts(screen).replace('|', '\n'));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            System.out.println(Screens.texts(dialog.getWindow().getDecorView()).replace('|', '\n'));
        }

        // The bitmap matches the decor view's laid-out size, so the whole window fits the picture.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // A black wash at alpha 100 of 255 dims the screen behind the dialog.
            canvas.drawARGB(100, 0, 0, 0);
            // Each offset is half the difference between screen and dialog size, which centres the
            // dialog on both axes.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // Absolute, so the printed path can be opened from anywhere; it resolves against the
        // working directory's target folder.
        File png = new File("target/screen-main.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png);
    }
}
