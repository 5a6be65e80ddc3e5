/*
 * Plays live TV channels full-screen with MediaPlayer on a SurfaceView and lets the user change
 * channel by remote keys, swipes, typed numbers, list picks and categories, with an info bar
 * showing now/next guide data. The selected channel is kept in OttDatabase global values
 * (channel_id, channel_streaming_url, channel_icon_url, channel_caption, channel_number,
 * channel_position) and in the api singleton's channel position. The selection methods write these
 * values, and playCurrentChannel, updateInfoBar and loadChannelIcon read them back. Playback
 * starts only after both onPrepared and a non-zero onVideoSizeChanged have arrived. Channel
 * up/down sets a reload flag that a 1.5 s handler loop consumes. When the stream URL contains
 * "timeshift", left/right keys move a percent and rebuild the URL's timeshift segment.
 */
package eu.evvoza.iptv.arabictv.LiveTV;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.evvoza.iptv.arabictv.Network.ConnectionChecker;
import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.database.Category;
import eu.evvoza.iptv.arabictv.database.Channel;
import eu.evvoza.iptv.arabictv.database.OttDatabase;
import eu.evvoza.iptv.arabictv.database.EpgFlatEntry;
import eu.evvoza.iptv.arabictv.database.ContentUpdater;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One activity object acts as listener for the MediaPlayer, the SurfaceHolder, the video view and
 * the gesture helper. Each new player is registered against this same object, so all of the
 * callbacks below share its fields.
 */
