/*
 * Shows a list of MovieCard posters, each in a CardViewHolder, and opens DetailsActivity for a
 * movie when its play button is clicked. The adapter's categoryId reaches the holders only for
 * their log lines. The category sent to DetailsActivity comes from each card.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.evvoza.iptv.arabictv.R;

import java.util.List;

public class MovieCardAdapter extends RecyclerView.Adapter<CardViewHolder> {


    private List<MovieCard> cards;
    private Context context;
    private String categoryId;

    public MovieCardAdapter(Context context, List<MovieCard> cards, String categoryId)
    {
        this.cards = cards;
        this.context = context;
        this.categoryId = categoryId;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return buildViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder cardViewHolder, final int i) {
        bindCard(cardViewHolder,i);

    }

    public void bindCard(final CardViewHolder cardViewHolder, final int i)
    {
        // Glide skips its memory cache and keeps the transformed result on disk, so a rebound
        // poster comes from the disk cache rather than memory.
        Glide.with(context).load(cards.get(i).getImage()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(cardViewHolder.poster);
        if (i == 0)
        {
            // Focus moves to this button whenever position 0 is bound, on the first layout and
            // again each time that item is rebound.
            cardViewHolder.playButton.requestFocus();
        }

        // Setting this listener replaces the logging click listener that CardViewHolder registered
        // on the same button.
        cardViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("title", cards.get(i).getTitle()).putExtra("image", cards.get(i).getImage()).putExtra("movieID", cards.get(i).getMovieId()).putExtra("categoryID",cards.get(i).getCategoryId());
                context.startActivity(intent);
            }
        });

    }
    public CardViewHolder buildViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vod_list_card_view_list, null);
        return new CardViewHolder(view, categoryId);
    }


}
