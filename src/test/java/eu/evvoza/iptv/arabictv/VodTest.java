/*
 * Drives the video-on-demand screens in one test against the middleware stub: the category rows
 * and the panel for the first movie, the detail requests sent when focus moves, the category grid,
 * the details screen and playback, and finally the filter menu and search. The player checks use
 * Robolectric's ShadowMediaPlayer states and the fake surface holder to create and destroy the
 * surface by hand. The helpers rows and text read from the vod field, so they only work after the
 * test has stored the VOD screen there.
 */
package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.VideoOnDemand.DetailsActivity;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontal;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainVerticalActivity;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VideoPlayback;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

public class VodTest extends AppTestBase {

    /**
     * Set once the VOD screen has been built. It is read by rows and text.
     */
    private VODMainFragmentDynamicHorizontal vod;

    /**
     * Creates and binds a fresh view holder for each adapter position instead of reading the
     * children on screen, so rows outside the visible area still count. Returns the category
     * captions in adapter order.
     */
    private List<String> rows() {
        RecyclerView rows = (RecyclerView) vod.findViewById(R.id.vod_dynamic_recycler_view_horizontal);
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is used for every position.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(R.id.vod_dyn_hor_textViewCatName)).getText().toString());
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) vod.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersRowsFillsThePanelAndPlaysAMovieFromTheGrid() throws Exception {
        MainFragmentActivity main = signIn();
        press(main, "VOD");
        // Waits until the database holds the counts from the middleware data. Without this wait,
        // the next screen could be read before it has anything to show.
        waitUntil(() -> db().getCategoryCount() == 4 && db().getMovieListItemCount("SVOD/TV Series/Crime") == 2
                && db().getMovieListItemCount("TVOD/Action") == 2);
        ActivityController<VODMainFragmentDynamicHorizontal> vodController = next(main, VODMainFragmentDynamicHorizontal.class);
        vod = vodController.get();
        // The screen opens on a filter that shows two of the four categories; the menu clicks near
        // the end of the test switch to other sets.
        assertEquals(List.of("Action", "Comedy"), rows());

        // After the playback URL is set, one second of main-looper time lets the panel fill in
        // movie 200.
        waitUntil(() -> !api().getPlaybackUrl().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Desert Storm", text(R.id.movie_200_textView));
        // Year and length are joined by a single space.
        assertEquals("2019 112", text(R.id.movie_200_year_duration));
        assertEquals("A convoy crosses the desert under fire.", text(R.id.movie_200_description));
        // The doubled slash is part of the expected backdrop URL.
        waitUntil(() -> api().getBackdropUrl().equals(stub.baseUrl() + "t/p/w600//desert_storm.jpg"));

        RecyclerView firstRow = (RecyclerView) ((RecyclerView) vod.findViewById(R.id.vod_dynamic_recycler_view_horizontal))
                .getChildAt(0).findViewById(R.id.lvItems);
        assertEquals(2, firstRow.getAdapter().getItemCount());

        // Focus moving from the first card to the second asks for the second movie's details only
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Reads SingletonFetchAPI's private Volley queue by reflection, so that every finished
        // request's URL is recorded. The list is synchronized because the listener may run off the
        // test thread.
        Field queue = SingletonFetchAPI.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(api())).addRequestFinishedListener(request -> asked.add(request.getUrl()));
        View firstCard = firstRow.getChildAt(0).findViewById(R.id.vod_list_imageButton);
        firstCard.requestFocus();
        assertTrue(firstCard.hasFocus());
        waitUntil(() -> asked.toString().contains("movie_id=201"));
        // Cleared so that the next check sees only the requests made after focus moves.
        asked.clear();
        firstRow.getChildAt(1).findViewById(R.id.vod_list_imageButton).requestFocus();
        waitUntil(() -> asked.toString().contains("movie_id=202"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second of looper time must pass without movie 201 being asked for again.
        assertFalse(asked.toString(), asked.toString().contains("movie_id=201"));
        ((RecyclerView) vod.findViewById(R.id.vod_dynamic_recycler_view_horizontal)).getChildAt(0).findViewById(R.id.votCatButton).performClick();
        VODMainVerticalActivity grid = next(vod, VODMainVerticalActivity.class).get();
        RecyclerView cards = (RecyclerView) grid.findViewById(R.id.vod_recycler_view_vertical);
        waitUntil(() -> cards.getChildCount() == 2);
        // The second card is the movie whose details and stream are checked below.
        cards.getChildAt(1).findViewById(R.id.vod_list_imageButton).performClick();
        DetailsActivity details = next(grid, DetailsActivity.class).get();
        waitUntil(() -> "One night, one car, one chance.".contentEquals(((TextView) details.findViewById(R.id.details_description)).getText()));
        assertEquals("Night Chase", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        details.findViewById(R.id.details_play).performClick();
        VideoPlayback playback = next(details, VideoPlayback.class).get();
        // The middleware stub builds movie URLs as base URL + "vod/" + id + ".mp4", so this
        // confirms that movie 202 is the one playing.
        assertTrue(playedUrl(stub.baseUrl() + "vod/202.mp4"));

        // The surface's player replaces the one built before it, and goes when the surface goes
        MediaPlayer early = player(playback);
        createSurface(playback, R.id.SurfaceViewMediaPlayer);
        MediaPlayer onSurface = player(playback);
        // END is the state a released MediaPlayer is in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(early).getState());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) playback.findViewById(R.id.SurfaceViewMediaPlayer)).getFakeSurfaceHolder();
        // Iterates over a copy, because a callback may remove itself while surfaceDestroyed runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(onSurface).getState());

        // A tap after an error released the player shows the controller without a player
        createSurface(playback, R.id.SurfaceViewMediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(player(playback)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // No assertion follows: the tap and two seconds of looper time only have to pass without
        // an exception.
        playback.findViewById(R.id.SurfaceViewMediaPlayer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Each menu item switches the filter, and the rows are re-read after every switch.
        shadowOf(vod).clickMenuItem(R.id.action_svod);
        assertEquals(List.of("Crime Series", "Drama"), rows());
        shadowOf(vod).clickMenuItem(R.id.action_tv);
        assertEquals(List.of("Crime Series"), rows());
        SearchView search = (SearchView) ((Toolbar) vod.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query keeps only the row whose caption matches it.
        search.setQuery("Comedy", true);
        assertEquals(List.of("Comedy"), rows());

        // Pausing the screen stops its once-a-second panel refresh
        vodController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, pendingTasksOf(VODMainFragmentDynamicHorizontal.class));
    }
}
