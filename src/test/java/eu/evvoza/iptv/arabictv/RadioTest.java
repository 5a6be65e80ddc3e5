/*
 * Checks the radio screen after signing in: the first station played and saved in the global
 * settings, up and down wrapping round the station list, choosing a station with three number
 * keys, and no playback pollers left after the screen is destroyed. A second test opens the screen
 * with no stations stored and checks that the buttons leave it usable.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.Radio.RadioActivity;
import eu.evvoza.iptv.arabictv.database.ChannelSummary;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RadioTest extends AppTestBase {

    @Test
    public void radioPlaysTheFirstStationAndStepsRoundTheList() throws Exception {
        MainFragmentActivity main = signIn();
        press(main, "Radio");
        // The Radio menu entry downloads the stations; the test waits for all five to be stored
        // before catching the started screen.
        waitUntil(() -> db().getRadioCount() == 5);
        ActivityController<RadioActivity> controller = next(main, RadioActivity.class);
        RadioActivity radio = controller.get();
        createSurface(radio, R.id.SurfaceViewMediaPlayerRadio);
        TextView caption = (TextView) radio.findViewById(R.id.radio_station_textv);
        String first = db().getGlobalValue("radio_channel_caption");
        // Either of two stub stations is accepted as the one played first.
        assertTrue(first, first.equals("Evvoza FM") || first.equals("News Talk"));
        assertEquals("Now Listening: " + first, caption.getText().toString());
        assertTrue(playedUrl(db().getGlobalValue("radio_channel_streaming_url")));

        List<ChannelSummary> stations = db().getRadios();
        // Down from the first station wraps round to the last, at index 4, and saves its icon URL.
        radio.findViewById(R.id.radio_channel_down_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Now Listening: " + stations.get(4).getCaption(), caption.getText().toString());
        assertEquals(stations.get(4).getIconUrl(), db().getGlobalValue("radio_channel_icon_url"));
        assertTrue(playedUrl(stations.get(4).getStreamingUrl()));
        // Up from the last station wraps back to the first.
        radio.findViewById(R.id.radio_channel_up_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Now Listening: " + stations.get(0).getCaption(), caption.getText().toString());
        assertTrue(playedUrl(stations.get(0).getStreamingUrl()));

        // Three number keys pick the station with that number
        for (int key : new int[] {KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3}) {
            radio.findViewById(R.id.SurfaceViewMediaPlayerRadio).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // A single idle after all three keys lets the entry of 303 complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Now Listening: Khaleeji Hits", caption.getText().toString());
        // The chosen station is saved under its full number, 303.
        assertEquals("303", db().getGlobalValue("radio_channel_number"));
        assertTrue(playedUrl(db().getGlobalValue("radio_channel_streaming_url")));

        // Leaving the screen leaves none of the zaps' playback pollers behind
        controller.pause().stop().destroy();
        // Four seconds of looper time let delayed pollers run out before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pendingTasksOf(RadioActivity.class));
    }

    @Test
    public void upAndDownWithNoStationsKeepTheScreen() {
        signIn();
        // Built directly instead of through the Radio menu entry, so no stations are downloaded
        // and the list is empty.
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        radio.findViewById(R.id.radio_channel_up_button).performClick();
        radio.findViewById(R.id.radio_channel_down_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db().getRadioCount());
        // With no station to play, the progress bar stays hidden.
        assertEquals(View.GONE, radio.findViewById(R.id.progressBarRadio).getVisibility());
    }
}
