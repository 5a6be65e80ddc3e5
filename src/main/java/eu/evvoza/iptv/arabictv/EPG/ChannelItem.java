/*
 * Holds the id, caption, icon URL and stream URL that one guide row needs. The constructor sets
 * them once, and after that they are only read through the getters.
 */
package eu.evvoza.iptv.arabictv.EPG;

/**
 * A channel as the guide lists it.
 */
public class ChannelItem {
    private String id, caption, iconUrl, streamUrl;

    public ChannelItem(String id, String caption, String iconUrl, String streamUrl, String description, String category) {
        this.id = id;
        this.caption = caption;
        this.iconUrl = iconUrl;
        this.streamUrl = streamUrl;
    }

    public String getId() { return id; }
    public String getCaption() { return caption; }
    public String getIconUrl() { return iconUrl; }
    public String getStreamUrl() { return streamUrl; }
}
