/*
 * Shows the movies of one category in a grid, taking the category id and display name from the
 * launching intent. Movie rows are read from the local database and turned into cards. The column
 * count depends on the screen density reported by the shared fetch-API singleton. The adapter
 * receives both the cards and the category id.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.database.MovieListItem;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.util.ArrayList;
import java.util.List;

public class VODMainVerticalActivity extends android.support.v7.app.AppCompatActivity {

    private RelativeLayout relativeLayout;
    private TextView categoryTitle;
    private String categoryId;
    /**
     * Display name from the intent, shown in the title view; the cards carry the names stored with
     * their own movie rows.
     */
    private String categoryName;

    private GridLayoutManager layoutManager;

    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();
    /**
     * Builds one card per movie in categoryId, in the order of the list returned by the database;
     * each card carries its movie's id for the details screen.
     */
    private List<MovieCard> loadMovieCards() {
        OttDatabase db = OttDatabase.getInstance(this);

        List<MovieListItem> movieListItems = db.getMovieListItemsByCategory(categoryId);
        // The loop below is bounded by this count, not the list's size, so the two must agree or
        // get throws.
        int movieCount = db.getMovieListItemCount(categoryId);
        String movieName;
        String movieUrl;
        // This local shadows the field: each card gets the category name stored with its movie
        // row, while categoryId is the one from the intent.
        String categoryName;


        List<MovieCard> items = new ArrayList<>(); //movie card

        for (int i = 0; i < movieCount; i++) {
            categoryName = movieListItems.get(i).getCategoryName();
            movieName = movieListItems.get(i).getName();
            movieUrl = movieListItems.get(i).getUrl();

            items.add(new MovieCard(movieName, movieUrl, movieListItems.get(i).getId(), categoryId, categoryName));

        }

        return items;

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_list_vertical_activity_main);

        categoryTitle = (TextView) findViewById(R.id.vod_cat_name_vertical);
        Bundle b = getIntent().getExtras();
        // The intent must carry extras; the keys are case-sensitive, so the id must be stored
        // under "categoryID" with a capital ID.
        categoryId = b.getString("categoryID");
        categoryName = b.getString("categoryName");
        categoryTitle.setText(categoryName);

        relativeLayout = (RelativeLayout) findViewById(R.id.vod_list_relative_layout_vertical);

        List<MovieCard> items = loadMovieCards();

        Log.e("onCreateView", "getDensity: " + fetchApi.getDensity());
        // A density of "320" gives 3 columns; any other value, for example "240", gives 6;
        // getDensity must not return null here.
        if (fetchApi.getDensity().equalsIgnoreCase("320")){
            layoutManager = new GridLayoutManager(this, 3);
        } else {
            layoutManager = new GridLayoutManager(this, 6);
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.vod_recycler_view_vertical);
        recyclerView.requestFocus();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Besides the cards, which each carry their movie's id, the adapter receives the category
        // id.
        RecyclerView.Adapter adapter = new MovieCardAdapter(this, items, categoryId);
        recyclerView.setAdapter(adapter);
    }
}
