/*
 * Base class for the Robolectric tests of the app. Before each test it starts a MiddlewareStub,
 * points the "middleware.url" system property at it, clears the static singletons of
 * SingletonFetchAPI and OttDatabase so their getInstance calls build new objects, and records
 * every source a shadow MediaPlayer is given. The helpers then drive the UI as a user would:
 * signIn chains startMain, typeLogin and waitUntil; press finds a button by its text; next catches
 * the activity started next; createSurface fires surface callbacks. player and pendingTasksOf read
 * private state by reflection. After each test the Volley queue is stopped if one was made, and
 * then the stub.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import eu.evvoza.iptv.arabictv.database.OttDatabase;
import eu.evvoza.iptv.stub.MiddlewareStub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs each test against a fresh middleware stand-in, with the app's shared state and database
 * started anew, and records every stream the app hands to a MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MiddlewareStub stub;
    /**
     * Filled by the media info provider installed in startStub, in the order the shadow player
     * asks for sources.
     */
    protected final List<DataSource> played = new ArrayList<>();
    /**
     * Set only by startMain; db() reads it, so db() throws until startMain has run.
     */
    protected ActivityController<MainFragmentActivity> mainController;

    @Before
    public void startStub() throws Exception {
        stub = MiddlewareStub.start(0);
        System.setProperty("middleware.url", stub.baseUrl());
        // Without this reset a test would reuse the previous test's fetcher and database objects,
        // with their status codes and download states.
        setStatic(SingletonFetchAPI.class, null);
        setStatic(OttDatabase.class, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 60000 ms duration and no preparation delay, so playback can
            // prepare as soon as the looper runs.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void stopStub() throws Exception {
        // The field is read through getInstance, which runs after the reset in startStub, so
        // requests is null when the test never queued a download.
        Field queue = SingletonFetchAPI.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Object requests = queue.get(SingletonFetchAPI.getInstance());
        // Stopping the queue first halts Volley's dispatcher threads before the stub they talk to
        // is closed.
        if (requests != null) {
            ((com.android.volley.RequestQueue) requests).stop();
        }
        stub.stop();
    }

    /**
     * Needs a static field named "instance" on the given class; getDeclaredField throws
     * NoSuchFieldException otherwise, which fails the test.
     */
    private static void setStatic(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    protected SingletonFetchAPI api() {
        return SingletonFetchAPI.getInstance();
    }

    protected OttDatabase db() {
        return OttDatabase.getInstance(mainController.get());
    }

    /** Lets time pass on the main thread until the condition holds, while downloads and tasks go on. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, while each round moves the main looper 50 ms of
        // simulated time, runs the tasks that fall due, and then checks the condition.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads, such as network downloads, time to
                // finish between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the deadline, so a condition that turns true at the last moment
        // still passes, and one that does not fails with this message.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    protected static boolean noDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and true is also returned when no dialog was
        // ever shown.
        return dialog == null || !dialog.isShowing();
    }

    protected MainFragmentActivity startMain() {
        // setup() takes the activity through create, start and resume, so the login dialog it
        // opens is already showing on return.
        mainController = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        return mainController.get();
    }

    /** Types the credentials into the login dialog and presses Login. */
    protected Dialog typeLogin(String username, String password) {
        // The login dialog must be the latest one shown; if another dialog has opened since,
        // findViewById returns null and setText throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.btn_login_dialog).performClick();
        return dialog;
    }

    /** Starts the app, signs in as the active account and waits for channels and programmes. */
    protected MainFragmentActivity signIn() {
        MainFragmentActivity main = startMain();
        Dialog login = typeLogin("demo", "demo123");
        // Waits for all of these: the dialog closed, status code "200", no other dialog left open,
        // and at least one programme row stored.
        waitUntil(() -> !login.isShowing() && api().getStatusCode().equals("200") && noDialogShowing()
                && db().getEpgFlatCount() > 0);
        return main;
    }

    /** Presses the button that shows the given word, as the user would. */
    protected static void press(Activity activity, String word) {
        // Searches the whole window depth-first and presses the first Button, in child order,
        // whose text matches.
        View button = find(activity.getWindow().getDecorView(), word);
        assertTrue("no button " + word, button != null);
        button.performClick();
    }

    private static View find(View view, String word) {
        // contentEquals compares the full text exactly and with case, so "TV" does not match "TV
        // Guide"; views that are not Buttons are never matched, only searched through.
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the screen the activity starts next and starts it the way Android would. */
    protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the found intent out to this method.
        Intent[] intent = new Intent[1];
        // Robolectric removes the intent it returns, so a later call waits for the activity
        // started after this one.
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The failure message is the class that was actually started.
        assertTrue(intent[0].getComponent().getClassName(), intent[0].getComponent().getClassName().equals(type.getName()));
        // The new activity is built from the caught intent, so it receives the extras the app put
        // in it.
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** Creates the surface of a SurfaceView, as the window system does once it is shown. */
    protected static void createSurface(Activity activity, int id) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(id)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks does not break the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The player that an activity holds now. */
    protected static MediaPlayer player(Activity activity) throws Exception {
        // Looks only at fields declared on the activity's own class, not on its superclasses, and
        // the field must be named mediaPlayer.
        Field field = activity.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    /** Counts the tasks waiting on the main thread that the given class's own code posted. */
    protected static int pendingTasksOf(Class<?> owner) throws Exception {
        // Walks the main queue's private linked list of messages, from mMessages through each
        // message's next.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        // Holds the queue's lock, as MessageQueue does when it adds messages, so the list does not
        // change during the walk.
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                // Counts only messages that carry a Runnable whose class name starts with the
                // owner's name followed by "$", which covers anonymous, inner and lambda classes
                // the owner defines; messages sent to a Handler without a Runnable are not
                // counted.
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(owner.getName() + "$")) {
                    count++;
                }
            }
        }
        return count;
    }

    protected boolean playedUrl(String url) {
        // Compares the URL against the recorded sources through DataSource equality, so the string
        // must match exactly.
        return played.contains(DataSource.toDataSource(url));
    }
}
