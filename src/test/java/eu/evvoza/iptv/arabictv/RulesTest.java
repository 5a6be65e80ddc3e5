/*
 * Each test works against a database opened on the application context, and checks its rules
 * through direct SQL reads, ContentUpdater calls, reflection into private methods, and a proxy for
 * the gesture callback.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.view.MotionEvent;

import eu.evvoza.iptv.arabictv.LiveTV.ChannelGestureListener;
import eu.evvoza.iptv.arabictv.database.ContentUpdater;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Rules the app's jobs rest on: stored settings, favourites, recordings, EPG window, refresh, swipes. */
public class RulesTest extends AppTestBase {

    private OttDatabase db;

    @Before
    public void openDatabase() {
        // JUnit runs the superclass @Before first, so the singleton was just cleared and this is a
        // new database object; the base db() cannot be used here because no main activity is
        // started.
        db = OttDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Joins every row of a query as "a:b,c:d". */
    private String rows(String sql) {
        // A NULL column would be appended as "null", so an empty part such as "101:" means the
        // column holds an empty string.
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) sb.append(':').append(c.getString(i));
            }
        }
        return sb.toString();
    }

    private void channel(String id, String fav) {
        // The last two arguments set adult_status and favorite_status, as the check on channel 103
        // shows; this helper gives both the same value.
        db.insertChannel("n" + id, "", id, "http://s/" + id, id, "0", "ACTIVE", "0", "0", "", "", "1", "", fav, fav);
    }

    @Test
    public void globalsReadFirstRowAndNeverNull() {
        assertEquals("", db.getGlobalValue("missing"));
        // Updating a key that does not exist adds no row, so the value stays "".
        db.updateGlobalValue("missing", "x");
        assertEquals(0, db.getGlobalCount());
        assertEquals("", db.getGlobalValue("missing"));
        db.insertGlobal("k", "first");
        // Duplicate keys are both stored, and the read returns the first row's value.
        db.insertGlobal("k", "second");
        assertEquals("first", db.getGlobalValue("k"));
        db.updateGlobalValue("k", "changed");
        assertEquals("changed", db.getGlobalValue("k"));
    }

    @Test
    public void favouritesAndRecordingStatuses() {
        channel("101", "0");
        channel("102", "0");
        // Channel 101 is stored twice, and each favourite call changes every row with that id.
        channel("101", "0");
        db.setFavorite("101");
        assertEquals("101:1,102:0,101:1", rows("SELECT channel_id, favorite_status FROM channels ORDER BY _id"));
        db.unsetFavorite("101");
        db.setFavorite("102");
        assertEquals("101:0,102:1,101:0", rows("SELECT channel_id, favorite_status FROM channels ORDER BY _id"));
        db.clearFavorites();
        // Clearing leaves each favourite status as an empty string, not "0".
        assertEquals("101:,102:,101:", rows("SELECT channel_id, favorite_status FROM channels ORDER BY _id"));
        db.insertChannel("n103", "", "103", "", "103", "0", "ACTIVE", "0", "0", "", "", "1", "", "0", "1");
        assertEquals("0:1", rows("SELECT adult_status, favorite_status FROM channels WHERE channel_id = '103'"));

        for (String s : new String[]{"NOW", "NEW", "finished", "success", "SUCCESS", "recording"}) {
            db.getWritableDatabase().execSQL("INSERT INTO pvr(recording_id, recording_name, recording_description, recording_start,"
                    + " recording_end, recording_duration, recording_progress, recording_status, recording_url)"
                    + " VALUES('1','r','','0','0','0','0',?,'')", new Object[]{s});
        }
        db.markFailedRecordings();
        // Of these six statuses, only "SUCCESS" and "recording" became FAILED; "success" and the
        // other three were left as they were, so the match depends on case.
        assertEquals("NOW,NEW,finished,success,FAILED,FAILED", rows("SELECT recording_status FROM pvr ORDER BY _id"));
    }

    @Test
    public void epgWindowRunsFromHourStartToSixHoursAhead() {
        long now = System.currentTimeMillis();
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long start = hour.getTimeInMillis();
        // The window depends on a programme's end time. If now is 14:25, the ends are 13:59,
        // 14:01, 15:25 and 20:35: the first ended before the hour began and the last is too far
        // ahead, so only 14:01 and 15:25 are kept.
        long[] ends = {start - 60_000, start + 60_000, now + 3_600_000, now + 6 * 3_600_000 + 600_000};
        for (long end : ends) {
            db.insertEpgFlat("c", "", "7", "", "1", "p", "t", "", "0", String.valueOf(end), "0", "0", "0");
        }
        // Same end time but channel "8", so it must not appear in channel 7's results.
        db.insertEpgFlat("c", "", "8", "", "2", "p", "t", "", "0", String.valueOf(now + 3_600_000), "0", "0", "0");
        List<String> got = new ArrayList<>();
        db.getEpgFlatForChannel("7").forEach(p -> got.add(p.getEnd()));
        assertEquals(List.of(String.valueOf(ends[1]), String.valueOf(ends[2])), got);
        assertEquals(2, db.getEpgFlatCountForChannel("7"));
    }

    @Test
    public void tvCategoriesKeepInsertionOrderVodCategoriesSortByName() {
        db.insertTvCategory("Zeta", "1", "");
        db.insertTvCategory("Alpha", "2", "");
        db.insertCategory("1", "Zeta", "", "");
        db.insertCategory("2", "Alpha", "", "");
        // TV categories come back in insertion order, so Zeta is first; VOD categories are sorted
        // by name, so Alpha is first.
        assertEquals("Zeta", db.getTvCategories().get(0).getCategoryName());
        assertEquals("Alpha", db.getCategories().get(0).getCategoryName());
    }

    @Test
    public void channelsRefreshOnlyAfterIntervalWithHexMd5() throws Exception {
        ContentUpdater updater = new ContentUpdater(RuntimeEnvironment.getApplication());
        // md5 returns 32 lowercase hex digits; the hash of "a" is the standard MD5 test value.
        assertEquals("62cc2d8b4bf2d8728120d052163a77df", updater.md5("demo123"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", updater.md5("a"));

        long secs = System.currentTimeMillis() / 1000;
        String[][] globals = {{"username", "demo"}, {"password", "demo123"}, {"channel_position", "0"},
                {"ts_channels", String.valueOf(secs)}, {"channel_id", ""}, {"channel_streaming_url", ""},
                {"channel_icon_url", ""}, {"channel_caption", ""}, {"channel_number", ""}, {"channel_count", ""}};
        // Each setting is inserted, because updateGlobalValue does not add missing keys.
        for (String[] g : globals) db.insertGlobal(g[0], g[1]);
        channel("old1", "0");
        channel("old2", "0");

        updater.updateChannels();
        assertEquals(0, api().getChannelsState());
        assertEquals("old1,old2", rows("SELECT channel_id FROM channels ORDER BY _id"));
        Field queue = SingletonFetchAPI.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // requestQueue is still null after the call, so the fresh timestamp stopped the download
        // before any request was made.
        assertNull("no download while fresh", queue.get(api()));

        // Moves the timestamp back by the interval plus two minutes; with a 60-minute interval
        // that is 3720 seconds.
        db.updateGlobalValue("ts_channels", String.valueOf(secs - (api().getUpdateIntervalMinutes() + 2) * 60L));
        // A saved position past the end of the now shorter list falls back to the first channel
        db.updateGlobalValue("channel_position", "9");
        new ContentUpdater(RuntimeEnvironment.getApplication()).updateChannels();
        waitUntil(() -> db.getChannelCount() == 5 && api().getChannelsState() == 0);
        // Position 9 is beyond the five downloaded channels, so the first one, 101, becomes
        // current.
        assertEquals("101", db.getGlobalValue("channel_id"));
        assertTrue(db.getChannelsByChannelId("old1").isEmpty());
        // The timestamp is renewed after a successful download.
        assertTrue(Long.parseLong(db.getGlobalValue("ts_channels")) >= secs);
        assertEquals("5", db.getGlobalValue("channel_count"));
    }

    @Test
    public void programmesRefusedByTheMiddlewareEndTheDownloadWithNone() {
        String[][] globals = {{"username", "demo"}, {"password", "wrong"}, {"ts_epg", "0"}};
        for (String[] g : globals) db.insertGlobal(g[0], g[1]);
        new ContentUpdater(RuntimeEnvironment.getApplication()).loadEpg();
        waitUntil(() -> api().getEpgState() == 0);
        assertEquals(0, db.getEpgFlatCount());
        // A refused download stores no programmes and leaves ts_epg unchanged.
        assertEquals("0", db.getGlobalValue("ts_epg"));
    }

    @Test
    public void swipeNeedsDistanceAndSpeedWithinLimits() throws Exception {
        Class<?> cb = Class.forName("eu.evvoza.iptv.arabictv.LiveTV.ChannelGestureListener$ChannelGestureCallback");
        List<Integer> swipes = new ArrayList<>();
        // The callback interface is nested and not visible here, so a dynamic proxy implements it
        // and records each onSwipe direction.
        Object callback = Proxy.newProxyInstance(cb.getClassLoader(), new Class<?>[]{cb}, (p, m, a) -> {
            if (m.getName().equals("onSwipe")) swipes.add((Integer) a[0]);
            return null;
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ChannelGestureListener g = (ChannelGestureListener) ChannelGestureListener.class
                .getDeclaredConstructor(Activity.class, cb).newInstance(activity, callback);
        // {dx, dy, vx, vy, expected direction or 0 for no swipe}
        int[][] cases = {
                {-200, 0, -1000, 0, 3}, {200, 0, 1000, 0, 4}, {0, -200, 0, -1000, 1}, {0, 650, 0, 1000, 2},
                {700, 0, 1000, 0, 0}, {0, -700, 0, -1000, 0}, {100, 0, 1000, 0, 0}, {200, 0, 100, 0, 0},
                {-200, 200, -1000, 1000, 3}};
        for (int[] c : cases) {
            swipes.clear();
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 1000, 0);
            MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1000 + c[0], 1000 + c[1], 0);
            // onFling is called directly with the given speeds; the two events only supply the
            // start at (1000, 1000) and the end position.
            boolean swiped = g.onFling(down, up, c[2], c[3]);
            String at = java.util.Arrays.toString(c);
            assertEquals(at, c[4] != 0, swiped);
            // A swipe must report exactly one direction, and a rejected fling must report none.
            assertEquals(at, c[4] != 0 ? List.of(c[4]) : List.of(), swipes);
        }
    }

    @Test
    public void channelNumbersLoseLeadingZeros() throws Exception {
        for (String cls : new String[]{"LiveTV.VideoMainActivity", "Radio.RadioActivity"}) {
            // normalizeNumber is private and static in both activities, so it is called through
            // reflection with a null receiver.
            Method m = Class.forName("eu.evvoza.iptv.arabictv." + cls).getDeclaredMethod("normalizeNumber", String.class);
            m.setAccessible(true);
            assertEquals("7", m.invoke(null, "007"));
            // A string with no digits comes back unchanged.
            assertEquals("abc", m.invoke(null, "abc"));
        }
    }
}
