package eu.evvoza.iptv.arabictv.Settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import eu.evvoza.iptv.arabictv.R;

import java.util.Map;

/**
 * Shows the account and device values that login and the main screen store, and edits the account
 * username and password; the main screen copies those into the database when it resumes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Stored keys with no matching preference in the layout are skipped.
        Map<String, ?> values = PreferenceManager.getDefaultSharedPreferences(this).getAll();
        for (Map.Entry<String, ?> value : values.entrySet()) {
            Preference preference = findPreference(value.getKey());
            // The password is edited here but never shown.
            if (preference != null && !value.getKey().equals("account_password")) {
                // Summaries show the values as stored when the screen opens. String.valueOf also
                // turns booleans and numbers into text.
                preference.setSummary(String.valueOf(value.getValue()));
            }
        }
    }
}
