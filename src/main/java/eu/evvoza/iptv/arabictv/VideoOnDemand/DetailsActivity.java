package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;

import java.util.ArrayList;

/**
 * One movie: title and poster from the list that opened it, its details from the middleware, and a
 * Play button that plays its stream in VideoPlayback.
 */
public class DetailsActivity extends AppCompatActivity {

    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();
    private TextView infoView;
    private TextView descriptionView;
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_details);
        // The intent must carry extras, because getExtras() returns null when it has none. Title,
        // image, categoryID and movieID are read from them.
        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.details_title)).setText(b.getString("title"));
        Glide.with(this).load(b.getString("image")).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.details_poster));
        infoView = (TextView) findViewById(R.id.details_info);
        descriptionView = (TextView) findViewById(R.id.details_description);

        // The stream URL is cleared until this movie's details arrive, so Play never starts the
        // movie shown before.
        fetchApi.setMovieUrl("");
        // Only this adapter's loadMovieDetails is used; its movie list stays empty.
        new MovieListAdapter(this, new ArrayList<MovieItem>(), b.getString("categoryID"), "").loadMovieDetails(b.getString("movieID"));

        findViewById(R.id.details_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressed before the details arrive, this opens playback with the empty URL set
                // above.
                startActivity(new Intent(DetailsActivity.this, VideoPlayback.class));
            }
        });
    }

    // Shows the details once a second while resumed, as soon as they have arrived
    private void startRefreshing() {
        // The handler is created on the main thread, so the views are updated there.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-empty playback URL is the sign that this movie's details have arrived.
                if (resumed && !fetchApi.getPlaybackUrl().isEmpty()) {
                    infoView.setText(fetchApi.getMovieYear() + " " + fetchApi.getMovieDuration() + " " + fetchApi.getMovieGenre()
                            + "\n" + fetchApi.getMovieDirector() + "\n" + fetchApi.getMovieActors());
                    descriptionView.setText(fetchApi.getMovieDescription());
                }
                // The loop ends once paused, and onResume starts a new one.
                if (resumed) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        startRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
}
