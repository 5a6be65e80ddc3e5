/*
 * Plays one radio station at a time through a MediaPlayer and lets the user step or jump between
 * stations. The current station lives as radio_channel_* global values in OttDatabase plus a list
 * index in SingletonFetchAPI: changeChannel and selectChannelByNumber write them, loadChannelIcon
 * and showCaption display them, and startPlayback streams the stored URL. validateAndPlay checks
 * connectivity and subscription status before replacing the player, and a 3-second poller runs it
 * once after each channel step. A separate 1-second loop samples bandwidth, and the pause, stop
 * and back paths tear down the player, sampler, listener and handlers.
 */
package eu.evvoza.iptv.arabictv.Radio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.network.connectionclass.ConnectionQuality;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.Network.ConnectionChecker;
import eu.evvoza.iptv.arabictv.database.Account;
import eu.evvoza.iptv.arabictv.database.ChannelSummary;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.util.List;

public class RadioActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar progressBar;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private ImageView companyLogo;
    private ImageView stationLogo;
    private TextView captionText;
    private int videoWidth;
    private int videoHeight;
    /**
     * speedTester reports the measured connection quality and notifies bandwidthListener of
     * changes; speedTestRunner samples the device traffic behind those measurements.
     */
    private com.facebook.network.connectionclass.ConnectionClassManager speedTester;
    private com.facebook.network.connectionclass.DeviceBandwidthSampler speedTestRunner;
    private BandwidthStateListener bandwidthListener;
    /**
     * Written both by refreshTick once a second and by bandwidthListener; it stays UNKNOWN until a
     * measurement arrives.
     */
    private ConnectionQuality bandwidthState = ConnectionQuality.UNKNOWN;
    /**
     * Kept as two handlers so that clearing everything on pollerHandler never cancels the 1-second
     * refresh loop on refreshHandler.
     */
    private Handler refreshHandler = new Handler();
    private Handler pollerHandler = new Handler();
    /**
     * Used only as a Runnable posted to refreshHandler; it is never started, so its run executes
     * on the handler's thread.
     */
    private Thread refreshThread;
    /**
     * Counts refresh ticks from 1 to 10, then wraps to 0.
     */
    private int refreshTicks = 0;
    private boolean refreshEnabled;
    private Context context;
    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();
    OttDatabase channelRepository = OttDatabase.getInstance(context);

    private ImageButton channelUpButton;
    private ImageButton channelDownButton;

    private int idleCounter = 0;
    private boolean playbackStarted = false;
    private boolean playbackFailed = false;

    /**
     * Passes only when SingletonFetchAPI's stored status code is "200"; that code must not be
     * null, since equalsIgnoreCase is called on it.
     */
    private boolean hasValidSubscription() {
        return fetchApi.getStatusCode().equalsIgnoreCase("200");
    }

    /**
     * Each run does one tick and reposts itself 1000 ms later, so once onResume posts it the loop
     * keeps going until removeCallbacks runs in onPause, onStop or onBackPressed.
     */
    private void createRefreshThread() {
        this.refreshThread = new Thread() {
            public void run() {
                RadioActivity.this.refreshTick();
                RadioActivity.this.refreshHandler.postDelayed(RadioActivity.this.refreshThread, 1000L);
            }
        };
    }

    /**
     * Sampling restarts on the first tick of each 10-tick cycle: ticks 1 to 10 run, tick 10 resets
     * the count, and the next tick is 1 again, so startSampling is called about every 10 seconds
     * while the loop runs.
     */
    private void refreshTick() {
        this.bandwidthState = this.speedTester.getCurrentBandwidthQuality();
        this.refreshTicks += 1;
        if (this.refreshTicks == 1) {
            this.speedTestRunner.startSampling();
        }

        if (this.refreshTicks == 5) {
        }

        if (this.refreshTicks == 10) {
            this.refreshTicks = 0;
        }
    }

    /**
     * Keeps the latest quality pushed by ConnectionClassManager in bandwidthState and logs it
     * through a posted runnable.
     */
    private class BandwidthStateListener implements com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            RadioActivity.this.bandwidthState = bandwidthState;
            new Handler().post(new Runnable() {
                public void run() {
                    System.out.println("SpeedTest onBandwidthStateChange: " + RadioActivity.this.bandwidthState.toString());
                }
            });
        }
    }

    /**
     * Digit-entry state for remote number keys: digitCount is how many of the three digits have
     * been typed, and digitBuffer holds them.
     */
    private int digitCount = 0;
    private String digitBuffer = "";

    /**
     * A station number always takes three key presses. Pressing 0, 4, 2 builds "0", "04", "042";
     * normalizeNumber then gives "42", tuneToNumber runs, and both fields reset for the next
     * entry. Only the first digit refreshes the icon and caption.
     */
    private void appendDigit(int digit) {
        if (digitCount == 0) {
            digitBuffer = String.valueOf(digit);
            refreshUi();
            digitCount++;
        } else {
            if (digitCount == 1) {
                digitBuffer += String.valueOf(digit);
                digitCount++;
            } else {
                digitBuffer += String.valueOf(digit);
                digitBuffer = normalizeNumber(digitBuffer);
                this.tuneToNumber(digitBuffer);
                digitCount = 0;
                digitBuffer = "";
            }
        }
    }

    /**
     * A failed match writes nothing, so the stored station and playback stay as they were; a match
     * has already rewritten the radio_channel_* keys, which validateAndPlay and refreshUi then
     * read.
     */
    private void tuneToNumber(String digitBuffer) {
        boolean exists = selectChannelByNumber(digitBuffer);
        if (exists) {
            validateAndPlay();
            refreshUi();
        } else {
            Toast.makeText(this, "No Channel at that position", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops leading zeros by parsing as an int: "042" gives "42", and "000" gives "0". Text that
     * does not parse comes back unchanged. Station matching compares text exactly, so "42" matches
     * a radio numbered "42" but not one numbered "042".
     */
    private static String normalizeNumber(String number) {
        String result = number;
        try {
            result = String.valueOf(Integer.parseInt(number));
        } catch (Exception ignored) {
        }
        return result;
    }

    private void hideOverlay() {
    }

    /**
     * The URL is the one last stored by changeChannel or selectChannelByNumber; every load skips
     * the in-memory cache, while the disk cache keeps both source and resized images.
     */
    private void loadChannelIcon() {
        String iconUrl = channelRepository.getGlobalValue("radio_channel_icon_url");
        Glide.with(RadioActivity.this)
                .load(iconUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(stationLogo);
    }

    private void showCaption() {
        String caption = channelRepository.getGlobalValue("radio_channel_caption");
        captionText.setText("Now Listening: " + caption);
    }

    /**
     * Shows the first account's company logo, and only when that account has a non-empty logo
     * status; accounts.get(0) relies on getAccountCount agreeing with the returned list.
     */
    private void loadCompanyLogo() {
        OttDatabase channelRepository = OttDatabase.getInstance(RadioActivity.this);
        List<Account> accounts = channelRepository.getAccounts();
        if (channelRepository.getAccountCount() != 0) {
            Account account = accounts.get(0);
            if (account.getLogoStatus() != null && !account.getLogoStatus().isEmpty()) {
                String companyLogoUrl = account.getCompanyLogoUrl();
                Glide.with(RadioActivity.this).load(companyLogoUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(companyLogo);
            }
        }
    }

    private void startRefreshPoller() {
        // Every call replaces the pending loop with one that runs every 3 s until the activity
        // stops. It plays only while refreshEnabled is set, and then clears the flag so playback
        // runs once per enable.
        pollerHandler.removeCallbacksAndMessages(null);
        pollerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshEnabled) {
                    validateAndPlay();
                    disableRefresh();
                }
                pollerHandler.postDelayed(this, 3000);
            }
        });
    }

    /**
     * The poller waits for this flag; calling enableRefresh before startRefreshPoller makes the
     * poller's immediate first run play the new station.
     */
    private void enableRefresh() {
        this.refreshEnabled = true;
        this.idleCounter = 0;
    }

    private void disableRefresh() {
        this.refreshEnabled = false;
        this.idleCounter = 0;
    }

    /**
     * Each branch releases the current player. After a failed check nothing keeps playing the old
     * station, and on success the old MediaPlayer is freed before startPlayback overwrites the
     * only field that refers to it.
     */
    private void validateAndPlay() {
        if (!hasInternet()) {
            releasePlayer();
            Toast.makeText(this, "No Internet!", Toast.LENGTH_LONG).show();
        } else {
            if (!hasValidSubscription()) {
                releasePlayer();
                Toast.makeText(this, "Subscription Problem Please contact Customer Care!", Toast.LENGTH_SHORT).show();
            } else {
                releasePlayer();
                startPlayback();
            }
        }
    }

    /**
     * Order matters: changeChannel must write the new station's keys before loadChannelIcon and
     * showCaption read them. Playback starts later, when the poller runs validateAndPlay. The
     * progress bar shown here is hidden in onPrepared, on a start error, or by changeChannel when
     * there are no radios or the URL is empty.
     */
    private void channelUp() {
        progressBar.setVisibility(View.VISIBLE);
        this.changeChannel("up");
        fetchApi.setCurrentFrame("videoviewframe");
        loadChannelIcon();
        showCaption();
        enableRefresh();
        startRefreshPoller();
        hideOverlay();
    }

    /**
     * Same sequence as channelUp, stepping down, so from index 0 it wraps to the last radio.
     */
    private void channelDown() {
        progressBar.setVisibility(View.VISIBLE);
        this.changeChannel("down");
        fetchApi.setCurrentFrame("videoviewframe");
        loadChannelIcon();
        showCaption();
        enableRefresh();
        startRefreshPoller();
        hideOverlay();
    }

    /**
     * Re-reads the icon and caption from the stored keys without touching playback; touch, click,
     * focus, the notification key and the first typed digit all call it.
     */
    private void refreshUi() {
        this.fetchApi.setCurrentFrame("videoviewframe");
        this.loadChannelIcon();
        this.showCaption();
        this.hideOverlay();
    }

    /**
     * Builds a fresh player for the stored radio_channel_streaming_url. prepareAsync returns at
     * once, and onPrepared later starts playback and hides the progress bar. If any setup step
     * throws, for example on a bad data source, the half-built player is released, the progress
     * bar hidden and the message shown.
     */
    private void startPlayback() {
        final OttDatabase channelRepository = OttDatabase.getInstance(context);
        resetPlaybackState();
        String streamingUrl = channelRepository.getGlobalValue("radio_channel_streaming_url");
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(streamingUrl);
            this.mediaPlayer.setDisplay(this.surfaceHolder);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnInfoListener(this);

        } catch (Exception ex) {
            Log.e("RadioView", "MediaPlayer error: " + ex.getMessage(), ex);
            releasePlayer();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void resetPlaybackState() {
        videoWidth = 0;
        videoHeight = 0;
        playbackFailed = false;
        playbackStarted = false;
    }

    private void startMediaPlayer() {
        this.mediaPlayer.start();
    }

    /**
     * The null check and the cleared field let every teardown path call this even when no player
     * exists.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private boolean hasInternet() {
        return new ConnectionChecker(this).isConnected();
    }

    /**
     * createRefreshThread must run before onResume posts refreshThread. The surface callbacks are
     * added here, and surfaceCreated starts the first playback. Focus on the surface lets D-pad
     * and number keys reach onKey. The logo and station info are drawn from stored values before
     * anything plays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        this.speedTester = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
        this.speedTestRunner = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
        this.bandwidthListener = new BandwidthStateListener();
        this.speedTester.register(this.bandwidthListener);
        this.createRefreshThread();
        surfaceView = (SurfaceView) findViewById(R.id.SurfaceViewMediaPlayerRadio);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceView.requestFocus();
        surfaceView.setOnKeyListener(this);
        surfaceView.setOnClickListener(this);
        surfaceView.setOnFocusChangeListener(this);
        surfaceView.setOnTouchListener(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        progressBar = (ProgressBar) findViewById(R.id.progressBarRadio);
        companyLogo = (ImageView) findViewById(R.id.company_logo_radio);
        stationLogo = (ImageView) findViewById(R.id.radio_station_logov);
        captionText = (TextView) findViewById(R.id.radio_station_textv);
        channelUpButton = (ImageButton) findViewById(R.id.radio_channel_up_button);
        channelDownButton = (ImageButton) findViewById(R.id.radio_channel_down_button);

        channelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channelDown();
            }
        });

        channelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channelUp();
            }
        });

        loadCompanyLogo();
        this.refreshUi();
    }

    /**
     * Same teardown as onPause plus clearing the refresh flag; it then finishes the activity
     * instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        Log.i("RadioView", "onBackPressed called");
        this.disableRefresh();
        this.releasePlayer();
        this.resetPlaybackState();
        this.speedTestRunner.stopSampling();
        this.refreshTicks = 0;
        this.speedTester.remove(this.bandwidthListener);
        this.refreshHandler.removeCallbacks(this.refreshThread);
        this.finish();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        Log.d("RadioView", "onBufferingUpdate percent:" + percent);

    }

    @Override
    public void onClick(View v) {
        Log.i("RadioView", "onClick called");
        this.refreshUi();

    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.i("RadioView", "onCompletion called");
    }

    /**
     * Frees the failed player; a new one is built only by a later validateAndPlay or
     * surfaceCreated.
     */
    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        Log.e("RadioView", "onError called");
        this.releasePlayer();
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i("RadioView", "onFocusChange called");
        this.refreshUi();
    }

    @Override
    public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
        Log.d("MyMediaPlayer", "mediaplayer has info: " + whatInfo + "," + extra);
        return false;
    }

    /**
     * Only ACTION_DOWN is acted on, and returning true consumes every key event, handled or not,
     * so none reach other handlers. Back finishes the activity when the fragment back stack is
     * empty and otherwise pops one entry. Volume keys adjust the music stream and show the system
     * volume UI.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i("RadioView", "onKey called");
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    channelUp();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    channelDown();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_NOTIFICATION:
                    refreshUi();
                    break;
                case KeyEvent.KEYCODE_0:
                    appendDigit(0);
                    break;
                case KeyEvent.KEYCODE_1:
                    appendDigit(1);
                    break;
                case KeyEvent.KEYCODE_2:
                    appendDigit(2);
                    break;
                case KeyEvent.KEYCODE_3:
                    appendDigit(3);
                    break;
                case KeyEvent.KEYCODE_4:
                    appendDigit(4);
                    break;
                case KeyEvent.KEYCODE_5:
                    appendDigit(5);
                    break;
                case KeyEvent.KEYCODE_6:
                    appendDigit(6);
                    break;
                case KeyEvent.KEYCODE_7:
                    appendDigit(7);
                    break;
                case KeyEvent.KEYCODE_8:
                    appendDigit(8);
                    break;
                case KeyEvent.KEYCODE_9:
                    appendDigit(9);
                    break;
            }
        }
        return true;
    }

    /**
     * Stops sound, sampling and the refresh loop; onResume restarts only the refresh loop, not
     * playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.releasePlayer();
        this.resetPlaybackState();
        this.speedTestRunner.stopSampling();
        this.refreshTicks = 0;
        this.speedTester.remove(this.bandwidthListener);
        this.refreshHandler.removeCallbacks(this.refreshThread);
    }

    /**
     * Runs once prepareAsync finishes; sound starts here, and the progress bar from a channel step
     * goes away.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        startMediaPlayer();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Removing before posting keeps a single loop alive if onResume runs twice; the zero delay
     * makes the first tick, which starts sampling, run at once.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshTicks = 0;
        this.speedTester.register(this.bandwidthListener);
        this.refreshHandler.removeCallbacks(this.refreshThread);
        this.refreshHandler.postDelayed(this.refreshThread, 0L);
    }

    /**
     * Besides the onPause teardown it clears the refresh flag and every pending poller run, then
     * finishes the activity, so leaving the screen ends it rather than keeping it in the back
     * stack.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("RadioView", "onStop called");
        this.disableRefresh();
        this.releasePlayer();
        this.resetPlaybackState();
        this.speedTestRunner.stopSampling();
        this.refreshTicks = 0;
        this.speedTester.remove(this.bandwidthListener);
        this.refreshHandler.removeCallbacks(this.refreshThread);
        this.pollerHandler.removeCallbacksAndMessages(null);
        this.finish();
    }

    /**
     * Returning false lets the surface view keep handling the touch, so onClick can still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("RadioView", "onTouch called");
        this.refreshUi();
        return false;
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        startMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int arg1, int arg2, int arg3) {
        Log.d("RadioView", "surfaceChanged called");
    }

    /**
     * The first playback of a visit begins once the surface exists and plays the stored URL
     * directly; unlike validateAndPlay, it does not check connectivity or subscription first.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Log.d("RadioView", "surfaceCreated called");
        startPlayback();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("RadioView", "surfaceDestroyed called");
    }

    /**
     * The index lives in SingletonFetchAPI and points into getRadios(). A direction other than
     * "up" or "down" leaves it unchanged, yet the current station's keys are still rewritten.
     */
    public void changeChannel(String direction) {
        List<ChannelSummary> allChannels = channelRepository.getRadios();
        // With no radios there is nothing to step to, and nothing will load.
        if (allChannels.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // This is the last valid index. With 5 radios it is 4, up from 4 wraps to 0, and down from
        // 0 goes to 4.
        int lastPosition = channelRepository.getRadioCount() - 1;
        System.out.println("RADIO Channel count is: " + lastPosition);
        System.out.println("RADIO Channel direction is: " + direction);
        System.out.println("RADIO Channel Position is: " + fetchApi.getRadioPosition());
        if (direction.equalsIgnoreCase("up")) {
            if (fetchApi.getRadioPosition() == lastPosition) {
                fetchApi.setRadioPosition(0);
            } else {
                fetchApi.setRadioPosition(fetchApi.getRadioPosition() + 1);
            }
        }
        if (direction.equalsIgnoreCase("down")) {
            if (fetchApi.getRadioPosition() == 0) {
                fetchApi.setRadioPosition(lastPosition);
            } else {
                fetchApi.setRadioPosition(fetchApi.getRadioPosition() - 1);
            }
        }
        System.out.println("Radio Channel Position is: " + fetchApi.getRadioPosition() + " and the direction " + direction);
        String streamingUrl = allChannels.get(fetchApi.getRadioPosition()).getStreamingUrl();
        String iconUrl = allChannels.get(fetchApi.getRadioPosition()).getIconUrl();
        String number = allChannels.get(fetchApi.getRadioPosition()).getNumber();
        String caption = allChannels.get(fetchApi.getRadioPosition()).getCaption();
        String channelId = allChannels.get(fetchApi.getRadioPosition()).getNumber();
        String position = String.valueOf(fetchApi.getRadioPosition());

        // The keys are still written for an empty URL; only the progress bar is hidden.
        if (streamingUrl.equalsIgnoreCase("")) {
            progressBar.setVisibility(View.GONE);
        }
        // loadChannelIcon, showCaption and startPlayback read these six keys; id and number both
        // store the radio's number.
        channelRepository.updateGlobalValue("radio_channel_position", position);
        channelRepository.updateGlobalValue("radio_channel_id", channelId);
        channelRepository.updateGlobalValue("radio_channel_streaming_url", streamingUrl);
        channelRepository.updateGlobalValue("radio_channel_icon_url", iconUrl);
        channelRepository.updateGlobalValue("radio_channel_caption", caption);
        channelRepository.updateGlobalValue("radio_channel_number", number);
    }

    /**
     * Matches against the radio list, whose numbers are the radio ids, and writes the
     * radio_channel_* keys plus the radio position. If numbers repeat, the last match wins.
     */
    public boolean selectChannelByNumber(String channelNumber) {
        OttDatabase channelRepository = OttDatabase.getInstance(context);
        List<ChannelSummary> allChannels = channelRepository.getRadios();
        boolean match = false;

        // The loop stops at getRadioCount, which must not be larger than the list size.
        for (int i = 0; i < channelRepository.getRadioCount(); i++) {

            if (allChannels.get(i).getNumber().equalsIgnoreCase(channelNumber)) {
                String streamingUrl = allChannels.get(i).getStreamingUrl();
                String iconUrl = allChannels.get(i).getIconUrl();
                String number = allChannels.get(i).getNumber();
                String caption = allChannels.get(i).getCaption();
                String channelId = allChannels.get(i).getNumber();
                String position = String.valueOf(i);
                if (streamingUrl.equalsIgnoreCase("")) {
                    progressBar.setVisibility(View.GONE);
                }
                channelRepository.updateGlobalValue("radio_channel_position", position);
                channelRepository.updateGlobalValue("radio_channel_id", channelId);
                channelRepository.updateGlobalValue("radio_channel_streaming_url", streamingUrl);
                channelRepository.updateGlobalValue("radio_channel_icon_url", iconUrl);
                channelRepository.updateGlobalValue("radio_channel_caption", caption);
                channelRepository.updateGlobalValue("radio_channel_number", number);
                // Updating the position lets later up and down steps continue from the matched
                // radio. With numbers "5", "12", "42", entering 042 matches index 2, and the next
                // step up wraps to index 0.
                fetchApi.setRadioPosition(i);
                match = true;
            }
        }
        return match;
    }
}
