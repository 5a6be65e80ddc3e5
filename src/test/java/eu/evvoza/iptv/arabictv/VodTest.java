package eu.evvoza.iptv.arabictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.VideoOnDemand.DetailsActivity;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainFragmentDynamicHorizontal;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VODMainVerticalActivity;
import eu.evvoza.iptv.arabictv.VideoOnDemand.VideoPlayback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VodTest extends AppTestBase {

    private VODMainFragmentDynamicHorizontal vod;

    private List<String> rows() {
        RecyclerView rows = (RecyclerView) vod.findViewById(R.id.vod_dynamic_recycler_view_horizontal);
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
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
    public void filtersRowsFillsThePanelAndPlaysAMovieFromTheGrid() {
        MainFragmentActivity main = signIn();
        press(main, "VOD");
        waitUntil(() -> db().getCategoryCount() == 4 && db().getMovieListItemCount("SVOD/TV Series/Crime") == 2
                && db().getMovieListItemCount("TVOD/Action") == 2);
        vod = next(main, VODMainFragmentDynamicHorizontal.class).get();
        assertEquals(List.of("Action", "Comedy"), rows());

        waitUntil(() -> !api().getPlaybackUrl().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Desert Storm", text(R.id.movie_200_textView));
        assertEquals("2019 112", text(R.id.movie_200_year_duration));
        assertEquals("A convoy crosses the desert under fire.", text(R.id.movie_200_description));
        waitUntil(() -> api().getBackdropUrl().equals(stub.baseUrl() + "t/p/w600//desert_storm.jpg"));

        RecyclerView firstRow = (RecyclerView) ((RecyclerView) vod.findViewById(R.id.vod_dynamic_recycler_view_horizontal))
                .getChildAt(0).findViewById(R.id.lvItems);
        assertEquals(2, firstRow.getAdapter().getItemCount());
        ((RecyclerView) vod.findViewById(R.id.vod_dynamic_recycler_view_horizontal)).getChildAt(0).findViewById(R.id.votCatButton).performClick();
        VODMainVerticalActivity grid = next(vod, VODMainVerticalActivity.class).get();
        RecyclerView cards = (RecyclerView) grid.findViewById(R.id.vod_recycler_view_vertical);
        waitUntil(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.vod_list_imageButton).performClick();
        DetailsActivity details = next(grid, DetailsActivity.class).get();
        waitUntil(() -> "One night, one car, one chance.".contentEquals(((TextView) details.findViewById(R.id.details_description)).getText()));
        assertEquals("Night Chase", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        details.findViewById(R.id.details_play).performClick();
        next(details, VideoPlayback.class);
        assertTrue(playedUrl(stub.baseUrl() + "vod/202.mp4"));

        shadowOf(vod).clickMenuItem(R.id.action_svod);
        assertEquals(List.of("Crime Series", "Drama"), rows());
        shadowOf(vod).clickMenuItem(R.id.action_tv);
        assertEquals(List.of("Crime Series"), rows());
        SearchView search = (SearchView) ((Toolbar) vod.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Comedy", true);
        assertEquals(List.of("Comedy"), rows());
    }
}
