/*
 * Runs the whole app once under Robolectric against a local middleware server, drawing both the
 * activity and any open dialog into one picture. The server is stopped in a finally block, so the
 * port is freed even when launching or drawing throws.
 */
package eu.evvoza.iptv.arabictv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.evvoza.iptv.stub.MiddlewareStub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the start command: starts the middleware stand-in on this machine (port 8080,
 * where the app's default setting points), launches the app's launcher activity as Android would,
 * prints what the screen shows and saves a picture of it as target/screen.png. Not part of the
 * test run (surefire's default includes do not match this name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MiddlewareStub stub = MiddlewareStub.start(8080);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The activity class comes from whatever component the launch intent names, so the run
            // follows the manifest rather than a fixed class.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible, as
            // a real launch would.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Fifty rounds of running the main looper's queued tasks, with a real 20 ms pause
            // after each (about one second in all), give replies from the server's thread time to
            // be posted and handled before the screen is read.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view must already be laid out, because a width or height of 0 makes
            // createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle());
                View window = dialog.getWindow().getDecorView();
                print(window);
                // Centres the dialog on the screen picture; for example, a 480 by 800 screen and a
                // 400 by 200 dialog move the canvas by 40 and 300.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            stub.stop();
        }
    }

    /**
     * Prints, depth first, the text of each shown TextView (buttons and other TextView subclasses
     * included); a view that is not shown is skipped together with all of its children.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
