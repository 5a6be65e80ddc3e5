/*
 * Lists video-on-demand categories from the local database as rows in a vertical list for the
 * mobile layout, filtered by a substring that starts as the "vod_type" intent extra. Menu choices
 * set fixed filters, and a submitted search query becomes the filter. Each change reloads the
 * categories and swaps in a new adapter. Unlike the non-mobile screen, it shows no movie info
 * panel and runs no polling, so its lifecycle overrides only log.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.database.Category2;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.util.ArrayList;
import java.util.List;

public class VODMainFragmentDynamicHorizontalMobile extends android.support.v7.app.AppCompatActivity {
    /**
     * Current adapter contents; onCreate fills this field directly, and each filter change
     * replaces it with a freshly loaded list.
     */
    private List<CategoryItem> items;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Substring that a category id must contain to be listed, case-sensitively; see loadItems.
     */
    private String vodType;
    private String subType;

    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();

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
     * Search path: the submitted text becomes the filter, so a query "Action" keeps ids such as
     * "TVOD/Action", while "action" does not match them.
     */
    private void setType(String type) {
        vodType = type;
        subType = "";
        items = loadItems();
        recyclerView.setAdapter(new CategoryAdapter(this, items));
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vod_mobile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);

        setupTitles();
        setupHomeIcon();

        //Video on Demand Movies and Series
        vodType = getIntent().getExtras().getString("vod_type");

        RecyclerView.Adapter adapter;
        items = loadItems();

        // One span in vertical orientation stacks one category row per line.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        // Uses the mobile layout's recycler id, which must exist in fragment_vod_mobile set above.
        recyclerView = (RecyclerView) findViewById(R.id.vod_dynamic_recycler_view_horizontal_mobile);
        recyclerView.requestFocus();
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

        // Assumes the search menu item carries a SearchView action view; otherwise the cast or the
        // listener call fails.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps SearchView's default submit handling after the filter is
                // applied.
                VODMainFragmentDynamicHorizontalMobile.this.setType(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Returning true from both callbacks lets the search item expand and collapse.
        MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), onActionExpandListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_tvod:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected TVOD");
                // Keeps every category id that contains "TVOD".
                vodType = "TVOD";
                subType = "";
                refreshMovies();
                handled = true;
                break;
            case R.id.action_svod:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected SVOD");
                // Keeps any id containing "SVOD", including the series ids that the next case
                // selects on their own.
                vodType = "SVOD";
                subType = "TV Series";
                refreshMovies();
                handled = true;
                break;
            case R.id.action_tv:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected SVOD");
                // Only ids containing "SVOD/TV Series" match.
                vodType = "SVOD/TV Series";
                subType = "";
                refreshMovies();
                handled = true;
                break;
            default:
                // Other items go to the base class, whose result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Rebuilds with the vodType just chosen; a new adapter replaces the old one rather than
     * notifying it.
     */
    private void refreshMovies() {
        items = loadItems();
        recyclerView.setAdapter(new CategoryAdapter(this, items));
        recyclerView.invalidate();
    }

    /**
     * Keeps categories whose id contains vodType, for example "TVOD/Action" under TVOD. Ids stay
     * whole, since the movies are stored under them.
     */
    private List<CategoryItem> loadItems() {
        OttDatabase db = OttDatabase.getInstance(this);
        String category_name;
        String image_url;

        List<CategoryItem> items = new ArrayList<CategoryItem>();

        List<Category2> category2List = db.getCategories();

        // The bound comes from getCategoryCount, not the list's size, so the two must agree or get
        // throws.
        for (int i = 0; i < db.getCategoryCount(); i++) {
            category_name = category2List.get(i).getCategoryName();
            String catId = category2List.get(i).getCategoryId();
            image_url = category2List.get(i).getImageUrl();

            // Case-sensitive substring test; every branch adds the same item, so all matching ids
            // are kept in list order.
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
        // Nothing to stop here, since this screen starts no background work.
        Log.i("VODMainFragmentDynamicH", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
       Log.i("VODMainFragmentDynamicH", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       Log.i("VODMainFragmentDynamicH", "onDestroy");
    }

}
