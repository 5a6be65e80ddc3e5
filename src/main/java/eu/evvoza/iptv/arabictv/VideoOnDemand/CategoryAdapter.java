/*
 * Fills a vertical list of category rows. Each row shows the category name, a button that opens
 * VODMainVerticalActivity for that category, and a horizontal strip of up to ten movies read from
 * OttDatabase. Each bound row gets a new MovieListAdapter over those movies. Row 0 passes its own
 * category id as the focus id, so its first movie is focused and its details loaded; every other
 * row passes an empty string.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.database.MovieListItem;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    private List<CategoryItem> categories;
    private Context context;
    /**
     * Scratch value overwritten by each bindCategory call; it caps how many database items are
     * copied into the row being bound.
     */
    private int visibleCount;
    private String firstCategoryId;

    public CategoryAdapter(Context context, List<CategoryItem> items)
    {
        this.categories = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return buildViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder categoryViewHolder, final int i) {
        bindCategory(categoryViewHolder, i);

    }

    public void bindCategory(final CategoryViewHolder categoryViewHolder, final int i)
    {

        categoryViewHolder.title.setText(categories.get(i).getName());

        categoryViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener captures the bound position i and reads the category when clicked,
                // then sends its id and name as the categoryID and categoryName extras.
                System.out.println("onClick: " + categories.get(i).getId());

                Intent intent = new Intent(context, VODMainVerticalActivity.class);
                intent.putExtra("categoryID",categories.get(i).getId()).putExtra("categoryName",categories.get(i).getName());
                context.startActivity(intent);
            }
        });

        OttDatabase db = OttDatabase.getInstance(context);

        // Rows are rebuilt from the database on every bind, so scrolling a row back into view
        // queries it again.
        List<MovieListItem> list = db.getMovieListItemsByCategory(categories.get(i).getId());

        // Show at most 10 movies per category row
        if (db.getMovieListItemCount(categories.get(i).getId()) > 10)
        {
            visibleCount  = 10;
        }
        else
        {
            // For example, a category counting 25 movies is capped at 10 above, while one counting
            // 4 keeps 4 and the loop copies list items 0 to 3.
            visibleCount = db.getMovieListItemCount(categories.get(i).getId());
        }

        List<MovieItem> data_items = new ArrayList<>();

        for (int index = 0; index < visibleCount; index++)
        {
            String vodid = list.get(index).getId();
            String vodname = list.get(index).getName();
            String vodimage = list.get(index).getImage();
            data_items.add(new MovieItem(vodid, vodname, vodimage));
        }
        // One span with horizontal orientation makes the nested RecyclerView a single row that
        // scrolls sideways.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 1);
        mGridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        categoryViewHolder.itemList.setHasFixedSize(true);
        categoryViewHolder.itemList.setLayoutManager(mGridLayoutManager);
        String catID = categories.get(i).getId();
        // Only the first row gets its first movie focused
        if (i == 0)
        {
            firstCategoryId = categories.get(i).getId();
        }
        else
        {
            firstCategoryId = "";
        }
        MovieListAdapter adapterGrid = new MovieListAdapter(context, data_items, catID, firstCategoryId);
        categoryViewHolder.itemList.setAdapter(adapterGrid);


    }
    public CategoryViewHolder buildViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vod_list_dynamic_horizontal_card_view_list_text, null);
        return new CategoryViewHolder(view);
    }


}
