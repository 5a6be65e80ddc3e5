package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.Radio.RadioActivity;
import eu.evvoza.iptv.arabictv.database.ChannelSummary;

import java.util.List;

import org.junit.Test;

public class RadioTest extends AppTestBase {

    @Test
    public void radioPlaysTheFirstStationAndStepsRoundTheList() {
        MainFragmentActivity main = signIn();
        press(main, "Radio");
        waitUntil(() -> db().getRadioCount() == 5);
        RadioActivity radio = next(main, RadioActivity.class).get();
        createSurface(radio, R.id.SurfaceViewMediaPlayerRadio);
        TextView caption = (TextView) radio.findViewById(R.id.radio_station_textv);
        String first = db().getGlobalValue("radio_channel_caption");
        assertTrue(first, first.equals("Evvoza FM") || first.equals("News Talk"));
        assertEquals("Now Listening: " + first, caption.getText().toString());
        assertTrue(playedUrl(db().getGlobalValue("radio_channel_streaming_url")));

        List<ChannelSummary> stations = db().getRadios();
        radio.findViewById(R.id.radio_channel_down_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Now Listening: " + stations.get(4).getCaption(), caption.getText().toString());
        assertEquals(stations.get(4).getIconUrl(), db().getGlobalValue("radio_channel_icon_url"));
        assertTrue(playedUrl(stations.get(4).getStreamingUrl()));
        radio.findViewById(R.id.radio_channel_up_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Now Listening: " + stations.get(0).getCaption(), caption.getText().toString());
        assertTrue(playedUrl(stations.get(0).getStreamingUrl()));
    }
}
