/*
 * Checks the main menu: the login dialog on start-up, what a successful sign-in downloads and
 * stores, refused and empty credentials, and the alerts shown for an inactive account or a missing
 * network. Most checks read the database through db() and the status and download states through
 * api().
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.database.Channel;
import eu.evvoza.iptv.arabictv.database.ContentUpdater;
import eu.evvoza.iptv.arabictv.database.EpgFlatEntry;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTestBase {

    @Test
    public void startUpAsksToLoginThenSignInDownloadsChannelsAndProgrammes() {
        startMain();
        // The login dialog opens as soon as the activity starts, before any credentials are typed.
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        assertEquals("Please Login", title.getText().toString());
        assertTrue(title.isShown());

        // signIn builds a second main activity and signs in through that activity's own login
        // dialog.
        MainFragmentActivity main = signIn();
        assertEquals("Welcome Demo User!", ShadowToast.getTextOfLatestToast());
        List<Channel> channels = db().getChannels();
        assertEquals(5, channels.size());
        assertEquals("101", channels.get(0).getChannelId());
        assertEquals("Evvoza News", channels.get(0).getCaption());
        assertEquals("1", channels.get(0).getChannelNumber());
        // The fifth stub channel has an empty streaming URL.
        assertEquals("", channels.get(4).getStreamingUrl());
        List<EpgFlatEntry> programmes = db().getEpgFlatForChannel("101");
        assertFalse(programmes.isEmpty());
        assertEquals("101000", programmes.get(0).getId());
        assertEquals("60", programmes.get(0).getDuration());
        // The first stored programme has already started.
        assertTrue(Long.parseLong(programmes.get(0).getStart()) <= System.currentTimeMillis());
        // The programmes just loaded are fresh, so asking again keeps them and downloads nothing
        new ContentUpdater(main).loadEpg();
        // State 0 means no programme download was started.
        assertEquals(0, api().getEpgState());
        assertEquals(programmes.size(), db().getEpgFlatForChannel("101").size());

        for (String word : new String[] {"Favorites", "Messages", "News", "VoIP"}) {
            // Reset so a toast from the previous word cannot make the check pass.
            ShadowToast.reset();
            press(main, word);
            assertEquals(word, "Not Available!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loginDialogRefusesWrongOrEmptyCredentialsAndCancels() {
        startMain();
        Dialog dialog = typeLogin("demo", "wrong");
        TextView message = (TextView) dialog.findViewById(R.id.login_message);
        // The refusal comes from the stub, so the test waits for the message to appear.
        waitUntil(() -> message.getText().length() > 0);
        assertEquals("Username or Password are not Valid!", message.getText().toString());
        assertTrue(dialog.isShowing());

        // Empty fields are refused at once, without waiting for the middleware.
        typeLogin("", "");
        assertEquals("Username or Password are Empty", message.getText().toString());

        dialog.findViewById(R.id.btn_cancel_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inactiveAccountAndMissingNetworkBlockTheMenu() {
        MainFragmentActivity main = startMain();
        Dialog dialog = typeLogin("expired", "expired123");
        waitUntil(() -> ((TextView) dialog.findViewById(R.id.login_message)).getText().length() > 0);
        // The expired account gets status 403 from the stub.
        assertEquals("403", api().getStatusCode());
        dialog.findViewById(R.id.btn_cancel_dialog).performClick();

        press(main, "TV");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account Alert", shadowOf(alert).getTitle());
        // With an inactive account, TV opens an alert ending in error code 903 instead of the
        // screen.
        assertTrue(shadowOf(alert).getMessage().toString().endsWith("ERROR: 903"));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, EPG shows the code 900 alert even though the account is still
        // inactive.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        press(main, "EPG");
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle());
        assertTrue(shadowOf(alert).getMessage().toString().endsWith("ERROR: 900"));
    }
}
