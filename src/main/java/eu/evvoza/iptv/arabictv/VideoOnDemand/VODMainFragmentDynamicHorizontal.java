/*
 * Shows video-on-demand categories as rows in a vertical list, filtered by a type string from the
 * launching intent, and keeps a movie info panel in step with the movie currently selected in the
 * shared fetch-API singleton. Categories come from the local database. Menu items and search
 * submissions swap the filter and rebuild the adapter. While the activity is resumed, a handler
 * polls the singleton each second. A new selection fills the text and poster and sends a search
 * request, whose response stores a backdrop URL that the next poll loads into the backdrop view.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.Network.PriorityJsonRequest;
import eu.evvoza.iptv.arabictv.database.Category2;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VODMainFragmentDynamicHorizontal extends android.support.v7.app.AppCompatActivity {
    /**
     * True between onResume and onPause; the polling runnable changes views only while it is set.
     */
    private boolean resumed;
    /**
     * Current adapter contents, replaced as a whole on each filter change rather than edited in
     * place.
     */
    private List<CategoryItem> items;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Substring that a category id must contain to be listed; it comes from the "vod_type" intent
     * extra, a menu choice or a submitted search query.
     */
    private String vodType;
    private String subType;
    /**
     * Values last seen in the singleton; each poll compares the singleton's current values against
     * these to detect a new selection or a new backdrop URL.
     */
    private String lastSelectedMovie;
    private String lastBackdropUrl;

    private ImageView backdropView;
    private ImageView posterView;
    private TextView titleView;
    private TextView yearDurationView;
    private TextView actorView;
    private TextView directorView;
    private TextView descriptionView;
    /**
     * Built during construction on the thread that creates the activity, so runnables posted to it
     * run on that thread and may touch views.
     */
    private Handler refreshHandler = new Handler();
    /**
     * Shared singleton holding the selected movie's details, the service base URLs and the Volley
     * request queue used below.
     */
    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();

    private void logError(Exception e) {
        e.printStackTrace();
    }

    private void setupTitles() {
        getSupportActionBar().setTitle("  APP");
        getSupportActionBar().setSubtitle("  Video On Demand");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void setupHomeIcon() {
        getSupportActionBar().setIcon(R.drawable.artwork_source);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Serves search submissions: the query text itself becomes the filter, so submitting "Drama"
     * keeps ids containing "Drama", matched case-sensitively by String.contains.
     */
    private void setType(String type) {
        vodType = type;
        subType = "";
        items = loadItems();
        recyclerView.setAdapter(new CategoryAdapter(this, items));
        recyclerView.invalidate();
    }

    //HANDLING MOVIE INFO
    // Polls the selected movie every second and refreshes the info panel when it changes
    private void startRefreshing() {
        // Snapshots are taken at start, so the panel is only refilled when the selection changes
        // after this resume, not for the movie already selected when it began.
        lastSelectedMovie = fetchApi.getSelectedMovie();
        lastBackdropUrl = fetchApi.getBackdropUrl();

        Runnable refreshMovieStuff = new Runnable() {
            @Override
            public void run() {
                if (resumed) {

                    // A new selection resets the backdrop to the placeholder drawable and requests
                    // fresh info; the real backdrop is drawn by the second check once the response
                    // stores its URL.
                    if (lastSelectedMovie != fetchApi.getSelectedMovie()) {
                        // The poster skips the memory cache but can still be served from disk,
                        // since the ALL strategy keeps every cached form there.
                        Glide.with(getApplication())
                                .load(fetchApi.getPosterUrl())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .into(posterView);
                        titleView.setText(fetchApi.getMovieTitle());
                        yearDurationView.setText(fetchApi.getMovieYear() + " " + fetchApi.getMovieDuration());
                        actorView.setText(fetchApi.getMovieActors());
                        directorView.setText(fetchApi.getMovieDirector());
                        descriptionView.setText(fetchApi.getMovieDescription());
                        lastSelectedMovie = fetchApi.getSelectedMovie();
                        backdropView.setImageResource(R.drawable.movie_backdrop);
                        // Called after lastSelectedMovie is updated, so the next tick does not
                        // send the same search again while this request is still in flight.
                        loadMovieInfo();
                    }

                    // Fires when loadMovieInfo's response replaces the backdrop URL, at most about
                    // a second later; the RESULT disk strategy keeps only the transformed image.
                    if (lastBackdropUrl != fetchApi.getBackdropUrl()) {
                        Glide.with(getApplication())
                                .load(fetchApi.getBackdropUrl())
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                                .into(backdropView);
                        lastBackdropUrl = fetchApi.getBackdropUrl();
                    }
                }
                // The loop reschedules itself every 1000 ms until onPause removes it.
                refreshHandler.postDelayed(this, 1000);
            }
        };
        // The first run is delayed one second; each onResume starts a new chain, and onPause
        // removes every pending callback, so the chains never overlap.
        refreshHandler.postDelayed(refreshMovieStuff, 1000);
    }

    /**
     * Searches by the current title and year and stores a backdrop URL in the singleton; it
     * changes no views itself, and the polling loop picks the URL up. For title "The Matrix" and
     * year "1999" the query ends "query=The%20Matrix&page=1&year=1999"; only the title goes
     * through Uri.encode.
     */
    public void loadMovieInfo() {

        String theMovieDbUrlPrefix = fetchApi.getMovieSearchUrl() + "3/search/movie?api_key=YOUR_TMDB_API_KEY&query=";

        String movieTitle = fetchApi.getMovieTitle();
        String movieYear = fetchApi.getMovieYear();

        String url = theMovieDbUrlPrefix + Uri.encode(movieTitle) +
                "&page=1" +
                "&year=" +
                movieYear;

        System.out.println("MOVIE INFO URL: " + url);
        PriorityJsonRequest movieInfoReq = new PriorityJsonRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each result with a non-null backdrop_path overwrites the URL, so the last
                    // such result wins; a result lacking the key throws, and the catch skips the
                    // remaining results.
                    JSONArray movieIdsArray = response.getJSONArray("results"); //SEARCH BY TITLE
                    for (int i = 0; i < movieIdsArray.length(); i++) {
                        JSONObject resultObj = movieIdsArray.optJSONObject(i);
                        resultObj.getString("id");
                        String backdropPath = resultObj.getString("backdrop_path");
                        // The isNull test is what skips results whose backdrop_path is a JSON
                        // null.
                        if (backdropPath != null && !resultObj.isNull("backdrop_path")) {
                            System.out.println(fetchApi.getMovieImageUrl() + "t/p/w600/" + backdropPath);
                            // Joins the image base URL, the fixed "t/p/w600/" size path and the
                            // returned path; the singleton keeps only this latest value.
                            fetchApi.setBackdropUrl(fetchApi.getMovieImageUrl() + "t/p/w600/" + backdropPath);
                        }

                    }
                } catch (Exception ex) {
                    logError(ex);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse failures are only logged, so the backdrop stays the
                        // placeholder that the poll set.
                        logError(error);
                    }
                });
        // HIGH priority lets the shared queue dispatch this request ahead of lower-priority ones
        // waiting with it.
        movieInfoReq.setPriority(Request.Priority.HIGH);
        fetchApi.addToRequestQueue(movieInfoReq);
    }
    //END MOVIE INFO

    @Override
    public void onBackPressed() {
        // Closes this screen; onPause then stops the polling loop.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vod);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);

        setupTitles();
        setupHomeIcon();

        //Video on Demand Movies and Series
        vodType = getIntent().getExtras().getString("vod_type");

        // Info panel views used by the polling loop; they are found here, before onResume can
        // start it.
        backdropView = (ImageView) findViewById(R.id.movie_200_large_imageView);
        posterView = (ImageView) findViewById(R.id.movie_200_poster);
        titleView = (TextView) findViewById(R.id.movie_200_textView);
        yearDurationView = (TextView) findViewById(R.id.movie_200_year_duration);
        actorView = (TextView) findViewById(R.id.movie_200_actor);
        directorView = (TextView) findViewById(R.id.movie_200_director);
        descriptionView = (TextView) findViewById(R.id.movie_200_description);

        // This local list shadows the field, so the field stays null until setType or
        // refreshMovies assigns it.
        List<CategoryItem> items;
        RecyclerView.Adapter adapter;
        items = loadItems();

        // Uses a single span, vertical: one category row under another.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView = (RecyclerView) findViewById(R.id.vod_dynamic_recycler_view_horizontal);
        // Gives the list initial focus so key navigation starts in the category rows.
        recyclerView.requestFocus();
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(this, items);
        recyclerView.setAdapter(adapter);
       Log.i("VODMainFragmentDynamicH", "onCreateView");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vod_menu, menu);

        // Assumes vod_menu's search item carries a SearchView action view; otherwise this cast or
        // the listener call below fails.
        final SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves SearchView's default submit handling in place after the
                // filter is applied.
                VODMainFragmentDynamicHorizontal.this.setType(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Returning true from both callbacks lets the search item expand and collapse normally.
        android.support.v4.view.MenuItemCompat.OnActionExpandListener onActionExpandListener = new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };
        android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), onActionExpandListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_tvod:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected TVOD");
                // Each filter keeps the categories whose id contains it; "SVOD" also keeps
                // "SVOD/TV Series" ids.
                vodType = "TVOD";
                subType = "";
                refreshMovies();
                handled = true;
                break;
            case R.id.action_svod:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected SVOD");
                vodType = "SVOD";
                subType = "TV Series";
                refreshMovies();
                handled = true;
                break;
            case R.id.action_tv:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected SVOD");
                vodType = "SVOD/TV Series";
                subType = "";
                refreshMovies();
                handled = true;
                break;
            default:
                // Any other item falls to the base class, whose result is returned unchanged.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Same rebuild as setType, but keeps the vodType just chosen from the menu; a fresh adapter
     * replaces the old one instead of notifying it of changes.
     */
    private void refreshMovies() {
        items = loadItems();
        recyclerView.setAdapter(new CategoryAdapter(this, items));
        recyclerView.invalidate();
    }

    /**
     * Keeps categories whose id contains vodType as a substring. For example, with vodType "SVOD",
     * both "SVOD/Drama" and "SVOD/TV Series/X" match. Ids stay whole, since the movies are stored
     * under them.
     */
    private List<CategoryItem> loadItems() {
        OttDatabase db = OttDatabase.getInstance(this);
        String category_name;
        String image_url;

        List<CategoryItem> items = new ArrayList<CategoryItem>();

        // Indexes run up to getCategoryCount, so that count must not exceed this list's size or
        // get throws.
        List<Category2> category2List = db.getCategories();

        for (int i = 0; i < db.getCategoryCount(); i++) {
            category_name = category2List.get(i).getCategoryName();
            String catId = category2List.get(i).getCategoryId();
            image_url = category2List.get(i).getImageUrl();

            // Matching is a case-sensitive substring test; all three branches add the same item,
            // so every id containing vodType is listed, in the list's order.
            if (catId.contains(vodType)) {
                if (vodType.equalsIgnoreCase("TVOD")) {
                    items.add(new CategoryItem(category_name, catId, image_url));
                } else if (vodType.equalsIgnoreCase("SVOD")) {
                    items.add(new CategoryItem(category_name, catId, image_url));
                } else {
                    items.add(new CategoryItem(category_name, catId, image_url));
                }
            }
        }


        return items;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // A null token removes every pending runnable and message on this handler, so no poll runs
        // while paused.
        refreshHandler.removeCallbacksAndMessages(null);
        Log.i("VODMainFragmentDynamicH", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared here, though onPause has already run by this point in the lifecycle.
        resumed = false;
        Log.i("VODMainFragmentDynamicH", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Started after resumed is set, so the first tick already finds the flag true.
        startRefreshing();
       Log.i("VODMainFragmentDynamicH", "onResume");
    }

}