public class VideoMainActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener,
        ChannelGestureListener.ChannelGestureCallback {

    private TextView recProgressText;
    private TextView categoryNameText;
    private TextView channelNameText;
    private TextView currentChannelNumberText;
    private TextView currentProgrammeText;
    private TextView channelPositionText;
    private TextView epgTimeText;
    private TextView clockText;
    private LinearLayout channelListLayout;
    private BootstrapProgressBar currentProgressBar;
    private BootstrapProgressBar recProgressBar;
    private AudioManager audioManager;
    private ImageButton previousCategoryButton;
    private ImageButton nextCategoryButton;
    private ImageButton addFavoriteButton;
    private ImageButton removeFavoriteButton;
    private ImageButton listButton;
    private ImageButton reloadButton;
    private TextView currentProgressText;
    private TextView nextProgrammeText;
    private ProgressBar pbar;
    /**
     * Set by enableReload and cleared by disableReload. The runnable from startReloadWatcher reads
     * it on each pass and reloads once when it is true.
     */
    private boolean reloadEnabled;
    private SurfaceView videoView;
    private SurfaceHolder videoHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Filled from onVideoSizeChanged and zeroed by resetPlaybackState before each new stream.
     */
    private int videoWidth;
    private int videoHeight;
    private ChannelGestureListener gestureListener;
    private Animation fadeAnimation;
    /**
     * Owned by this activity. loadChannelList closes the previous cursor before it replaces it,
     * and both list views read from it through channelAdapter.
     */
    private Cursor channelCursor;
    /**
     * Created with the activity, so it posts to the looper of the thread that built the activity.
     */
    private Handler reloadHandler = new Handler();
    private ChannelCursorAdapter channelAdapter;
    /**
     * Raw SQL that loadChannelList runs. It is set by initAllChannelsQuery and switchCategory.
     */
    private String channelQuery;
    /**
     * Category id of the list shown. switchCategory treats "9999" as all channels and "9998" as
     * favorites.
     */
    private String categoryId;
    FrameLayout subscriptionMessageLayout;
    FrameLayout topBar;
    FrameLayout channelNumberLayout;
    LinearLayout categoryHeaderLayout;
    RelativeLayout infoBar;
    /**
     * Length of one percent of the timeshift window, recomputed on every seek as timeshiftDuration
     * / 100 with integer division.
     */
    private int timeshiftStep;
    /**
     * Position in the timeshift window from 0 to 100. playCurrentChannel starts it at 100, and
     * each left/right press moves it by seekStep.
     */
    private int timeshiftPercent;
    private int seekStep;
    private ListView listView;
    /**
     * Second list view that shares channelAdapter with listView. It is shown or hidden by the
     * double-tap toggle.
     */
    private ListView overlayListView;
    private Context context;
    private ImageView channelImage;
    private final OttDatabase database = OttDatabase.getInstance(context);
    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    /**
     * Sends favorite changes and login requests to the server for this activity.
     */
    ContentUpdater serverRequests = new ContentUpdater(this);
    /**
     * Zeroed by enableReload and disableReload.
     */
    private int reloadCounter = 0;
    /**
     * Together with videoPrepared, gates the start of playback. Whichever of onPrepared or
     * onVideoSizeChanged arrives second starts the player.
     */
    private boolean videoSizeKnown = false;
    private boolean videoPrepared = false;
    /**
     * Number of digits typed so far, from 0 to 2. It returns to 0 in the delayed runnable after
     * the third digit.
     */
    private int enteredDigitCount = 0;
    private String enteredDigits = "";
    /**
     * True while the channel list, or the overlay list after a double tap, is treated as open.
     * While it is set, D-pad up/down/left/right do nothing and a touch does not refresh the info
     * bar.
     */
    private boolean listVisible = false;
    /**
     * While true, updateInfoBar leaves channelPositionText alone so the typed digits stay visible.
     */
    private boolean enteringNumber = false;
    /**
     * Index into the list from getTvCategories. switchCategory keeps it between 0 and the category
     * count minus 1.
     */
    private int categoryIndex = 0;
    /**
     * True only when the current stream URL contains "timeshift". It lets the left/right keys
     * seek.
     */
    private boolean timeshiftActive = false;

    /**
     * Must run before each new stream. Otherwise flags left from the previous player could let the
     * new player start before it has reported its own size.
     */
    private void resetPlaybackState() {
        videoWidth = 0;
        videoHeight = 0;
        videoPrepared = false;
        videoSizeKnown = false;
    }

    /**
     * Called only from onPrepared and onVideoSizeChanged, once both readiness flags are true.
     */
    private void startVideoPlayback() {
        mediaPlayer.start();
    }

    /**
     * Setting the field to null after release makes repeated calls do nothing, and it lets playUrl
     * and playCurrentChannel assign a fresh player.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private boolean isNetworkAvailable() {
        // A fresh ConnectionChecker is built on every call, so the result reflects the connection
        // at the moment of the check.
        return new ConnectionChecker(this).isConnected();
    }

    private boolean isSubscriptionValid() {
        // Reads the last status code stored on the api singleton and makes no request. Only "200",
        // in any letter case, counts as valid.
        return api.getStatusCode().equalsIgnoreCase("200");
    }

    /**
     * Moves one percent toward the live edge and replays from the matching offset. Example: with
     * timeshiftDuration 3600 the step is 36; going from 99 to 100 gives elapsed 3600 and offset 0,
     * so the URL segment becomes "timeshift-0.m3u8".
     */
    private void seekForward() {
        this.timeshiftStep = api.timeshiftDuration / 100;
        seekStep = 1;
        // At 100 the view is already at the top, so only the bar and the info are redrawn and no
        // stream is opened.
        if (timeshiftPercent == 100) {
            System.out.println("seekForward NDVR Progress: 100%");
            recProgressBar.setProgress(100);
            String percentText = String.valueOf(timeshiftPercent) + "%";
            recProgressText.setText(percentText);
            refreshInfo();
        } else {
            timeshiftPercent += seekStep;
            recProgressBar.setProgress(timeshiftPercent);
            String percentText = String.valueOf(timeshiftPercent) + "%";
            recProgressText.setText(percentText);
            int elapsed = timeshiftPercent * this.timeshiftStep;
            int offset = api.timeshiftDuration - elapsed;
            refreshInfo();
            // The stored URL is not rewritten, so every seek rebuilds from the URL saved when the
            // channel was selected.
            String streamingUrl = OttDatabase.getInstance(context).getGlobalValue("channel_streaming_url");
            String location = "timeshift-" + offset + ".m3u8";
            // The regex runs from "timeshift-" through the last ".m3u8", with the unescaped dot
            // matching any character, and swaps that whole span for the new segment.
            String seekUrl = streamingUrl.replaceAll("(timeshift-.*.m3u8)", location);
            System.out.println("seekForward NDVR Progress: " + timeshiftPercent + "% Location: " + location);
            // With timeshift disabled on the api, the bar and text still move but the stream is
            // left as it is.
            if (api.timeshiftEnabled) {
                try {
                    // playUrl releases the current player first, so each press reopens the stream
                    // at the new offset.
                    playUrl(seekUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirror of seekForward that moves one percent back in time. Example: with timeshiftDuration
     * 3600 and percent 100, it goes to 99, elapsed 3564, offset 36, giving "timeshift-36.m3u8".
     */
    private void seekBackward() {
        this.timeshiftStep = api.timeshiftDuration / 100;
        seekStep = 1;
        // At 0 the oldest point is reached, so the bar only shows 0% and no stream is opened.
        if (timeshiftPercent == 0) {
            System.out.println("seekBackward NDVR Progress: 0%");
            recProgressBar.setProgress(0);
            recProgressText.setText("0%");
            refreshInfo();
        } else {
            timeshiftPercent -= seekStep;
            recProgressBar.setProgress(timeshiftPercent);
            String percentText = String.valueOf(timeshiftPercent) + "%";
            recProgressText.setText(percentText);
            int elapsed = timeshiftPercent * this.timeshiftStep;
            int offset = api.timeshiftDuration - elapsed;
            refreshInfo();
            String streamingUrl = OttDatabase.getInstance(context).getGlobalValue("channel_streaming_url");
            String location = "timeshift-" + offset + ".m3u8";
            String seekUrl = streamingUrl.replaceAll("(timeshift-.*.m3u8)", location);
            System.out.println("seekBackward NDVR Progress: " + timeshiftPercent + "% Location: " + location);
            if (api.timeshiftEnabled) {
                try {
                    playUrl(seekUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Re-checks the subscription every 51st call
    private void countSubscriptionCheck() {
        // The counter lives on the api singleton, so it keeps counting across activity instances.
        // The serial executor queues checks one after another instead of running them side by
        // side.
        if (api.getSubscriptionCheckCounter() == 50) {
            new SubscriptionCheckTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            Log.i("VideoView", "Checking Subscription -> " + api.getSubscriptionCheckCounter());
            // The counter is reset right after the task is started, so the next check comes only
            // after another 51 calls.
            api.setSubscriptionCheckCounter(0);
        } else {
            api.setSubscriptionCheckCounter(api.getSubscriptionCheckCounter() + 1);
            Log.i("VideoView", "My Subscription Counter is: " + api.getSubscriptionCheckCounter());
        }
    }

    private void loadChannelList() {
        // The cursor is replaced on each call, the old one closed, and read by showChannelList,
        // which requeries when it is empty. Whether the list shows is left as it is.
        if (channelCursor != null) {
            channelCursor.close();
        }
        // Uses the activity itself as the context for the database instance. The query text comes
        // from channelQuery.
        channelCursor = OttDatabase.getInstance(this).getReadableDatabase().rawQuery(channelQuery, null);
        // Both list views get the same adapter, so they always show the same rows.
        channelAdapter = new ChannelCursorAdapter(this, channelCursor);
        listView.setAdapter(channelAdapter);
        overlayListView.setAdapter(channelAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The channel id is read from the row view's tvChannelID text, not from the
                // cursor.
                String channelId = ((TextView) view.findViewById(R.id.tvChannelID)).getText()
                        .toString();
                // selectChannelById writes the globals, reloads the stream and refreshes the info
                // bar. After that the list is closed and focus goes back to the video.
                VideoMainActivity.this.selectChannelById(channelId);
                VideoMainActivity.this.videoView.requestFocus();
                VideoMainActivity.this.channelListLayout.setVisibility(View.INVISIBLE);
                VideoMainActivity.this.listVisible = false;
            }
        });
        // The overlay list gets the same click handler, so a pick from either list behaves the
        // same way.
        overlayListView.setOnItemClickListener(listView.getOnItemClickListener());
    }

    /**
     * With a list open, back only closes the list. Otherwise it stops the pending reload, releases
     * the player and ends the activity.
     */
    private void handleBack() {
        if (!listVisible) {
            videoView.requestFocus();
            Log.i("VideoView", "onBackPressed called");
            disableReload();
            releaseMediaPlayer();
            resetPlaybackState();
            finish();
        } else {
            listVisible = false;
            videoView.requestFocus();
            channelListLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initAllChannelsQuery() {
        // Matches the "all channels" query used in switchCategory, so category navigation starts
        // from index 0 with every channel shown.
        channelQuery = "SELECT  * FROM channels  order by _id";
        categoryNameText.setText("All Channels");
        categoryIndex = 0;
        categoryId = "9999";
    }

    /**
     * Wires the on-screen buttons to the same actions the remote keys reach, keeping touch and
     * remote control in step.
     */
    private void setButtonListeners() {
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!VideoMainActivity.this.listVisible) {
                    VideoMainActivity.this.listVisible = true;
                    VideoMainActivity.this.channelListLayout.setVisibility(View.VISIBLE);
                    // Stops the running fade and hides the info bar so it does not sit over the
                    // opened list.
                    VideoMainActivity.this.cancelFade();
                    VideoMainActivity.this.listView.requestFocus();
                } else {
                    VideoMainActivity.this.videoView.requestFocus();
                    VideoMainActivity.this.channelListLayout.setVisibility(View.INVISIBLE);
                    VideoMainActivity.this.listVisible = false;
                }
            }
        });
        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMainActivity.this.addFavorite();
            }
        });
        removeFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMainActivity.this.removeFavorite();
            }
        });
        previousCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMainActivity.this.switchCategory("left");
            }
        });
        nextCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMainActivity.this.switchCategory("right");
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMainActivity.this.reloadChannel();
            }
        });
    }

    /**
     * Starts with the subscription message, top bar and channel list hidden. onCreate calls it
     * after the first refreshInfo has begun the fade.
     */
    private void hideOverlays() {
        subscriptionMessageLayout.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        channelListLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Offers add and remove for the current channel. Either button acts on the channel_id global
     * at the moment it is pressed.
     */
    private void showFavoritesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Favorites");
        builder.setPositiveButton("Add Favorite", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoMainActivity.this.addFavorite();
            }
        });
        builder.setNegativeButton("Remove Favorite", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoMainActivity.this.removeFavorite();
            }
        });
        builder.create().show();
    }

    /**
     * Relies on channelCursor having been set by loadChannelList in onCreate. If the cursor is
     * empty, the query is run again first, so channels stored since then appear; both branches
     * then open the list and give it focus.
     */
    private void showChannelList() {
        if (channelCursor.getCount() == 0) {
            System.out.println("DB BAD List Size: " + channelCursor.getCount());
            loadChannelList();
            listVisible = true;
            channelListLayout.setVisibility(View.VISIBLE);
            cancelFade();
            listView.requestFocus();
        } else {
            System.out.println("DB GOOD List Size: " + channelCursor.getCount());
            listVisible = true;
            channelListLayout.setVisibility(View.VISIBLE);
            cancelFade();
            listView.requestFocus();
        }
    }

    // Collects up to three digits, then jumps to that channel position
    private void onDigitPressed(int digit) {
        // The display pads the typed digits to three places. Pressing 5, 7, 2 shows "--5", then
        // "-57", then " 572".
        if (enteredDigitCount == 0) {
            enteringNumber = true;
            enteredDigits = String.valueOf(digit);
            // Moves focus to the number display while digits are being typed.
            channelPositionText.requestFocus();
            channelPositionText.setText("--" + enteredDigits);
            refreshInfo();
            enteredDigitCount++;
        } else if (enteredDigitCount == 1) {
            enteringNumber = true;
            enteredDigits = enteredDigits + String.valueOf(digit);
            channelPositionText.setText("-" + enteredDigits);
            refreshInfo();
            enteredDigitCount++;
        } else {
            enteringNumber = true;
            enteredDigits = enteredDigits + String.valueOf(digit);
            channelPositionText.setText(" " + enteredDigits);
            refreshInfo();
            Toast.makeText(this, "Loading Channel at postiion " + enteredDigits, Toast.LENGTH_SHORT).show();
            // After the third digit there is a one-second pause, then the number is normalized
            // (for example "007" becomes "7"), played, and the entry state is cleared for the next
            // number.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoMainActivity.this.enteredDigits = VideoMainActivity.normalizeNumber(VideoMainActivity.this.enteredDigits);
                    VideoMainActivity.this.playChannelAtPosition(VideoMainActivity.this.enteredDigits);
                    VideoMainActivity.this.enteredDigitCount = 0;
                    VideoMainActivity.this.enteredDigits = "";
                }
            }, 1000L);
        }
    }

    /**
     * Clears the number-entry flag so that updateInfoBar shows the real channel number again. A
     * reload happens only if the position matched a channel.
     */
    private void playChannelAtPosition(String number) {
        enteringNumber = false;
        if (selectChannelByNumber(number)) {
            reloadChannel();
            refreshInfo();
        } else {
            Toast.makeText(this, "No Channel at that position", Toast.LENGTH_SHORT).show();
            enteringNumber = false;
        }
    }

    // Strips leading zeros; returns the input unchanged if it is not a number
    private static String normalizeNumber(String number) {
        try {
            // For example, "042" becomes "42".
            number = String.valueOf(Integer.parseInt(number));
        } catch (Exception e) {}
        return number;
    }

    /**
     * Resets the now/next fields on the api to placeholders, then scans this channel's guide
     * entries against the current time. The entry whose start is before now and whose end is after
     * now becomes "now". The first entry in list order that starts after now becomes "next".
     * Without a match, the placeholders remain.
     */
    private void loadProgrammes(int channelId) {
        OttDatabase db = OttDatabase.getInstance(context);
        api.setNowProgrammeInfo("");
        api.setNowProgrammeId("");
        api.setNowProgrammeTitle("Now: No Programme Available");
        api.setNowProgrammeDescription("");
        api.setNowProgrammeStart("");
        api.setNowProgrammeEnd("");
        api.setNextProgrammeInfo("");
        api.setNextProgrammeId("");
        api.setNextProgrammeTitle("No Programme Available");
        api.setNextProgrammeDescription("");
        api.setNextProgrammeStart("");
        api.setNextProgrammeEnd("");
        api.setNowProgress(0);
        Long now = System.currentTimeMillis();
        List<EpgFlatEntry> programmes = db.getEpgFlatForChannel(String.valueOf(channelId));
        int nextFound = 0;
        // The bound comes from getEpgFlatCountForChannel, so it must match the size of the list from
        // getEpgFlatForChannel.
        for (int i = 0; i < db.getEpgFlatCountForChannel(String.valueOf(channelId)); i++) {
            String programmeId = programmes.get(i).getId();
            String title = programmes.get(i).getTitle();
            String description = programmes.get(i).getDescription();
            String startText = programmes.get(i).getStart();
            String endText = programmes.get(i).getEnd();
            // Start and end are epoch milliseconds stored as decimal text. Long.valueOf throws
            // NumberFormatException if either is not a number.
            Long start = Long.valueOf(startText);
            Long end = Long.valueOf(endText);
            // The checks below need compareTo to yield exactly -1 or 1. An entry whose start or
            // end equals the current millisecond matches neither now nor next.
            int startCompare = start.compareTo(now);
            int endCompare = end.compareTo(now);
            // programmes that already ended are skipped
            if (startCompare == -1 && endCompare == -1) {}
            if (startCompare == -1 && endCompare == 1) {
                api.setNowProgrammeId(programmeId);
                api.setNowProgrammeTitle("Now: " + title);
                api.setNowProgrammeDescription(description);
                api.setNowProgrammeStart(formatTime(start.toString()));
                api.setNowProgrammeEnd(formatTime(end.toString()));
                // Both durations are whole minutes from long division. Example: start 20:00, end
                // 21:00, now 20:15 gives duration 60 and remaining 45, so progress = (60 - 45) /
                // 60 * 100 = 25.
                float durationMinutes = (end - start) / 1000L / 60L;
                int progress = (int) ((durationMinutes - (end - now) / 1000L / 60L) / durationMinutes * 100.0F);
                api.setNowProgress(progress);
            }
            // nextFound keeps the first upcoming entry in list order. Later upcoming entries do
            // not overwrite it.
            if (startCompare == 1 && endCompare == 1 && nextFound == 0) {
                api.setNextProgrammeId(programmeId);
                api.setNextProgrammeTitle(formatTime(start.toString()) + "-" + formatTime(end.toString()) + " " + title);
                api.setNextProgrammeDescription(description);
                api.setNextProgrammeStart(formatTime(start.toString()));
                api.setNextProgrammeEnd(formatTime(end.toString()));
                nextFound = 1;
            }
        }
    }

    /**
     * Steps the api channel position through the full getChannels list, whatever category is
     * shown, and wraps at both ends. Example: with 10 channels, "up" at 9 goes to 0, and "down" at
     * 0 goes to 9. Any other direction string leaves the position as it is.
     */
    private void zapChannel(String direction) {
        OttDatabase db = OttDatabase.getInstance(context);
        List<Channel> channels = db.getChannels();
        int lastPosition = db.getChannelCount() - 1;
        if (direction.equalsIgnoreCase("up")) {
            if (api.getChannelPosition() == lastPosition) {
                api.setChannelPosition(0);
            } else {
                api.setChannelPosition(api.getChannelPosition() + 1);
            }
        }
        if (direction.equalsIgnoreCase("down")) {
            if (api.getChannelPosition() == 0) {
                api.setChannelPosition(lastPosition);
            } else {
                api.setChannelPosition(api.getChannelPosition() - 1);
            }
        }
        // The chosen channel's fields are read by the new position from the list fetched at the
        // start of this call.
        String streamingUrl = channels.get(api.getChannelPosition()).getStreamingUrl();
        String iconUrl = channels.get(api.getChannelPosition()).getIconUrl();
        String channelNumber = channels.get(api.getChannelPosition()).getChannelNumber();
        String caption = channels.get(api.getChannelPosition()).getCaption();
        String channelId = channels.get(api.getChannelPosition()).getChannelId();
        String position = String.valueOf(api.getChannelPosition());
        api.setStreamingUrl(streamingUrl);
        // An empty streaming URL means nothing can play. The subscription message is shown and the
        // spinner that channelUp/channelDown turned on is hidden.
        if (streamingUrl.equalsIgnoreCase("")) {
            subscriptionMessageLayout.setVisibility(View.VISIBLE);
            pbar.setVisibility(View.GONE);
        } else {
            subscriptionMessageLayout.setVisibility(View.INVISIBLE);
        }
        // Saving these globals is what makes the change take effect, because playCurrentChannel,
        // updateInfoBar and loadChannelIcon all read the channel from them.
        db.updateGlobalValue("channel_position", position);
        db.updateGlobalValue("channel_id", channelId);
        db.updateGlobalValue("channel_streaming_url", streamingUrl);
        db.updateGlobalValue("channel_icon_url", iconUrl);
        db.updateGlobalValue("channel_caption", caption);
        db.updateGlobalValue("channel_number", channelNumber);
    }

    /**
     * Looks up a channel by its stored position text. It returns true and writes the globals only
     * when a row is found and its channel id is non-empty.
     */
    private boolean selectChannelByNumber(String number) {
        OttDatabase db = OttDatabase.getInstance(context);
        List<Channel> channels = db.getChannelsByPosition(number);
        boolean found;
        if (channels.size() == 0) {
            System.out.println("DB: no channel");
            found = false;
        } else if (!channels.get(0).getChannelId().equals(null) && !channels.get(0).getChannelId().equalsIgnoreCase("")) {
            String streamingUrl = channels.get(0).getStreamingUrl();
            String iconUrl = channels.get(0).getIconUrl();
            String channelNumber = channels.get(0).getChannelNumber();
            String caption = channels.get(0).getCaption();
            String channelId = channels.get(0).getChannelId();
            // The stored position is one-based and the api position is zero-based. Position 5
            // becomes index 4.
            long position = channels.get(0).getPosition() - 1L;
            if (streamingUrl.equalsIgnoreCase("")) {
                subscriptionMessageLayout.setVisibility(View.VISIBLE);
                pbar.setVisibility(View.GONE);
            } else {
                subscriptionMessageLayout.setVisibility(View.INVISIBLE);
            }
            int index = (int) position;
            api.setChannelPosition(index);
            db.updateGlobalValue("channel_position", String.valueOf(index));
            db.updateGlobalValue("channel_id", channelId);
            db.updateGlobalValue("channel_streaming_url", streamingUrl);
            db.updateGlobalValue("channel_icon_url", iconUrl);
            db.updateGlobalValue("channel_caption", caption);
            db.updateGlobalValue("channel_number", channelNumber);
            found = true;
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Same as the position lookup but keyed by channel id. It needs the id to match at least one
     * row, since it reads element 0 without checking. It then reloads the stream and refreshes the
     * info bar itself.
     */
    private void selectChannelById(String id) {
        OttDatabase db = OttDatabase.getInstance(context);
        List<Channel> channels = db.getChannelsByChannelId(id);
        String streamingUrl = channels.get(0).getStreamingUrl();
        String iconUrl = channels.get(0).getIconUrl();
        String channelNumber = channels.get(0).getChannelNumber();
        String caption = channels.get(0).getCaption();
        String channelId = channels.get(0).getChannelId();
        // Converts the one-based stored position to the zero-based index used by zapChannel. For
        // example, 1 becomes 0.
        long position = channels.get(0).getPosition() - 1L;
        if (streamingUrl.equalsIgnoreCase("")) {
            subscriptionMessageLayout.setVisibility(View.VISIBLE);
            pbar.setVisibility(View.GONE);
        } else {
            subscriptionMessageLayout.setVisibility(View.INVISIBLE);
        }
        int index = (int) position;
        api.setChannelPosition(index);
        db.updateGlobalValue("channel_position", String.valueOf(index));
        db.updateGlobalValue("channel_id", channelId);
        db.updateGlobalValue("channel_streaming_url", streamingUrl);
        db.updateGlobalValue("channel_icon_url", iconUrl);
        db.updateGlobalValue("channel_caption", caption);
        db.updateGlobalValue("channel_number", channelNumber);
        reloadChannel();
        refreshInfo();
    }

    /**
     * Formats epoch milliseconds as HH:mm in the device's default time zone. Text that is not a
     * number gives an empty string instead of an exception.
     */
    private String formatTime(String millis) {
        String time = "";
        try {
            time = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(millis)));
        } catch (Exception e) {}
        return time;
    }

    /**
     * Opens the given URL in a new player with the same listeners as playCurrentChannel. It leaves
     * the timeshift bar and timeshiftActive as they are, so the percent a seek just set stays on
     * screen.
     */
    private void playUrl(String url) throws UnsupportedEncodingException {
        releaseMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setDisplay(videoHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once. Playback begins later from onPrepared and
            // onVideoSizeChanged.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } catch (Exception e) {
            Log.e("VideoView", "MediaPlayer error: " + e.getMessage(), e);
            releaseMediaPlayer();
        }
    }

    private void switchCategory(String direction) {
        // Categories are fetched afresh on each press, and categoryIndex indexes into this list.
        List<Category> categories = database.getTvCategories();
        if (direction.equalsIgnoreCase("left")) {
            // At index 0, left does not move. It switches to the all-channels query and label but
            // leaves categoryId unchanged.
            if (categoryIndex == 0) {
                channelQuery = "SELECT  * FROM channels  order by _id";
                categoryNameText.setText("All Channels");
                loadChannelList();
            } else {
                categoryIndex--;
                categoryId = categories.get(categoryIndex).getCategoryId();
                if (categoryId.equalsIgnoreCase("9999")) {
                    channelQuery = "SELECT  * FROM channels  order by _id";
                } else if (categoryId.equalsIgnoreCase("9998")) {
                    channelQuery = "SELECT  * FROM channels where favorite_status = '1' order by _id";
                } else {
                    // Doubling single quotes keeps an id that contains a quote inside the quoted
                    // SQL literal.
                    channelQuery = "SELECT  * FROM channels where tv_category_id = '" + categoryId.replace("'", "''") + "' order by _id";
                }
                categoryNameText.setText(categories.get(categoryIndex).getCategoryName());
                loadChannelList();
            }
        }
        if (direction.equalsIgnoreCase("right")) {
            // At the last index, right does not move. It re-applies the current category's query
            // and name.
            if (categoryIndex == database.getTvCategoryCount() - 1) {
                categoryId = categories.get(categoryIndex).getCategoryId();
                if (categoryId.equalsIgnoreCase("9998")) {
                    channelQuery = "SELECT  * FROM channels where favorite_status = '1' order by _id";
                } else {
                    channelQuery = "SELECT  * FROM channels where tv_category_id = '" + categoryId.replace("'", "''") + "' order by _id";
                }
                categoryNameText.setText(categories.get(categoryIndex).getCategoryName());
                loadChannelList();
            } else {
                categoryIndex++;
                categoryId = categories.get(categoryIndex).getCategoryId();
                if (categoryId.equalsIgnoreCase("9998")) {
                    channelQuery = "SELECT  * FROM channels where favorite_status = '1' order by _id";
                } else {
                    channelQuery = "SELECT  * FROM channels where tv_category_id = '" + categoryId.replace("'", "''") + "' order by _id";
                }
                categoryNameText.setText(categories.get(categoryIndex).getCategoryName());
                loadChannelList();
            }
        }
    }

    /**
     * The views are made visible, the fade starts, and then they are set invisible. A running
     * animation still draws a view, so the bars show only while the fade runs and stay hidden
     * after it ends.
     */
    private void showInfoBarWithFade() {
        topBar.setVisibility(View.VISIBLE);
        infoBar.setVisibility(View.VISIBLE);
        channelNumberLayout.setVisibility(View.VISIBLE);
        // The animation is kept in a field so cancelFade can stop it. The first refreshInfo in
        // onCreate sets it before cancelFade can be reached.
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
        infoBar.startAnimation(fadeAnimation);
        channelNumberLayout.startAnimation(fadeAnimation);
        topBar.startAnimation(fadeAnimation);
        topBar.setVisibility(View.INVISIBLE);
        infoBar.setVisibility(View.INVISIBLE);
        channelNumberLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the bars without a fade and hides the overlay list. It is the inverse of hideInfoBar,
     * and the two are used by the double-tap toggle.
     */
    private void showInfoBar() {
        topBar.setVisibility(View.VISIBLE);
        infoBar.setVisibility(View.VISIBLE);
        channelNumberLayout.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        overlayListView.setVisibility(View.INVISIBLE);
    }

    private void hideInfoBar() {
        topBar.setVisibility(View.INVISIBLE);
        infoBar.setVisibility(View.INVISIBLE);
        channelNumberLayout.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        overlayListView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the fade and hides all three bars at once. Without clearAnimation, the running fade
     * would keep drawing them over the channel list.
     */
    private void cancelFade() {
        fadeAnimation.cancel();
        infoBar.clearAnimation();
        channelNumberLayout.clearAnimation();
        topBar.clearAnimation();
        topBar.setVisibility(View.INVISIBLE);
        infoBar.setVisibility(View.INVISIBLE);
        channelNumberLayout.setVisibility(View.INVISIBLE);
    }

    private void loadChannelIcon() {
        OttDatabase db = OttDatabase.getInstance(context);
        // The URL comes from the channel_icon_url global. Memory caching is skipped while the disk
        // cache keeps both source and resized images.
        Glide.with(this).load(db.getGlobalValue("channel_icon_url")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(channelImage);
    }

    private void updateInfoBar() {
        Calendar calendar = Calendar.getInstance();
        String clock = new SimpleDateFormat("HH:mm EEE dd MMM").format(calendar.getTime());
        OttDatabase db = OttDatabase.getInstance(context);
        // Guide data is loaded first so that the api getters used below describe this channel.
        // channel_id must hold an integer, or parseInt throws.
        loadProgrammes(Integer.parseInt(db.getGlobalValue("channel_id")));
        channelNameText.setText(db.getGlobalValue("channel_caption"));
        // While a number is being typed, the typed digits stay in the position display.
        if (!enteringNumber) {
            channelPositionText.setText(db.getGlobalValue("channel_number"));
        }
        currentProgrammeText.setText(api.getNowProgrammeTitle());
        nextProgrammeText.setText(api.getNextProgrammeTitle());
        epgTimeText.setText(api.getNowProgrammeStart() + " - " + api.getNowProgrammeEnd());
        currentProgressBar.setProgress(api.getNowProgress());
        String progressText = String.valueOf(api.getNowProgress()) + "%";
        currentProgressText.setText(progressText);
        currentChannelNumberText.setText(db.getGlobalValue("channel_number"));
        clockText.setText(clock);
    }

    // Polls every 1.5 s and reloads the channel once when a reload is pending
    private void startReloadWatcher() {
        // Each call replaces the pending runnable with one that reschedules itself every 1.5 s until
        // the activity stops; the reload runs at most once per enableReload, because the flag is
        // cleared right after.
        reloadHandler.removeCallbacksAndMessages(null);
        // post, not postDelayed, so a pending reload runs on the next turn of the looper, after
        // the current event finishes.
        reloadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (VideoMainActivity.this.reloadEnabled) {
                    VideoMainActivity.this.reloadChannel();
                    VideoMainActivity.this.disableReload();
                }
                // Reposted on every pass whether or not a reload ran. Only onStop or a later
                // startReloadWatcher call removes it.
                VideoMainActivity.this.reloadHandler.postDelayed(this, 1500L);
            }
        });
    }

    /**
     * Marks a reload as pending for the next watcher pass.
     */
    private void enableReload() {
        reloadEnabled = true;
        reloadCounter = 0;
    }

    /**
     * Called after each reload and on back/stop, so a pending flag never triggers a second reload.
     */
    private void disableReload() {
        reloadEnabled = false;
        reloadCounter = 0;
    }

    /**
     * Checks the network first, then the subscription. Either failure stops the current stream and
     * shows a toast. On success it counts toward the periodic subscription check and replays the
     * channel from the globals.
     */
    private void reloadChannel() {
        if (!isNetworkAvailable()) {
            releaseMediaPlayer();
            Toast.makeText(this, "No Internet!", Toast.LENGTH_LONG).show();
        } else if (!isSubscriptionValid()) {
            releaseMediaPlayer();
            Toast.makeText(this, "Subscription Problem Please contact Customer Care!", Toast.LENGTH_SHORT).show();
        } else {
            // Counted before playback, so the 51st successful reload starts a background login
            // check.
            countSubscriptionCheck();
            releaseMediaPlayer();
            try {
                playCurrentChannel();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The spinner shows right away. The move writes the globals, and the info bar updates
     * immediately, while the stream reload is left to the watcher, so the new channel's details
     * appear before the player restarts.
     */
    private void channelUp() {
        pbar.setVisibility(View.VISIBLE);
        zapChannel("up");
        api.setCurrentFrame("videoviewframe");
        loadChannelIcon();
        updateInfoBar();
        enableReload();
        startReloadWatcher();
        showInfoBarWithFade();
    }

    /**
     * Same steps as channelUp with the direction reversed, except that it does not set the api
     * current frame.
     */
    private void channelDown() {
        pbar.setVisibility(View.VISIBLE);
        zapChannel("down");
        loadChannelIcon();
        updateInfoBar();
        enableReload();
        startReloadWatcher();
        showInfoBarWithFade();
    }

    /**
     * Redraws the icon and info bar from the globals and shows them with the fade. Touches,
     * clicks, the notification key and every seek use it.
     */
    private void refreshInfo() {
        loadChannelIcon();
        updateInfoBar();
        showInfoBarWithFade();
    }

    /**
     * Opens the URL in the channel_streaming_url global. The caller must release any existing
     * player first; reloadChannel does. A URL containing "timeshift" starts at the live edge, 100%
     * on a red bar, and turns on left/right seeking. Any other URL shows a plain bar at 0%.
     */
    private void playCurrentChannel() throws UnsupportedEncodingException {
        OttDatabase db = OttDatabase.getInstance(context);
        resetPlaybackState();
        String streamingUrl = db.getGlobalValue("channel_streaming_url");
        if (streamingUrl.contains("timeshift")) {
            recProgressBar.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
            recProgressBar.setProgress(100);
            timeshiftPercent = 100;
            recProgressText.setText("100%");
            timeshiftActive = true;
        } else {
            recProgressBar.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
            recProgressBar.setProgress(0);
            recProgressText.setText("0%");
            timeshiftActive = false;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(streamingUrl);
            mediaPlayer.setDisplay(videoHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } catch (Exception e) {
            Log.e("VideoView", "MediaPlayer error: " + e.getMessage(), e);
            releaseMediaPlayer();
        }
    }

    @Override
    public void onSwipe(int direction) {
        // Only directions 3 and 4 from ChannelGestureListener change the channel. Every other
        // value is ignored.
        switch (direction) {
            case 3:
                channelUp();
                break;
            case 4:
                channelDown();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDoubleTapped() {
        // Switches between the info bar and the overlay list. It uses the same listVisible flag as
        // the channel list, so while the overlay list is shown, the D-pad does not change the
        // channel.
        if (listVisible) {
            showInfoBar();
            listVisible = false;
        } else {
            hideInfoBar();
            listVisible = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch passes through the gesture helper before normal dispatch, and the result of
        // normal dispatch is returned, so the helper never consumes events.
        gestureListener.handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Acts on the channel in the channel_id global. It notifies the server, marks the row locally,
     * and re-runs the current query so a favorites list shows the change.
     */
    public void addFavorite() {
        OttDatabase db = OttDatabase.getInstance(context);
        serverRequests.addFavorite(db.getGlobalValue("channel_id"));
        Toast.makeText(this, "Channel Added to Favorites", Toast.LENGTH_SHORT).show();
        db.setFavorite(db.getGlobalValue("channel_id"));
        loadChannelList();
    }

    /**
     * Mirror of addFavorite, clearing the mark on the server and in the local row.
     */
    public void removeFavorite() {
        OttDatabase db = OttDatabase.getInstance(context);
        serverRequests.removeFavorite(db.getGlobalValue("channel_id"));
        Toast.makeText(this, "Channel Removed from Favorites", Toast.LENGTH_SHORT).show();
        db.unsetFavorite(db.getGlobalValue("channel_id"));
        loadChannelList();
    }

    @Override
    public void onBackPressed() {
        // Shares the logic with the remote back key in onKey.
        handleBack();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Log.d("VideoView", "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onClick(View view) {
        Log.i("VideoView", "onClick called");
        refreshInfo();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.i("VideoView", "onCompletion called");
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.fragment_livetv);
        gestureListener = new ChannelGestureListener(this, this);
        subscriptionMessageLayout = (FrameLayout) findViewById(R.id.subscription_message_framelayout);
        channelNumberLayout = (FrameLayout) findViewById(R.id.channel_number_layout);
        infoBar = (RelativeLayout) findViewById(R.id.infobar);
        topBar = (FrameLayout) findViewById(R.id.top_left_bar);
        listButton = (ImageButton) findViewById(R.id.list_view_image_button);
        pbar = (ProgressBar) findViewById(R.id.progressBar);
        clockText = (TextView) findViewById(R.id.infobar_clock);
        channelImage = (ImageView) findViewById(R.id.imageChannel);
        channelNameText = (TextView) findViewById(R.id.textViewChannelName);
        currentChannelNumberText = (TextView) findViewById(R.id.textViewChannelNumber);
        currentProgrammeText = (TextView) findViewById(R.id.textViewCurrentProgramme);
        epgTimeText = (TextView) findViewById(R.id.infobar_epg_time);
        nextProgrammeText = (TextView) findViewById(R.id.textViewNextProgramme);
        currentProgressBar = (BootstrapProgressBar) findViewById(R.id.progressBarCurrent);
        currentProgressText = (TextView) findViewById(R.id.progressTextView);
        recProgressBar = (BootstrapProgressBar) findViewById(R.id.progressBarRec);
        recProgressText = (TextView) findViewById(R.id.progressRecTextView);
        channelPositionText = (TextView) findViewById(R.id.textViewChannelPositionDisplay);
        addFavoriteButton = (ImageButton) findViewById(R.id.addFavoriteButton);
        removeFavoriteButton = (ImageButton) findViewById(R.id.removeFavoriteButton);
        reloadButton = (ImageButton) findViewById(R.id.reloadChannelButton);
        channelListLayout = (LinearLayout) findViewById(R.id.custom_view_channel_list);
        categoryHeaderLayout = (LinearLayout) findViewById(R.id.tv_category_header_layout);
        categoryNameText = (TextView) findViewById(R.id.textViewTVCategory);
        listView = (ListView) findViewById(R.id.lvItems);
        overlayListView = (ListView) findViewById(R.id.overlay_list);
        previousCategoryButton = (ImageButton) findViewById(R.id.ImageButton_tv_cat_left);
        nextCategoryButton = (ImageButton) findViewById(R.id.ImageButton_tv_cat_right);
        videoView = (SurfaceView) findViewById(R.id.SurfaceViewMediaPlayer);
        videoHolder = videoView.getHolder();
        // Registering the callback is what makes surfaceCreated start the first stream.
        videoHolder.addCallback(this);
        videoView.requestFocus();
        videoView.setOnKeyListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnFocusChangeListener(this);
        videoView.setOnTouchListener(this);
        // Kept so the volume keys, which onKey consumes, can change the music stream volume
        // directly.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initAllChannelsQuery();
        loadChannelList();
        refreshInfo();
        setButtonListeners();
        hideOverlays();
        listVisible = false;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("VideoView", "onError called");
        releaseMediaPlayer();
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.i("VideoView", "onFocusChange called");
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        Log.d("MyMediaPlayer", "mediaplayer has info: " + what + "," + extra);
        return false;
    }

    // Remote control key handling
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Log.i("VideoView", "onKey called");
        // Only ACTION_DOWN events act. The method returns true for every key and action, so the
        // view consumes them all, including keys that fall to default.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println("KeyKode is:" + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    handleBack();
                    break;
                case KeyEvent.KEYCODE_0:
                    // Digit keys feed the three-digit channel entry.
                    onDigitPressed(0);
                    break;
                case KeyEvent.KEYCODE_1:
                    onDigitPressed(1);
                    break;
                case KeyEvent.KEYCODE_2:
                    onDigitPressed(2);
                    break;
                case KeyEvent.KEYCODE_3:
                    onDigitPressed(3);
                    break;
                case KeyEvent.KEYCODE_4:
                    onDigitPressed(4);
                    break;
                case KeyEvent.KEYCODE_5:
                    onDigitPressed(5);
                    break;
                case KeyEvent.KEYCODE_6:
                    onDigitPressed(6);
                    break;
                case KeyEvent.KEYCODE_7:
                    onDigitPressed(7);
                    break;
                case KeyEvent.KEYCODE_8:
                    onDigitPressed(8);
                    break;
                case KeyEvent.KEYCODE_9:
                    onDigitPressed(9);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up/down change the channel only while no list is open, because the lists use
                    // these keys to move their own selection.
                    if (!listVisible) {
                        channelUp();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!listVisible) {
                        channelDown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left/right seek only with a timeshift stream and no list open.
                    if (!listVisible && timeshiftActive) {
                        seekBackward();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!listVisible && timeshiftActive) {
                        seekForward();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Opens the channel list, running its query again if it is empty.
                    showChannelList();
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // The volume keys are handled here because this listener consumes every key.
                    // FLAG_SHOW_UI shows the system volume slider.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    showFavoritesDialog();
                    break;
                case KeyEvent.KEYCODE_NOTIFICATION:
                    refreshInfo();
                    break;
                case KeyEvent.KEYCODE_F9:
                    removeFavorite();
                    break;
                case KeyEvent.KEYCODE_F11:
                    reloadChannel();
                    break;
                // The red key and F9 both remove the favorite. The yellow key and F11 both reload,
                // and green adds the favorite.
                case KeyEvent.KEYCODE_PROG_RED:
                    removeFavorite();
                    break;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    addFavorite();
                    break;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    reloadChannel();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseMediaPlayer();
        resetPlaybackState();
        listVisible = false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.i("VideoView", "onPrepared called");
        videoPrepared = true;
        // Playback starts only once both prepare and a valid size are done, and the spinner is
        // hidden then.
        if (videoPrepared && videoSizeKnown) {
            startVideoPlayback();
            pbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("VideoView", "onStop called");
        disableReload();
        reloadHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        resetPlaybackState();
        listVisible = false;
        finish();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.i("VideoView", "onTouch called");
        if (!listVisible) {
            refreshInfo();
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        Log.i("VideoView", "onVideoSizeChanged called");
        if (width != 0 && height != 0) {
            videoSizeKnown = true;
            this.videoWidth = width;
            this.videoHeight = height;
            // If onPrepared already ran, this call is the second of the two and starts playback.
            if (videoPrepared && videoSizeKnown) {
                startVideoPlayback();
                pbar.setVisibility(View.GONE);
            }
        } else {
            Log.e("VideoView", "invalid video width(" + width + ") or height(" + height + ")");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VideoView", "surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("VideoView", "surfaceCreated called");
        try {
            playCurrentChannel();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("VideoView", "surfaceDestroyed called");
    }

    // Sends the stored credentials and waits until the server request has finished
    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Void> {
        /**
         * These fields are set when the task object is built on the calling thread, so the
         * credentials are read before the background work begins.
         */
        OttDatabase db = OttDatabase.getInstance(VideoMainActivity.this.context);
        String username = db.getGlobalValue("username");
        String password = db.getGlobalValue("password");

        @Override
        protected Void doInBackground(Void... params) {
            // Polls once a second while the api login state is 2 and returns when it changes.
            // There is no timeout, so the task runs for as long as that state lasts.
            while (VideoMainActivity.this.api.getLoginState() == 2) {
                SystemClock.sleep(1000L);
            }
            return null;
        }

        /**
         * The status code that login stores on the api is read by isSubscriptionValid on the next
         * reloadChannel.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (VideoMainActivity.this.api.getStatusCode().equalsIgnoreCase("200")) {}
        }

        @Override
        protected void onPreExecute() {
            VideoMainActivity.this.serverRequests.login(username, password);
        }
    }
}
