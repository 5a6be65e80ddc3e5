/*
 * An activity that shows a programme guide grid next to a small video preview. The preview plays
 * whatever stream URL the shared api singleton holds at the moment. onCreate binds the header
 * views and hour labels, and fills a vertical RecyclerView with ChannelItem rows read from
 * OttDatabase. onResume waits one second, then starts playback and places the now line; it also
 * starts a poll that runs every second, restarts the player when the stream URL changes, and
 * refreshes the channel header and clock. Playback starts only after both onPrepared and
 * onVideoSizeChanged have arrived, which two flags track. The two menu actions refresh data
 * through ContentUpdater and wait on api state counters, then open live TV or VOD when the status
 * code is "200".
 */
package eu.evvoza.iptv.arabictv.EPG;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import eu.evvoza.iptv.arabictv.LiveTV.VideoMainActivity;
import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontal;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontalMobile;
import eu.evvoza.iptv.arabictv.Network.ConnectionChecker;
import eu.evvoza.iptv.arabictv.database.ContentUpdater;
import eu.evvoza.iptv.arabictv.database.Channel;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own MediaPlayer and SurfaceHolder listener, so the player callbacks set in
 * startPlayback and the surface callback added in onCreate all land on the flags and fields below.
 */
public class EPGListMainFragmentHorizontal extends android.support.v7.app.AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    private RecyclerView recyclerView;
    private ProgrammeListAdapter epgAdapter;
    private GridLayoutManager layoutManager;
    private TextView headerTimeView, headerDateView;
    private LinearLayout nowLine;
    private TextView hourLabel1, hourLabel2, hourLabel3,hourLabel4;
    private LinearLayout hour0Container, hour1Container, hour2Container, hour3Container,hour4Container;
    private TextView programmeNameView;
    /**
     * The stream URL that was current when polling started or when the poll last rebuilt the
     * player; each tick compares api.getStreamingUrl() against it.
     */
    private String lastStreamUrl;
    private TextView channelNameView;
    private ImageView channelImageView;
    private TextView programmeDescView;
    private FrameLayout subscriptionMessageLayout;
    /**
     * True only when api reports a 1280x720 resolution and a density of 320; openVod uses it to
     * choose between the two VOD activities.
     */
    private boolean isMobile =false;

    /**
     * Set in onResume and cleared in onPause and onDestroy; while it is false the poll reschedules
     * itself but does no work.
     */
    private boolean isResumed;
    /**
     * One main-thread Handler carries both the delayed restart from onResume and the repeating
     * poll, so onPause can drop both with a single removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    ContentUpdater dataUpdater = new ContentUpdater(this);
    private MediaPlayer mediaPlayer;
    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * The two readiness flags: onPrepared sets mediaPrepared and onVideoSizeChanged sets
     * videoSizeKnown. Whichever callback arrives second sees both set and calls playVideo.
     */
    private boolean videoSizeKnown = false;
    private boolean mediaPrepared = false;
    private int videoWidth,videoHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_epg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);
         /*Set up the action bar.*/

        setupActionBar();
        setupNavigation();

        // Both string checks must match for the mobile path; any other resolution or density keeps
        // isMobile false.
        if (api.getResolution().equalsIgnoreCase("1280x720") && api.getDensity().equalsIgnoreCase("320")) {
            isMobile = true;
            Log.i("MOBILE", "MAIN FragmentTracker");
        }
        headerTimeView = (TextView) findViewById(R.id.epg_header_time);
        headerDateView = (TextView) findViewById(R.id.epg_header_date);

        subscriptionMessageLayout = (FrameLayout) findViewById(R.id.epg_subscription_message_framelayout);
        // The overlay stays hidden until a poll tick finds an empty streaming URL.
        subscriptionMessageLayout.setVisibility(View.INVISIBLE);

        nowLine = (LinearLayout) findViewById(R.id.now_line);
        hourLabel1 = (TextView) findViewById(R.id.epg_hour_01);
        hourLabel2 = (TextView) findViewById(R.id.epg_hour_02);
        hourLabel3 = (TextView) findViewById(R.id.epg_hour_03);
        hourLabel4 = (TextView) findViewById(R.id.epg_hour_04);
        programmeDescView = (TextView) findViewById(R.id.epg_header_programme_desc);
        channelNameView = (TextView) findViewById(R.id.epg_header_channel_name);
        programmeNameView = (TextView) findViewById(R.id.epg_header_programme_name);
        channelImageView = (ImageView) findViewById(R.id.epg_header_channel_image);
        // The hour labels are filled once, here, so they show the hour at the time the activity
        // was created, not the current one.
        setHourLabels();


        hour0Container = (LinearLayout) findViewById(R.id.epg_hour_00_linear);
        hour1Container = (LinearLayout) findViewById(R.id.epg_hour_01_linear);
        hour2Container = (LinearLayout) findViewById(R.id.epg_hour_02_linear);
        hour3Container = (LinearLayout) findViewById(R.id.epg_hour_03_linear);
        hour4Container = (LinearLayout)findViewById(R.id.epg_hour_04_linear);

        surfaceView = (SurfaceView) findViewById(R.id.SurfaceViewMediaPlayerEPG);
        surfaceHolder = surfaceView.getHolder();
        // Once the surface exists, surfaceCreated builds a player on it, so playback does not
        // depend only on the delayed runnable in onResume.
        surfaceHolder.addCallback(this);


        List<ChannelItem> channels = loadChannels();

        // getExtraLayoutSpace returns the layout manager's own height, so rows up to one screen
        // height outside the visible area are laid out ahead of scrolling.
        layoutManager = new GridLayoutManager(this, 1) {

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return getHeight();
            }
        };

        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.epg_recycler_view_horizontal);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        epgAdapter = new ProgrammeListAdapter(this, channels);
        recyclerView.setAdapter(epgAdapter);
    }

    private void showAlert(Context myActivityContext, String title,
                           String message, Boolean networkAlert) {
        AlertDialog alertDialog = new AlertDialog.Builder(myActivityContext)
                .create();

        // Setting Dialog Title
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("DISMISS",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });


        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Copies six fields of each database Channel, in database order, into a ChannelItem that the
     * adapter can use.
     */
    private List<ChannelItem> loadChannels() {
        OttDatabase db = OttDatabase.getInstance(this);
        List<ChannelItem> list = new ArrayList<ChannelItem>();
        List<Channel> channels = db.getChannels();
        for (int i =0; i<db.getChannelCount();i++)
            list.add(new ChannelItem(channels.get(i).getChannelId(), channels.get(i).getCaption(),channels.get(i).getIconUrl(), channels.get(i).getStreamUrl(),channels.get(i).getDescription(),channels.get(i).getCategory()));

        return list;
    }

    /**
     * The poll runs once a second and reschedules itself until onPause removes it, and it only
     * does its work while isResumed is true.
     */
    private void startStatusPolling() {

        // Takes the URL now, so the first tick rebuilds the player only if the URL changed after
        // polling began.
        lastStreamUrl = api.getStreamingUrl();

        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                if (isResumed) {
                    // When the URL differs from the snapshot, the subscription overlay is shown
                    // for an empty URL and hidden otherwise. The player is then rebuilt on the new
                    // URL and the snapshot is updated.
                    if (lastStreamUrl != api.getStreamingUrl()) {
                        if (api.getStreamingUrl().equalsIgnoreCase("")) {
                            subscriptionMessageLayout.setVisibility(View.VISIBLE);
                        } else {
                            subscriptionMessageLayout.setVisibility(View.INVISIBLE);
                        }
                        releasePlayer();
                        startPlayback();
                        lastStreamUrl = api.getStreamingUrl();
                    }

                        // The header and clock refresh on every resumed tick, whether or not the
                        // stream changed.
                        updateChannelHeader();
                        updateHeaderTime();

                }
                // The reschedule sits outside the isResumed check, so the poll keeps running until
                // onPause removes it from the handler.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Clears the readiness flags, then builds a player on the current URL, attaches the surface
     * and prepares it asynchronously. If setup throws, for example on a bad data source, the error
     * is logged and the player is released, so mediaPlayer is null again.
     */
    private void startPlayback() {
        resetPlaybackState();
        String path = api.getStreamingUrl();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; playback waits for onPrepared and onVideoSizeChanged.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            Log.e("EPGMain", "error: " + e.getMessage(), e);
            releasePlayer();
        }
    }

    /**
     * Zeroes the size and clears both flags, so a new player waits for fresh callbacks and never
     * starts on the previous player's readiness.
     */
    private void resetPlaybackState() {
        videoWidth = 0;
        videoHeight = 0;
        mediaPrepared= false;
        videoSizeKnown= false;
    }
    /**
     * Starts the current player; it is called only from the two readiness callbacks, after both
     * flags are set.
     */
    private void playVideo() {
        Log.v("EPGMain", "startVideoPlayback");
        mediaPlayer.start();


    }
    /**
     * Releases the player and nulls the field only if a player exists, so repeated calls from
     * onPause, onError and the restart paths do no harm.
     */
    private void releasePlayer() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private boolean isNetworkAvailable() {
        return new ConnectionChecker(this).isConnected();
    }


    /**
     * Labels the current hour and the next three in 24-hour "HH:00" form. Calendar.add wraps past
     * midnight, so at 22:40 the labels read 22:00, 23:00, 00:00 and 01:00.
     */
    private void setHourLabels() {
        Calendar calHour1 = Calendar.getInstance(); // hour 1
        Calendar calHour2 = Calendar.getInstance();
        Calendar calHour3 = Calendar.getInstance();
        Calendar calHour4 = Calendar.getInstance();

        calHour2.add(Calendar.HOUR, 1);
        calHour3.add(Calendar.HOUR, 2);
        calHour4.add(Calendar.HOUR, 3);

        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        String hour1 = sdfHour.format(calHour1.getTime());
        String hour2 = sdfHour.format(calHour2.getTime());
        String hour3 = sdfHour.format(calHour3.getTime());
        String hour4 = sdfHour.format(calHour4.getTime());

        hourLabel1.setText(hour1 + ":00");
        hourLabel2.setText(hour2 + ":00");
        hourLabel3.setText(hour3 + ":00");
        hourLabel4.setText(hour4 + ":00");
    }
    /**
     * Shows the time as HH:mm and the date as abbreviated weekday, two-digit day and abbreviated
     * month, with the date in upper case.
     */
    private void updateHeaderTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("E dd MMM");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

        String date = sdfDate.format(cal.getTime());
        String time = sdfTime.format(cal.getTime());

        headerTimeView.setText(time);
        headerDateView.setText(date.toUpperCase());
    }

    /**
     * Places the now line at the width of the first hour column plus the minutes elapsed times a
     * whole-pixel rate. If the hour column is 300 px wide, the rate is 5 px per minute; at minute
     * 40 that adds 200, and with a 150 px first column the margin is 350. Integer division drops
     * any remainder, so a 290 px column gives 4 px per minute. Before layout the widths are 0,
     * which gives a margin of 0.
     */
    private void updateNowLine() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfMin = new SimpleDateFormat("mm");
        String minutes = sdfMin.format(cal.getTime());
        int now = Integer.parseInt(minutes);

        int widthForFullHour = hour1Container.getWidth();
        int pixelsPerMinute = widthForFullHour / 60;
        int minutesWidth = (pixelsPerMinute * now);
        int start = hour0Container.getWidth();

        int margin = start + minutesWidth;
        // The computed rate is stored on the shared api object as well as used here.
        api.setPixelsPerMinute(pixelsPerMinute);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.nowLine.getLayoutParams();
        params.setMargins(margin, 0, 0, 0);
        this.nowLine.setLayoutParams(params);
    }

    /**
     * The programme title and description come from api, while the channel caption and icon URL
     * come from database global values. Glide caches the icon on disk with the ALL strategy.
     */
    private void updateChannelHeader() {
        OttDatabase db = OttDatabase.getInstance(this);
        programmeNameView.setText(api.getProgrammeName());
        programmeDescView.setText(api.getProgrammeDescription());
        channelNameView.setText(db.getGlobalValue("channel_caption"));
        Glide.with(this)
                .load(db.getGlobalValue("channel_icon_url"))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(channelImageView);
    }

    /**
     * The title and subtitle are set with leading spaces and shown because the title display is
     * enabled.
     */
    private void setupActionBar() {

        getSupportActionBar()
                .setTitle("  APP");

        getSupportActionBar()
                .setSubtitle("  Electronic Programme Guide");

        getSupportActionBar()
                .setDisplayShowTitleEnabled(true);
    }

    /**
     * Shows the drawable as the action bar icon next to the home area.
     */
    private void setupNavigation() {
        getSupportActionBar()
                .setIcon(R.drawable.artwork_source);
        getSupportActionBar()
                .setDisplayShowHomeEnabled(true);
    }

    /**
     * Opens live TV only when a connection exists and the api status code is "200". Otherwise it
     * shows a dialog whose message carries error 903 for an inactive account or error 900 for no
     * connection.
     */
    private void openLiveTv() {
        if (this.isNetworkAvailable()) {
            if (api.getStatusCode().equalsIgnoreCase("200")) {
                startActivity(new Intent(this, VideoMainActivity.class));
            } else {
                this.showAlert(this, "Account Alert", "Your Account is not Active Please Contact Customer care, ERROR: 903", false);
            }
        } else {
            this.showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings, ERROR: 900", false);
        }


    }

    /**
     * Uses the same connection and "200" checks as openLiveTv and picks the mobile or standard VOD
     * activity by isMobile, passing vod_type "TVOD". An inactive account gets a short toast here
     * instead of a dialog.
     */
    private void openVod() {

        if (this.isNetworkAvailable()) {
            if (api.getStatusCode().equalsIgnoreCase("200")) {
                if (isMobile) {
                    Intent i = new Intent(this, VODMainFragmentDynamicHorizontalMobile.class);
                    i.putExtra("vod_type", "TVOD");
                    this.startActivity(i);
                } else {
                    Intent i = new Intent(this, VODMainFragmentDynamicHorizontal.class);
                    i.putExtra("vod_type", "TVOD");
                    this.startActivity(i);
                }
            } else {
                Toast.makeText(this, "Your Account is not Active, Please Contact Customer Support", Toast.LENGTH_SHORT).show();
            }

        } else {
            this.showAlert(this, "No Internet Connection", "You don't have internet connection. Please check your Settings", false);
        }

    }


    @Override
    public void onBackPressed() {

        // Closes only this activity; onPause and onDestroy then release the player.
        finish();

    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        Log.d("EPGMain", "onBufferingUpdate percent:" + percent);

    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.i("EPGMain", "onCompletion called");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.epg_menu, menu);

        // Both query callbacks return false, so the SearchView keeps its default handling of
        // typing and submit.
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_epg_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                return false;
            }

        });

        MenuItemCompat.OnActionExpandListener onExpandListener = new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;  // Return true to expand action view
            }

        };
        return true;
    }


    /**
     * Clears the resumed flag and frees the player when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        releasePlayer();
        resetPlaybackState();
    }

    /**
     * Frees the failed player. Returning false tells MediaPlayer the error was not handled, which
     * by its documented contract leads to onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        releasePlayer();

        return false;
    }


    /**
     * The TV and VOD items each start a refresh task, and the task opens the target screen when it
     * finishes. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_epg_tv:
                new EpgUpdateTask(this).execute();
                Log.i("EPGMain", "onOptionsItemSelected action_epg_tv");
                break;

            case R.id.action_epg_vod:
                new VodUpdateTask(this).execute();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    @Override
    public void onPause() {
        // Leaving the screen hides the surface, drops the pending restart and the poll, and frees
        // the player; onResume brings them back.
        super.onPause();
        isResumed = false;
        handler.removeCallbacksAndMessages(null);
        // Hiding the surface destroys it; showing it again in onResume recreates it and fires
        // surfaceCreated.
        surfaceView.setVisibility(View.GONE);
        releasePlayer();
        resetPlaybackState();
        Log.e("OnPause", "EPGMain Fragment");
    }

    /**
     * This covers the case where prepare finishes after the size is already known.
     */
    @Override
    public void onPrepared(MediaPlayer arg0) {
        mediaPrepared = true;
        if (mediaPrepared &&  videoSizeKnown) {
            playVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After one second the surface is shown and the player rebuilt. surfaceCreated also
        // rebuilds the player when the surface appears, and because each path releases first,
        // whichever runs last owns the player. The now line is placed here, once views have had
        // time to be laid out.
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                surfaceView.setVisibility(View.VISIBLE);
                releasePlayer();
                startPlayback();
                updateNowLine();
            }
        }, 1000);

        // The flag is set before polling starts, so the first tick already does its work.
        isResumed = true;
        startStatusPolling();
        Log.i("onResume", "EPGMain Fragment");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // A zero width or height, as with a stream that has no video, is ignored, and playback
        // keeps waiting for a real size.
        if (width ==0 || height ==0) {
            Log.e("EPGMain","invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        Log.i("EPGMain","Known video width(" + width + ") or height(" + height + ")");
        videoSizeKnown = true;
        videoWidth = width;
        videoHeight = height;
        if (mediaPrepared &&  videoSizeKnown) {
            playVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Log.d("EPGMain", "surfaceChanged called");
    }

    /**
     * Each new surface gets a fresh player bound to it, since the previous player was tied to the
     * old surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        Log.d("EPGMain", "surfaceCreated called");
        releasePlayer();
        startPlayback();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("EPGMain", "surfaceDestroyed called");
    }


    /**
     * Starts the movie-category load on the UI thread with a progress dialog, waits off the UI
     * thread until the movies state counter reaches 0, and then hands over to openVod.
     */
    private class VodUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public VodUpdateTask(EPGListMainFragmentHorizontal activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dataUpdater.loadMovieCategories();

            dialog.setMessage("Updating Movies....");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // The counter is checked every two seconds.
            while (api.getMoviesState() != 0) {
                SystemClock.sleep(2000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog closes on every result, but VOD opens only for status "200".
            if (api.getStatusCode().equalsIgnoreCase("200")) {
                dialog.dismiss();
                openVod();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Starts the channel and EPG refresh on the UI thread with a progress dialog, waits in the
     * background, then closes the dialog and opens live TV only for status "200".
     */
    private class EpgUpdateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public EpgUpdateTask(EPGListMainFragmentHorizontal activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            // The channel update is started before the EPG load, and the background wait covers
            // both state counters.
            dataUpdater.updateChannels();
            dataUpdater.loadEpg();
            dialog.setMessage("Updating EPG List and Programmes....");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // The wait ends when both pending states have reached 0.
            while (api.getChannelsState() != 0 || api.getEpgState() != 0) {
                // The counters are rechecked every half second.
                SystemClock.sleep(500);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed on both branches, and openLiveTv runs its own connection and
            // status checks again.
            if (api.getStatusCode().equalsIgnoreCase("200")) {
                dialog.dismiss();
                openLiveTv();
            } else {
                dialog.dismiss();
            }
        }
    }
}
