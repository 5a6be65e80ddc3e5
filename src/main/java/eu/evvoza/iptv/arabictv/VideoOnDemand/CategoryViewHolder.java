/*
 * Caches the views of one category row, its name label, nested movie RecyclerView and more button,
 * so CategoryAdapter can fill them on each bind without looking them up again.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public RecyclerView itemList;
    public Button moreButton;

    public CategoryViewHolder(View v) {
        super(v);

        title =  (TextView) v.findViewById(R.id.vod_dyn_hor_textViewCatName);
        itemList = (RecyclerView) v.findViewById(R.id.lvItems);
        moreButton = (Button) v.findViewById(R.id.votCatButton);


    }
}
