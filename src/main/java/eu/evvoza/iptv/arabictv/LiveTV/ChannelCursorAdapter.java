package eu.evvoza.iptv.arabictv.LiveTV;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.evvoza.iptv.arabictv.R;

/**
 * Binds channel rows from a Cursor. The cursor must carry the columns channel_name,
 * channel_position, channel_id and favorite_status, or bindView throws on getColumnIndexOrThrow.
 */
public class ChannelCursorAdapter extends CursorAdapter {

    public ChannelCursorAdapter(Context context, Cursor cursor) {

        // Flags of 0 turn off auto-requery; the owner swaps in a new cursor when the data changes.
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.livetv_listview, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView channelNameView = (TextView) view.findViewById(R.id.tvBody);
        TextView positionView = (TextView) view.findViewById(R.id.tvPriority);
        TextView tvChannelID = (TextView) view.findViewById(R.id.tvChannelID);
        ImageView imageViewFavoriteVerticalList = (ImageView) view.findViewById(R.id.imageViewFavoriteVerticalList);

        // Extract properties from cursor
        String channelName = cursor.getString(cursor.getColumnIndexOrThrow("channel_name"));
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("channel_position"));
        String channelID = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"));
        // A null favorite_status makes the equalsIgnoreCase call below throw, so the column must
        // never be NULL.
        String favoriteVal = cursor.getString(cursor.getColumnIndexOrThrow("favorite_status"));
        // Populate fields with extracted properties
        if (favoriteVal.equalsIgnoreCase("1")) {
            imageViewFavoriteVerticalList.setImageResource(R.drawable.favorite_star_active);
        } else {
            imageViewFavoriteVerticalList.setImageResource(R.drawable.favorite_star);
        }

        channelNameView.setText(channelName);
        // The position is stored as an int and shown as its decimal text, so 07 in the data is
        // shown as 7.
        positionView.setText(String.valueOf(position));
        tvChannelID.setText(channelID);
    }
}
