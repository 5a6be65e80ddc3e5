/*
 * Drives the live TV screen after signing in, with checks against the channels, programmes and
 * favourites that the stub serves. openLiveTv fires the surface callbacks, and key sends a
 * key-down to the SurfaceView before running the tasks it posted. The tests cover zapping by arrow
 * keys, digits, the channel list and categories; favourites round trips to the stub; holding the
 * channel download so that favourites wait for it; timeshift stepping; and double taps that swap
 * the info bar and the list.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.LiveTV.VideoMainActivity;
import eu.evvoza.iptv.arabictv.database.EpgFlatEntry;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LiveTvTest extends AppTestBase {

    private VideoMainActivity tv;
    private ActivityController<VideoMainActivity> tvController;

    private void openLiveTv() {
        MainFragmentActivity main = signIn();
        press(main, "TV");
        tvController = next(main, VideoMainActivity.class);
        tv = tvController.get();
        // Robolectric never creates surfaces by itself, so the test fires surfaceCreated for the
        // player's SurfaceView.
        createSurface(tv, R.id.SurfaceViewMediaPlayer);
    }

    private void key(int keyCode) {
        // The key goes to the SurfaceView, not the activity; idle() runs tasks that are due
        // without moving the clock on.
        tv.findViewById(R.id.SurfaceViewMediaPlayer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }

    private String live(String id) {
        return stub.baseUrl() + "live/" + id + "/index.m3u8";
    }

    @Test
    public void playsTheCurrentChannelZapsAndShowsTheProgrammes() throws Exception {
        openLiveTv();
        assertTrue(playedUrl(live("101")));
        assertEquals("Evvoza News", text(R.id.textViewChannelName));

        EpgFlatEntry now = null;
        // Start and end are epoch milliseconds stored as strings; the loop keeps the last
        // programme running at this moment.
        for (EpgFlatEntry programme : db().getEpgFlatForChannel("101")) {
            if (Long.parseLong(programme.getStart()) <= System.currentTimeMillis() && Long.parseLong(programme.getEnd()) > System.currentTimeMillis()) {
                now = programme;
            }
        }
        assertEquals("Now: " + now.getTitle(), text(R.id.textViewCurrentProgramme));
        // The next-programme line has a prefix before the title, and which title comes next
        // depends on the wall clock.
        assertTrue(text(R.id.textViewNextProgramme).endsWith(" World Report") || text(R.id.textViewNextProgramme).endsWith(" Business Today")
                || text(R.id.textViewNextProgramme).endsWith(" Morning Headlines"));
        // Expected form of the programme's time range, for example "14:00 - 15:00".
        assertTrue(text(R.id.infobar_epg_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertTrue(text(R.id.progressTextView).matches("\\d{1,3}%"));

        // Up moves to the next channel in the list: from Evvoza News to Gulf News 24.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Gulf News 24", text(R.id.textViewChannelName));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two downs from Gulf News 24 pass Evvoza News and wrap round to the last channel, Archive
        // News, which brings up the subscription overlay.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Archive News", text(R.id.textViewChannelName));
        assertEquals(View.VISIBLE, tv.findViewById(R.id.subscription_message_framelayout).getVisibility());
        // Up from the last channel wraps back to the first.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Evvoza News", text(R.id.textViewChannelName));

        // Cleared so that the check below can match only the stream this digit entry starts.
        played.clear();
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_4);
        // Digits 0, 0, 4 pick channel number 4; a second of looper time lets the entry finish and
        // the channel's stream start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(playedUrl(live("104")));
        assertEquals("Arena Sports", text(R.id.textViewChannelName));

        ListView list = (ListView) tv.findViewById(R.id.lvItems);
        assertEquals(5, list.getAdapter().getCount());
        // Clicking position 2 of the five-channel list plays the third channel, 103.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
        assertTrue(playedUrl(live("103")));

        tv.findViewById(R.id.ImageButton_tv_cat_right).performClick();
        // One step right from the full list reaches Favorites, which holds the stub's two
        // favourite channels; another reaches News with three.
        assertEquals("Favorites", text(R.id.textViewTVCategory));
        assertEquals(2, list.getAdapter().getCount());
        tv.findViewById(R.id.ImageButton_tv_cat_right).performClick();
        assertEquals("News", text(R.id.textViewTVCategory));
        assertEquals(3, list.getAdapter().getCount());
        tv.findViewById(R.id.ImageButton_tv_cat_left).performClick();
        assertEquals("Favorites", text(R.id.textViewTVCategory));

        // Each zap above asked for a reload; leaving the screen leaves no reload watcher behind
        tvController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pendingTasksOf(VideoMainActivity.class));
    }

    @Test
    public void liveTvWaitsForTheChannelDownloadBeforeTheFavourites() throws Exception {
        MainFragmentActivity main = signIn();
        // A zero timestamp makes the stored channels count as stale, so opening TV starts a new
        // channel download.
        db().updateGlobalValue("ts_channels", "0");
        URL middleware = new URL(stub.baseUrl());
        // A client that sends half a request holds the middleware, so the channel download hangs
        try (Socket slowClient = new Socket(middleware.getHost(), middleware.getPort())) {
            // Only the start of a request line is sent, and the socket stays open until the try
            // block ends.
            slowClient.getOutputStream().write("GET /".getBytes(StandardCharsets.US_ASCII));
            slowClient.getOutputStream().flush();
            // Gives the stub time to accept the partial request before TV is pressed.
            Thread.sleep(200);
            press(main, "TV");
            // Twenty rounds run about a second of looper time while the held download stays
            // pending.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            // The test expects channel state 1 while the download is held, and favourites state 0,
            // meaning their download has not started.
            assertEquals(1, api().getChannelsState());
            assertEquals("favourites asked for before the channels were stored", 0, api().getFavoritesState());
        }
        // Closing the socket frees the stub, so the channel download completes and TV opens with
        // all five channels.
        next(main, VideoMainActivity.class);
        assertEquals(5, db().getChannelCount());
    }

    private String stubFavorites() throws Exception {
        // The password parameter is the MD5 hex of "demo123", the same value RulesTest expects
        // from ContentUpdater.md5.
        URL url = new URL(stub.baseUrl() + "live_favorites.php?username=demo&password=629ecde99b6124eda55916d7ee4a0ae8");
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void favouritesReachTheMiddlewareAndTheFavoritesCategory() throws Exception {
        openLiveTv();
        // Up moves from Evvoza News to channel 102, so the favourite button acts on 102.
        key(KeyEvent.KEYCODE_DPAD_UP);
        tv.findViewById(R.id.addFavoriteButton).performClick();
        // Polls the stub's own favourites list until it holds "102", which proves the add reached
        // the middleware and not only the local table.
        waitUntil(() -> {
            try {
                return stubFavorites().contains("\"102\"");
            } catch (Exception e) {
                return false;
            }
        });
        tv.findViewById(R.id.ImageButton_tv_cat_right).performClick();
        // Favorites now shows the stub's two channels plus 102.
        assertEquals(3, ((ListView) tv.findViewById(R.id.lvItems)).getAdapter().getCount());

        tv.findViewById(R.id.removeFavoriteButton).performClick();
        waitUntil(() -> {
            try {
                return !stubFavorites().contains("\"102\"");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(2, ((ListView) tv.findViewById(R.id.lvItems)).getAdapter().getCount());

        // Changing favourites does not open the hidden list, so up still zaps
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Up from 102 goes on to 103, Evvoza Sports.
        assertEquals("Evvoza Sports", text(R.id.textViewChannelName));
    }

    @Test
    public void timeshiftStepsTheArchiveAndDoubleTapSwapsInfoBarAndList() {
        openLiveTv();
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_0);
        // Digits 0, 0, 2 pick channel number 2, channel 102, whose stream starts at timeshift
        // offset 3600.
        key(KeyEvent.KEYCODE_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String timeshift = stub.baseUrl() + "live/102/timeshift-";
        assertTrue(playedUrl(timeshift + "3600.m3u8"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // One step left shows 99% and plays offset 36, which is 1% of 3600.
        assertEquals("99%", text(R.id.progressRecTextView));
        assertTrue(playedUrl(timeshift + "36.m3u8"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // One step right reaches 100% and plays offset 0, the live end of the archive.
        assertEquals("100%", text(R.id.progressRecTextView));
        assertTrue(playedUrl(timeshift + "0.m3u8"));

        View overlay = tv.findViewById(R.id.overlay_list);
        // The first double tap shows the channel list and hides the info bar; the second hides the
        // list again.
        doubleTap();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, tv.findViewById(R.id.infobar).getVisibility());
        doubleTap();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    private void doubleTap() {
        // Four events at the same point, 50 ms apart (0, 50, 100 and 150 ms), form a
        // down-up-down-up pair quick enough to count as a double tap.
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            tv.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * i, actions[i], 400, 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
