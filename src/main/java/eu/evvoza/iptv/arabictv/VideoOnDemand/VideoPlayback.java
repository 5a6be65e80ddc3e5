/*
 * Plays the stream at the singleton's playback URL on a SurfaceView with a MediaController
 * overlay. Each new player is prepared asynchronously, and playback starts only once both
 * onPrepared and a non-zero onVideoSizeChanged have arrived, in either order. The surface
 * callbacks tie the player's life to the surface: creation releases any player and builds a new
 * one, and destruction releases it. Completion ends the activity, an error releases the player and
 * shows a toast, and the activity itself serves as the controller's player interface, guarding
 * every call against a released player.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;

public class VideoPlayback extends Activity implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        MediaController.MediaPlayerControl {
    
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String url;
    /**
     * Paired with prepared as the start condition; resetState clears both so each new player waits
     * for its own callbacks.
     */
    private boolean videoSizeKnown = false;
    private boolean prepared = false;
    private ProgressBar progressBar;
    private MediaController mediaController;
    
    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_activity_video_playback);

        // Read once at creation, and every player this activity builds later uses this same value.
        url = fetchApi.getPlaybackUrl();
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        surfaceView = (SurfaceView) findViewById(R.id.SurfaceViewMediaPlayer);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mediaController = new MediaController(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("VideoPlayback", "onTouchEvent");
                mediaController.show();
                // Returning false lets the touch carry on to click handling, which also shows the
                // controller.
                return false;
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("VideoPlayback", "onClick");
                mediaController.show();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        // On a fresh activity mediaPlayer is still null, so this call has nothing to release.
        releasePlayer();
        // The surface may not exist yet here, so the display holder can be attached before its
        // surface is ready; surfaceCreated later releases this player and builds a new one.
        startPlayback();
    }
    
    /**
     * Any failure while setting the source or starting preparation releases the partly built
     * player, hides the spinner and shows the message; a new attempt only comes with the next
     * surfaceCreated.
     */
    private void startPlayback() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } catch (Exception e) {
            Log.e("VideoPlayback", "MediaPlayer error: " + e.getMessage(), e);
            releasePlayer();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Clears the readiness flags so a new player must again report both prepared and a valid size
     * before it starts.
     */
    private void resetState() {
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        videoSizeKnown = false;
    }
    
    private void startPlayer(){
        mediaPlayer.start();
    }

    /**
     * Nulling the field turns pause, seekTo and start into no-ops and makes the position and
     * duration getters return 0.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }    
        
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // Fixed at 0, so the controller shows no buffered portion on its progress bar.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // The controller can still call these after release in onError or onCompletion, when
        // there is no player.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void onBackPressed() {
        // Releases before finishing so the stream stops at once rather than when the activity is
        // torn down.
        releasePlayer();
        resetState();
        finish();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
      Log.d("VideoPlayback", "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.i("VideoPlayback", "onCompletion called");
        // Reaching the end of the stream releases the player and closes the screen.
        releasePlayer();
        resetState();
        finish();
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("VideoPlayback", "onError called");
        releasePlayer();
        Toast.makeText(this, "Error: ," + what + "," + extra, Toast.LENGTH_LONG).show();
        // Returning false marks the error as not handled by this listener.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("MyMediaPlayer", "mediaplayer has info: " + what + "," + extra);
        return false;
    }
        
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // The activity becomes the controller's player interface only now, anchored to the frame
        // that holds the surface.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.surfaceview_frame));
        mediaController.show();
        Log.i("VideoPlayback", "onPrepared called");
        prepared = true;

        // prepared is true here, so this starts playback only if the size arrived first; otherwise
        // onVideoSizeChanged starts it later.
        if (prepared && videoSizeKnown) {
            startPlayer();
            progressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
         Log.i("VideoPlayback", "onVideoSizeChanged called");
        // A zero dimension is logged and ignored, leaving videoSizeKnown false so playback keeps
        // waiting: (1280, 0) is ignored, while (1280, 720) counts.
        if (width == 0 || height == 0) {
            Log.e("VideoPlayback", "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }  
        videoSizeKnown = true;
        videoWidth = width;
        videoHeight = height;
        // Mirrors the check in onPrepared: whichever of the two callbacks comes second starts
        // playback and hides the spinner.
        if (prepared && videoSizeKnown) {
            startPlayer();
            progressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    @Override
    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Size and format changes only log; the player keeps drawing to the same holder.
        Log.d("VideoPlayback", "surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("VideoPlayback", "surfaceCreated called");
        // Creates a new player every time a surface is created, including when the surface comes
        // back after being destroyed; the one built before is released first.
        releasePlayer();
        resetState();
        startPlayback();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // The player goes with the surface; surfaceCreated builds a new one when it comes back.
        Log.i("VideoPlayback", "surfaceDestroyed called");
        releasePlayer();
        resetState();
    }
}
