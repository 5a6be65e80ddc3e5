/*
 * Caches the views of one EPG list row so a RecyclerView adapter can fill them on each bind
 * without looking them up again: a position label, a channel image, a favorite button, a cart
 * image and eight program text slots, all public so the adapter sets them directly.
 */
package eu.evvoza.iptv.arabictv.EPG;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.R;

public class EpgViewHolder extends RecyclerView.ViewHolder {
    public TextView positionText;
    public ImageView channelPhoto;
    public ImageButton favoriteButton;
    public ImageView cartImage;
    public TextView epgText1;
    public TextView epgText2;
    public TextView epgText3;
    public TextView epgText4;
    public TextView epgText5;
    public TextView epgText6;
    public TextView epgText7;
    public TextView epgText8;

    /**
     * Each lookup runs once, when the row view is created; a missing id leaves that field null,
     * and a view of another type makes the cast throw ClassCastException.
     */
    public EpgViewHolder(View view) {
        super(view);
        positionText = (TextView)view.findViewById(R.id.epg_dynamic_textViewPosition);
        channelPhoto = (ImageView)view.findViewById(R.id.epg_dynamic_list_channel_photo);
        favoriteButton = (ImageButton)view.findViewById(R.id.epg_dynamic_list_imageButton);
        cartImage = (ImageView)view.findViewById(R.id.epg_cart_imageview);
        epgText1 = (TextView)view.findViewById(R.id.epgText1);
        epgText2 = (TextView)view.findViewById(R.id.epgText2);
        epgText3 = (TextView)view.findViewById(R.id.epgText3);
        epgText4 = (TextView)view.findViewById(R.id.epgText4);
        epgText5 = (TextView)view.findViewById(R.id.epgText5);
        epgText6 = (TextView)view.findViewById(R.id.epgText6);
        epgText7 = (TextView)view.findViewById(R.id.epgText7);
        epgText8 = (TextView)view.findViewById(R.id.epgText8);
    }
}
