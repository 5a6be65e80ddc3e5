/*
 * Caches the poster image and play button of one movie in a row. It registers no listeners itself,
 * so MovieListAdapter sets click, touch and focus listeners on each bind.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import eu.evvoza.iptv.arabictv.R;

public class MovieViewHolder extends RecyclerView.ViewHolder {

    public ImageView poster;
    public ImageButton playButton;

    public MovieViewHolder(View v) {
        super(v);

        poster =  (ImageView) v.findViewById(R.id.vod_list_imageview);
        playButton = (ImageButton) v.findViewById(R.id.vod_list_imageButton);
    }
}
