/*
 * Checks the Settings screen opened from the signed-in main screen: the username, account status,
 * app version and screen density summaries show the expected values, and a username typed into the
 * username preference is found under the global database key "username" once the main activity has
 * been paused and resumed.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;

import eu.evvoza.iptv.arabictv.Settings.SettingsActivity;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsShowStoredValuesAndAnEditedUsernameReachesTheDatabase() {
        MainFragmentActivity main = signIn();
        press(main, "Settings");
        SettingsActivity settings = next(main, SettingsActivity.class).get();
        assertEquals("demo", settings.findPreference("account_username").getSummary());
        assertEquals("Account active - 200", settings.findPreference("account_status").getSummary());
        assertEquals("arabictv.1.0 (8)", settings.findPreference("general_app_version").getSummary());
        assertEquals("160Dpi", settings.findPreference("general_density").getSummary());

        ((EditTextPreference) settings.findPreference("account_username")).setText("demo2");
        mainController.pause().resume();
        assertEquals("demo2", db().getGlobalValue("username"));
    }
}
