package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.os.Bundle;
import android.support.v4.i.p;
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

/**
 * Phone layout of the horizontal category list; unlike the other variant, it has no movie info
 * panel and no polling loop.
 */
public class VODMainFragmentDynamicHorizontalMobile extends android.support.v7.a.d {
    private List<CategoryItem> items;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private String vodType;
    private String subType;

    SingletonFetchAPI fetchApi = SingletonFetchAPI.getInstance();

    private void setupTitles() {
        g().a("  APP");
        g().b("  Video On Demand");
        g().c(true);
    }

    private void setupHomeIcon() {
        g().a(R.drawable.artwork_source);
        g().a(true);
    }

    /**
     * Filters categories by the search text and clears subType before reloading the list.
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
        a(toolbar);
        toolbar.setTitle(null);

        setupTitles();
        setupHomeIcon();

        //Video on Demand Movies and Series
        vodType = getIntent().getExtras().getString("vod_type");

        RecyclerView.Adapter adapter;
        items = loadItems();

        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.b(1);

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

        final SearchView searchView = (SearchView) p.a(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.c() {
            @Override
            public boolean a(String query) {
                VODMainFragmentDynamicHorizontalMobile.this.setType(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean b(String newText) {
                return false;
            }
        });
        p.e onActionExpandListener = new p.e() {
            @Override
            public boolean a(MenuItem item) {
                // Returning true lets the search item expand and collapse.
                return true;
            }

            @Override
            public boolean b(MenuItem item) {
                return true;
            }
        };
        p.a(menu.findItem(R.id.action_search), onActionExpandListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_tvod:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected TVOD");
                vodType = "TVOD";
                subType = "";
                refreshMovies();
                handled = true;
                break;
            case R.id.action_svod:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected SVOD");
                vodType = "SVOD";
                // subType is set but never read in this class.
                subType = "TV Series";
                refreshMovies();
                handled = true;
                break;
            case R.id.action_tv:
                Log.i("VODMainFragmentDynamicH", "onOptionsItemSelected SVOD");
                // Because this value has no branch in loadItems, matching ids are passed along
                // without any prefix removed.
                vodType = "SVOD/TV Series";
                subType = "";
                refreshMovies();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void refreshMovies() {
        items = loadItems();
        recyclerView.setAdapter(new CategoryAdapter(this, items));
        recyclerView.invalidate();
    }

    /**
     * Keeps categories whose id contains vodType and strips the "TVOD/" or "SVOD/" prefix. For
     * example, "TVOD/Action" becomes "Action" under TVOD.
     */
    private List<CategoryItem> loadItems() {
        OttDatabase db = OttDatabase.getInstance(this);
        String category_name;
        String image_url;

        List<CategoryItem> items = new ArrayList<CategoryItem>();

        List<Category2> category2List = db.getCategories();

        // The loop is bounded by getCategoryCount, not list size, so a smaller list throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < db.getCategoryCount(); i++) {
            category_name = category2List.get(i).getCategoryName();
            String catId = category2List.get(i).getCategoryId();
            image_url = category2List.get(i).getImageUrl();

            if (catId.contains(vodType)) {
                if (vodType.equalsIgnoreCase("TVOD")) {
                    catId = catId.replace("TVOD/", "");
                    items.add(new CategoryItem(category_name, catId, image_url));
                } else if (vodType.equalsIgnoreCase("SVOD")) {
                    catId = catId.replace("SVOD/", "");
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
