/*
 * Runs the home screen of an IPTV client. On creation it records display and network details,
 * seeds a key/value settings table on first run, reconciles stored credentials with shared
 * preferences, and validates the subscription through ContentUpdater. Loading follows one pattern:
 * a ContentUpdater call starts a load, an AsyncTask polls a state field on the shared api
 * singleton from a background thread until it settles, and then onPostExecute checks api's status
 * code against "200". On "200" it opens the next screen; otherwise it falls back to the login
 * dialog. The button handlers check connectivity and that status code before starting these
 * chained tasks.
 */
package eu.evvoza.iptv.arabictv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.evvoza.iptv.arabictv.EPG.EPGListMainFragmentHorizontal;
import eu.evvoza.iptv.arabictv.LiveTV.VideoMainActivity;
import eu.evvoza.iptv.arabictv.Network.ConnectionChecker;
import eu.evvoza.iptv.arabictv.Radio.RadioActivity;
import eu.evvoza.iptv.arabictv.Settings.SettingsActivity;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontal;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontalMobile;
import eu.evvoza.iptv.arabictv.database.Account;
import eu.evvoza.iptv.arabictv.database.ChannelEntry;
import eu.evvoza.iptv.arabictv.database.ContentUpdater;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MainFragmentActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Process-wide singleton that carries login, load and status state between this screen, the
     * background tasks and ContentUpdater. Every status check below reads getStatusCode() from it.
     */
    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    /**
     * Reference columns of the EPG time header; updateEpgHours copies their measured widths into
     * api.
     */
    private LinearLayout epgHour00Layout, epgHour01Layout, epgHour02Layout, epgHour03Layout, epgHour04Layout;
    private boolean created;
    private FrameLayout liveTvLayout, vodLayout, epgLayout, settingsLayout, radioLayout;
    /**
     * Decides in openVod between the phone and large-screen VOD screens. It is set once per
     * startUp, in saveDeviceSettings, from the display metrics.
     */
    private boolean mobileVersion=false;
    /**
     * Holds the application context rather than the activity, so the static field does not keep
     * this screen alive.
     */
    private static Context appContext;
    private EditText usernameField, passwordField;
    private TextView loginMessage;
    private Dialog loginDialog;
    private ProgressBar loginProgress;
    /**
     * Current credentials. startUp, showLoginDialog and syncAccountPrefs refresh them from the
     * database, and STB mode forces them to "stb". SubscriptionValidationTask logs in with them.
     */
    private String username, password;
    private ImageView backgroundImage, companyLogo;


    /**
     * Created along with this activity. Each task's onPreExecute calls one of its load methods
     * before the background wait begins.
     */
    ContentUpdater contentUpdater = new ContentUpdater(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_control);

        // Set up the action bar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) toolbar.setTitle(null);
        // The toolbar stays registered as the support action bar but is never shown on this
        // screen.
        toolbar.setVisibility(View.GONE);

        //Get our layouts
        liveTvLayout = (FrameLayout) findViewById(R.id.livetv_layout);
        vodLayout = (FrameLayout) findViewById(R.id.vod_layout);
        epgLayout = (FrameLayout) findViewById(R.id.epg_layout);
        settingsLayout = (FrameLayout) findViewById(R.id.settings_layout);
        radioLayout = (FrameLayout) findViewById(R.id.radio_layout);

        //EPG hour sizing
        epgHour00Layout = (LinearLayout) findViewById(R.id.epg_hour_00_linear_ref);
        epgHour01Layout = (LinearLayout) findViewById(R.id.epg_hour_01_linear_ref);
        epgHour02Layout = (LinearLayout) findViewById(R.id.epg_hour_02_linear_ref);
        epgHour03Layout = (LinearLayout) findViewById(R.id.epg_hour_03_linear_ref);
        epgHour04Layout = (LinearLayout) findViewById(R.id.epg_hour_04_linear_ref);


        appContext = getApplicationContext();

        // startUp runs after the layout is inflated and the view fields are bound, because it may
        // open dialogs and its success path reads the EPG header columns.
        startUp();



        placeholder();

        // These views are bound after startUp, but loadAccountImages only uses them from
        // onPostExecute. That runs on the main thread after onCreate has returned, so the fields
        // are set by then.
        backgroundImage = (ImageView) findViewById(R.id.main_background_image);
        companyLogo = (ImageView) findViewById(R.id.company_logo);
        created=true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }


    private void placeholder(){

    }


    /**
     * Publishes the on-screen width of each EPG hour column to api and derives a pixels-per-minute
     * scale from the second column. Widths read before the first layout pass are 0. It is called
     * from the validation task's onPostExecute.
     */
    private void updateEpgHours(){


        Calendar calendar = Calendar.getInstance();
        // Only the minute field of the current time is formatted, so the parsed value is 0 to 59.
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        String sMinutes = sdf.format(calendar.getTime());

        api.setEpgHour0Width(epgHour00Layout.getWidth());
        api.setEpgHour1Width(epgHour01Layout.getWidth());
        api.setEpgHour2Width(epgHour02Layout.getWidth());
        api.setEpgHour3Width(epgHour03Layout.getWidth());
        api.setEpgHour4Width(epgHour04Layout.getWidth());


        int minutes = Integer.parseInt(sMinutes);

        // This is integer division. A 300 px column gives 5 px per minute, and a 59 px column
        // gives 0. For the red line, a 200 px first column at 15 minutes past with 5 px per minute
        // gives 200 + 75 = 275 px.
        int pixelPerMinute = epgHour01Layout.getWidth()/60;

        //here we calculate EPG position for the moving red line
        int redlineScrollX = epgHour00Layout.getWidth()+(minutes * pixelPerMinute);
        api.setPixelsPerMinute(pixelPerMinute);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Public View-taking handlers match the signature a layout's android:onClick attribute needs.
     * Each gated handler checks connectivity first, then checks that the last account response
     * left status "200". The EPG screen opens directly because its data is loaded after a
     * successful validation.
     */
    public void bEPG(View view){
        if (isOnline()){
            if (api.getStatusCode().equalsIgnoreCase("200")){
                startActivity(new Intent(this, EPGListMainFragmentHorizontal.class));
            }else{
                showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care, ERROR: 903", false);
            }
        }else{
            showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings, ERROR: 900", false);
        }
    }

    /**
     * Passes the same two checks as the other sections before reporting the feature as not
     * available.
     */
    public void bFavorities(View view){
        if (isOnline()){
            if (api.getStatusCode().equalsIgnoreCase("200")){
                Toast.makeText(this, "Not Available!",Toast.LENGTH_SHORT).show();
            }else{
                showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care, ERROR: 903", false);
            }
        }else{
            showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings, ERROR: 900", false);
        }
    }

    public void bMessages(View view){
        Toast.makeText(this, "Not Available!",Toast.LENGTH_SHORT).show();
    }
    public void bNews(View view){
        Toast.makeText(this, "Not Available!",Toast.LENGTH_SHORT).show();
    }
/**
 * Starts the radio category load on the thread pool. RadioUpdateTask opens RadioActivity only
 * after api's radio state reaches 0.
 */
public void bRadio(View view){
    if (isOnline()){
        if (api.getStatusCode().equalsIgnoreCase("200")){
                new RadioUpdateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care, ERROR: 903", false);
        }
    }else{
        showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings, ERROR: 900", false);
    }
}
/**
 * Settings opens without the connectivity or account checks, which leaves it reachable offline or
 * with an inactive account.
 */
public void bSettings(View view){
    startActivity(new Intent(this, SettingsActivity.class));
}
/**
 * Begins the live TV chain: ChannelListUpdateTask, then FavoritesUpdateTask, then
 * VideoMainActivity. Each step runs only if the status code is still "200".
 */
public void bTV(View view){
    if (isOnline()){
        if (api.getStatusCode().equalsIgnoreCase("200")){
                new ChannelListUpdateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care, ERROR: 903", false);
        }
    }else{
        showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings, ERROR: 900", false);
    }
}
/**
 * Loads movie categories first; openVod then repeats both checks before choosing a VOD screen.
 */
public void bVOD(View view){
    if (isOnline()){
        if (api.getStatusCode().equalsIgnoreCase("200")){
                new VodUpdateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care, ERROR: 903", false);
        }
    }else{
        showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings, ERROR: 900", false);
    }
}
public void bVoip(View view){
    Toast.makeText(this, "Not Available!",Toast.LENGTH_SHORT).show();
}

    private void startUp(){

        // Device metrics are captured first, because this sets mobileVersion and the api
        // resolution fields that openVod and later checks read.
        saveDeviceSettings();

        OttDatabase db = OttDatabase.getInstance(this);
        // An empty globals table means first run. Every key the class reads or updates later gets
        // a default row here, so the reads below find a value.
        if (db.getGlobalCount() == 0){
            db.insertGlobal("FirstTimeLoad", "1");
            db.insertGlobal("Lat", "0");
            db.insertGlobal("Lon", "0");
            db.insertGlobal("Country", "");
            db.insertGlobal("City", "");
            db.insertGlobal("eth", "");
            db.insertGlobal("wifi", "");
            db.insertGlobal("username", "");
            db.insertGlobal("password", "");
            db.insertGlobal("loginstatus", "");
            db.insertGlobal("ts_account", "0");
            db.insertGlobal("ts_epg", "0");
            db.insertGlobal("ts_channels", "0");
            db.insertGlobal("ts_movie_cat", "0");
            db.insertGlobal("ts_movie_list", "0");
            db.insertGlobal("ts_weather", "0");
            db.insertGlobal("channel_position", "0");
            db.insertGlobal("channel_id","");
            db.insertGlobal("channel_streaming_url","");
            db.insertGlobal("channel_icon_url","");
            db.insertGlobal("channel_caption","");
            db.insertGlobal("channel_number","");
            db.insertGlobal("channel_count","0");
            //radio
            db.insertGlobal("radio_channel_position", "0");
            db.insertGlobal("radio_channel_id","");
            db.insertGlobal("radio_channel_streaming_url","");
            db.insertGlobal("radio_channel_icon_url","");
            db.insertGlobal("radio_channel_caption","");
            db.insertGlobal("radio_channel_number","");
            db.insertGlobal("radio_channel_count","0");
            db.insertGlobal("pvr_location","");

        }



        List<ChannelEntry> globalItems = db.getGlobals();
        for (int item = 0; item < db.getGlobalCount(); item++){
            String itemName = globalItems.get(item).getName();
            String itemVal = globalItems.get(item).getValue();
        }


        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        //CALL THAT WILL VALIDATE YOUR CREDENTIALS
        if (isOnline()){
            if (!api.stbMode){
                // Either empty credential opens the login dialog instead of validating. A stored
                // "NULL" from syncAccountPrefs is four characters long, so it goes to validation,
                // whose failure path then opens the dialog.
                if (username.length()== 0 || password.length()== 0) {
                    showLoginDialog();
                }else{
                    // SERIAL_EXECUTOR queues validation passes one after another.
                    // executeOnExecutor runs onPreExecute, and so contentUpdater.login,
                    // immediately on this thread with the username and password just read.
                    new SubscriptionValidationTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

            }else{  //STB mode uses fixed credentials
                // STB mode overwrites the stored credentials with a fixed pair on every start. A
                // failed validation then shows the inactive-account alert rather than a login
                // prompt.
                db.updateGlobalValue("username", "stb");
                db.updateGlobalValue("password","stb");
                username="stb";
                password="stb";
                new SubscriptionValidationTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }else{
            Toast.makeText(MainFragmentActivity.this, "No Internet, please check your connection!", Toast.LENGTH_SHORT).show();
        }
        db.markFailedRecordings();


        // Runs after the validation task has already received the credentials. Any change it
        // copies from preferences takes effect on the next startUp or login.
        syncAccountPrefs();

    }

    private void openVod(){
        if (isOnline()) {
            if (api.getStatusCode().equalsIgnoreCase("200")) {
                // mobileVersion picks the phone layout; both screens receive vod_type "TVOD".
                if (mobileVersion){
                    Intent intent = new Intent(this, VODMainFragmentDynamicHorizontalMobile.class);
                    intent.putExtra("vod_type", "TVOD");
                    startActivity(intent);
                }else {
                     Intent intent = new Intent(this, VODMainFragmentDynamicHorizontal.class);
                    intent.putExtra("vod_type", "TVOD");
                    startActivity(intent);

                }

            } else {
                Toast.makeText(this, "Your Account is not Active, Please Contact Customer Support", Toast.LENGTH_SHORT).show();
            }
        } else {
            showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings", false);
        }
    }

    /**
     * Opens the live player with no checks of its own; FavoritesUpdateTask only calls it after a
     * "200" status.
     */
    private void openLiveTv(){
       Intent intent = new Intent(this, VideoMainActivity.class);
        startActivity(intent);
    }

    private void openRadio(){
        if (isOnline()){
            if (api.getStatusCode().equalsIgnoreCase("200")){
                startActivity(new Intent(this, RadioActivity.class));
            }else{
                Toast.makeText(this, "Your Account is not Active, Please Contact Customer Support", Toast.LENGTH_SHORT).show();
            }
        }else{
                showAlert(this, "No Internet Connection","You don't have internet connection. Please check your Settings", false);
        }
    }

    /**
     * Returns the hardware address of the named interface as upper-case hex pairs joined by
     * colons. It returns "" when no interface matches, the match has no hardware address, or
     * enumeration throws. A null name takes the first interface in enumeration order.
     */
    private String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    // Names compare case-insensitively, so "ETH0" matches eth0.
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // Returns at the first matching interface even when it has no address, without
                // trying later ones.
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Formatting a Byte with %02X prints it unsigned as two digits, so each byte adds
                // three characters. A 6-byte address builds 18 characters and ends as 17 once the
                // trailing colon is removed.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // eat exceptions
        return "";
    }

    /**
     * Builds a new ConnectionChecker on each call, so every check reads current connectivity.
     */
    private boolean isOnline() {
        return new ConnectionChecker(getApplicationContext()).isConnected();
    }

    private void showLoginDialog(){
        //custom dialog
        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_login);
        loginDialog.setTitle("Please Login");
        //passing variables
        Button loginButton = (Button) loginDialog.findViewById(R.id.btn_login_dialog);
        Button cancelButton = (Button) loginDialog.findViewById(R.id.btn_cancel_dialog);
        loginProgress = (ProgressBar) loginDialog.findViewById(R.id.login_progressbar);
        usernameField = (EditText) loginDialog.findViewById(R.id.username);
        passwordField = (EditText) loginDialog.findViewById(R.id.password);
        loginMessage = (TextView) loginDialog.findViewById(R.id.login_message);


        OttDatabase db = OttDatabase.getInstance(this);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        // Stored values of "" or "NULL" in any case show as blank fields; "NULL" is what
        // syncAccountPrefs writes when the preference is absent.
        if (username.equalsIgnoreCase("")  || username.equalsIgnoreCase("NULL")) usernameField.setText("");
        else usernameField.setText(username);
        if (password.equalsIgnoreCase("") || password.equalsIgnoreCase("NULL")) passwordField.setText("");
        else passwordField.setText(password);

        loginProgress.setVisibility(View.GONE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The empty message appears only when both fields are empty. With either field
                // filled, LoginTask runs with whatever the fields contain.
                if (usernameField.getText().toString().length() == 0 && passwordField.getText().length() == 0){
                    loginMessage.setText("Username or Password are Empty");
                    System.out.println("IF Username or Password are Empty "+ usernameField.getText().toString().length() );
                }else{
                    System.out.println("ELSE Username or Password are not Empty "+ usernameField.getText().toString().length());
                    // execute uses AsyncTask's default serial executor. The string argument
                    // reaches waitForLogin, which does not use it.
                    new LoginTask().execute("");
                }


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. No login or validation starts, and the sections
                // keep checking api's status code as it stands.
                loginDialog.dismiss();
            }
        });
        loginDialog.show();
    }

    private void saveDeviceSettings(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // reportDisplayMetrics fills api first, since the mobile checks and saved preferences
        // below read its resolution and density.
        reportDisplayMetrics();

        api.setEthMac(getMacAddress("eth0"));
        api.setWifiMac(getMacAddress("wlan0"));

        // Being offline only produces an alert; the device settings are still recorded.
        if (!isOnline()) {
            showAlert(this, "No Internet Connection","You don't have internet connection. Please check your Settings", false);
        }
        //if device is on mobile, report it
        if(api.getResolution().equalsIgnoreCase("1280x720") && api.getDensity().equalsIgnoreCase("320") ){
            // Exactly 1280x720 at 320 dpi counts as mobile. 720x1280 does not, since width comes
            // first in the resolution string.
            mobileVersion = true;
        }

        // Any 480 dpi display counts as mobile whatever its resolution, for example 1080x1920.
        if (api.getDensity().equalsIgnoreCase("480")){
            mobileVersion = true;
        }

        // commit writes the general_ preferences synchronously before startUp continues.
        SharedPreferences.Editor editor = prefs.edit();
        //save all settings
        editor.putString("general_wifi", getMacAddress("wlan0"));
        editor.putString("general_eth", getMacAddress("eth0"));
        editor.putString("general_mobile_mac", api.getMobileMac());
        editor.putBoolean("general_mobile_version", mobileVersion);
        editor.putFloat("general_dp_h", api.getDpHeight());
        editor.putFloat("general_dp_w", api.getDpWidth());
        // Density is stored with a "Dpi" suffix, for example "320Dpi", unlike the bare number kept
        // in api.
        editor.putString("general_density", api.getDensity()+"Dpi");
        editor.putString("general_resolutionDP", api.getResolutionDp());
        editor.putString("general_resolution", api.getResolution());
        // isOnline is queried again here, so this flag can differ from the earlier check if
        // connectivity changed in between.
        editor.putBoolean("general_internet", isOnline());
        editor.putString("general_app_version", "arabictv.1.0 (8)");
        editor.commit();


    }

    /**
     * Treats the account_username and account_password preferences as the source. When either
     * differs from the database value, ignoring case, both database values are overwritten. A
     * missing preference reads as "NULL", so a fresh install stores "NULL" credentials, and a
     * case-only difference is left as is.
     */
    private void syncAccountPrefs(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        OttDatabase db = OttDatabase.getInstance(this);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");

        String usernamePref = prefs.getString("account_username", "NULL");
        String passwordPref = prefs.getString("account_password", "NULL");

        if (!usernamePref.equalsIgnoreCase(username) || !passwordPref.equalsIgnoreCase(password)){
            db.updateGlobalValue("username",String.valueOf(usernamePref));
            db.updateGlobalValue("password", String.valueOf(passwordPref));
        }

    }


    /**
     * Shows a one-button alert. AlertDialog buttons dismiss the dialog on click, so the empty
     * listener needs no body.
     */
    private void showAlert(Context context, String title, String msg, Boolean isError) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton("DISMISS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Converts pixels to density-independent units with the physical dpi: dp = px * 160 / dpi. For
     * 1920x1080 at xdpi = ydpi = 320 that gives 960 by 540.
     */
    private void reportDisplayMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float dpHeight = displaymetrics.heightPixels * 160 / displaymetrics.ydpi;
        float dpWidth = displaymetrics.widthPixels * 160 / displaymetrics.xdpi;
        // densityDpi is the bucketed density such as 320 or 480, which saveDeviceSettings compares
        // as strings.
        String displayDensity = Integer.toString(displaymetrics.densityDpi);
        String resolutionPX = Integer.toString(displaymetrics.widthPixels)+"x"+Integer.toString(displaymetrics.heightPixels);
        // Casting to int truncates, then Float.toString adds ".0", so the example above stores
        // "960.0x540.0".
        String resolutionDP = Float.toString((int) dpWidth)+"x"+Float.toString((int) dpHeight);


        api.setDpHeight(dpHeight);
        api.setDpWidth(dpWidth);
        api.setDensity(displayDensity);
        api.setResolution(resolutionPX);
        api.setResolutionDp(resolutionDP);
    }
    /**
     * Used by validation in STB mode when the status is not "200".
     */
    private void showAccountInactive(){
        showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care or visit http://www.streamco.example, ERROR: 903", false);
    }

    /**
     * Greets with the account name api holds after a successful validation.
     */
    private void showWelcome(){
        Toast.makeText(MainFragmentActivity.this, "Welcome "+api.getAccountName()+"!", Toast.LENGTH_LONG).show();
    }

    /**
     * Uses only the first stored account, and only when it has a non-empty background URL. The
     * logo loads under the same condition. Glide's ALL strategy caches both the source and the
     * transformed images on disk.
     */
    private void loadAccountImages(){
        OttDatabase db = OttDatabase.getInstance(this);
        List<Account> accounts = db.getAccounts();
        if (db.getAccountCount() != 0 && accounts.get(0).getBackgroundUrl() != null && !"".equals(accounts.get(0).getBackgroundUrl())){
            Glide.with(this).load(accounts.get(0).getBackgroundUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundImage);
            Glide.with(this).load(accounts.get(0).getLogoUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(companyLogo);
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-reading preferences on resume picks up credentials changed on the settings screen, so
        // the next startUp uses them.
        syncAccountPrefs();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Syncing again on pause keeps the database in step if preferences changed while this
        // screen was visible.
        syncAccountPrefs();


    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        created=false;
    }

    /**
     * Validates the stored credentials. The login starts on the main thread before the progress
     * dialog opens. The background thread then polls api's login state once a second while it
     * reads 2. The outcome comes from api's status code, not from the task's return value.
     */
    private class SubscriptionValidationTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public SubscriptionValidationTask(MainFragmentActivity activity){
            // The dialog is built with the activity so it can attach to its window.
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute(){
            contentUpdater.login(username, password);
            progressDialog.setMessage("Validating Subscription Status....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            while (api.getLoginState() == 2) {
                SystemClock.sleep(1000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On "200" the home screen is completed: greeting, account images and EPG column
            // widths. The EPG load then starts on the thread pool, so it does not queue behind the
            // serial executor.
            if (api.getStatusCode().equalsIgnoreCase("200")){
                progressDialog.dismiss();
                showWelcome();
                loadAccountImages();
                updateEpgHours();
                new EpgUpdateTask(MainFragmentActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else{ //Its a bad login. We need username and password
                // Outside STB mode the user is asked for credentials. STB credentials are fixed,
                // so an alert is shown instead.
                if (!api.stbMode) {
                    progressDialog.dismiss();
                    showLoginDialog();
                }else{//Credentials not valid
                   progressDialog.dismiss();
                   showAccountInactive();
                }
            }
        }
    }


    /**
     * Submits the credentials typed into the login dialog. doInBackground and onPostExecute
     * delegate the polling and result handling to waitForLogin and onLoginWaitDone.
     */
    private class LoginTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() { //Prepare the request for the API call
            // The fields are read here on the main thread, since doInBackground must not touch
            // views.
            contentUpdater.login(usernameField.getText().toString(), passwordField.getText().toString());
            loginProgress.setVisibility(View.VISIBLE);
        }


        /**
         * Polls every 500 ms, twice as often as validation, until the login state leaves 2, and
         * always returns "Complete".
         */
        protected String waitForLogin(String... params) {
            while (api.getLoginState() == 2) {
                SystemClock.sleep(500);
            }
            return "Complete";
        }

        protected void onLoginWaitDone(String result){
            loginProgress.setVisibility(View.GONE);
            if (api.getStatusCode().equalsIgnoreCase("200")) {
                loginDialog.dismiss();
                // On success the whole startup runs again. That covers device settings, the
                // globals check, and a fresh validation pass with the stored credentials that ends
                // with the welcome and the EPG update.
                startUp();
            }else {
                // The dialog stays open with this message so the user can retry.
                loginMessage.setText("Username or Password are not Valid!");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return waitForLogin(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoginWaitDone(result);
        }
    }


    /**
     * Refreshes channels and then EPG data, checking every 3 s until api's EPG state is 0. On a
     * non-"200" status the login dialog opens.
     */
    private class EpgUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public EpgUpdateTask(MainFragmentActivity activity){
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute(){
            contentUpdater.updateChannels();  // Very first we need to update our channel list
            contentUpdater.loadEpg(); // then load the EPG
            progressDialog.setMessage("Updating EPG List and Programmes....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            while (api.getEpgState() != 0) {
                SystemClock.sleep(3000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (api.getStatusCode().equalsIgnoreCase("200")){
                progressDialog.dismiss();
            } else{ //Its a bad login. We need username and password
                progressDialog.dismiss();
                showLoginDialog();

            }
        }
    }
    /**
     * Reloads the channel list and, if the status stays "200", hands off to FavoritesUpdateTask. A
     * channel refresh started while an EPG load is running therefore also waits for that load.
     */
    private class ChannelListUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public ChannelListUpdateTask(MainFragmentActivity activity){
            progressDialog = new ProgressDialog(activity);

        }


        @Override
        protected void onPreExecute(){
            contentUpdater.updateChannels();  // Very first we need to update our channel list
            progressDialog.setMessage("Updating Channel List....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // The loop keeps going while either the EPG state or the channel state is non-zero.
            // It exits once both have reached 0.
            while (api.getEpgState() != 0 || api.getChannelsState() != 0) {
                SystemClock.sleep(3000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (api.getStatusCode().equalsIgnoreCase("200")){
                progressDialog.dismiss();
                new FavoritesUpdateTask(MainFragmentActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //then load the favorites

            } else{ //Its a bad login. We need username and password
                progressDialog.dismiss();
                showLoginDialog();

            }
        }
    }
    /**
     * Loads favorites and waits once a second for api's favorites state to reach 0. It is the last
     * step before VideoMainActivity opens.
     */
    private class FavoritesUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public FavoritesUpdateTask(MainFragmentActivity activity){
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute(){
            contentUpdater.loadFavorites();
            progressDialog.setMessage("Updating Favorite Channel List....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            while (api.getFavoritesState() != 0) {
                SystemClock.sleep(1000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (api.getStatusCode().equalsIgnoreCase("200")){
                progressDialog.dismiss();
                openLiveTv();

            } else{ //Its a bad login. We need username and password
                progressDialog.dismiss();
                showLoginDialog();

            }
        }
    }
    /**
     * Requests movie categories and checks every 2 s until api's movie state is 0. It then hands
     * to openVod, which re-checks connectivity and status before starting a VOD screen.
     */
    private class VodUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public VodUpdateTask(MainFragmentActivity activity){
            progressDialog = new ProgressDialog(activity);

        }

        @Override
        protected void onPreExecute(){
            contentUpdater.loadMovieCategories();  // Load Categories
            progressDialog.setMessage("Updating Movies....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            while (api.getMoviesState() != 0) { //If categories are not loaded yet
                SystemClock.sleep(2000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (api.getStatusCode().equalsIgnoreCase("200")){
                progressDialog.dismiss();
                openVod();
            } else{ //Its a bad login. We need username and password
                progressDialog.dismiss();
                showLoginDialog();

            }
        }
    }
    /**
     * Follows the same pattern for radio: a category request, a once-a-second wait on api's radio
     * state, then openRadio with its own checks.
     */
    private class RadioUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public RadioUpdateTask(MainFragmentActivity activity){
            progressDialog = new ProgressDialog(activity);

        }

        @Override
        protected void onPreExecute(){
            contentUpdater.loadRadioCategories();
            progressDialog.setMessage("Updating Radio....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            while (api.getRadioState() != 0) {
                SystemClock.sleep(1000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (api.getStatusCode().equalsIgnoreCase("200")){
                progressDialog.dismiss();
                openRadio();
            } else{ //Its a bad login. We need username and password
                progressDialog.dismiss();
                showLoginDialog();

            }
        }
    }

}
