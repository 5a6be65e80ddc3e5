/*
 * Builds one guide row for each channel. Binding a row reads that channel's programmes from the
 * database, numbers the row, loads the logo and fills eight fixed text slots whose widths follow
 * each programme's duration. A click on the row stores the caption and icon in the database's
 * global values. It also puts the programme on now and the stream URL into the shared
 * SingletonFetchAPI object.
 */
package eu.evvoza.iptv.arabictv.EPG;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.database.EpgFlatEntry;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.util.List;

/**
 * One guide row per channel: its number and logo, then up to eight of its programmes, each as wide
 * as its duration at the guide's pixels per minute. Choosing a row previews that channel.
 */
public class ProgrammeListAdapter extends RecyclerView.Adapter<EpgViewHolder> {

    /**
     * This shared object provides the pixels-per-minute scale for slot widths and receives the
     * clicked channel's programme and stream.
     */
    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    private Context context;
    private List<ChannelItem> channels;

    public ProgrammeListAdapter(Context context, List<ChannelItem> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        final ChannelItem channel = channels.get(position);
        // Programmes are read again on every bind, so a recycled holder always shows the current
        // rows for its new channel.
        final List<EpgFlatEntry> programmes = OttDatabase.getInstance(context).getEpgFlatForChannel(channel.getId());
        // Channels are numbered from 1 in list order.
        holder.positionText.setText(String.valueOf(position + 1));
        Glide.with(context).load(channel.getIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.channelPhoto);
        // The layout has only eight slots, so any programme after the eighth is not shown.
        TextView[] slots = {holder.epgText1, holder.epgText2, holder.epgText3, holder.epgText4,
                holder.epgText5, holder.epgText6, holder.epgText7, holder.epgText8};
        for (int i = 0; i < slots.length; i++) {
            if (i < programmes.size()) {
                slots[i].setText(programmes.get(i).getTitle());
                ViewGroup.LayoutParams params = slots[i].getLayoutParams();
                // Width in pixels is minutes times the scale: a 30-minute programme at 4 pixels
                // per minute is 120 pixels wide. A duration that is not a number makes parseInt
                // throw.
                params.width = Integer.parseInt(programmes.get(i).getDuration()) * api.getPixelsPerMinute();
                slots[i].setLayoutParams(params);
                // Visibility is set in both branches because holders are recycled: a slot hidden
                // for a short row must appear again when the holder is bound to a longer one.
                slots[i].setVisibility(View.VISIBLE);
            } else {
                slots[i].setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The programme on now is the first one that has not ended yet.
                long now = System.currentTimeMillis();
                // With no programmes, or with all of them ended, the name and description stay
                // empty.
                String name = "";
                String description = "";
                for (EpgFlatEntry programme : programmes) {
                    // End times are epoch milliseconds, the same unit as currentTimeMillis, so
                    // they compare directly.
                    if (Long.parseLong(programme.getEnd()) > now) {
                        name = programme.getTitle();
                        description = programme.getDescription();
                        break;
                    }
                }
                OttDatabase db = OttDatabase.getInstance(context);
                // The caption and icon go to the database; the programme and stream go to the
                // shared object. Because the URL is written last, the name and description for it
                // are already set when a poll sees the URL change.
                db.updateGlobalValue("channel_caption", channel.getCaption());
                db.updateGlobalValue("channel_icon_url", channel.getIconUrl());
                api.setProgrammeName(name);
                api.setProgrammeDescription(description);
                // The guide's poll sees the new URL and plays it in the preview.
                api.setStreamingUrl(channel.getStreamUrl());
            }
        });
    }
}
