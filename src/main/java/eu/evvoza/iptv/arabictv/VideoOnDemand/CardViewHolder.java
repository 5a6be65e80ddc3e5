/*
 * Holds the poster and play button of one movie card, and logs click, touch, key and focus events
 * with the holder's adapter position and the category id given at construction. The constructor
 * registers the holder only as the click and focus listener on playButton. An adapter that later
 * sets its own click listener on that button replaces the logging one.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import eu.evvoza.iptv.arabictv.R;

public class CardViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnKeyListener, View.OnTouchListener, View.OnFocusChangeListener {

    public ImageView poster;
    public ImageButton playButton;
    private String categoryId;

    public CardViewHolder(View v, String categoryId) {
        super(v);
        poster = (ImageView) v.findViewById(R.id.vod_list_imageview);
        playButton = (ImageButton) v.findViewById(R.id.vod_list_imageButton);
        playButton.setOnClickListener(this);
        playButton.setOnFocusChangeListener(this);
        this.categoryId = categoryId;
    }


    @Override
    public void onClick(View view) {
        System.out.println("Clicked VERTICAL Position = " + this.getAdapterPosition() + " -  CategoryID: " + categoryId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        System.out.println("onTouch VERTICAL Position = " + this.getAdapterPosition() + " -  CategoryID: " + categoryId);
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        System.out.println("onKey VERTICAL Position = " + this.getAdapterPosition() + " -  CategoryID: " + categoryId);
        // Returning false lets default key handling, such as focus moves between cards, continue.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        System.out.println("onFocusChange VERTICAL Position = " + this.getAdapterPosition() + " -  CategoryID: " + categoryId);
    }

}
