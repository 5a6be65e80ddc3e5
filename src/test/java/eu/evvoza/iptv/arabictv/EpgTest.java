/*
 * Runs one end-to-end pass through the programme guide. After signing in and opening the guide
 * from the main menu, it checks the numbering, title and width of the second row's cells, then
 * clicks the third row and checks that channel 103 plays and the header shows it. It then opens TV
 * and VOD from the guide's menu, and checks that the surface's player replaces the polled one and
 * that a quick pause, resume and pause leaves nothing behind.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.EPG.EPGListMainFragmentHorizontal;
import eu.evvoza.iptv.arabictv.LiveTV.VideoMainActivity;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontal;
import eu.evvoza.iptv.arabictv.database.EpgFlatEntry;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class EpgTest extends AppTestBase {

    @Test
    public void guideShowsProgrammesPlaysTheChosenChannelAndOpensTvAndVod() throws Exception {
        MainFragmentActivity main = signIn();
        press(main, "EPG");
        ActivityController<EPGListMainFragmentHorizontal> controller = next(main, EPGListMainFragmentHorizontal.class);
        EPGListMainFragmentHorizontal epg = controller.get();
        RecyclerView rows = (RecyclerView) epg.findViewById(R.id.epg_recycler_view_horizontal);
        // Waits for at least three rows, because rows 1 and 2 are used below.
        waitUntil(() -> rows.getChildCount() >= 3);

        List<EpgFlatEntry> programmes = db().getEpgFlatForChannel("102");
        View row = rows.getChildAt(1);
        // The position label counts from one, so the child at index 1 shows "2".
        assertEquals("2", ((TextView) row.findViewById(R.id.epg_dynamic_textViewPosition)).getText().toString());
        TextView second = (TextView) row.findViewById(R.id.epgText2);
        assertEquals(programmes.get(1).getTitle(), second.getText().toString());
        assertTrue(api().getPixelsPerMinute() > 0);
        // The second programme of channel 102 in the stub data is expected to last 30 minutes, so
        // its cell is 30 times the pixels per minute; at 4 pixels per minute that would be 120.
        assertEquals(30 * api().getPixelsPerMinute(), second.getLayoutParams().width);
        // The first cell begins where the hour-00 header ends, so programme cells line up under
        // the time axis.
        assertEquals(epg.findViewById(R.id.epg_hour_00_linear).getWidth(), row.findViewById(R.id.epgText1).getLeft());

        rows.getChildAt(2).performClick();
        // Two seconds of looper time let the click's delayed work start playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(playedUrl(stub.baseUrl() + "live/103/index.m3u8"));
        assertEquals("Evvoza Sports", ((TextView) epg.findViewById(R.id.epg_header_channel_name)).getText().toString());
        String now = ((TextView) epg.findViewById(R.id.epg_header_programme_name)).getText().toString();
        // Which programme is on now depends on the wall clock, so any of the three titles of
        // channel 103 is accepted.
        assertTrue(now, now.equals("Football Live") || now.equals("Goals of the Week") || now.equals("Sports Desk"));

        shadowOf(epg).clickMenuItem(R.id.action_epg_tv);
        // next removes each intent it catches, so the VOD check below sees only the activity
        // started after this one.
        next(epg, VideoMainActivity.class);
        shadowOf(epg).clickMenuItem(R.id.action_epg_vod);
        next(epg, VODMainFragmentDynamicHorizontal.class);

        // The surface's player replaces the one the poll started, which is released
        MediaPlayer polled = player(epg);
        createSurface(epg, R.id.SurfaceViewMediaPlayerEPG);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(polled).getState());

        // Paused right after resuming: no playback comes back after the pause, and no poll is left
        controller.pause().resume().pause();
        // Three seconds of looper time let any delayed playback or poll run out before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, epg.findViewById(R.id.SurfaceViewMediaPlayerEPG).getVisibility());
        assertEquals(0, pendingTasksOf(EPGListMainFragmentHorizontal.class));
    }
}
